/*
 * Checks the Quick Start Settings view in demo mode, reached through Demo, Settings and Quick
 * Start Settings. Choices made there are read back through MainActivity's static quick-oven
 * getters. The first test requires Max Broil on the lower oven to offer a single temperature. The
 * second picks a temperature while the unit is Celsius and requires it stored in Fahrenheit. After
 * a restart, both the settings and the Quick Start menu must show it in Celsius again.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** Quick start settings in demo mode: the temperature list follows the mode, and a Celsius pick is kept as picked. */
@RunWith(RobolectricTestRunner.class)
public class QuickStartSettingsTest {

	/**
	 * Takes the controller rather than the activity, so a test can reopen the view on the
	 * controller returned by a restart.
	 */
	private static MainActivity openQuickStartSettings(ActivityController<MainActivity> app) {
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		AppDriver.tap(main, "Settings");
		AppDriver.tap(main, "Quick Start Settings");
		return main;
	}

	/** Max Broil has one temperature: the list is rebuilt by item count, not by laid-out rows. */
	@Test
	public void lowerOvenMaxBroilOffersOnly550() {
		MainActivity main = openQuickStartSettings(AppDriver.start());
		AppDriver.tap(main, "Lower Oven");
		AppDriver.tap(main, "Mode");
		AppDriver.pick("Max Broil");
		AppDriver.tap(main, "Temperature");
		assertEquals(Arrays.asList("550°"), AppDriver.dialogChoices());
		// The lower oven's pick reads back as quick type 2, alongside its mode and its only
		// temperature.
		assertEquals(2, MainActivity.getQuickOvenType());
		assertEquals(MainMenuActivity.MAX_BROIL, MainActivity.getQuickOvenMode());
		assertEquals(550, MainActivity.getQuickOvenTemp());
	}

	/** A temperature picked in Celsius is kept in Fahrenheit, so it comes back as picked. */
	@Test
	public void bakeAt204CelsiusKeptForHomeQuickStart() {
		ActivityController<MainActivity> app = AppDriver.start();
		MainActivity main = openQuickStartSettings(app);
		AppDriver.tap(main, "Lower Oven");
		// The lower oven is picked before leaving with Back to change units, and the type 2
		// asserted after the restart shows that pick was kept.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.tap(main, "Unit Settings");
		AppDriver.tap(main, "Celsius (°C)");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.tap(main, "Quick Start Settings");
		AppDriver.tap(main, "Temperature");
		AppDriver.pick("204°");
		// 204 °C is kept as 400 °F: (400 − 32) × 5 / 9 = 204.4, which displays as 204.
		assertEquals(400, MainActivity.getQuickOvenTemp());

		app = AppDriver.restart(app);
		main = openQuickStartSettings(app);
		// After the restart, the stored 400 °F is shown in Celsius again, so the unit choice was
		// kept as well.
		assertNotNull(AppDriver.findText(main, "204°"));
		assertEquals(2, MainActivity.getQuickOvenType());
		assertEquals(MainMenuActivity.BAKE, MainActivity.getQuickOvenMode());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The two Backs leave the quick-start view and then the settings list, reaching the view
		// that offers Quick Start.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppDriver.tap(main, "Quick Start");
		assertEquals(MainViewType.MainMenu, main.getCurrentType());
		// Quick Start opens the main menu for the lower oven in Bake at the kept temperature.
		assertEquals("Lower Oven", main.getTitle().toString());
		assertNotNull(AppDriver.findText(main, "° Bake"));
		assertNotNull(AppDriver.findText(main, "204°"));
		// The restarted controller is not held in a field, so this test tears it down itself.
		app.pause().stop().destroy();
	}
}
