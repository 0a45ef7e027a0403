/*
 * Runs as a JUnit test but serves as a launcher. It seeds the Wi-Fi address and crash reports,
 * starts the app, and replays the taps and typed texts given as system properties. It then prints
 * what is on screen and draws the decor view into a PNG under target.
 */
package zalrino.cooking.oven.remote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Starts the app in Robolectric as Android does (README: the start command). Settings:
 * -Dwifi.ip (the phone's Wi-Fi address, default 127.0.0.1), -Dtaps (texts to tap in turn,
 * separated by "|"; "=1234" types 1234 into the text field of the dialog or screen instead),
 * -Dwait (ms to let each screen settle, default 1500), -Dcrash_reports (a folder whose files are
 * put into the phone's crash_reports before the start, as reports of an earlier crash).
 * Prints the title and the texts on screen (and of a dialog on it) and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppDriver.setWifiIp(System.getProperty("wifi.ip", "127.0.0.1"));
		long wait = Long.parseLong(System.getProperty("wait", "1500"));
		// When no folder is given, the "-" path names no folder, so listFiles gives null and
		// nothing is copied.
		File[] reports = new File(System.getProperty("crash_reports", "-")).listFiles();
		File phoneReports = new File(Environment.getExternalStorageDirectory(), "crash_reports");
		phoneReports.mkdirs();
		for (File report : reports == null ? new File[0] : reports) {
			// Files.copy without a replace option fails if a report with that name is already in
			// the phone folder.
			Files.copy(report.toPath(), new File(phoneReports, report.getName()).toPath());
		}
		MainActivity main = AppDriver.start().get();
		AppDriver.idle(wait);
		String taps = System.getProperty("taps", "");
		// A taps value such as Pair|=1234|OK gives a tap, then typing 1234, then a tap. With no
		// property, the split gives one empty entry, which the isEmpty test skips.
		for (String text : taps.split("\\|")) {
			if (text.startsWith("=")) {
				System.out.println("type: " + text.substring(1));
				// Typing waits only the 50 ms inside type(), not the settle time that taps get.
				AppDriver.type(main, text.substring(1));
			} else if (!text.isEmpty()) {
				System.out.println("tap: " + text);
				AppDriver.tap(main, text);
				AppDriver.idle(wait);
			}
		}
		View screen = main.getWindow().getDecorView();
		System.out.println("title: " + main.getTitle());
		System.out.println("view: " + main.getCurrentType());
		for (String text : AppDriver.texts(screen)) {
			System.out.println("text: " + text.replace("\n", " "));
		}
		if (AppDriver.shownDialog() != null) {
			for (String text : AppDriver.texts(AppDriver.shownDialog().getWindow().getDecorView())) {
				System.out.println("dialog: " + text.replace("\n", " "));
			}
		}
		// The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
