/*
 * Covers the Settings list and the views that it and the button bar open, mostly in demo mode
 * reached through demoSettings. Entries that leave the app are checked through the next intent
 * Robolectric records, so no other app is opened. Choices that must persist, the Celsius unit and
 * the wallpaper, are checked again after AppDriver.restart. The About test records a pairing and
 * feeds one RemotePacket to the remote so the oven's details can be shown. The help test requires
 * the manual copied into the app's files directory before it goes to a PDF viewer.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import zalrino.cooking.oven.RemotePacket;
import zalrino.cooking.oven.demo.OvenModel;

import java.io.File;
import java.nio.file.Files;

/** The settings list and the views it and the button bar open (Pairing Settings has its own test). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private static MainActivity demoSettings(ActivityController<MainActivity> app) {
		MainActivity main = app.get();
		AppDriver.tap(main, "Demo");
		AppDriver.tap(main, "Settings");
		return main;
	}

	@Test
	public void settingsListStartsSystemSettingsAndStore() {
		MainActivity main = demoSettings(AppDriver.start());
		ListView list = (ListView) main.findViewById(R.id.pref_list);
		// The list holds eight entries; the later ones are reached by selecting position 7 before
		// tapping.
		assertEquals(8, list.getCount());
		AppDriver.tap(main, "Date / Time");
		// getNextStartedActivity returns the recorded intents in order, so each check must follow
		// its own tap.
		assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		list.setSelection(7);
		AppDriver.tap(main, "Wi-Fi Settings");
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		AppDriver.tap(main, "Check For Updates");
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// Check For Updates sends a view intent for this app's package page in the store.
		assertEquals("market://details?id=zalrino.cooking.oven.remote", store.getDataString());
	}

	@Test
	public void celsiusKeptAcrossRestartAndShown() {
		ActivityController<MainActivity> app = AppDriver.start();
		AppDriver.tap(demoSettings(app), "Unit Settings");
		// The Celsius pick is made on the first controller and must be written before the restart
		// below.
		AppDriver.tap(app.get(), "Celsius (°C)");

		app = AppDriver.restart(app);
		MainActivity main = demoSettings(app);
		assertFalse(main.isFahrenheit());
		OvenModel oven = main.getDemoState().getOven(1);
		// 350 °F set on the demo model must show as 176°: (350 − 32) × 5 / 9 = 176.7, so the value
		// shown is truncated, not rounded.
		oven.targetTemp = 350;
		oven.setMode(MainMenuActivity.BAKE);
		AppDriver.tap(main, "Active Cooking");
		AppDriver.waitFor(() -> AppDriver.findText(main, "176°"), 3000);
		app.pause().stop().destroy();
	}

	@Test
	public void wallpaperShownAndKeptAcrossRestart() {
		ActivityController<MainActivity> app = AppDriver.start();
		MainActivity main = demoSettings(app);
		AppDriver.tap(main, "Wallpaper");
		main.findViewById(R.id.wallpaper_Button3).performClick();
		// Only the chosen wallpaper shows its check border, and the first one's border is hidden
		// rather than gone.
		assertEquals(View.VISIBLE, main.findViewById(R.id.wallpaper_R3).findViewById(R.id.check_border).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.wallpaper_R1).findViewById(R.id.check_border).getVisibility());
		assertWallpaper3(main);
		// The restarted activity must come up with the third wallpaper as its background.
		assertWallpaper3(AppDriver.restart(app).get());
	}

	private static void assertWallpaper3(MainActivity main) {
		// Compared by constant state, since each getDrawable call returns a new object that shares
		// state for the same resource.
		assertEquals(main.getDrawable(R.drawable.wallpaper_3_flag).getConstantState(),
				main.findViewById(R.id.main_background).getBackground().getConstantState());
	}

	@Test
	public void aboutShowsVersionsAndMacs() throws Exception {
		AppDriver.setWifiIp("127.0.0.1");
		ActivityController<MainActivity> app = AppDriver.start();
		// The pairing is recorded on the first activity and takes effect after the restart.
		app.get().addTargetMac("00:11:22:33:44:55");
		app.get().associateOven("00:11:22:33:44:55", "Kitchen", false, false);
		app.get().setTargetMac("00:11:22:33:44:55");
		MainActivity main = AppDriver.restart(app).get();
		// One packet carrying the oven's MAC and a version string gives About its oven data; the
		// other fields are left null, false or empty.
		main.getRemote().updateState(new RemotePacket(null, null, null, false, false,
				"00:11:22:33:44:55", "2.7", "127.0.0.1", "", null));
		AppDriver.tap(main, "Settings");
		((ListView) main.findViewById(R.id.pref_list)).setSelection(7);
		AppDriver.tap(main, "About");
		// Each value must appear on the About view, and the failure message names the one that is
		// missing.
		for (String shown : new String[] { Build.VERSION.RELEASE, "1.0", "2.7", "02:00:00:00:00:01", "00:11:22:33:44:55" }) {
			assertNotNull(shown, AppDriver.findText(main, shown));
		}
	}

	@Test
	public void helpUseAndCareOpensCopiedManual() throws Exception {
		MainActivity main = demoSettings(AppDriver.start());
		AppDriver.tap(main, "Help");
		AppDriver.tap(main, "Use & Care");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The manual is expected in the app's files directory and handed over as a file URI.
		File manual = new File(main.getFilesDir(), "DoubleMan.pdf");
		assertEquals("file://" + manual, view.getDataString());
		// Reads the copied file as ASCII and looks for a phrase, which proves content was copied
		// and not just an empty file created.
		assertTrue(new String(Files.readAllBytes(manual.toPath()), "US-ASCII").contains("Double Wall Oven"));
	}

	@Test
	public void energySavingViewShown() {
		MainActivity main = AppDriver.start().get();
		AppDriver.tap(main, "Demo");
		// Energy Savings is opened with setMainView directly, and the first text in the fragment
		// space must begin with its title.
		main.setMainView(MainViewType.EnergySaving);
		assertEquals("Energy Savings", main.getTitle());
		assertTrue(AppDriver.texts(main.getFragSpace()).get(0).startsWith("Energy Savings"));
	}
}
