package zalrino.cooking.oven;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.remote.AppDriver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * An uncaught exception ends as a report file in crash_reports, which the connection
 * screen sends to the log server the next time the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionIsWrittenToCrashReportsAndSentToTheLogServer() throws Exception {
		Thread crashing = new Thread() {
			public void run() {
				throw new IllegalStateException("oven remote crash for the test");
			}
		};
		crashing.start();
		// join makes sure the thread has thrown before the folder is polled, and the poll allows
		// up to 10 s for the file to appear.
		crashing.join();

		File folder = new File(Environment.getExternalStorageDirectory(), "crash_reports");
		assertTrue(AppDriver.waitFor(() -> reportSays(folder, "oven remote crash for the test"), 10000));

		LogStandIn log = new LogStandIn("127.0.0.1", 3152);
		log.start();
		try {
			AppDriver.start();
			assertTrue(AppDriver.waitFor(() -> log.records().stream().anyMatch(record -> record.startsWith("WFD|LOG|OVEN|")
					&& record.contains("|<ERR>|-1|") && record.contains("oven remote crash for the test")), 10000));
		} finally {
			log.stop();
		}
	}

	private static boolean reportSays(File folder, String text) {
		File[] files = folder.listFiles();
		// listFiles gives null while the folder does not exist yet, and that counts as no report.
		for (File file : files == null ? new File[0] : files) {
			try {
				if (new String(Files.readAllBytes(file.toPath()), "UTF-8").contains(text)) {
					return true;
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}
}
