package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.StartOvenCommand;
import zalrino.cooking.oven.TimerViewData;
import zalrino.cooking.oven.demo.OvenStandIn;

/** Job 4: a paired app links to the stand-in oven, follows its packets and sends it commands. */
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
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		AppDriver.waitFor(() -> main.getRemote().getTimeSinceLastOvenPacket() < 5, 5000);
		main.sendCommand(new CommandPacket(new StartOvenCommand(1, 2, 375, 0, false, 0, 0, false, false, ""),
				MainActivity.getMac(), MainActivity.getTargetMac()));
		main.sendCommand(new CommandPacket(new ActiveTimerCommand(2, 90, true), MainActivity.getMac(), MainActivity.getTargetMac()));
		AppDriver.waitFor(() -> oven.printed().stream().anyMatch(l -> l.endsWith("Upper Oven, Bake 375\u00B0F, cook time 0 s, delay 0 s, probe 0\u00B0F")), 5000);
		OvenInfo upper = AppDriver.waitFor(() -> MainActivity.getOven(1).mode == 2 ? MainActivity.getOven(1) : null, 5000);
		assertEquals("Preheating...", upper.cookingDataInfo.ovenState.text);
		assertEquals(375, upper.targetTemp);
		TimerViewData timer = MainActivity.getTimer(2);
		assertEquals(true, timer.timerText.visible);
		assertEquals(true, timer.timerText.text.startsWith("01:2"));
		assertEquals(true, main.getRemote().isInControl());

		int links = oven.linksOpened();
		MainActivity again = AppDriver.start().get();
		assertEquals(MainViewType.HomeScreen, again.getCurrentType());
		AppDriver.waitFor(() -> again.getRemote().getTimeSinceLastOvenPacket() < 5 && oven.linksOpened() > links, 5000);
	}
}
