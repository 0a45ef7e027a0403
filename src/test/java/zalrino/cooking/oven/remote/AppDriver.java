/*
 * Test helper shared by the Robolectric tests. start() launches SplashScreen and builds
 * MainActivity from the intent the splash fires. The find, tap, type and press helpers search the
 * visible view tree of the front dialog, or else of the activity. Every acting helper idles the
 * main looper afterwards, and waitFor polls it against a deadline, so work posted by background
 * threads reaches the UI before any assertion. The static started list survives across tests,
 * which lets each start() stop the demo loops of older apps.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Starts the app as Android does and works its screens as a user would. */
public final class AppDriver {
	private AppDriver() {
	}

	/** Gives the emulated phone this Wi-Fi address, so the LAN scan covers its /24. */
	public static void setWifiIp(String ip) throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		// The info is installed on the shadow WifiManager, so later getConnectionInfo calls return
		// this address.
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** The records a finished pairing keeps: the oven at ip, paired but not made the active one. */
	public static void addPairing(MainActivity main, String mac, String name, boolean isRange, String ip) {
		main.addTargetMac(mac);
		main.associateOven(mac, name, isRange, false);
		main.setLocalIp(mac, ip);
	}

	/**
	 * Leaves no oven active, before a test stops its stand-ins: the links they drop then end
	 * (RemoteConnection's ListenThread) instead of trying again during later tests.
	 */
	public static void forgetActiveOven() {
		// The call goes through MainViewBase.owner, so it reaches the activity given to the last
		// view built without the test holding a reference.
		MainViewBase.owner.setTargetMac("");
	}

	/**
	 * Lists the controllers started so far. Because the list is static it outlives each test,
	 * which is how start() reaches loops left running by earlier tests.
	 */
	private static final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	/**
	 * SplashScreen, then the MainActivity it starts. As on a phone, only one app runs: the demo
	 * loops of those started before (also by earlier tests) are stopped, so they feed no more.
	 */
	public static ActivityController<MainActivity> start() {
		// Every earlier demo loop is stopped before a new app is built, so those loops feed no
		// data alongside the new one.
		for (ActivityController<MainActivity> old : started) {
			old.get().getDemoState().stopLoop();
		}
		started.clear();
		// setup() runs the splash through create, start and resume. The intent it starts is then
		// polled for up to 6 s instead of being read once.
		final Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity(), 6000);
		// Building MainActivity from that intent hands it whatever the splash put into the intent.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, next).setup();
		started.add(app);
		return app;
	}

	/** Closes the app (as Android destroys it) and starts it again from the launcher. */
	public static ActivityController<MainActivity> restart(ActivityController<MainActivity> app) {
		app.pause().stop().destroy();
		return start();
	}

	/** The texts listed in the dialog shown last (e.g. a spinner's choices). */
	public static List<String> dialogChoices() {
		// The latest dialog must be an AlertDialog; any other dialog type fails the cast.
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			out.add(list.getItemAtPosition(i).toString());
		}
		return out;
	}

	/** Picks the entry with this text from the list in the dialog shown last. */
	public static void pick(String text) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Positions follow the dialogChoices order, so indexOf gives the row to click. When texts
		// repeat, the first one wins.
		int position = dialogChoices().indexOf(text);
		if (position < 0) {
			fail("No choice " + text);
		}
		// performItemClick calls the list's item click listener, as a tap on that row would.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle(50);
	}

	/** Runs what background threads posted to the UI thread, for ms of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Looper idles alternate with 20 ms sleeps so that background threads get real time to
		// post. For example, idle(50) idles at about 0, 20 and 40 ms, leaves the loop at 60 ms and
		// idles once more. The do-while means even 0 ms idles twice.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles until the supplier gives a value other than null or false. */
	public static <T> T waitFor(Supplier<T> condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			// Any non-null value counts except Boolean.FALSE, so a supplier can return either a
			// boolean or the found object, and that object is handed back.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			// The condition is checked before the time test, so a value found on the last pass
			// still wins. fail throws an AssertionError, which ends the loop.
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting");
			}
			sleep(20);
		}
	}

	/** The first shown view under root, depth first, that matches, or null. */
	private static View findShown(View root, Predicate<View> match) {
		// A view that is not VISIBLE hides its whole subtree, so the search does not go below it.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		// A matching group is returned before any of its children is searched.
		if (match.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findShown(group.getChildAt(i), match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown view whose text is exactly this, or null. */
	public static TextView findText(View root, String text) {
		// The whole text must match exactly, so a view showing 400° does not match 400.
		return (TextView) findShown(root, view -> view instanceof TextView && ((TextView) view).getText().toString().equals(text));
	}

	public static TextView findText(Activity activity, String text) {
		return findText(activity.getWindow().getDecorView(), text);
	}

	/** The shown view described (contentDescription) as this, or null. */
	public static View findDescribed(View root, String description) {
		// String.valueOf turns a missing description into the word null, so such views match only
		// the description null.
		return findShown(root, view -> description.contentEquals(String.valueOf(view.getContentDescription())));
	}

	/** The dialog on screen, or null. */
	public static Dialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed latest dialog counts as no dialog.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** What a user touches: the dialog on screen, else the activity. */
	private static View front(Activity activity) {
		Dialog dialog = shownDialog();
		// A showing dialog wins over the activity, so taps and typing land where a user's finger
		// would.
		return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
	}

	/** Types text into the first shown text field of the dialog on screen (else of the activity). */
	public static void type(Activity activity, String text) {
		// Polls for up to 5 s, so a field in a dialog that opens a little later is still found.
		EditText field = waitFor(() -> findField(front(activity)), 5000);
		field.setText(text);
		idle(50);
	}

	private static EditText findField(View root) {
		return (EditText) findShown(root, view -> view instanceof EditText);
	}

	/** Taps the shown view with this text or description (or the list row holding it), in a shown dialog first. */
	public static void tap(Activity activity, String text) {
		// The search tries the front window, then the whole activity, then content descriptions. A
		// dialog's text therefore wins over the same text behind it, and controls without text are
		// still found.
		View target = waitFor(() -> {
			View found = findText(front(activity), text);
			found = found != null ? found : findText(activity, text);
			return found != null ? found : findDescribed(activity.getWindow().getDecorView(), text);
		}, 5000);
		// Climbs from a label to its nearest clickable ancestor. If an AdapterView is met first,
		// the item click goes through that list with the row's position. If nothing is clickable,
		// the topmost view reached gets performClick.
		while (!target.isClickable() && target.getParent() instanceof View) {
			View parent = (View) target.getParent();
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				// target is the list's direct child at this point, so getPositionForView returns
				// the row's position.
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				idle(50);
				return;
			}
			target = parent;
		}
		target.performClick();
		idle(50);
	}

	/** Taps the shown view with this id (a control whose word is drawn in its image). */
	public static void tap(Activity activity, int id) {
		View view = waitFor(() -> {
			View found = activity.findViewById(id);
			return found != null && found.isShown() ? found : null;
		}, 5000);
		view.performClick();
		idle(50);
	}

	/** Long-presses the list row holding the shown text. */
	public static void longTap(Activity activity, String text) {
		View row = waitFor(() -> findText(activity, text), 5000);
		// Precondition: the text must sit inside an AdapterView. The loop climbs to the row
		// directly under that list.
		while (!(row.getParent() instanceof android.widget.AdapterView)) {
			row = (View) row.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Calls the list's long-click listener directly, so the list must have one set.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		idle(50);
	}

	/** Presses and lets go of a hold-to-repeat button (a dial's + or -) times times: one step each. */
	public static void press(View button, int times) {
		for (int i = 0; i < times; i++) {
			// Each press is a DOWN, 60 ms of idling, then an UP with the same timestamps. A times
			// of 0 sends nothing but the final 50 ms idle.
			long now = SystemClock.uptimeMillis();
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
			idle(60);
			button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		idle(50);
	}

	/** Every shown text under root, in tree order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so labels without text add no blank entries.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interruption is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
