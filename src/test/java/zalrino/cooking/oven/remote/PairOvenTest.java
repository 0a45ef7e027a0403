/*
 * Exercises pairing from an unpaired app. Tapping Pair scans, the OvenStandIn's name appears in
 * the list, and picking it asks for a PIN. A wrong PIN returns to the connection screen unpaired.
 * The OvenStandIn's own PIN pairs and records its name, range flag and local IP. OK with an empty
 * PIN ends pairing. The last two tests leave the search with Back, once before its scan and once
 * during it, and the app must stay on the connection screen.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.demo.OvenStandIn;
import zalrino.cooking.oven.remote.data.OvenPair;

/** Pair scans the LAN, lists the stand-in oven and pairs with it by its PIN. */
@RunWith(RobolectricTestRunner.class)
public class PairOvenTest {
	private static final String MAC = "02:00:00:00:0b:11";
	private OvenStandIn oven;

	@Before
	public void startOven() throws Exception {
		// The seventh argument is true here, and the pairing check reads it back as pair.isRange.
		oven = new OvenStandIn("127.0.0.11", 4272, 3154, "Pair Test Range", MAC, false, true, "2468");
		oven.start();
		AppDriver.setWifiIp("127.0.0.1");
	}

	@After
	public void stopOven() {
		AppDriver.forgetActiveOven();
		oven.stop();
	}

	@Test
	public void wrongPinGoesBackRightPinPairs() {
		MainActivity main = AppDriver.start().get();
		// This PIN differs from the one the OvenStandIn was built with, so pairing must fail and
		// leave the app unpaired.
		findAndPick(main, "1357");
		AppDriver.waitFor(() -> main.getCurrentType() == MainViewType.ConnectionScreen, 5000);
		assertFalse(MainActivity.isPaired());

		// The same flow with the matching PIN in the same activity must pair, so a failed attempt
		// does not block a second one.
		findAndPick(main, "2468");
		AppDriver.waitFor(() -> main.getCurrentType() == MainViewType.HomeScreen, 5000);
		assertEquals(MAC, MainActivity.getTargetMac());
		// Only one pairing exists at this point, so the first pair returned is this oven.
		OvenPair pair = MainActivity.getAllOvenPairs().iterator().next();
		assertEquals("Pair Test Range", pair.name);
		assertEquals(true, pair.isRange);
		assertEquals("127.0.0.11", main.getLocalIp(MAC));
		// A line starting "paired with" on the oven shows the pairing reached the oven, not only
		// the app.
		AppDriver.waitFor(() -> oven.printed().stream().anyMatch(l -> l.startsWith("paired with")), 5000);
	}

	@Test
	public void okWithEmptyPinEndsPairing() {
		MainActivity main = AppDriver.start().get();
		AppDriver.tap(main, "Pair");
		AppDriver.waitFor(() -> AppDriver.findText(main, "Pair Test Range"), 12000);
		AppDriver.tap(main, "Pair Test Range");
		// Waits for the PIN dialog, then OK is pressed with nothing typed.
		AppDriver.waitFor(() -> AppDriver.shownDialog(), 5000);
		AppDriver.tap(main, "OK");
		AppDriver.waitFor(() -> main.getCurrentType() == MainViewType.ConnectionScreen, 5000);
		assertFalse(MainActivity.isPaired());
	}

	@Test
	public void leavingSearchBeforeItsScanStarts() {
		MainActivity main = AppDriver.start().get();
		AppDriver.tap(main, "Pair");
		back(main);
		// Runs the looper 4.5 s so anything the search scheduled before Back has time to fire; the
		// app must still be on the connection screen.
		AppDriver.idle(4500);
		assertEquals(MainViewType.ConnectionScreen, main.getCurrentType());
	}

	@Test
	public void leavingSearchWhileItStillScans() throws Exception {
		// A second oven at a later address keeps the scan busy after the first oven is listed.
		OvenStandIn late = new OvenStandIn("127.0.0.240", 4272, 3154, "Late Oven", "02:00:00:00:0b:16", false, false, "1111");
		late.start();
		try {
			MainActivity main = AppDriver.start().get();
			AppDriver.tap(main, "Pair");
			AppDriver.waitFor(() -> AppDriver.findText(main, "Pair Test Range"), 12000);
			// Back comes as soon as the first oven is listed, while the scan still has the later
			// address ahead.
			back(main);
			// The scan reaches 127.0.0.240 about 2.3 s after 127.0.0.11.
			AppDriver.idle(4000);
			assertEquals(MainViewType.ConnectionScreen, main.getCurrentType());
		} finally {
			// Stopped in finally because @After stops only the shared oven, so this one must stop
			// even when the assertion fails.
			late.stop();
		}
	}

	private static void back(MainActivity main) {
		// Calls onKeyDown directly with a Back key-down event, without going through the window's
		// dispatch.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void findAndPick(MainActivity main, String pin) {
		AppDriver.tap(main, "Pair");
		AppDriver.waitFor(() -> AppDriver.findText(main, "Pair Test Range"), 12000);
		AppDriver.tap(main, "Pair Test Range");
		// type enters the PIN into the input that picking the oven opened.
		AppDriver.type(main, pin);
		AppDriver.tap(main, "OK");
	}
}
