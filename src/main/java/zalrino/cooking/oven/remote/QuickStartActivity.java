/*
 * Runs the oven remote's quick start screen, where the user picks an oven, a cooking mode and a
 * temperature, and stores each choice on the owning activity. create inflates the layout into the
 * owner's fragment space, then init builds the mode-code table, both spinners and both lists, and
 * attaches the listeners. The two lists show the saved choices. Tapping a cooking row opens the
 * matching spinner, and a spinner pick updates both the row text and the owner's saved quick mode
 * or temperature. The shared counter check makes the spinner listener ignore its first two calls.
 */
package zalrino.cooking.oven.remote;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class QuickStartActivity extends MainViewBase
{
	// Cooking Modes
	private Spinner mode_spinner;
	private Spinner temp_spinner;
	/**
	 * Order matters: index i here names the mode whose code is at index i of modeByteList, and
	 * spinner positions follow this order.
	 */
	private String[] cookMode = { "Pure Convection", "Pure Convection Sear",
			"Bake", "Surround Bake", "Convection Bake", "Broil", "Max Broil",
			"Convection Broil", "Roast", "Convection Roast" };
	/**
	 * Maps a spinner position to a mode code and back through indexOf, e.g. position 1 "Pure
	 * Convection Sear" has code 27.
	 */
	private ArrayList<Integer> modeByteList; //List containing bytes corresponding to cooking modes
	private ArrayAdapter<String> temp_adapter;
	/**
	 * Default Fahrenheit temperature per mode code, kept as the text a spinner label has before
	 * its degree sign so it can be matched by label.
	 */
	private Map<Integer, String> tempMap = new HashMap<Integer, String>();
	private ListView ovenList; // list with selectable oven numbers
	private ListView cookingList; // list with mode and temperature options
	/**
	 * Counts spinner selection callbacks since init; reset there so the first two are ignored
	 * again.
	 */
	private int check;

	// Constructor
	public QuickStartActivity(MainActivity mainAct)
	{
		super(mainAct);

		tempMap.put(1, "325"); //Pure Convection
		tempMap.put(2, "350"); //Bake
		tempMap.put(3, "350"); //Surround Bake
		tempMap.put(4, "325"); //Convection Bake
		tempMap.put(5, "550"); //Broil
		tempMap.put(6, "550"); //Max Broil
		tempMap.put(7, "550"); //Convection Broil
		tempMap.put(8, "375"); //Roast
		tempMap.put(9, "350"); //Convection Roast
		tempMap.put(25, "325");
		tempMap.put(26, "325");
		tempMap.put(27, "325"); //Pure Convection Sear

	}

	public void finish() {
		super.finish();
	}

	// Creates the view and initializes it
	@SuppressLint("InflateParams")
	public void create()
	{
		super.create();

		// Must run before init, which looks up every widget on topView.
		makeForeground();
		init();
	}

	//Creates the view of the fragment
	private void makeForeground()
	{
		// Inflated without a parent, so the layout params are set by hand to fill the fragment
		// space.
		topView = owner.getLayoutInflater().inflate(
				R.layout.main_view_quick_start, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(params);

		owner.getFragSpace().addView(topView);

		owner.setTitle("Quick Start");
	}

	public void init()
	{
		check = 0;

		// Must come before fillModeSpinner and fillCookList, which both call modeByteList.indexOf.
		fillModeByteList();

		fillModeSpinner();
		// false selects the saved temperature rather than the mode's default.
		updateTempSpinner(false);

		mode_spinner.setOnItemSelectedListener(spinnerListener);
		temp_spinner.setOnItemSelectedListener(spinnerListener);

		fillOvenList();
		fillCookList();

		ovenList.setOnItemClickListener(clickListener);
		cookingList.setOnItemClickListener(clickListener);

		int visibility = View.VISIBLE;
		// A single-oven unit hides both the oven list and its heading.
		if (owner.isSingle())
			visibility = View.GONE;

		ovenList.setVisibility(visibility);
		topView.findViewById(R.id.quickstart_oven).setVisibility(visibility);
	}

	private void fillOvenList()
	{
		String[] ovenListItems = {"Upper Oven", "Lower Oven"};

		// Only the labels change; position 0 still stands for oven type 1 and position 1 for type
		// 2.
		if (owner.isRange())
			ovenListItems = new String[]{"Right Oven", "Left Oven"};

		ovenList = (ListView) topView.findViewById(R.id.oven_select);
		ArrayAdapter<String> oven_adapter = new ArrayAdapter<String>(owner,
				R.layout.quick_checkbox_list_item, ovenListItems) {

			@SuppressLint("InflateParams") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a fresh row and ignores convertView. Stored type 1 checks row
				// 0 and type 2 checks row 1; any other value leaves both rows unchecked.
				int savedOvenSelect = owner.getQuickOvenType();
				RelativeLayout row = (RelativeLayout) owner.getLayoutInflater().inflate(R.layout.quick_checkbox_list_item, null);
				final TextView textView = (TextView) row.findViewById(R.id.item_name);

				if (position == 0 && savedOvenSelect == 1) {
					row.findViewById(R.id.check_image).setVisibility(View.VISIBLE);
					TextView item = (TextView) row.findViewById(R.id.item_name);
					item.setTextColor(0xFF33B5E5);
				} else if (position == 1 && savedOvenSelect == 2) {
					row.findViewById(R.id.check_image).setVisibility(View.VISIBLE);
					TextView item = (TextView) row.findViewById(R.id.item_name);
					item.setTextColor(0xFF33B5E5);
				}
				textView.setText(ovenList.getItemAtPosition(position).toString());
				return row;
			}

		};

		ovenList.setAdapter(oven_adapter);
	}

	private void fillCookList()
	{
		int savedOvenMode = owner.getQuickOvenMode();
		// The saved temperature is held in Fahrenheit and converted only for display.
		int savedOvenTemp = owner.isFahrenheit() ? owner.getQuickOvenTemp() : UtilityFuncs.ferToCel(owner.getQuickOvenTemp());

		String[] cookingListItems = {"Mode", "Temperature"};

		cookingList = (ListView) topView.findViewById(R.id.cooking_options);
		// Final copy so the anonymous adapter below can capture it.
		final int cookTemp = savedOvenTemp;
		ArrayAdapter<String> list_adapter = new ArrayAdapter<String>(owner,
				R.layout.quick_cooking_item, cookingListItems) {

			@SuppressLint("InflateParams") @Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RelativeLayout row = (RelativeLayout) owner.getLayoutInflater()
						.inflate(R.layout.quick_cooking_item, null);
				final TextView textView = (TextView) row.findViewById(R.id.item_name);
				textView.setText(cookingList.getItemAtPosition(position).toString());

				if (position == 0) {
					TextView selectedMode = (TextView)row.findViewById(R.id.selected_oven_mode);
					// Mode code to name through its list index, e.g. code 27 gives index 1, "Pure
					// Convection Sear".
					selectedMode.setText(cookMode[modeByteList.indexOf(savedOvenMode)]);
				} else if (position == 1) {
					TextView selectedTemp = (TextView)row.findViewById(R.id.selected_oven_mode);
					selectedTemp.setText(cookTemp + "°");
				}

				return row;
			}

		};

		cookingList.setAdapter(list_adapter);
	}

	private void updateTempSpinner(boolean default_select)
	{
		int saved_oven_temp;

		temp_spinner = (Spinner) topView.findViewById(R.id.temp_spinner);
		// The range is in Fahrenheit, in steps of 5.
		int end = 550;
		int start = 100;

		int ovenMode = owner.getQuickOvenMode();
		boolean showFah = owner.isFahrenheit();

		//if Pure Convection Sear mode
		if (ovenMode == MainMenuActivity.CONV_SEAR)
			end = 475;
		//if Max Broil mode
		if (ovenMode == MainMenuActivity.MAX_BROIL)
			start = 550;

		// E.g. 100 to 550 gives 91 items, Sear's 100 to 475 gives 76, and Max Broil's 550 to 550
		// gives 1.
		int numTemps = (end - start)/5 + 1;
		int numChildren = temp_spinner.getCount();
		// On the first call the spinner has no items, so temp_adapter is always built before it
		// is read below.
		if (numTemps != numChildren)
		{
			List<String> temps = new ArrayList<String>();

			if (showFah) {
				for (int i = 0; i < numTemps; i++) {
					String next = i * 5 + start + "°";
					temps.add(next);
				}
			}
			else {
				// Celsius labels come from the same Fahrenheit steps, so they read as whatever
				// ferToCel returns for each step.
				for (int i = 0; i < numTemps; i++) {
					int temp = i * 5 + start;
					temp = UtilityFuncs.ferToCel(temp);
					temps.add(temp + "°");
				}
			}

			// Create an ArrayAdapter using the string array and a default spinner layout
			temp_adapter = new ArrayAdapter<String>(owner, android.R.layout.simple_spinner_item, temps);
			// Specify the layout to use when the list of choices appears
			temp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			temp_spinner.setAdapter(temp_adapter);
		}
		// The selection is found by exact label text, so the saved value must match one generated
		// label.
		int spinnerPosition = 0;

		if (showFah) {
			String savedTemp = default_select ? tempMap.get(ovenMode) : String.valueOf(owner.getQuickOvenTemp());
			spinnerPosition = temp_adapter.getPosition(savedTemp + "°");
		} else {
			// The Celsius default comes from tempMap and is replaced by the saved temperature
			// unless default_select is set.
			saved_oven_temp = Integer.parseInt(tempMap.get(ovenMode));
			saved_oven_temp = UtilityFuncs.ferToCel(saved_oven_temp);
			if (!default_select) saved_oven_temp = UtilityFuncs.ferToCel(owner.getQuickOvenTemp());

			spinnerPosition = temp_adapter.getPosition(saved_oven_temp + "°");
		}
		temp_spinner.setSelection(spinnerPosition);
	}
	//Initialize the spinner that displays cooking modes
	private void fillModeSpinner()
	{
		// Get the Spinners from the screen layout
		mode_spinner = (Spinner) topView.findViewById(R.id.mode_spinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> mode_adapter = new ArrayAdapter<String>(owner, android.R.layout.simple_spinner_item, cookMode);
		// Specify the layout to use when the list of choices appears
		mode_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		mode_spinner.setAdapter(mode_adapter);

		// Saved mode code to name, then to its adapter position, which equals its index in
		// cookMode.
		int spinnerPosition = mode_adapter.getPosition(cookMode[modeByteList.indexOf(owner.getQuickOvenMode())]);
		mode_spinner.setSelection(spinnerPosition);
	}

	//Initialize ArrayList that tracks mode bytes corresponding to cookMode
	private void fillModeByteList()
	{
		Integer[] modeBytes = {
				1,  //Pure Convection
				27, //Pure Convection Sear
				2,  //Bake
				3,  //Surround Bake
				4,  //Convection Bake
				5,  //Broil
				6,  //Max Broil
				7,  //Convection Broil
				8,  //Roast
				9   //Convection Roast
		};
		modeByteList = new ArrayList<Integer>();
		for(int i=0; i < modeBytes.length; i++)
		{
			modeByteList.add(modeBytes[i]);
		}
	}

	/**
	 * Handles taps on both lists, telling them apart by view id.
	 */
	AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(parent.getId())
			{
			case R.id.oven_select:
				// Acts only when the tapped oven is not already stored. It clears the other row's
				// check and color, marks the tapped row and stores the new type.
				if(position == 0 && owner.getQuickOvenType() != 1)
				{
					parent.getChildAt(1).findViewById(R.id.check_image).setVisibility(View.INVISIBLE);
					TextView item0 = (TextView) parent.getChildAt(1).findViewById(R.id.item_name);
					item0.setTextColor(0xFF000000);

					view.findViewById(R.id.check_image).setVisibility(View.VISIBLE);
					TextView item = (TextView) view.findViewById(R.id.item_name);
					item.setTextColor(0xFF33B5E5);

					owner.setQuickOvenType(1);
				}
				else if (position == 1 && owner.getQuickOvenType() != 2)
				{
					parent.getChildAt(0).findViewById(R.id.check_image).setVisibility(View.INVISIBLE);
					TextView item1 = (TextView) parent.getChildAt(0).findViewById(R.id.item_name);
					item1.setTextColor(0xFF000000);

					view.findViewById(R.id.check_image).setVisibility(View.VISIBLE);
					TextView item2 = (TextView) view.findViewById(R.id.item_name);
					item2.setTextColor(0xFF33B5E5);

					owner.setQuickOvenType(2);
				}
				break;
			case R.id.cooking_options:
				if (position == 0)
				{
					// Opens the spinner's choices. The chosen value comes back through
					// spinnerListener, not here.
					mode_spinner.performClick();
				}
				else if (position == 1)
				{
					temp_spinner.performClick();
				}
				break;

			default:
				break;
			}
		}
	};

	//Listener for the cooking mode and temperature spinners
	AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id)
		{
			check++;
			String selection = parent.getItemAtPosition(position).toString();
			// Calls one and two are ignored, so the two spinners' first selections after init
			// store nothing.
			if(check>2) {
				switch (parent.getId()) {
					case R.id.mode_spinner:
						TextView selected = (TextView) cookingList.getChildAt(0).findViewById(R.id.selected_oven_mode);
						// Comparing with the row text skips a pick that matches what is already
						// shown.
						if (!selected.getText().equals(selection)) {
							selected.setText(selection);
							// Each listed case stores the code at the same index, e.g. position 6
							// stores 6, Max Broil.
							switch (position) {
								case 0: //Pure Convection
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 1: //Pure Convection Sear
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 2: //Bake
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 3: //Surround Bake
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 4: //Convection Bake
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 5: //Broil
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 6: //Max Broil
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 7: //Convection Broil
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 8: //Roast
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 9: //Convection Roast
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 10:
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								case 11:
									owner.setQuickOvenMode(modeByteList.get(position));
									break;
								default:
									break;
							}
							// true moves the temperature spinner to the new mode's default and
							// rebuilds its items when the range size changes. The spinner's
							// resulting selection call can then store that temperature.
							updateTempSpinner(true);
						}
						break;
					case R.id.temp_spinner:
						TextView selectedTemp = (TextView) cookingList.getChildAt(1).findViewById(R.id.selected_oven_mode);
						if (!selectedTemp.getText().equals(selection)) {
							selectedTemp.setText(selection);
							// The stored value is the number before the degree sign, converted to
							// Fahrenheit when the spinner shows Celsius.
							int i = selection.indexOf("°");
							// E.g. "350°" parses to 350.
							int temp = Integer.parseInt(selection.substring(0, i));
							owner.setQuickOvenTemp(owner.isFahrenheit() ? temp : UtilityFuncs.celToFer(temp));
						}
						break;
					default:
						break;
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parentView)
		{
			// NOTHING HAPPENS
		}
	};

	/**
	 * The back key pops the owner's stack and reports the key as handled. Every other key returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = true;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				owner.popStack();
				break;
			default:
				retValue = false;
		}
		return retValue;
	}


}
