/*
 * Robolectric tests that drive the oven menu in demo mode. They cover starting Bake with a cook
 * time and a delay, adjusting the temperature or mode of a cook the demo is running, the prefilled
 * Quick Start, and a cancelled dial touch. runBake starts a cook directly in the demo model, so
 * tests can begin with an oven already running.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.demo.OvenModel;

/** The oven menu in demo mode, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private ActivityController<MainActivity> app;
	private MainActivity main;

	@Before
	public void demoHome() {
		app = AppDriver.start();
		main = app.get();
		AppDriver.tap(main, "Demo");
	}

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	/** Bake at 375 for 1 h counting down, with a 2 h delay (demo starts at once). */
	@Test
	public void startBakeWithCookTimeAndDelay() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Temperature");
		// Five steps of 5 degrees take the default 350 to 375.
		AppDriver.press(main.findViewById(R.id.temp_up), 5);
		AppDriver.tap(main, "Cook Time");
		AppDriver.press(main.findViewById(R.id.cook_hrs_up), 1);
		AppDriver.tap(main, "Delay Start");
		// Two hour steps on the delay dial show 02:00.
		AppDriver.press(main.findViewById(R.id.delay_cook_hrs_up), 2);
		assertNotNull(AppDriver.findText(main, "02:00"));
		AppDriver.tap(main, "Start");

		// Start returns to home at once; the oven record turns active only once the demo answers,
		// hence the wait.
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		OvenInfo upper = AppDriver.waitFor(() -> MainActivity.getOven(1).isActive ? MainActivity.getOven(1) : null, 3000);
		assertEquals("Bake", upper.cookingDataInfo.ovenMode.text);
		assertEquals(375, upper.targetTemp);
		assertEquals("Remaining time:", upper.cookingDataInfo.RemainTime.text);
		// The remaining time shows the 1 h cook time as hh:mm:ss.
		assertEquals("01:00:00", upper.cookingDataInfo.RTime.text);
	}

	/** Adjust temp on a running Bake, from the active cooking screen. */
	@Test
	public void adjustTempOfRunningBake() {
		OvenModel upper = runBake(1);
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, "Active Cooking");
		// These controls are found by id. The menu circle opens that oven's adjust controls.
		AppDriver.tap(main, R.id.upper_menu_circle);
		AppDriver.tap(main, R.id.upper_adjust_temp);
		// Ten steps of 5 take the running 350 to 400.
		AppDriver.press(main.findViewById(R.id.temp_up), 10);
		assertNotNull(AppDriver.findText(main, "400\u00B0"));
		AppDriver.tap(main, "Start");
		assertEquals(400, upper.targetTemp);
		assertEquals(MainMenuActivity.BAKE, upper.mode);
	}

	/** Adjust mode opens the menu for that oven; Roast replaces the running Bake. */
	@Test
	public void adjustModeOpensMenuForThatOven() {
		OvenModel lower = runBake(2);
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, "Active Cooking");
		AppDriver.tap(main, R.id.lower_menu_circle);
		AppDriver.tap(main, R.id.lower_adjust_mode);
		assertEquals("Lower Oven", main.getTitle().toString());
		AppDriver.tap(main, "Roast Modes");
		AppDriver.tap(main, "Start");
		assertEquals(MainMenuActivity.ROAST, lower.mode);
		// The target 375 replaces the 350 the Bake ran at.
		assertEquals(375, lower.targetTemp);
		// The upper oven staying at NO_MODE shows that the change reached the lower oven only.
		assertEquals(MainMenuActivity.NO_MODE, main.getDemoState().getOven(1).mode);
	}

	/** Quick Start opens the menu filled from the saved quick settings. */
	@Test
	public void quickStartIsPrefilled() {
		// The quick settings are saved through the activity before the tap so that Quick Start
		// reads them. Oven type 2 gives the Lower Oven title checked below.
		main.setQuickOvenType(2);
		main.setQuickOvenMode(MainMenuActivity.CONV_BAKE);
		main.setQuickOvenTemp(400);
		AppDriver.tap(main, "Quick Start");
		assertEquals("Lower Oven", main.getTitle().toString());
		assertNotNull(AppDriver.findText(main, "\u00B0 Convection Bake"));
		assertNotNull(AppDriver.findText(main, "400\u00B0"));
		AppDriver.tap(main, "Start");
		OvenModel lower = main.getDemoState().getOven(2);
		assertEquals(MainMenuActivity.CONV_BAKE, lower.mode);
		assertEquals(400, lower.targetTemp);
	}

	/** A dial touch cancelled (e.g. a scroll takes the gesture) stops the repeat, as letting go does. */
	@Test
	public void cancelledDialTouchStopsRepeat() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Temperature");
		View up = main.findViewById(R.id.temp_up);
		long now = SystemClock.uptimeMillis();
		// The DOWN is followed 60 ms later by a CANCEL. The 2 s of idling after it would add many
		// steps if the repeat kept running, so 355 means exactly one 5-degree step from 350.
		up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppDriver.idle(60);
		up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		AppDriver.idle(2000);
		assertNotNull(AppDriver.findText(main, "355\u00B0"));
	}

	private OvenModel runBake(int ovenType) {
		OvenModel oven = main.getDemoState().getOven(ovenType);
		// Writing the target and mode straight into the demo model starts a cook without going
		// through the menu. The wait holds until the app's record for that oven turns active.
		oven.targetTemp = 350;
		oven.setMode(MainMenuActivity.BAKE);
		AppDriver.waitFor(() -> MainActivity.getOven(ovenType).isActive, 3000);
		return oven;
	}
}
