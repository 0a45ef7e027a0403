/*
 * Pairs the app with two OvenStandIn instances and drives the Pairing Settings view. The first
 * test selects the range, which must open a link to it, then unpairs it. The range must print an
 * unpair line and drop from the list, and the wall oven becomes the target again with a new link.
 * The second test unpairs a selected oven that was never the active one, then presses Select. The
 * oven that is left must stay the target. Both ovens run for each test and stop afterwards.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.demo.OvenStandIn;

/** Pairing Settings lists two paired stand-in ovens, selects one and unpairs it. */
@RunWith(RobolectricTestRunner.class)
public class PairingSettingsTest {
	private static final String WALL_MAC = "02:00:00:00:0b:13";
	private static final String RANGE_MAC = "02:00:00:00:0b:14";
	private OvenStandIn wall;
	private OvenStandIn range;

	@Before
	public void startOvens() throws Exception {
		wall = new OvenStandIn("127.0.0.13", 4272, 3154, "Hall Oven", WALL_MAC, false, false, "1111");
		// true in the seventh place separates this oven from the other one, which is why the list
		// below shows both a Wall Ovens and a Ranges heading.
		range = new OvenStandIn("127.0.0.14", 4272, 3154, "Island Range", RANGE_MAC, false, true, "2222");
		wall.start();
		range.start();
		AppDriver.setWifiIp("127.0.0.1");
	}

	@After
	public void stopOvens() {
		AppDriver.forgetActiveOven();
		wall.stop();
		range.stop();
	}

	@Test
	public void selectSwitchesOvenUnpairTellsItDropsItAndLinksTheOther() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, WALL_MAC, "Hall Oven", false, "127.0.0.13");
		AppDriver.addPairing(first, RANGE_MAC, "Island Range", true, "127.0.0.14");
		// The target is set on the first activity, and the second activity started below picks it
		// up and links to the wall oven.
		first.setTargetMac(WALL_MAC);

		MainActivity main = AppDriver.start().get();
		AppDriver.waitFor(() -> main.getRemote().getTimeSinceLastOvenPacket() < 5, 5000);
		// Goes straight to the PairRemote view instead of through the settings list, and the idle
		// lets it lay out before its texts are searched.
		main.setMainView(MainViewType.PairRemote);
		AppDriver.idle(100);
		assertNotNull(AppDriver.findText(main, "Hall Oven"));
		assertNotNull(AppDriver.findText(main, "Wall Ovens"));
		assertNotNull(AppDriver.findText(main, "Ranges"));

		AppDriver.tap(main, "Island Range");
		AppDriver.tap(main, "Select");
		assertEquals(RANGE_MAC, MainActivity.getTargetMac());
		// Select changes the target at once, as asserted above, and the link to the range follows
		// within 5 s.
		AppDriver.waitFor(() -> range.linksOpened() > 0, 5000);

		// Taken before unpairing, so the later wait requires a new link to the wall oven.
		int wallLinks = wall.linksOpened();
		AppDriver.tap(main, "Unpair");
		AppDriver.tap(main, "Yes");
		AppDriver.waitFor(() -> range.printed().stream().anyMatch(l -> l.startsWith("Unpair from")), 5000);
		assertNull(AppDriver.findText(main, "Island Range"));
		assertNotNull(AppDriver.findText(main, "Hall Oven"));
		// Exactly one pairing remains after the unpair.
		assertEquals(1, MainActivity.getNumConnectedOvens());
		assertEquals(WALL_MAC, MainActivity.getTargetMac());
		// The unpaired oven ends the link; the app links to the oven that is left.
		AppDriver.waitFor(() -> wall.linksOpened() > wallLinks, 5000);

		// Add must lead to the connection screen.
		AppDriver.tap(main, "Add");
		assertEquals(MainViewType.ConnectionScreen, main.getCurrentType());
	}

	@Test
	public void unpairingASelectedOvenThatIsNotActiveLeavesSelectOnAPairedOne() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, WALL_MAC, "Hall Oven", false, "127.0.0.13");
		AppDriver.addPairing(first, RANGE_MAC, "Island Range", true, "127.0.0.14");
		first.setTargetMac(WALL_MAC);

		MainActivity main = AppDriver.start().get();
		main.setMainView(MainViewType.PairRemote);
		AppDriver.idle(100);
		AppDriver.tap(main, "Island Range");
		AppDriver.tap(main, "Unpair");
		AppDriver.tap(main, "Yes");
		// Select after the unpair must not bring back the unpaired range; one oven stays paired
		// and it stays the target.
		AppDriver.tap(main, "Select");
		assertEquals(1, MainActivity.getNumConnectedOvens());
		assertEquals(WALL_MAC, MainActivity.getTargetMac());
	}
}
