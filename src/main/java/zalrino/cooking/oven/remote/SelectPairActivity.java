/*
 * Shows paired ovens in separate wall and range lists and lets the user make one active, unpair
 * it, or go add another. makeForeground inflates the view, wires the add, select and unpair
 * buttons and calls reinit. reinit refills both lists through updateOvens, gives each list a new
 * adapter and hides any section with no ovens. selectedOven is shared by the click listener, the
 * buttons and the adapters: a tap sets it and redraws both lists so the check mark moves, and
 * select and unpair act on it. OvenListAdapter adds a count suffix to repeated names and colors
 * the active oven blue.
 */
package zalrino.cooking.oven.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalrino.cooking.oven.remote.data.OvenPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Shows the pair selection screen
//The purpose of this screen is to allow the user to search for new ovens
//to pair with, unpair an already paired oven, select an oven, etc.
class SelectPairActivity extends MainViewBase {

	private View topView;
	private View wallTitle, rangeTitle;
	private View wallArea, rangeArea;

	private Dialog remoteDialog;
	/**
	 * The oven that shows the check mark and that select and unpair act on. It stays null until
	 * updateOvens picks the first named pair, and both buttons do nothing while it is null.
	 */
	private OvenPair selectedOven;

	private View addButton, selectButton, unpairButton;
	/**
	 * updateOvens refills these lists in place, and the adapters built in reinit wrap these same
	 * list objects.
	 */
	private List<OvenPair> wallOvens, rangeOvens;

	private ArrayAdapter<OvenPair> wallAdapter, rangeAdapter;

	private ListView wallList, rangeList;

	private AdapterView.OnItemClickListener ovenClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position,
				long id) {
			// Both adapters are redrawn because the selection may move between the wall and range
			// lists, and the old check mark must disappear.
			selectedOven = (OvenPair) adapter.getItemAtPosition(position);
			rangeAdapter.notifyDataSetChanged();
			wallAdapter.notifyDataSetChanged();
		}
		
	};

	public SelectPairActivity(MainActivity owner) {
		super(owner);
	}

	@Override
	public void finish() {
		// Dismisses a pending unpair dialog so it does not stay open after the screen ends.
		if (remoteDialog != null) {
			remoteDialog.dismiss();
			remoteDialog = null;
		}
		super.finish();
	}

	// Create
	public void create() {
		super.create();
		makeForeground();
	}
	
	public void recreate() {
		finish();
		makeForeground();
	}
	
	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(R.layout.main_view_select_pair, null);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
		owner.setTitle("Settings");
		
		wallArea = topView.findViewById(R.id.wall_oven_area);
		wallTitle = topView.findViewById(R.id.dyo_title);
		wallList = (ListView) topView.findViewById(R.id.wallOvenList);
		
		rangeArea = topView.findViewById(R.id.range_oven_area);
		rangeTitle = topView.findViewById(R.id.dyr_title);
		rangeList = (ListView) topView.findViewById(R.id.rangeOvenList);
		
		addButton = topView.findViewById(R.id.add_button);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConnectionActivity.setSkipGoHome();
				owner.setMainView(MainViewType.ConnectionScreen);
			}
		});
		selectButton = topView.findViewById(R.id.select_button);
		selectButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makeCurrent(selectedOven);
			}
		});
		unpairButton = topView.findViewById(R.id.unpair_button);
		unpairButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showUnpairDialog(selectedOven);
			}
		});
		
		// The lists must exist before reinit, because updateOvens clears them.
		wallOvens = new ArrayList<OvenPair>();
		rangeOvens = new ArrayList<OvenPair>();
		reinit();
	}
	
	public void reinit() {
		updateOvens();
		
		wallAdapter = new OvenListAdapter(owner, R.layout.simple_list_item, wallOvens);
		wallList.setAdapter(wallAdapter);
		wallList.setOnItemClickListener(ovenClickListener);
		
		rangeAdapter = new OvenListAdapter(owner, R.layout.simple_list_item, rangeOvens);
		rangeList.setAdapter(rangeAdapter);
		rangeList.setOnItemClickListener(ovenClickListener);
		

		// A section with no ovens is hidden together with its title.
		wallArea.setVisibility(wallOvens.size() == 0 ? View.GONE : View.VISIBLE);
		wallTitle.setVisibility(wallOvens.size() == 0 ? View.GONE : View.VISIBLE);
		rangeArea.setVisibility(rangeOvens.size() == 0 ? View.GONE : View.VISIBLE);
		rangeTitle.setVisibility(rangeOvens.size() == 0 ? View.GONE : View.VISIBLE);
	}
	
	private void updateOvens() {
		wallOvens.clear();
		rangeOvens.clear();
		
		Collection<OvenPair> ovens = MainActivity.getAllOvenPairs();
		for (OvenPair pair : ovens) {
			// Pairs with an empty name are left out of both lists and are never picked as the
			// default selection.
			if (!pair.name.equals("")) {
				if (selectedOven == null) {
					// Set the first oven we find to be the default oven
					selectedOven = pair;
				}
				
				if (pair.isRange) {
					rangeOvens.add(pair);
				} else {
					wallOvens.add(pair);
				}
			}
		}
	}

	// Key handler for this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			return true;
		}
		return false;
	}
	
	private void makeCurrent(OvenPair oven) {
		if (oven != null) {
			selectedOven = oven;
			// Nothing changes if the oven is already active. Otherwise both lists are redrawn so
			// the blue highlight moves.
			if (!MainActivity.isOvenCurrent(oven)) {
				owner.changeCurrOven(oven.macAddress);
				rangeAdapter.notifyDataSetChanged();
				wallAdapter.notifyDataSetChanged();
				owner.showToast("Making " + oven.name + " the active oven.");
			} else {
				owner.showToast(oven.name + " is already the active oven.");
			}
		}
	}
	
	private void showUnpairDialog(final OvenPair pair) {
		if (pair != null) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which) {
			        case DialogInterface.BUTTON_POSITIVE:
			        	//Unpair this oven and, if it was the active oven,
			        	//change the active oven; go to the connection screen if none are left
			        	remoteDialog.dismiss();
			        	remoteDialog = null;
			        	
			        	// Read before unpairing, so the code below knows whether the removed oven
			        	// was the active one.
			        	boolean wasCurrent = MainActivity.isOvenCurrent(pair);
			        	// In demo mode no unpair request reaches the remote connection, but
			        	// resetDemoMode runs in both cases.
			        	if (!MainActivity.isDemoMode()) {
			        		owner.getRemote().unpair(pair.macAddress);
			        	}
			        	
			        	owner.resetDemoMode();
			        	
			        	// When no connected ovens remain, the screen switches to the connection
			        	// screen instead of rebuilding the lists.
			        	if (MainActivity.getNumConnectedOvens() == 0) {
			        		owner.setMainView(MainViewType.ConnectionScreen);
			        	} else {
			        		// The unpaired oven was the selected one: the lists are rebuilt, the
			        		// first listed oven is selected and a section left empty is hidden.
			        		selectedOven = null;
			        		reinit();
			        		
			        		if (wasCurrent) {
								// The first listed pair becomes the active oven.
								makeCurrent(selectedOven);
			        		}
			        		
			        		rangeAdapter.notifyDataSetChanged();
			        		wallAdapter.notifyDataSetChanged();
			        	}
			            break;
	
			        case DialogInterface.BUTTON_NEGATIVE:
			        	//Cancel the dialog
			        	remoteDialog.dismiss();
			        	remoteDialog = null;
			            break;
			        }
			    }
			};
	    
			AlertDialog.Builder builder = new AlertDialog.Builder(owner);
			// Kept in remoteDialog so the button listener and finish can dismiss it.
			remoteDialog = builder.setMessage("Do you want to unpair " + pair.name + "?")
			       .setPositiveButton("Yes", dialogClickListener)
			       .setNegativeButton("No", dialogClickListener).create();
			remoteDialog.show();
		}
		
	}
	
	class OvenListAdapter extends ArrayAdapter<OvenPair> {

		/**
		 * The same list given to the superclass. getView reads it to count the names of earlier
		 * rows.
		 */
		List<OvenPair> objects;
		/**
		 * Scratch map that each getView call rebuilds from scratch.
		 */
		Map<String, Integer> nameCount = new HashMap<String, Integer>();
		
		public OvenListAdapter(Context context, int textViewResourceId,
				List<OvenPair> objects) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Counts are taken again from the rows above on every call, so rows may be drawn in
			// any order. Example: three "Oven" entries show as "Oven", "Oven(2)", "Oven(3)". Each
			// adapter has its own map, so wall and range names are counted separately.
			nameCount.clear();
			for (int i = 0; i < position; i++) {
				String name = objects.get(i).name;
				nameCount.put(name, nameCount.containsKey(name) ? nameCount.get(name) + 1 : 1);
			}
			RelativeLayout row = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.simple_list_item, null);
			row.setSelected(true);
			TextView textView = (TextView) row.findViewById(R.id.item_name);
			
			OvenPair oven = objects.get(position);
			String nameToShow = oven.name;
			
			if (!nameCount.containsKey(oven.name)) {
				nameCount.put(oven.name, 1); 
			} else {
				nameCount.put(oven.name, nameCount.get(oven.name).intValue() + 1);
				nameToShow = oven.name + "(" + String.valueOf(nameCount.get(oven.name)) + ")";
			}
			
			textView.setText(nameToShow);
			textView.setTextColor(Color.BLACK);
			if (MainActivity.isOvenCurrent(oven)) { 
				textView.setTextColor(Color.BLUE);
			}
			// The check mark compares by object identity with selectedOven, so it only appears on
			// the exact OvenPair that was picked.
			row.findViewById(R.id.check).setVisibility(oven == selectedOven ? View.VISIBLE : View.INVISIBLE);
			
			return row;
		}
		
	}
}
