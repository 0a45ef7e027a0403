/*
 * Drives voice control in demo mode. talk() opens the speech view and feeds each statement to the
 * shadow recognizer as a recognition result. The tests then read the DemoState to see what each
 * command did. Statements after the first answer the app's follow-up prompts, either a "yes" or a
 * missing temperature. The tests cover confirmed commands, an unknown phrase, a command sent with
 * Send, word matching that must tell stop from top, and a bare number given after the probe is
 * named.
 */
package zalrino.cooking.oven.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Collections;

import zalrino.cooking.oven.demo.DemoState;

/** Voice control in demo mode, from the speech button; the recogniser is Robolectric's shadow. */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
	private MainActivity main;
	private DemoState demo;

	@Before
	public void startDemo() {
		main = AppDriver.start().get();
		AppDriver.tap(main, "Demo");
		// The DemoState behind the demo; tests set and read its ovens and timers directly.
		demo = main.getDemoState();
	}

	@Test
	public void voiceCommands() {
		// The second statement answers the confirmation prompt.
		talk("start bake on the upper oven at 350 degrees", "yes");
		assertEquals(MainMenuActivity.BAKE, demo.getOven(1).mode);
		assertEquals(350, demo.getOven(1).targetTemp);

		talk("set timer two for 10 minutes", "yes");
		// Timer 2 counts as set once it no longer shows its basic view.
		AppDriver.waitFor(() -> !MainActivity.getTimer(2).showingBasic, 3000);

		talk("make me a sandwich");
		// An unknown phrase leaves the apology prompt on screen, and Back leaves it before the
		// next talk.
		assertTrue(prompt().startsWith("I'm sorry, I did not understand that command."));
		AppDriver.tap(main, "Back");

		talk("start bake on the lower oven at 400 degrees");
		// No "yes" is spoken here; Send confirms instead, and the app returns home with the lower
		// oven at 400.
		AppDriver.tap(main, "Send");
		assertEquals(MainViewType.HomeScreen, main.getCurrentType());
		assertEquals(400, demo.getOven(2).targetTemp);
	}

	/** "stop" contains "top": it must not pick the upper oven or timer one. */
	@Test
	public void stopNamesTheRightOvenAndTimer() {
		// Both ovens bake at 350 and both timers run 600 s, so stopping the wrong one would show
		// in the assertions.
		for (int n = 1; n <= 2; n++) {
			demo.getOven(n).targetTemp = 350;
			demo.getOven(n).setMode(MainMenuActivity.BAKE);
			(n == 1 ? demo.getTimerModelOne() : demo.getTimerModelTwo()).start(600, true);
		}
		// Waits until the app sees oven 2 active and timer 2 running, the last ones set, before
		// anything is spoken.
		AppDriver.waitFor(() -> MainActivity.getOven(2).isActive && !MainActivity.getTimer(2).showingBasic, 3000);

		talk("stop the lower oven", "yes");
		// Only the lower oven stops, and the upper one stays in Bake.
		assertEquals(MainMenuActivity.NO_MODE, demo.getOven(2).mode);
		assertEquals(MainMenuActivity.BAKE, demo.getOven(1).mode);

		talk("stop timer two", "yes");
		AppDriver.waitFor(() -> MainActivity.getTimer(2).showingBasic, 3000);
		assertFalse(MainActivity.getTimer(1).showingBasic);
	}

	/** A bare number answering the oven temperature prompt sets the oven, though a probe was mentioned. */
	@Test
	public void bareTemperatureAfterProbeMention() {
		// After the roast command, 350 answers the oven temperature prompt and 160 the probe
		// prompt, then "yes" confirms.
		talk("start roast on the upper oven with the probe", "350", "160", "yes");
		assertEquals(MainMenuActivity.ROAST, demo.getOven(1).mode);
		assertEquals(350, demo.getOven(1).targetTemp);
		assertEquals(160, demo.getOven(1).targetProbeTemp);
	}

	/** Opens the speech view from the speech button, then says each statement in turn. */
	private void talk(String... statements) {
		AppDriver.tap(main, "Speak");
		// Waits until the latest recognizer has been given an intent, that is, until the app has
		// started listening.
		AppDriver.waitFor(() -> shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent(), 3000);
		for (String statement : statements) {
			// Gives the app time to get ready for the next statement, and the latest recognizer is
			// looked up again each time in case the app created a new one.
			AppDriver.idle(300);
			ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
			// Ready is reported before the results, in the order a recognizer reports them.
			recognizer.triggerOnReadyForSpeech(new Bundle());
			Bundle results = new Bundle();
			// A single candidate, so the app has no alternative reading to choose from.
			results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Collections.singletonList(statement)));
			recognizer.triggerOnResults(results);
			AppDriver.idle(100);
		}
	}

	private String prompt() {
		return ((TextView) main.findViewById(R.id.prompt)).getText().toString();
	}
}
