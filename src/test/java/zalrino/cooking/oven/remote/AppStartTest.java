package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher leads to the connection screen, or home once an oven is paired. */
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
		first.addTargetMac("00:11:22:33:44:55");
		first.associateOven("00:11:22:33:44:55", "Kitchen", false, false);
		first.setTargetMac("00:11:22:33:44:55");

		MainActivity main = AppDriver.start().get();
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		assertNull(AppDriver.findText(main, "Demo"));

		// No link to the oven yet: its menu does not open, and the user is told why.
		AppDriver.tap(main, "Upper Oven Menu");
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		assertEquals("Not connected to the oven. Trying again...", ShadowToast.getTextOfLatestToast());
	}
}
