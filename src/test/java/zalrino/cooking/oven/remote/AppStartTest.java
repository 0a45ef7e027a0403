/*
 * Robolectric tests of where a fresh start lands. With no paired oven it is the connection screen;
 * once an oven is paired and targeted it is the home screen, where the oven menu stays shut
 * without a link and only Back leaves the app.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher leads to the connection screen, or home once an oven is paired. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void firstStartShowsConnectionScreen() {
		MainActivity main = AppDriver.start().get();
		assertEquals(MainViewType.ConnectionScreen, main.getCurrentType());
		assertNotNull(AppDriver.findText(main, "Pair"));
		assertNotNull(AppDriver.findText(main, "Demo"));
	}

	@Test
	public void pairedStartGoesHome() {
		MainActivity first = AppDriver.start().get();
		// The oven is paired and made the target in the first app; the second start below finds
		// these records and opens home.
		first.addTargetMac("00:11:22:33:44:55");
		first.associateOven("00:11:22:33:44:55", "Kitchen", false, false);
		first.setTargetMac("00:11:22:33:44:55");

		MainActivity main = AppDriver.start().get();
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		// The missing Demo button confirms that the paired start went to home and did not pass
		// through the connection screen.
		assertNull(AppDriver.findText(main, "Demo"));

		// No link to the oven yet: its menu does not open, and the user is told why.
		AppDriver.tap(main, "Upper Oven Menu");
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		assertEquals("Not connected to the oven. Trying again...", ShadowToast.getTextOfLatestToast());
	}

	/** On home, Back sends the app to the background; a volume key is left to the system. */
	@Test
	public void homeLeavesOtherKeysAlone() {
		MainActivity first = AppDriver.start().get();
		first.addTargetMac("00:11:22:33:44:55");
		first.associateOven("00:11:22:33:44:55", "Kitchen", false, false);
		first.setTargetMac("00:11:22:33:44:55");
		MainActivity main = AppDriver.start().get();
		while (shadowOf(main).getNextStartedActivity() != null);

		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// null here means the volume key started no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back starts an intent with the home category, which brings the launcher to the front.
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
