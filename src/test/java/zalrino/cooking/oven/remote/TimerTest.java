/*
 * Drives the two demo timers through the Timers view. A count-down started on the DemoState must
 * tick, hold when paused and hide when stopped. The keypad must build HH:MM times from typed
 * digits, both for a count-down and for a count-up. Every test starts a fresh demo activity
 * through startDemo, which keeps the controller so close() can tear it down afterwards. Checks
 * wait on the looper for ticks instead of asserting at once.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Timers in demo mode: watching, pausing and stopping them, and setting them. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private ActivityController<MainActivity> app;

	@After
	public void close() {
		// app is set only by startDemo, which every test calls first.
		app.pause().stop().destroy();
	}

	private MainActivity startDemo() {
		app = AppDriver.start();
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		return main;
	}

	@Test
	public void runningTimerPausesAndStops() {
		MainActivity main = startDemo();
		// A 90 s count-down already running on the oven.
		main.getDemoState().getTimerModelOne().start(90, true);
		AppDriver.tap(main, "Timers");
		TextView time = (TextView) main.findViewById(R.id.timer1Text);
		// 90 s shows 01:30, then 01:2x after a tick; the wait also requires the text to be on
		// screen.
		AppDriver.waitFor(() -> time.isShown() && time.getText().toString().startsWith("01:2"), 3000);
		String shown = time.getText().toString();
		// A later change in the text shows the timer is ticking.
		AppDriver.waitFor(() -> !time.getText().toString().equals(shown), 3000);

		AppDriver.tap(main, "Pause");
		AppDriver.waitFor(() -> AppDriver.findText(main, "Continue"), 3000);
		String held = time.getText().toString();
		// Idling 1.5 s spans more than one tick, so unchanged text shows the pause held.
		AppDriver.idle(1500);
		assertEquals(held, time.getText().toString());

		AppDriver.tap(main, "Stop");
		AppDriver.waitFor(() -> AppDriver.findText(main, "Timer 1"), 3000);
		// Once stopped, the time text is INVISIBLE, so it keeps its space while the Timer 1 label
		// shows.
		assertEquals(View.INVISIBLE, time.getVisibility());
	}

	@Test
	public void keypadStartsCountDownAndCountUp() {
		MainActivity main = startDemo();
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, R.id.timer1);
		// Digits fill from the right, so 0, 1, 3, 0 give 01:30 with its leading zero.
		for (String key : new String[] {"0", "1", "3", "0"}) {
			AppDriver.tap(main, key);
		}
		assertEquals("01:30", ((TextView) main.findViewById(R.id.time_display)).getText().toString());
		AppDriver.tap(main, R.id.timer_countdown);
		AppDriver.tap(main, "Start");
		// HH:MM: 1 h 30 min, shown as hh:mm once below 01:30.
		AppDriver.waitFor(() -> AppDriver.findText(main, "01:29"), 3000);

		AppDriver.tap(main, R.id.timer2);
		for (String key : new String[] {"0", "0", "0", "5"}) {
			AppDriver.tap(main, key);
		}
		AppDriver.tap(main, R.id.timer_countup);
		AppDriver.tap(main, "Start");
		View bar = main.findViewById(R.id.timer2);
		// A count-up starts at 00:00, so 00:01 shows it running while the bar still has its 0%
		// drawable.
		AppDriver.waitFor(() -> AppDriver.findText(main, "00:01"), 3000);
		// The bar's background stays the 0% drawable until the first 3 s step, and then the wait
		// below sees it switch.
		assertSame(main.getDrawable(R.drawable.timer_0).getConstantState(), bar.getBackground().getConstantState());
		// Five minutes counting up: the bar gains 1% every 3 s.
		AppDriver.waitFor(() -> bar.getBackground().getConstantState()
				== main.getDrawable(R.drawable.timer_1).getConstantState(), 5000);
		// Timer 1 counts whole minutes, so it still reads 01:29 after these few seconds.
		assertEquals("01:29", ((TextView) main.findViewById(R.id.timer1Text)).getText().toString());
	}

	/** Up then down leaves 00:00, so four digits can still be typed. */
	@Test
	public void keypadTakesFourDigitsAfterUpAndDown() {
		MainActivity main = startDemo();
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, R.id.timer1);
		AppDriver.tap(main, R.id.timer_button_up);
		AppDriver.tap(main, R.id.timer_button_down);
		for (String key : new String[] {"1", "2", "3", "4"}) {
			AppDriver.tap(main, key);
		}
		// Four digits fill HH:MM completely: 1, 2, 3, 4 give 12:34.
		assertEquals("12:34", ((TextView) main.findViewById(R.id.time_display)).getText().toString());
	}
}
