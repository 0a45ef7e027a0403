/*
 * Checks that the app loads its server list from S3StandIn and links to the oven through a listed
 * server. Setup writes a one-line list into a temporary folder that S3StandIn serves and points
 * the s3.endpoint system property at it. It then clears static client and server state so the app
 * fetches the list again. Teardown restores the property and clears that state once more. The test
 * waits for the list in RemoteConnection.servers, checks its single entry, then starts a second
 * activity and requires a link.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.S3StandIn;
import zalrino.cooking.oven.UpdateService;
import zalrino.cooking.oven.demo.OvenStandIn;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** The server list comes from the S3 stand-in, and the app links through a listed server. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
	private static final String MAC = "02:00:00:00:0b:15";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private OvenStandIn oven;
	private S3StandIn s3;
	private String endpoint;

	@Before
	public void startStandIns() throws Exception {
		// Its link is on 3165, which only the server list names; 3154 at its address is closed.
		oven = new OvenStandIn("127.0.0.15", 4272, 3165, "Relay Test Oven", MAC, false, false, "1111");
		oven.start();
		File list = folder.newFile("serverip-multi.txt");
		// Each entry is host:port on its own line, and this one is read back as the ipAddress and
		// port asserted in the test.
		Files.write(list.toPath(), "127.0.0.15:3165\n".getBytes());
		// Port 0 leaves the choice of port to S3StandIn, and endpoint() is read after start for
		// the address actually used.
		s3 = new S3StandIn("127.0.0.1", 0, folder.getRoot());
		s3.start();
		// Keeps the previous value so teardown can restore it, or clear the property if it was
		// unset.
		endpoint = System.getProperty("s3.endpoint");
		System.setProperty("s3.endpoint", s3.endpoint());
		resetS3Connection();
		AppDriver.setWifiIp("127.0.0.1");
	}

	@After
	public void stopStandIns() throws Exception {
		AppDriver.forgetActiveOven();
		oven.stop();
		s3.stop();
		if (endpoint == null) {
			System.clearProperty("s3.endpoint");
		} else {
			System.setProperty("s3.endpoint", endpoint);
		}
		resetS3Connection();
	}

	/** UpdateService keeps its S3 client, and RemoteConnection its servers, across tests. */
	private static void resetS3Connection() throws Exception {
		Field conn = UpdateService.class.getDeclaredField("conn");
		conn.setAccessible(true);
		// setAccessible lets the static conn field be nulled whatever its access, and the shared
		// server list is emptied so no earlier test's servers remain.
		conn.set(null, null);
		RemoteConnection.servers.clear();
	}

	@Test
	public void serverListNamesRelayAndAppLinksThroughIt() {
		MainActivity first = AppDriver.start().get();
		AppDriver.addPairing(first, MAC, "Relay Test Oven", false, "127.0.0.15");
		first.setTargetMac(MAC);
		// The server list fills after the pairing is set on the first activity; up to 15 s is
		// allowed.
		AppDriver.waitFor(() -> RemoteConnection.servers.size() > 0, 15000);
		assertEquals("127.0.0.15", RemoteConnection.servers.get(0).ipAddress);
		assertEquals(3165, RemoteConnection.servers.get(0).port);

		MainActivity main = AppDriver.start().get();
		// Both a recent packet and an opened link on the oven are required.
		AppDriver.waitFor(() -> main.getRemote().getTimeSinceLastOvenPacket() < 5 && oven.linksOpened() > 0, 10000);
	}
}
