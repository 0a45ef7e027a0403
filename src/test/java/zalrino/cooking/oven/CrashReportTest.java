package zalrino.cooking.oven;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zalrino.cooking.oven.remote.AppDriver;

import java.io.File;
import java.nio.file.Files;

/** Job 27: an uncaught exception ends as a report file in crash_reports. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void uncaughtExceptionIsWrittenToCrashReports() throws Exception {
		Thread crashing = new Thread() {
			public void run() {
				throw new IllegalStateException("oven remote crash for the test");
			}
		};
		crashing.start();
		crashing.join();

		File folder = new File(Environment.getExternalStorageDirectory(), "crash_reports");
		File[] reports = AppDriver.waitFor(() -> {
			File[] files = folder.listFiles();
			return files != null && files.length > 0 ? files : null;
		}, 10000);
		String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
		assertTrue(report, report.contains("oven remote crash for the test"));
	}
}
