/*
 * Robolectric tests that enter demo mode from the connection screen and follow the demo's
 * simulated ovens. They cover leaving demo with Back, a probe Bake's preheat and progress on the
 * active cooking screen, cancelling it from Options, and Broil starting without a preheat. Each
 * test starts its own app through AppDriver, and the After method tears that activity down.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalrino.cooking.oven.demo.OvenModel;

/** Demo mode, and watching and cancelling a cook on the active cooking screen. */
@RunWith(RobolectricTestRunner.class)
public class ActiveCookingTest {
	private ActivityController<MainActivity> app;

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	@Test
	public void demoFeedsHomeAndBackLeavesIt() {
		app = AppDriver.start();
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		assertNotNull(AppDriver.findText(main, "Upper Oven Menu"));
		assertNotNull(AppDriver.findText(main, "Lower Oven Menu"));
		// The test waits until the demo reports a lower oven (ovenType 2), so that the later reset
		// to 0 shows that leaving demo cleared it.
		AppDriver.waitFor(() -> MainActivity.getOven(2).ovenType == 2, 3000);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainViewType.ConnectionScreen, main.getCurrentType());
		assertFalse(MainActivity.isDemoMode());
		// Gives the UI thread a second to run what was posted after leaving demo, before the lower
		// oven is checked.
		AppDriver.idle(1000);
		assertEquals(0, MainActivity.getOven(2).ovenType);
	}

	/** Also catches the probe icon reading another field than the one the oven sets. */
	@Test
	public void cookShowsProgressAndCancels() {
		app = AppDriver.start();
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		// A Bake cook with a probe target on the upper oven, set as the main menu's Start does.
		OvenModel oven = main.getDemoState().getOven(1);
		oven.targetTemp = 100;
		oven.targetProbeTemp = 160;
		oven.setMode(MainMenuActivity.BAKE);
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, "Active Cooking");

		AppDriver.waitFor(() -> AppDriver.findText(main, "Preheating..."), 3000);
		assertNotNull(AppDriver.findText(main, "Bake"));
		// The test reads the upper temperature once and then waits for a higher reading, which
		// shows the demo is heating rather than showing a fixed value.
		int first = temp(main);
		AppDriver.waitFor(() -> temp(main) > first, 3000);
		// The longer 10 s wait covers the whole preheat before the Insert Food prompt appears.
		AppDriver.waitFor(() -> AppDriver.findText(main, "Insert Food"), 10000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.upper_progress_bar).getVisibility());
		View probe = main.findViewById(R.id.upper_ProbeIcon);
		assertEquals(View.VISIBLE, probe.getVisibility());
		// Constant states are compared because each getDrawable call returns a new Drawable; a
		// shared state means the same resource image.
		assertSame(main.getDrawable(R.drawable.white_probe_icon).getConstantState(),
				probe.getBackground().getConstantState());

		AppDriver.tap(main, "Options");
		AppDriver.tap(main, "Cancel");
		// Cancel is confirmed both in the app's oven record (not active) and on screen (the prompt
		// reads Off).
		AppDriver.waitFor(() -> !MainActivity.getOven(1).isActive
				&& text(main, R.id.upper_oven_prompt).equals("Off"), 3000);
	}

	/** Broil modes skip preheating: a cold oven cooks from the start. */
	@Test
	public void broilSkipsPreheating() {
		app = AppDriver.start();
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Broil Modes");
		AppDriver.tap(main, "Start");
		// The prompt is read from the app's oven record rather than the screen; reaching Cooking
		// with no Preheating stage is the check.
		AppDriver.waitFor(() -> "Cooking".equals(MainActivity.getOven(1).cookingDataInfo.ovenPrompt.text), 3000);
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static int temp(MainActivity main) {
		// Strips the degree sign, so a text such as 105° parses to 105.
		return Integer.parseInt(text(main, R.id.upper_temp).replace("\u00B0", ""));
	}
}
