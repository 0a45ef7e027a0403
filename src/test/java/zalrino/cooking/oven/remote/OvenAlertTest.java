/*
 * Drives a paired MainActivity against a running OvenStandIn and checks the alerts raised by
 * commands the app sends. The test stores a pairing through one activity, then starts a second one
 * that comes up with that pairing and links. It waits for a recent oven packet before sending
 * anything. A finished timer must show both a swipe view and a notification, and one swipe must
 * clear both. A preheat then raises its own swipe view.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.StartOvenCommand;
import zalrino.cooking.oven.demo.OvenStandIn;

/** The linked oven's alerts: notification, swipe alert, and the view they call for. */
@RunWith(RobolectricTestRunner.class)
public class OvenAlertTest {
	private static final String MAC = "02:00:00:00:0b:26";
	private OvenStandIn oven;

	@Before
	public void startOven() throws Exception {
		// The address given here must match the one addPairing records below, or the app has no
		// oven to link to.
		oven = new OvenStandIn("127.0.0.26", 4272, 3154, "Alert Oven", MAC, false, false, "2626");
		oven.start();
	}

	@After
	public void stopOven() {
		// Clears the app's active-oven state before the OvenStandIn stops, so state kept across
		// tests does not still point at this oven.
		AppDriver.forgetActiveOven();
		oven.stop();
	}

	@Test
	public void timerAndPreheatAlertsShowAndSwipeAway() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, MAC, "Alert Oven", false, "127.0.0.26");
		first.setTargetMac(MAC);
		MainActivity main = AppDriver.start().get();
		// Holds the test until a packet from the oven is recent, so the command below goes out
		// over a link that is already up.
		AppDriver.waitFor(() -> main.getRemote().getTimeSinceLastOvenPacket() < 5, 5000);
		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));

		// The command travels from the app's own MAC to the oven's MAC; the texts asserted below
		// report timer 1 as done.
		main.sendCommand(new CommandPacket(new ActiveTimerCommand(1, 2, true), MainActivity.getMac(), MAC));
		View alert = AppDriver.waitFor(() -> main.findViewById(R.id.swipe_view), 8000);
		// The swipe text carries a title line and a body line joined by a newline, while the
		// notification carries only the body.
		assertEquals("Timer 1\nTimer 1 is done.", ((TextView) alert.findViewById(R.id.swipeText)).getText().toString());
		assertEquals("Timer 1 is done.", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
		// The app must also switch to the Timer view before the alert is swiped.
		AppDriver.waitFor(() -> main.getCurrentType() == MainViewType.Timer, 3000);
		// After one swipe, both the swipe view and every notification must be gone, so dismissing
		// the view also cancels the notification.
		swipe(alert);
		assertNull(main.findViewById(R.id.swipe_view));
		assertEquals(0, notifications.size());

		main.sendCommand(new CommandPacket(new StartOvenCommand(1, MainMenuActivity.BAKE, 100, 0, false, 0, 0, false, false, ""),
				MainActivity.getMac(), MAC));
		// The preheat alert gets up to 15 s, against 8 s for the timer alert.
		alert = AppDriver.waitFor(() -> main.findViewById(R.id.swipe_view), 15000);
		assertEquals("Upper Oven Preheated\nUpper Oven has reached 100\u00B0.",
				((TextView) alert.findViewById(R.id.swipeText)).getText().toString());
		AppDriver.waitFor(() -> main.getCurrentType() == MainViewType.ActiveCooking, 3000);
	}

	/** A fast horizontal swipe, as a finger makes it: through the window, to the alert on top. */
	private static void swipe(View view) {
		// Touches down 20 px inside the view, then moves 100 px and 140 px further right within 40
		// ms while drifting only 4 px down, so the gesture reads as a fast horizontal swipe; all
		// events share downTime t.
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Events go to the root view so normal dispatch finds the topmost view under the point,
		// which is the alert.
		View window = view.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + 22, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, at[0] + 260, at[1] + 24, 0));
		// Lets the looper run 50 ms so the dismissal started by the moves takes effect before the
		// caller asserts.
		AppDriver.idle(50);
	}
}
