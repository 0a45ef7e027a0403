/*
 * Robolectric tests of saving, starting, renaming and deleting My Modes in demo mode. A dialog is
 * found by the id of a view it holds. enterName fills in the name, presses OK, and waits for one
 * exact toast, which is how a saved name is told apart from a refused one.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zalrino.cooking.oven.demo.OvenModel;

import java.util.Collections;

/** My Modes in demo mode, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MyModesTest {
	private ActivityController<MainActivity> app;
	private MainActivity main;

	@Before
	public void demoHome() {
		app = AppDriver.start();
		main = app.get();
		AppDriver.tap(main, "Demo");
	}

	@After
	public void close() {
		app.pause().stop().destroy();
	}

	/** Save Bake 350 for 45 min, restart the app, start it, rename it, delete it. */
	@Test
	public void saveStartRenameDelete() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Cook Time");
		// 45 one-minute steps give the 45 minute cook, while the temperature stays at the 350
		// checked later.
		AppDriver.press(main.findViewById(R.id.cook_mins_up), 45);
		AppDriver.tap(main, "Save");
		enterName("Sunday Roast", "Mode Saved");
		AppDriver.tap(main, "Cancel");

		// The app is destroyed and started again, so the mode must come back from storage.
		close();
		demoHome();
		openMyModes();
		// The list row shows mode, temperature and time run together as one text.
		assertTrue(AppDriver.texts(main.getWindow().getDecorView()).contains("Bake at 350\u00B045Mins"));
		AppDriver.tap(main, "Sunday Roast");
		AppDriver.tap(main, "Start");
		OvenModel upper = main.getDemoState().getOven(1);
		assertEquals(MainMenuActivity.BAKE, upper.mode);
		assertEquals(350, upper.targetTemp);
		assertEquals(45 * 60, upper.targetCooktime);

		openMyModes();
		AppDriver.longTap(main, "Sunday Roast");
		// The long-press dialog is found through its edit button, which opens the name dialog
		// already holding the current name.
		dialog(R.id.edit).findViewById(R.id.edit).performClick();
		assertEquals("Sunday Roast", ((EditText) dialog(R.id.mymodesText).findViewById(R.id.mymodesText)).getText().toString());
		enterName("Roast", "Mode Saved");
		AppDriver.longTap(main, "Roast");
		// The 200 ms idle lets the list refresh. Only an exact Roast text matches, so the earlier
		// Sunday Roast row could not hide a failed delete.
		dialog(R.id.delete).findViewById(R.id.delete).performClick();
		AppDriver.idle(200);
		assertNull(AppDriver.findText(main, "Roast"));
	}

	/** An empty name and a name already saved are refused; the dialog stays open. */
	@Test
	public void refusesEmptyAndDuplicateNames() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Save");
		enterName("Sunday Roast", "Mode Saved");
		AppDriver.tap(main, "Save");
		// A single space is refused as an empty name, so blank names count as empty.
		enterName(" ", "Please enter a name.");
		// The same dialog stays open after each refusal, so the next enterName finds it again.
		enterName("Sunday Roast", "A mode with this name already exists. Please enter a unique name.");
		Dialog dialog = dialog(R.id.mymodesText);
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	/** A name dialog left with Back saves nothing, and the next save stores the mode once. */
	@Test
	public void backOnNameDialogThenSaveStoresOnce() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "Bake Modes");
		AppDriver.tap(main, "Save");
		// Back goes to the dialog, not the activity, so only the dialog closes.
		dialog(R.id.mymodesText).onBackPressed();
		AppDriver.idle(300);
		AppDriver.tap(main, "Save");
		enterName("Sunday Roast", "Mode Saved");
		AppDriver.idle(300);
		AppDriver.tap(main, "Cancel");
		openMyModes();
		// Exactly one row shows that the dismissed dialog stored no mode of its own.
		assertEquals(1, Collections.frequency(AppDriver.texts(main.getWindow().getDecorView()), "Sunday Roast"));
	}

	private void openMyModes() {
		AppDriver.tap(main, "Upper Oven Menu");
		AppDriver.tap(main, "My Modes");
	}

	/** Types the name into the open name dialog, taps OK and waits for the toast. */
	private void enterName(String name, String toast) {
		Dialog dialog = dialog(R.id.mymodesText);
		((EditText) dialog.findViewById(R.id.mymodesText)).setText(name);
		// Toasts are reset first, so an older toast with the same text cannot end the wait early.
		ShadowToast.reset();
		dialog.findViewById(R.id.ok).performClick();
		AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 3000);
	}

	/** The shown dialog holding the view with this id. */
	private static Dialog dialog(int id) {
		return AppDriver.waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Requiring the id inside the dialog passes over other dialogs shown last, such as the
			// long-press menu with its edit and delete buttons.
			return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
		}, 3000);
	}
}
