/*
 * Shows the settings screen. create inflates the preferences layout into the owner's fragment
 * space, sets the title, and fills a list of setting labels. Tapping a label opens a system
 * settings screen through an intent, switches the owner's main view to another in-app screen, or,
 * for updates, opens the app's store listing. The back key pops the owner's view stack.
 */
package zalrino.cooking.oven.remote;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

class PreferencesActivity extends MainViewBase 
{
	private View topView;

	public PreferencesActivity( MainActivity _owner)
	{
		super( _owner);
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	public void create()
	{
		super.create();
		makeForeground();

		fillList();
	}

	private void makeForeground() 
	{
		// Inflating with a null parent ignores the layout's root parameters, so MATCH_PARENT
		// parameters are set by hand before the view is added to the owner's fragment space.
		topView = owner.getLayoutInflater().inflate( R.layout.main_view_preferences, null);
		final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView( topView);

		owner.setTitle("Settings");
	}

	/**
	 * Returns true to consume the back key after popping the owner's stack; any other key returns
	 * false and is reported as not handled.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event)
	{
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			return true;
		default:
			return false;
		}
	}
	private ListView prefList;

	private void fillList() 
	{
		// prefList is assigned before the adapter is set because the adapter's getView reads its
		// labels back through prefList.
		prefList = (ListView) topView.findViewById( R.id.pref_list);
		// Clicks are dispatched by comparing these exact strings, so a label changed here must
		// also change in the click handler or its row does nothing.
		final String[] preferenceList = new String[] { "Date / Time",
				"Wallpaper",
				"Unit Settings",
				"Quick Start Settings",
				"Pairing Settings",
				"Wi-Fi Settings",
				"Check For Updates",
				"About"};

		final ArrayAdapter<String> adapter = new ArrayAdapter<String> ( owner, R.layout.pref_list_item, preferenceList) 
		{
			@Override
			public View getView( int position, View convertView, ViewGroup parent) 
			{
				final LayoutInflater inflater = owner.getLayoutInflater();

				// A new row is inflated on every call, without reusing convertView, and its label
				// comes from the list's item at that position.
				final RelativeLayout view = (RelativeLayout) inflater.inflate( R.layout.pref_list_item, null);
				final TextView listText = (TextView) view.findViewById( R.id.item_name);
				listText.setText( prefList.getItemAtPosition( position).toString());

				return view;
			}
		};

		prefList.setAdapter( adapter);

		prefList.setOnItemClickListener( new AdapterView.OnItemClickListener() 
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				final Object o = prefList.getItemAtPosition( position);
				Log.d( "Preferences", "Item is " + o.toString());
				if( o.equals("Date / Time"))
				{
					// The date/time and Wi-Fi rows hand off to system settings screens, while the
					// other rows switch the owner's main view.
					final Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
					owner.startActivity(intent);
				}
				else if( o.equals("Wallpaper"))
					owner.setMainView( MainViewType.Wallpaper);
				else if( o.equals("Unit Settings"))
					owner.setMainView( MainViewType.UnitSettings);
				else if( o.equals("Quick Start Settings"))
					owner.setMainView( MainViewType.QuickStart);
				else if( o.equals("Wi-Fi Settings"))
				{
					final Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
					owner.startActivity(intent);
				}
				else if( o.equals("About"))
					owner.setMainView( MainViewType.About);
				else if( o.equals("Pairing Settings"))
					owner.setMainView( MainViewType.PairRemote);
				else if( o.equals("Check For Updates"))
				{
					boolean currentVer = SendNetworkUpdateAppRequest();
					if (currentVer)
					{
						try
						{
							// The toast is centered on screen, and any exception while showing it
							// is swallowed.
							final Toast toast = Toast.makeText(owner, "\n  Software up to date  \n", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} catch (Exception e){}
					}
					else 
					{
						// Open the store listing, falling back to the web page if no store app is installed
						String packageName = owner.getPackageName();
						try 
						{
							owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} 
						catch (ActivityNotFoundException anfe) 
						{
							owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				} 
			}
		});
	}

	// No version check is done; the caller always opens the store listing
	private boolean SendNetworkUpdateAppRequest()
	{
		return false;
	}
}
