/*
 * Drives the live cooking screen for an upper oven (index 1) and a lower oven (index 2), and hides
 * the lower area for single-oven setups. create inflates the layout, binds each oven's widgets
 * into an OvenViewContainer, then attaches the tap handlers. A static currentInstance is set on
 * construction and cleared in finish, which lets notifyNewData push fresh oven data in from
 * elsewhere; the redraw itself runs on the UI thread. Taps send CommandPackets to the target MAC,
 * act on the demo state, or hand off to MainMenuActivity after choosing which oven it works on.
 */
package zalrino.cooking.oven.remote;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrino.cooking.oven.CancelOvenCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.OvenInfo;

class ActiveCookingActivity extends MainViewBase {

	private View topView;
	private OvenViewContainer upperViews;
	private OvenViewContainer lowerViews;
	private boolean active;
	/**
	 * Holds the most recently constructed instance; notifyNewData reads it, and finish clears it
	 * so a finished screen stops receiving updates.
	 */
	private static ActiveCookingActivity currentInstance;
	
	public ActiveCookingActivity(MainActivity owner) {
		super(owner);

		currentInstance = this;
	}
	
	@Override
	public void finish() {
		active = false;
		currentInstance = null;
		
		super.finish();
	}
	
	@Override
	public void create() {
		super.create();

		active = true;
		
		// makeForeground must run first because setupViews and initButtons look up their views
		// inside topView.
		makeForeground();
		setupViews();
		initButtons();
		
		// The lookup goes through the owner, and it finds lowerOvenArea because makeForeground has
		// already added topView to the owner's fragment space.
		View v = owner.findViewById(R.id.lowerOvenArea);
		v.setVisibility(MainActivity.isSingle()?View.INVISIBLE:View.VISIBLE);
	}

	private void setupViews() {
		// Both containers are filled the same way. Each is marked initialized and reset to its
		// inactive look before the first updateOvens pass draws current data.
		upperViews = new OvenViewContainer(1, this);
		upperViews.ovenBox = topView.findViewById(R.id.upperOvenArea);
		upperViews.temp = (TextView) topView.findViewById(R.id.upper_temp);
		upperViews.targetTemp = (TextView) topView.findViewById(R.id.upper_target_temp);
		upperViews.probeTemp = (TextView) topView.findViewById(R.id.upper_probe_temp);
		upperViews.mode = (TextView) topView.findViewById(R.id.upper_mode_name);
		upperViews.ovenString = (TextView) topView.findViewById(R.id.upper_oven_text);
		upperViews.ovenPromptOne = (TextView) topView.findViewById(R.id.upper_oven_prompt);
		upperViews.ovenPromptTwo = (TextView) topView.findViewById(R.id.upper_oven_prompt_two);
		upperViews.ovenState = (TextView) topView.findViewById(R.id.upper_oven_status);
		upperViews.rTime = (TextView) topView.findViewById(R.id.upper_elapsed_time);
		upperViews.remainTime = (TextView) topView.findViewById(R.id.upper_elapsed_time_text);
		upperViews.modeIcon = (ImageView) topView.findViewById(R.id.upper_OvenIcon);
		upperViews.probe = (ImageView) topView.findViewById(R.id.upper_ProbeIcon);
		upperViews.progress = (ImageView) topView.findViewById(R.id.upper_progress_bar);
		upperViews.touchText = (TextView) topView.findViewById(R.id.upper_touch_text);
		
		upperViews.initalized = true;
		upperViews.makeInactiveOven();
		
		
		lowerViews = new OvenViewContainer(2, this);
		lowerViews.ovenBox = topView.findViewById(R.id.lowerOvenArea);
		lowerViews.temp = (TextView) topView.findViewById(R.id.lower_temp);
		lowerViews.targetTemp = (TextView) topView.findViewById(R.id.lower_target_temp);
		lowerViews.probeTemp = (TextView) topView.findViewById(R.id.lower_probe_temp);
		lowerViews.mode = (TextView) topView.findViewById(R.id.lower_mode_name);
		lowerViews.ovenString = (TextView) topView.findViewById(R.id.lower_oven_text);
		lowerViews.ovenPromptOne = (TextView) topView.findViewById(R.id.lower_oven_prompt);
		lowerViews.ovenPromptTwo = (TextView) topView.findViewById(R.id.lower_oven_prompt_two);
		lowerViews.ovenState = (TextView) topView.findViewById(R.id.lower_oven_status);
		lowerViews.rTime = (TextView) topView.findViewById(R.id.lower_elapsed_time);
		lowerViews.remainTime = (TextView) topView.findViewById(R.id.lower_elapsed_time_text);
		lowerViews.modeIcon = (ImageView) topView.findViewById(R.id.lower_OvenIcon);
		lowerViews.probe = (ImageView) topView.findViewById(R.id.lower_ProbeIcon);
		lowerViews.progress = (ImageView) topView.findViewById(R.id.lower_progress_bar);
		lowerViews.touchText = (TextView) topView.findViewById(R.id.lower_touch_text);
		
		lowerViews.initalized = true;
		lowerViews.makeInactiveOven();
		
		updateOvens();
	}
    
    /**
     * Redraws both ovens from topView; it runs once from setupViews and again on every updateUi
     * refresh.
     */
    protected void updateOvens() { 
    	upperViews.update(topView);
    	lowerViews.update(topView);
    }
    
    /**
     * Time of the last light toggle in RemoteConnection.getCurrTime units, shared by both light
     * buttons and updateUi. It starts at 0.
     */
    long lastChangedLights;
    private void makeForeground() {
        topView = 
        	owner.getLayoutInflater().inflate(R.layout.main_view_active_cooking, null);

		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		topView.setLayoutParams(params);
        owner.getFragSpace().addView(topView);

        owner.setTitle(MainActivity.isSingle() ? "Oven" : "Ovens");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, Back included, sends the user to the home screen through a new-task HOME
		// intent and is reported as handled, so no key pops this screen.
		Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        owner.startActivity(startMain);
		
		return true;
	}
	
	private void initButtons() {		
		final View upperCircle = topView.findViewById(R.id.upper_menu_circle);
		final View lowerCircle = topView.findViewById(R.id.lower_menu_circle);
		final View secondUpperCircle = topView.findViewById(R.id.second_upper_menu_circle);
		final View secondLowerCircle = topView.findViewById(R.id.second_lower_menu_circle);
		final View upperChangeMode = topView.findViewById(R.id.upper_adjust_mode);
		final View upperChangeTemp = topView.findViewById(R.id.upper_adjust_temp);
		final TextView upperOvenLight =(TextView) topView.findViewById(R.id.upper_oven_light);  // need final for onClick
		final View upperCancelMode = topView.findViewById(R.id.upper_cancel_cooking);
		final View lowerChangeMode = topView.findViewById(R.id.lower_adjust_mode);
		final View lowerChangeTemp = topView.findViewById(R.id.lower_adjust_temp);
		final TextView lowerOvenLight = (TextView) topView.findViewById(R.id.lower_oven_light);  // need final for onClick
		final View lowerCancelMode = topView.findViewById(R.id.lower_cancel_cooking);
		
		// Tapping the upper circle or oven box opens the change menu, but only while oven 1 is
		// active. The temp and mode buttons are made clickable, fully opaque and given the
		// selectable background when allowed. Otherwise they are made unclickable, half
		// transparent and given the plain background.
		View.OnClickListener upperChangeMenu = new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.getOven(1).isActive) {
					topView.findViewById(R.id.upperOvenContents).setVisibility(View.INVISIBLE);
					topView.findViewById(R.id.upperOvenChangeMenu).setVisibility(View.VISIBLE);
					 
					final boolean canTempChange = canChangeTemp(MainActivity.getOven(1));
					upperChangeTemp.setClickable(canTempChange);
					upperChangeTemp.setAlpha(canTempChange? 1 :0.5f);
					upperChangeTemp.setBackgroundResource(canTempChange? R.drawable.gray_button_select : R.drawable.gray_button);
					 
					final boolean canModeChange = canChangeMode(MainActivity.getOven(1));
					upperChangeMode.setClickable(canModeChange);
					upperChangeMode.setAlpha(canModeChange? 1 :0.5f);
					upperChangeMode.setBackgroundResource(canModeChange? R.drawable.gray_button_select : R.drawable.gray_button);
				}
			}
		};
		// Same as the upper menu handler, but for oven 2 and the lower views.
		View.OnClickListener lowerChangeMenu = new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.getOven(2).isActive) {
					topView.findViewById(R.id.lowerOvenContents).setVisibility(View.INVISIBLE);
					topView.findViewById(R.id.lowerOvenChangeMenu).setVisibility(View.VISIBLE);
					
					final boolean canTempChange = canChangeTemp(MainActivity.getOven(2));
					lowerChangeTemp.setClickable(canTempChange);
					lowerChangeTemp.setAlpha(canTempChange? 1 :0.5f);
					lowerChangeTemp.setBackgroundResource(canTempChange? R.drawable.gray_button_select : R.drawable.gray_button);
					 
					final boolean canModeChange = canChangeMode(MainActivity.getOven(2));
					lowerChangeMode.setClickable(canModeChange);
					lowerChangeMode.setAlpha(canModeChange? 1:0.5f);
					lowerChangeMode.setBackgroundResource(canModeChange? R.drawable.gray_button_select : R.drawable.gray_button);
				}
			}
		};
		
		// Selects oven 1 for the main menu and switches to it.
		upperChangeMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainMenuActivity.setOvenType(1);
				owner.setMainView(MainViewType.MainMenu);
			}
		});	
		
		// Does nothing when the current mode doesn't allow a temperature change or when guided
		// cooking is on. Otherwise it flags a temperature change for the main menu, points it at
		// oven 1 and switches to it.
		upperChangeTemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!MainMenuActivity.canTempChange(MainActivity.getOven(1).mode)) return;
				
				if(!MainActivity.getOven(1).guidedCooking) {
					MainMenuActivity.doChangeTemp();
					
					MainMenuActivity.setOvenType(1);
					owner.setMainView(MainViewType.MainMenu);
				}
			}
		});
		
		// Light taps are throttled: a command is sent only when more than 2 getCurrTime units have
		// passed since lastChangedLights. Both labels are then set from the ovens' current light
		// flags. The new timestamp keeps updateUi from rewriting the labels until the window has
		// passed.
		upperOvenLight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  // change the light status
				if(RemoteConnection.getCurrTime() - lastChangedLights > 2) {
					
					owner.sendCommand(new CommandPacket(
							CommandPacket.PacketType.ChangeLightCommand,
							MainActivity.getMac(),
							MainActivity.getTargetMac()));
					lastChangedLights = RemoteConnection.getCurrTime();
					if(owner.getRemote().isControlling()) {
						upperOvenLight.setText(!MainActivity.getOven(1).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
						lowerOvenLight.setText(!MainActivity.getOven(2).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
					}
				}
			}
		});
		
		// In demo mode the change menu is closed and the demo copy of oven 1 is cancelled locally.
		// Otherwise a CancelOvenCommand for oven 1 goes to the target MAC and the menu is left
		// open.
		upperCancelMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDemoMode()) {
					topView.findViewById(R.id.upperOvenContents).setVisibility(View.VISIBLE);
					topView.findViewById(R.id.upperOvenChangeMenu).setVisibility(View.INVISIBLE);
					owner.getDemoState().getOven(1).cancel();
				}
				else
					owner.sendCommand(new CommandPacket(
						new CancelOvenCommand(1),
						MainActivity.getMac(),
						MainActivity.getTargetMac()));
			}
		});

		upperCircle.setOnClickListener(upperChangeMenu);
		upperViews.ovenBox.setOnClickListener(upperChangeMenu);
		// The second circle closes the change menu and shows the oven contents again.
		secondUpperCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				topView.findViewById(R.id.upperOvenContents).setVisibility(View.VISIBLE);
				topView.findViewById(R.id.upperOvenChangeMenu).setVisibility(View.INVISIBLE);
			}
		});

		lowerChangeMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.getOven(2).isActive) {
					MainMenuActivity.setOvenType(2);
					owner.setMainView(MainViewType.MainMenu);
				}
			}
		});
		
		lowerChangeTemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!MainMenuActivity.canTempChange(MainActivity.getOven(2).mode)) return;
				
				if(!MainActivity.getOven(2).guidedCooking) {
					MainMenuActivity.doChangeTemp();
					
					MainMenuActivity.setOvenType(2);
					owner.setMainView(MainViewType.MainMenu);
				}
			}
		});
		
		// Same throttled toggle as the upper light, but nothing is sent unless the remote is
		// controlling.
		lowerOvenLight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {  // change the light status
				if(owner.getRemote().isControlling()
						&& RemoteConnection.getCurrTime() - lastChangedLights > 2) {
					
					owner.sendCommand(new CommandPacket(
							CommandPacket.PacketType.ChangeLightCommand,
							MainActivity.getMac(),
							MainActivity.getTargetMac()));
					lastChangedLights = RemoteConnection.getCurrTime();
					if(owner.getRemote().isControlling()) {
						upperOvenLight.setText(!MainActivity.getOven(1).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
						lowerOvenLight.setText(!MainActivity.getOven(2).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
					}
					
				}
			}
		});
		
		// Mirrors the upper cancel handler for oven 2.
		lowerCancelMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDemoMode()) {
					topView.findViewById(R.id.lowerOvenContents).setVisibility(View.VISIBLE);
					topView.findViewById(R.id.lowerOvenChangeMenu).setVisibility(View.INVISIBLE);
					owner.getDemoState().getOven(2).cancel();
				}
				else
					owner.sendCommand(new CommandPacket(
						new CancelOvenCommand(2),
						MainActivity.getMac(),
						MainActivity.getTargetMac()));
			}
		});
		
		lowerCircle.setOnClickListener(lowerChangeMenu);
		lowerViews.ovenBox.setOnClickListener(lowerChangeMenu);
		secondLowerCircle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				topView.findViewById(R.id.lowerOvenContents).setVisibility(View.VISIBLE);
				topView.findViewById(R.id.lowerOvenChangeMenu).setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * A subState of 7 blocks mode changes; any other value allows them.
	 */
	public boolean canChangeMode(OvenInfo oven) {
		return oven.subState != 7;
	}
	/**
	 * All three tests must pass: guided cooking off, a mode change allowed, and a mode for which
	 * MainMenuActivity allows temperature changes. For example, a guided-cooking oven with
	 * subState 3 returns false on the first test.
	 */
	public boolean canChangeTemp(OvenInfo oven) {
		return !oven.guidedCooking && canChangeMode(oven) 
			&& MainMenuActivity.canTempChange(oven.mode);
	}

	/**
	 * Runs only while the owner is in the foreground, and posts the work to the UI thread, where
	 * Android requires view changes to happen.
	 */
	public void updateUi() {
		if(owner.isForeground()) {
			owner.runOnUiThread(new Runnable() {
				public void run() {
					updateOvens();
					final TextView upperOvenLight = (TextView) topView.findViewById(R.id.upper_oven_light) ;
					final TextView lowerOvenLight = (TextView) topView.findViewById(R.id.lower_oven_light);
					// Labels are refreshed only outside the throttle window, so a label just set
					// by a tap is not overwritten.
					if(RemoteConnection.getCurrTime() - lastChangedLights > 2) {
						upperOvenLight.setText(MainActivity.getOven(1).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
						lowerOvenLight.setText(MainActivity.getOven(2).lightIsOn ? "Oven Light OFF" : "Oven Light ON");
					}
				}
			});
		}
	}
	
	/**
	 * Static entry point for new oven data; it redraws only when an instance exists and is still
	 * alive.
	 */
	public static void notifyNewData() {
		if(currentInstance != null && currentInstance.isAlive())
			currentInstance.updateUi();
	}
}
