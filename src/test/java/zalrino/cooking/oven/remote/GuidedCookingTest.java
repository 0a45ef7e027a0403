/*
 * Robolectric tests that open guided recipes from the upper oven menu in demo mode, turn their
 * dials, and check what Start sets, both on the app's oven record and in the demo model. Before
 * each test a new app is started and put into demo mode; after each test the activity is
 * destroyed.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.demo.OvenModel;

/** Guided cooking in demo mode, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GuidedCookingTest {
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

	/** Meat by doneness with the probe, then by weight with the probe off. */
	@Test
	public void meatByProbeThenByWeight() {
		openRecipe("Meat", "Beef Roast");
		assertNotNull(AppDriver.findText(main, "140\u00B0 Medium"));
		// Two steps up move the probe target from 140 to 150, 5 degrees each, and the doneness
		// name changes from Medium to Well Done.
		AppDriver.press(main.findViewById(R.id.guided_doneness_temp_up), 2);
		assertNotNull(AppDriver.findText(main, "150\u00B0 Well Done"));
		AppDriver.tap(main, "Start");
		// Hands back the oven record once it turns active, so the asserts read the settings the
		// demo took.
		OvenInfo upper = AppDriver.waitFor(() -> MainActivity.getOven(1).isActive ? MainActivity.getOven(1) : null, 3000);
		assertEquals("Convection Roast", upper.cookingDataInfo.ovenMode.text);
		assertEquals(325, upper.targetTemp);
		assertEquals(150, upper.targetProbeTemp);
		assertTrue(upper.guidedCooking);

		openRecipe("Meat", "Beef Roast");
		// Turning the probe off switches the recipe to its weight dials.
		AppDriver.tap(main, "Use probe");
		assertNotNull(AppDriver.findText(main, "2 lbs 0 ozs"));
		// One step of the pound dial moves the shown time to 01:00, which Start turns into a 3600
		// s cook.
		AppDriver.press(main.findViewById(R.id.weight_lbs_up), 1);
		assertNotNull(AppDriver.findText(main, "01:00"));
		AppDriver.tap(main, "Start");
		OvenModel oven = main.getDemoState().getOven(1);
		assertEquals(3600, oven.targetCooktime);
		// A zero probe target confirms that the probe is off for this cook.
		assertEquals(0, oven.targetProbeTemp);
	}

	/** Vegetables by pan size. */
	@Test
	public void vegetablesByPan() {
		openRecipe("Vegetables", "Roasted Vegetables");
		AppDriver.tap(main, "Full Sheet Pan");
		assertNotNull(AppDriver.findText(main, "425\u00B0"));
		assertNotNull(AppDriver.findText(main, "00:35"));
		AppDriver.tap(main, "Start");
		OvenModel oven = main.getDemoState().getOven(1);
		assertEquals(MainMenuActivity.CONV_ROAST, oven.mode);
		assertEquals(425, oven.targetTemp);
		assertEquals(35 * 60, oven.targetCooktime);
		assertTrue(oven.isGuided);
	}

	/** The doneness name was looked up with the Celsius figure, so in Celsius none showed. */
	@Test
	public void celsiusShowsDonenessName() {
		// false selects Celsius, where the same Medium doneness shows as 60° instead of 140°.
		main.setUnitSetting(false);
		openRecipe("Meat", "Beef Roast");
		assertNotNull(AppDriver.findText(main, "60\u00B0 Medium"));
	}

	private void openRecipe(String category, String recipe) {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Guided Cooking");
		AppDriver.tap(main, category);
		AppDriver.tap(main, recipe);
	}
}
