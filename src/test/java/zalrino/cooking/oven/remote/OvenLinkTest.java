/*
 * Checks the live link between a paired MainActivity and an OvenStandIn. Pairing is stored through
 * a first activity, and a second activity then links. Each user action is matched against a line
 * the oven prints when the command arrives. The first test sets the upper oven, the lower oven and
 * a timer through the menus, then starts a third activity and requires a new link to open. The
 * second test sends a command before the link is up and expects it to arrive anyway. printed() is
 * the shared check.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.demo.OvenStandIn;

/** A paired app links to the stand-in oven, follows its packets and sends it what the user sets. */
@RunWith(RobolectricTestRunner.class)
public class OvenLinkTest {
	private static final String MAC = "02:00:00:00:0b:12";
	private OvenStandIn oven;

	@Before
	public void startOven() throws Exception {
		oven = new OvenStandIn("127.0.0.12", 4272, 3154, "Link Test Oven", MAC, false, false, "1357");
		oven.start();
		AppDriver.setWifiIp("127.0.0.1");
	}

	@After
	public void stopOven() {
		AppDriver.forgetActiveOven();
		oven.stop();
	}

	@Test
	public void linkFollowsOvenCarriesCommandsAndComesBackAfterRestart() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, MAC, "Link Test Oven", false, "127.0.0.12");
		first.setTargetMac(MAC);

		MainActivity main = AppDriver.start().get();
		// A started app that already has a pairing opens on the home screen, not the connection
		// screen.
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		AppDriver.waitFor(() -> main.getRemote().getTimeSinceLastOvenPacket() < 5, 5000);
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Temperature");
		// Five presses give the 375 printed below, and the untouched lower oven prints 350, so the
		// default is 350 and each press adds 5: 350 + 5 × 5 = 375.
		AppDriver.press(main.findViewById(R.id.temp_up), 5);
		AppDriver.tap(main, "Start");
		printed("Upper Oven, Bake 375\u00B0F, cook time 0 s, delay 0 s, probe 0\u00B0F");
		// The lambda returns the OvenInfo once oven 1 is in BAKE and null before that, so waitFor
		// yields the object asserted on next.
		OvenInfo upper = AppDriver.waitFor(() -> MainActivity.getOven(1).mode == MainMenuActivity.BAKE ? MainActivity.getOven(1) : null, 5000);
		assertEquals("Preheating...", upper.cookingDataInfo.ovenState.text);
		assertEquals(375, upper.targetTemp);

		// Delay start on the link: a 2 h delay goes out as 7200 s.
		AppDriver.tap(main, "Lower Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Delay Start");
		// Two presses give 2 h, printed as 2 × 3600 = 7200 s.
		AppDriver.press(main.findViewById(R.id.delay_cook_hrs_up), 2);
		AppDriver.tap(main, "Start");
		printed("Lower Oven, Bake 350\u00B0F, cook time 0 s, delay 7200 s, probe 0\u00B0F");

		// Timer on the link: timer 2 set to one minute from the keypad.
		AppDriver.tap(main, "Timers");
		AppDriver.tap(main, R.id.timer2);
		// One digit fills the right end of the HH:MM entry, so 1 means 00:01, one minute, sent as
		// 60 s.
		AppDriver.tap(main, "1");
		AppDriver.tap(main, "Start");
		printed("timer 2 Start 60 s");
		// Waits until timer 2 is visible and counting down from its 60 s, with text starting 00:5.
		AppDriver.waitFor(() -> MainActivity.getTimer(2).timerText.visible && MainActivity.getTimer(2).timerText.text.startsWith("00:5"), 5000);
		assertEquals(true, main.getRemote().isInControl());

		// The link count is taken before the restart, so the wait below needs a fresh link, not
		// the one already open.
		int links = oven.linksOpened();
		MainActivity again = AppDriver.start().get();
		assertEquals(MainViewType.HomeScreen, again.getCurrentType());
		// Both conditions are needed, because a recent packet alone could still come over the old
		// link.
		AppDriver.waitFor(() -> again.getRemote().getTimeSinceLastOvenPacket() < 5 && oven.linksOpened() > links, 5000);
	}

	@Test
	public void commandLostBeforeTheLinkIsUpIsSentAgain() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, MAC, "Link Test Oven", false, "127.0.0.12");
		first.setTargetMac(MAC);

		MainActivity main = AppDriver.start().get();
		// Sent straight after start, with no wait for a packet, so it leaves before the link is
		// up; "lights on" appearing shows it was sent again once linked.
		main.sendCommand(new CommandPacket(CommandPacket.PacketType.ChangeLightCommand, MainActivity.getMac(), MAC));
		printed("lights on");
	}

	private void printed(String ending) {
		// Matches only the end of each printed line, so any prefix the oven writes is ignored; it
		// waits up to 5 s for any line to match.
		AppDriver.waitFor(() -> oven.printed().stream().anyMatch(line -> line.endsWith(ending)), 5000);
	}
}
