/*
 * Single-Activity remote control. setMainView and popStack swap view objects in and out of the
 * frag space, each pushing or popping a MainViewType on a stack so Back retraces the path, and the
 * last pop closes the app. Oven, timer, pairing and setting state sits in static fields, so view
 * classes and static helpers can read it without a reference to the activity. onCreate fills these
 * fields before the first view is made. Pairing records are serialized to a private file, the
 * other settings go to SharedPreferences, and demo mode runs DemoState's loop instead of the link.
 */
package zalrino.cooking.oven.remote;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zalrino.cooking.oven.ActiveTimers;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.RemotePacket;
import zalrino.cooking.oven.TimerViewData;
import zalrino.cooking.oven.demo.DemoState;
import zalrino.cooking.oven.remote.data.OvenPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;

/**
 * The one Activity of the remote. It shows one main view (MainViewBase) at a time in its frag
 * space, keeps the stack of view types for Back, owns the link to the oven (RemoteConnection) and
 * the demo ovens (DemoState), and keeps the settings and pairing records across starts.
 */
public class MainActivity extends Activity {
	private static final String PAIRS_FILE = "oven_pairs";
	/**
	 * A fixed id, so a new alert replaces the previous notification and alertSwipe can cancel it.
	 */
	private static final int ALERT_NOTIFICATION = 1;

	/**
	 * Static state is shared by every view and by the static getters. onCreate refills it each
	 * time the activity is made.
	 */
	private static Resources res;
	private static String appVersion;
	private static String mac;
	private static String targetMac;
	/**
	 * Keyed by oven MAC. LinkedHashMap keeps the pairing order, which removeTargetMac uses to pick
	 * the oldest remaining oven as the new active one.
	 */
	private static LinkedHashMap<String, OvenPair> pairs;
	/**
	 * The ovens as last received or simulated, read through getOven and replaced through setOven.
	 */
	private static OvenPair shownOvens;
	private static ActiveTimers timers;
	private static boolean demoMode;
	private static boolean single;
	private static boolean range;
	private static int quickOvenType;
	private static int quickOvenMode;
	private static int quickOvenTemp;

	private SharedPreferences prefs;
	private RemoteConnection remote;
	private DemoState demoState;
	private TextToSpeech textToSpeech;
	private final Random random = new Random();

	/**
	 * Types of every view opened, bottom first. While a view is shown, the top entry is the type
	 * of currentView.
	 */
	private final Stack<MainViewType> viewStack = new Stack<MainViewType>();
	private MainViewBase currentView;
	private LinearLayout fragSpace;
	private RelativeLayout buttonBar;
	private View activeButtons;
	private View speechButton;
	private View mainBackground;

	private boolean listenToLocal;
	/**
	 * Fahrenheit until setLocalFahrenheit reports otherwise.
	 */
	private boolean localFahrenheit = true;
	private String localAppVersion = "";
	/**
	 * True between onResume and onPause.
	 */
	private boolean foreground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because views and static helpers reach resources through getRes.
		res = getResources();
		prefs = getSharedPreferences("oven_remote", Context.MODE_PRIVATE);
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = "UNKNOWN";
		}
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Read once in each onCreate and then served by getMac.
		mac = wifi.getConnectionInfo().getMacAddress();
		pairs = loadPairs();
		targetMac = prefs.getString("target_mac", "");
		// Static fields outlive the activity, so demo mode is switched off explicitly for a fresh
		// start.
		demoMode = false;
		// Needs pairs and targetMac loaded above, because it reads the active oven's record to set
		// single and range. It also drops any ovens and timers that a previous instance left in
		// the static fields.
		clearShownOvens();
		// Quick start defaults are the upper oven, bake and 350 °F, used until the user saves
		// others.
		quickOvenType = prefs.getInt("quick_oven_type", 1);
		quickOvenMode = prefs.getInt("quick_oven_mode", MainMenuActivity.BAKE);
		quickOvenTemp = prefs.getInt("quick_oven_temp", 350);

		setContentView(R.layout.activity_main);
		fragSpace = (LinearLayout) findViewById(R.id.frag_space);
		buttonBar = (RelativeLayout) findViewById(R.id.button_bar);
		mainBackground = findViewById(R.id.main_background);
		// The saved wallpaper index picks an entry of WallpaperActivity.wallpapers, and index 0 is
		// the default.
		mainBackground.setBackgroundResource(WallpaperActivity.wallpapers[getWallpaperIndex()]);
		speechButton = findViewById(R.id.speech_button);
		speechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While the speech view is open, a press is passed to that view instead of pushing
				// a second speech view.
				if (currentView instanceof SpeechActivity) {
					((SpeechActivity) currentView).speechPressed();
				} else {
					setMainView(MainViewType.SpeechView);
				}
			}
		});
		// The active button bar is inflated once and re-added by showView for every view, so its
		// listeners are set only here.
		activeButtons = getLayoutInflater().inflate(R.layout.bottom_buttons_active, buttonBar, false);
		linkButton(R.id.oven_button, MainViewType.ActiveCooking);
		linkButton(R.id.timer_button, MainViewType.Timer);
		linkButton(R.id.setting_button, MainViewType.Preferences);
		linkButton(R.id.help_button, MainViewType.Help);

		remote = new RemoteConnection(this);
		demoState = new DemoState(this);
		// The engine starts asynchronously, and US English is set only after init reports success.
		textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					textToSpeech.setLanguage(Locale.US);
				}
			}
		});
		// The first view pushed: popping it off the stack closes the app.
		setMainView(MainViewType.ConnectionScreen);
	}

	private void linkButton(int id, final MainViewType type) {
		activeButtons.findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMainView(type);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
	}

	@Override
	protected void onPause() {
		foreground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (currentView != null) {
			// Stops the view, then the demo loop and the speech engine, so nothing keeps running
			// after the activity is gone.
			currentView.finish();
		}
		demoState.stopLoop();
		textToSpeech.shutdown();
		super.onDestroy();
	}

	// ---- Main views ----

	/** Shows a new view of the given type and pushes the type for Back. */
	public void setMainView(MainViewType type) {
		// The old view is finished but its type stays on the stack, so Back later shows a fresh
		// view of that type.
		if (currentView != null) {
			currentView.finish();
		}
		viewStack.push(type);
		showView(type);
	}

	/** Leaves the current view for the one below it, or closes the app when there is none. */
	public void popStack() {
		if (currentView != null) {
			currentView.finish();
			// Cleared so the finished view is not finished again by a later call.
			currentView = null;
		}
		// With the stack [ConnectionScreen, HomeScreen, Timer], a pop removes Timer and shows a
		// new HomeScreen view. With only [ConnectionScreen], the pop empties the stack and the
		// activity finishes.
		if (!viewStack.isEmpty()) {
			viewStack.pop();
		}
		if (viewStack.isEmpty()) {
			finish();
		} else {
			showView(viewStack.peek());
		}
	}

	private void showView(MainViewType type) {
		// Each view starts with the active buttons and the speech button visible, and a view can
		// hide them afterwards, for example through hideSpeech.
		buttonBar.removeAllViews();
		buttonBar.addView(activeButtons);
		buttonBar.setVisibility(View.VISIBLE);
		speechButton.setVisibility(View.VISIBLE);
		// The view is stored before create runs, so currentView already points to it while it sets
		// itself up.
		currentView = newView(type);
		currentView.create();
	}

	private MainViewBase newView(MainViewType type) {
		switch (type) {
		case ConnectionScreen:
			return new ConnectionActivity(this);
		case SearchOven:
			return new SearchOvenActivity(this);
		case HomeScreen:
			return new HomeScreenActivity(this);
		case MainMenu:
			return new MainMenuActivity(this);
		case ActiveCooking:
			return new ActiveCookingActivity(this);
		case Timer:
			return new TimerActivity(this);
		case TimerInput:
			// Takes the timer chosen on the timer screen from TimerActivity.currentTimer, so that
			// field must be set before TimerInput is pushed.
			return new TimerInputActivity(this, TimerActivity.currentTimer);
		case Preferences:
			return new PreferencesActivity(this);
		case Help:
			return new HelpActivity(this);
		case About:
			return new AboutActivity(this);
		case QuickStart:
			return new QuickStartActivity(this);
		case UnitSettings:
			return new UnitSettingsActivity(this);
		case EnergySaving:
			return new EnergySavingActivity(this);
		case PairRemote:
			return new SelectPairActivity(this);
		case Wallpaper:
			return new WallpaperActivity(this);
		case SpeechView:
			return new SpeechActivity(this);
		default:
			// Any type without a case here throws, so a new MainViewType needs its own case.
			throw new IllegalArgumentException("No view for " + type);
		}
	}

	public MainViewType getCurrentType() {
		// Null while the stack is empty, as after the last pop.
		return viewStack.isEmpty() ? null : viewStack.peek();
	}

	public LinearLayout getFragSpace() {
		return fragSpace;
	}

	public RelativeLayout getButtonBar() {
		return buttonBar;
	}

	public void hideSpeech() {
		speechButton.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view gets the key first, and only keys it does not consume reach the Activity's
		// default handling.
		if (currentView != null && currentView.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch is reported to the view before normal dispatch, so the view sees it even
		// when a child widget consumes the event.
		if (currentView != null) {
			currentView.onTouch();
		}
		return super.dispatchTouchEvent(event);
	}

	// ---- Ovens, timers and the link ----

	/** 1 gives the upper (right) oven, any other number the lower (left) one. */
	public static OvenInfo getOven(int ovenType) {
		// Reads the static shownOvens, so the result follows whichever oven setOven stored last,
		// or a blank pair after clearShownOvens.
		return shownOvens.getOven(ovenType);
	}

	public static void setOven(OvenInfo oven) {
		// Any type other than 1 replaces the lower oven, so ovenType 2 and ovenType 0 both land
		// there.
		if (oven.ovenType == 1) {
			shownOvens.upperOven = oven;
		} else {
			shownOvens.lowerOven = oven;
		}
	}

	/** 1 gives the first timer, any other number the second. */
	public static TimerViewData getTimer(int timerType) {
		return timerType == 1 ? timers.timerOneView : timers.timerTwoView;
	}

	public void setTimers(RemotePacket packet) {
		// A packet without timers keeps the timers already shown.
		if (packet.timers != null) {
			timers = packet.timers;
		}
	}

	public static boolean isSingle() {
		return single;
	}

	public void setSingle(boolean isSingle) {
		single = isSingle;
	}

	public static boolean isRange() {
		return range;
	}

	public void setRange(boolean isRange) {
		range = isRange;
	}

	public RemoteConnection getRemote() {
		return remote;
	}

	/** Sends a command to the oven, tagged with a hash that the oven reports back once done. */
	public void sendCommand(CommandPacket packet) {
		long hash = random.nextLong();
		// The packet is recorded in the connection before it is sent, so a reply carrying its hash
		// cannot arrive before the connection knows it.
		packet.setCommandHash(hash);
		remote.setHashedPacket(hash, packet);
		remote.send(packet);
	}

	/**
	 * Checks that a cook can be sent: always in demo mode, otherwise only with a link to the oven
	 * and this phone allowed to control it. A lost link is opened again.
	 */
	public boolean doPrepWork() {
		if (isDemoMode()) {
			return true;
		}
		if (!remote.isConnected()) {
			// reconnect starts the link again before false is returned, and this call sends
			// nothing, so the caller must try the command again later.
			remote.reconnect();
			showToast("Not connected to the oven. Trying again...");
			return false;
		}
		if (!remote.isInControl()) {
			showToast("Remote control is not enabled on the oven.");
			return false;
		}
		return true;
	}

	public void listenToLocal() {
		listenToLocal = true;
	}

	public boolean isListenToLocal() {
		return listenToLocal;
	}

	public void finishedScan() {
		SearchOvenActivity.doneScanning();
	}

	// ---- Demo mode ----

	public static boolean isDemoMode() {
		return demoMode;
	}

	public DemoState getDemoState() {
		return demoState;
	}

	public void setDemoMode() {
		demoMode = true;
		demoState.startLoop();
	}

	/** Leaves demo mode and forgets the demo ovens and timers. */
	public void resetDemoMode() {
		if (!demoMode) {
			return;
		}
		demoMode = false;
		demoState.stopLoop();
		demoState = new DemoState(this);
		clearShownOvens();
	}

	/** Forgets the ovens and timers shown; the active paired oven's kind stays known. */
	private static void clearShownOvens() {
		// Fresh objects replace the old ones instead of being cleared in place, so anything still
		// holding the old ones keeps their old values.
		shownOvens = new OvenPair();
		timers = new ActiveTimers();
		OvenPair current = pairs.get(targetMac);
		// With no record for targetMac, for example when no oven is paired, both flags become
		// false.
		single = current != null && current.isSingle;
		range = current != null && current.isRange;
	}

	// ---- Pairing records ----

	public static String getMac() {
		return mac;
	}

	/** MAC of the active paired oven, "" when none is paired. */
	public static String getTargetMac() {
		return targetMac;
	}

	public static boolean isPaired() {
		// Relies on targetMac not being null, which holds once onCreate has read it with a ""
		// default.
		return !targetMac.equals("");
	}

	public static int getNumConnectedOvens() {
		return pairs.size();
	}

	public static Collection<OvenPair> getAllOvenPairs() {
		return pairs.values();
	}

	public static boolean isOvenCurrent(OvenPair pair) {
		return pair.macAddress.equals(targetMac);
	}

	public void addTargetMac(String ovenMac) {
		// An already known oven keeps its record, name and flags. Only a new oven is added, placed
		// last in pairing order and written to the file, and it does not become the active one
		// here.
		if (!pairs.containsKey(ovenMac)) {
			OvenPair pair = new OvenPair();
			pair.macAddress = ovenMac;
			pairs.put(ovenMac, pair);
			savePairs();
		}
	}

	public void setTargetMac(String ovenMac) {
		targetMac = ovenMac;
		// apply writes the preference in the background, while the static field already holds the
		// new value for readers.
		prefs.edit().putString("target_mac", ovenMac).apply();
	}

	public void removeTargetMac(String ovenMac) {
		pairs.remove(ovenMac);
		savePairs();
		// The saved local address of the removed oven is dropped along with its record.
		prefs.edit().remove("ip_" + ovenMac).apply();
		if (ovenMac.equals(targetMac)) {
			// When the active oven is removed, the oldest remaining pair becomes active. If none
			// remains it becomes "", which makes isPaired false.
			setTargetMac(pairs.isEmpty() ? "" : pairs.keySet().iterator().next());
		}
	}

	/** Makes another paired oven the active one and links to it. */
	public void changeCurrOven(String ovenMac) {
		setTargetMac(ovenMac);
		// Shown ovens and timers belong to the previous oven, so they are cleared, and single and
		// range are taken from the new oven's record.
		clearShownOvens();
		if (!isDemoMode() && remote.isConnected()) {
			// Only a live link is reset. In demo mode, or when not connected, nothing is reopened
			// here.
			remote.resetConnection();
		}
	}

	public void associateOven(String ovenMac, String name, boolean isRange, boolean isSingle) {
		// Expects a record made earlier by addTargetMac. For an unknown MAC, pairs.get returns
		// null and the next line throws NullPointerException.
		OvenPair pair = pairs.get(ovenMac);
		pair.name = name;
		pair.isRange = isRange;
		pair.isSingle = isSingle;
		savePairs();
		single = isSingle;
		range = isRange;
	}

	public void setLocalIp(String ovenMac, String ip) {
		// Addresses are kept only for ovens with a pairing record, under the key ip_ followed by
		// the MAC.
		if (pairs.containsKey(ovenMac)) {
			prefs.edit().putString("ip_" + ovenMac, ip).apply();
		}
	}

	public String getLocalIp(String ovenMac) {
		// Null when no address has been saved for that oven.
		return prefs.getString("ip_" + ovenMac, null);
	}

	/** Keeps the address at which the active oven answered the pairing. */
	public void saveTargetAddress(String address) {
		setLocalIp(targetMac, address);
	}

	public void saveCode(int code) {
		prefs.edit().putInt("code", code).apply();
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	/** Id of this install, made once, by which the server tells this phone apart. */
	public String getRegId() {
		// Created on the first call and stored, so later calls and later starts return the same
		// value until the app data is cleared.
		String regId = prefs.getString("reg_id", null);
		if (regId == null) {
			regId = UUID.randomUUID().toString();
			prefs.edit().putString("reg_id", regId).apply();
		}
		return regId;
	}

	@SuppressWarnings("unchecked")
	private LinkedHashMap<String, OvenPair> loadPairs() {
		File file = new File(getFilesDir(), PAIRS_FILE);
		// A missing or unreadable file gives an empty map, so a failed load looks the same as
		// having no paired ovens.
		if (file.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				LinkedHashMap<String, OvenPair> saved = (LinkedHashMap<String, OvenPair>) in.readObject();
				in.close();
				return saved;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new LinkedHashMap<String, OvenPair>();
	}

	private void savePairs() {
		try {
			// Rewrites the whole map each time, and it is called after every change to pairs so
			// the file matches memory.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(getFilesDir(), PAIRS_FILE)));
			out.writeObject(pairs);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---- Settings ----

	public boolean isFahrenheit() {
		// The unit the phone shows, Fahrenheit by default. It is separate from isLocalFahrenheit,
		// which follows the oven.
		return prefs.getBoolean("fahrenheit", true);
	}

	public void setUnitSetting(boolean fahrenheit) {
		prefs.edit().putBoolean("fahrenheit", fahrenheit).apply();
	}

	/** Whether the oven itself shows Fahrenheit, as its last packet said. */
	public boolean isLocalFahrenheit() {
		return localFahrenheit;
	}

	public void setLocalFahrenheit(boolean fahrenheit) {
		localFahrenheit = fahrenheit;
	}

	/** The oven's app version, as its last packet said. */
	public String getLocalAppVersion() {
		return localAppVersion;
	}

	public void setLocalAppVersion(String version) {
		localAppVersion = version;
	}

	public static int getQuickOvenType() {
		return quickOvenType;
	}

	public void setQuickOvenType(int type) {
		// Each quick start setter updates the static copy for the getters and saves the value so
		// onCreate can restore it.
		quickOvenType = type;
		prefs.edit().putInt("quick_oven_type", type).apply();
	}

	public static int getQuickOvenMode() {
		return quickOvenMode;
	}

	public void setQuickOvenMode(int mode) {
		quickOvenMode = mode;
		prefs.edit().putInt("quick_oven_mode", mode).apply();
	}

	/** In Fahrenheit. */
	public static int getQuickOvenTemp() {
		return quickOvenTemp;
	}

	public void setQuickOvenTemp(int temp) {
		quickOvenTemp = temp;
		prefs.edit().putInt("quick_oven_temp", temp).apply();
	}

	public void setWallpaper(int resId, int index) {
		// The resource is applied now and the index saved, so onCreate can look up the same
		// wallpaper in WallpaperActivity.wallpapers next time.
		mainBackground.setBackgroundResource(resId);
		prefs.edit().putInt("wallpaper", index).apply();
	}

	public int getWallpaperIndex() {
		return prefs.getInt("wallpaper", 0);
	}

	// ---- Alerts and the rest ----

	/** Shows the oven's alert as a notification and, when asked, over the current view. */
	public void addNotification(final boolean showAlert, final String title, final String message) {
		// runOnUiThread lets this be called from any thread, while the notification and the
		// overlay are built on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// Tapping the notification opens this activity. FLAG_IMMUTABLE keeps the receiver
				// from filling in the intent.
				PendingIntent open = PendingIntent.getActivity(MainActivity.this, 0,
						new Intent(MainActivity.this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
				Notification notification = new Notification.Builder(MainActivity.this)
						.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message)
						.setContentIntent(open).setAutoCancel(true).build();
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(ALERT_NOTIFICATION, notification);
				if (showAlert) {
					// The alert is added on top of the whole content view, not into the frag
					// space, so it covers the current view instead of replacing it.
					ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
					View alert = getLayoutInflater().inflate(R.layout.swipe_view, content, false);
					((TextView) alert.findViewById(R.id.swipeText)).setText(title + "\n" + message);
					content.addView(alert);
				}
			}
		});
	}

	/** Called once the user has swiped the alert away: the notification goes too. */
	public static void alertSwipe() {
		((NotificationManager) MainViewBase.owner.getSystemService(NOTIFICATION_SERVICE)).cancel(ALERT_NOTIFICATION);
	}

	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean isForeground() {
		return foreground;
	}

	public boolean isHardwareKeyboardAvailable() {
		// True when the device reports any keyboard type other than none.
		return getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
	}

	public TextToSpeech getTextToSpeech() {
		return textToSpeech;
	}

	public static Calendar getCalendar() {
		// A new Calendar set to the current time on every call.
		return Calendar.getInstance();
	}

	/** The app's resources, set before the first view is made. */
	public static Resources getRes() {
		// Static, so classes without the activity can read resources. It is null until onCreate
		// has run.
		return res;
	}

	public static String getAppVersion() {
		return appVersion;
	}
}
