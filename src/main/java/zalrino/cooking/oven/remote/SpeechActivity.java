/*
 * Runs a spoken dialogue screen inside MainActivity: it speaks a prompt from a Conversation,
 * listens with Android's SpeechRecognizer, feeds the lowercased first result back into the
 * Conversation and repeats until the conversation asks to exit or the user sends or backs out.
 * Listening is never started directly; speechRequest posts a cancel and then a start-listening
 * message to IncomingHandler, whose worker thread waits for text-to-speech to go quiet before
 * starting the recognizer on the UI thread. The flags finished, speechActivated, skipToResult and
 * mIsListening are shared by these threads and gate each step. create must run first, since it
 * builds the recognizer, audio manager, views and conversation.
 */
package zalrino.cooking.oven.remote;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

public class SpeechActivity extends MainViewBase implements
      RecognitionListener
{

      private TextView userCommand;
      private TextView prompt;
      private TextView examples;
      private View userCommandArea;
      private View topView;
      private View back;
      private View send;
      private static final String TAG = "SpeechActivity";
      protected AudioManager mAudioManager;
      private SpeechRecognizer speechRecognizer;
      protected Intent recognizeIntent;
      /**
       * True between a start-listening and the next cancel message, so a repeated start message
       * does not call startListening twice.
       */
      protected boolean mIsListening;
      private Stack<Conversation> convoStack = new Stack<Conversation>();
      /**
       * Volatile because the countdown's onFinish and the UI-thread runnables both read and write
       * it.
       */
      protected volatile boolean mIsCountDownOn;
      protected Conversation convo;
      /**
       * Every listening cycle goes through this messenger, so cancel and start are handled in the
       * order they are sent.
       */
      protected final Messenger mServerMessenger = new Messenger(
            new IncomingHandler(this));
      static final int MSG_RECOGNIZER_CANCEL = 2;
      static final int MSG_RECOGNIZER_START_LISTENING = 1;
      /**
       * Tracks whether the voice-call stream is currently soloed, so it is unsoloed exactly once
       * in say, finish or the cancel message.
       */
      protected boolean mIsStreamSolo;
      /**
       * Static, so it is shared by every instance and readable from the static IncomingHandler;
       * while true, queued start-listening requests are dropped.
       */
      protected static boolean finished;
      /**
       * Set by goBack; when still set at the next speechRequest, that request only clears it and
       * skips one cancel and restart.
       */
      private static boolean skipToResult;
      /**
       * When false, listening is beepless: on SDK 16 and above the voice-call stream is soloed and
       * the no-speech countdown is armed.
       */
      private boolean shouldBeep;
      /**
       * Counts consecutive speech timeouts; reset by a no-match error or by any handled result.
       */
      private int timedOutTimes;
      /**
       * Set once the recognizer reports it is ready; onResults ignores everything while it is
       * false, and exit clears it so late results are dropped.
       */
      private boolean speechActivated;
      /**
       * Volatile because the start-listening poll thread reads it while the say thread clears it.
       */
      private volatile boolean speaking;
      /**
       * Restarts a beepless listen that hears nothing for 5 seconds, by sending the same
       * cancel-then-start pair speechRequest uses.
       */
      protected CountDownTimer mNoSpeechCountDown = new CountDownTimer(5000, 5000)
      {

            @Override
            public void onTick(long millisUntilFinished)
            {

            }

            @Override
            public void onFinish()
            {

                  mIsCountDownOn = false;
                  Message message = Message.obtain(null, MSG_RECOGNIZER_CANCEL);
                  try
                  {
                        mServerMessenger.send(message);
                        message = Message.obtain(null, MSG_RECOGNIZER_START_LISTENING);
                        mServerMessenger.send(message);
                  } catch (RemoteException e)
                  {
                  }
            }
      };

      public SpeechActivity(MainActivity owner)
      {
            super(owner);
      }

      @Override
      public void finish()
      {
            // Set before tearing down so a start-listening thread still polling sees it and does
            // not restart the destroyed recognizer.
            finished = true;
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            if (mIsCountDownOn)
            {
                  mNoSpeechCountDown.cancel();
            }
            // Undo a beepless listen's solo, so other streams are audible again after the screen.
            if (mIsStreamSolo)
            {
                  mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL, false);
                  mIsStreamSolo = false;
            }
            super.finish();
      }

      @Override
      public void create()
      {
            super.create();
            // The static flags may still hold values from a previous screen, so they are reset
            // before listening begins.
            finished = false;
            skipToResult = false;
            owner.listenToLocal();
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(owner);
            speechRecognizer.setRecognitionListener(this);
            recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                  RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
            // Only one hypothesis is requested; onResults reads just index 0.
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, false);
            mAudioManager = (AudioManager) owner
                  .getSystemService(Context.AUDIO_SERVICE);
            makeForeground();
            owner.getButtonBar().setVisibility(View.INVISIBLE);
            convo = new Conversation(owner);
            examples.setText(convo.getExampleText());
            // The prompt is spoken before the first listen, and the handler's poll holds the
            // recognizer until that speech ends.
            say(getPrompt());
            speechRequest(true);
      }

      /**
       * Inflates the recognition layout to fill the owner's fragment area, finds the views the
       * dialogue updates and wires the back and send buttons.
       */
      private void makeForeground()
      {
            topView = owner.getLayoutInflater().inflate(
                  R.layout.main_view_text_recognition, null);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            topView.setLayoutParams(params);
            owner.getFragSpace().addView(topView);
            owner.setTitle("Zalrino iQ");
            userCommandArea = topView.findViewById(R.id.background_previous);
            userCommand = (TextView) topView.findViewById(R.id.previous_statement);
            prompt = (TextView) topView.findViewById(R.id.prompt);
            examples = (TextView) topView.findViewById(R.id.command_list);
            back = topView.findViewById(R.id.back);
            send = topView.findViewById(R.id.send);
            back.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v)
                  {
                        goBack();
                  }
            });
            send.setOnClickListener(new View.OnClickListener()
            {
                  @Override
                  public void onClick(View v)
                  {
                        // Send fires the built command, then exit stops speech and pops the
                        // screen; the final prompt is spoken afterwards so exit's stop does not
                        // cut it off.
                        convo.fireCommand();
                        exit();
                        say(convo.getPrompt());
                  }
            });
      }

      /**
       * At the conversation's initial step back leaves the screen; at any later step it stops
       * speech and feeds a synthetic "back" result into onResults, so it takes the same path as
       * saying "back", provided speechActivated is set.
       */
      protected void goBack()
      {
            if (convo.isInital())
            {
                  exit();
            }
            else
            {
                  // If onResults handles the word it clears this flag; otherwise the next
                  // speechRequest consumes it.
                  skipToResult = true;
                  owner.getTextToSpeech().stop();
                  Bundle bundle = new Bundle();
                  ArrayList<String> strings = new ArrayList<String>();
                  strings.add("back");
                  bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                        strings);
                  onResults(bundle);
            }
      }

      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event)
      {
            // Every key is consumed, since the method returns true whatever the key; only Back has
            // an effect.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                  goBack();
            }
            return true;

      }

      /**
       * Ends the dialogue from any state: finished blocks pending listen starts, speechActivated
       * drops late results, then recognizer and speech are stopped and the screen is popped on the
       * UI thread.
       */
      private void exit()
      {
            finished = true;
            speechActivated = false;
            speechRecognizer.cancel();
            owner.getTextToSpeech().stop();
            popStackOnMain();
      }

      /**
       * Speaks on a separate thread with queue mode 0, which flushes any queued speech, and shows
       * the same text in the prompt view on the UI thread.
       */
      private void say(final String toSay)
      {
            // Raised before the thread starts, so a start-listening poll that begins right away
            // still waits for this speech.
            speaking = true;
            Thread speechThread = new Thread()
            {
                  public void run()
                  {
                        try
                        {
                              if (owner.getTextToSpeech() != null)
                              {
                                    // Unsolo before speaking, otherwise a solo left from a
                                    // beepless listen could silence the text-to-speech output.
                                    mAudioManager.setStreamSolo(AudioManager.STREAM_VOICE_CALL,
                                          false);
                                    mIsStreamSolo = false;
                                    owner.getTextToSpeech().speak(toSay, 0, null);
                              }
                              speaking = false;
                        } catch (Exception ex)
                        {
                              Log.d(TAG, "TTS Problem" + ex);
                        }

                  }
            };
            speechThread.start();
            Runnable setSayText = new Runnable()
            {

                  @Override
                  public void run()
                  {
                        prompt.setText(toSay);
                  }
            };
            owner.runOnUiThread(setSayText);
      }

      /**
       * Queues one listening cycle; makeNoise is stored in shouldBeep and decides later whether
       * the listen is beepless.
       */
      private void speechRequest(final boolean makeNoise)
      {

            Thread waitToListen = new Thread()
            {
                  public void run()
                  {
                        shouldBeep = makeNoise;
                        Runnable startListening = new Runnable()
                        {
                              @Override
                              public void run()
                              {
                                    try
                                    {
                                          mIsCountDownOn = false;
                                          // A pending goBack consumes this request, so no cancel
                                          // or start is sent for it.
                                          if (skipToResult)
                                          {
                                                skipToResult = false;
                                          } else
                                          {
                                                // Cancel is sent before start so the handler first
                                                // clears mIsListening; without it the start would be
                                                // ignored while a previous listen is still marked
                                                // active.
                                                Message message = Message.obtain(null,
                                                      MSG_RECOGNIZER_CANCEL);
                                                try
                                                {
                                                      mServerMessenger.send(message);
                                                      message = Message.obtain(
                                                            null,
                                                            MSG_RECOGNIZER_START_LISTENING);
                                                      mServerMessenger.send(message);
                                                } catch (RemoteException e)
                                                {
                                                }
                                          }
                                    } catch (Exception e)
                                    {
                                          Log.e("MainActivity",
                                                "Could not initialize text engine.");
                                    }

                              }
                        };
                        owner.runOnUiThread(startListening);

                  }
            };
            waitToListen.start();
      }

      public void stopSpeechChain()
      {

      }

      @Override
      public void onReadyForSpeech(Bundle params)
      {
            Log.d(TAG, "onReadyForSpeech");
            // A beepless listen on SDK 16 and above arms the 5 second no-speech countdown; a
            // beeping listen relies on the recognizer's own timeout.
            if (Build.VERSION.SDK_INT >= 16 && !shouldBeep)
            {
                  mIsCountDownOn = true;
                  mNoSpeechCountDown.start();
            }
            speechActivated = true;
      }

      @Override
      public void onBeginningOfSpeech()
      {
            Log.d(TAG, "onBeginningOfSpeech");
            // Speech arrived, so the countdown must not cancel this listen.
            if (mIsCountDownOn)
            {
                  mIsCountDownOn = false;
                  mNoSpeechCountDown.cancel();
            }
      }

      @Override
      public void onRmsChanged(float rmsdB)
      {

      }

      @Override
      public void onBufferReceived(byte[] buffer)
      {

      }

      @Override
      public void onEndOfSpeech()
      {
            Log.d(TAG, "onEndofSpeech");

      }

      @Override
      public void onError(int error)
      {
            Log.d(TAG, "error " + error);
            // Timeouts retry quietly; the third in a row leaves: 1 and 2 relisten without beep, 3
            // is greater than 2 and pops the screen.
            if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
            {
                  timedOutTimes++;
                  if (timedOutTimes > 2)
                  {
                        popStackOnMain();
                  } else
                  {
                        speechRequest(false);
                  }
            } else if (error == SpeechRecognizer.ERROR_NO_MATCH)
            {
                  timedOutTimes = 0;
                  say("I'm sorry, I didn't understand that command.");
                  speechRequest(true);
            } else
            {
                  // Any other recognizer error closes the screen.
                  popStackOnMain();
            }
      }

      @Override
      public void onPartialResults(Bundle partialResults)
      {
            Log.d(TAG, "onPartialResults");
      }

      @Override
      public void onEvent(int eventType, Bundle params)
      {
            Log.d(TAG, "onEvent " + eventType);

      }

      @Override
      public void onResults(Bundle data)
      {
            if (speechActivated)
            {
                  // A result arriving after exit or finish is not parsed; the prompt is spoken and
                  // the screen is popped.
                  if (finished)
                  {
                        say(getPrompt());
                        speechActivated = false;
                        popStackOnMain();
                  } else
                  {
                        Log.d(TAG, "onResults " + data);
                        ArrayList<String> results = data
                              .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                        final String result = results.get(0);
                        // Capitalises only the first character for display, e.g. "preheat to 350"
                        // shows as "You said: Preheat to 350".
                        final String toShow = result.toUpperCase().charAt(0)
                              + result.substring(1);

                        Runnable setUserCommand = new Runnable()
                        {
                              @Override
                              public void run()
                              {
                                    userCommand.setText("You said:" + " " + toShow);
                                    userCommandArea.setVisibility(View.VISIBLE);
                                    examples.setText(convo.getExampleText());
                              }
                        };
                        final String resultLower = result.toLowerCase();
                        Log.e("TextToSpeech", "Got string: " + resultLower);
                        timedOutTimes = 0;
                        // The conversation gets the lowercased text, so its matching sees "preheat
                        // to 350" whatever the recogniser's casing.
                        convo.parseStatement(resultLower);
                        owner.runOnUiThread(setUserCommand);
                        skipToResult = false;
                        say(getPrompt());
                        // Send is shown only once the conversation reports a complete command.
                        boolean done = convo.isDone();
                        send.setVisibility(done ? View.VISIBLE : View.GONE);
                        // A conversation that asks to exit ends the screen; otherwise the next
                        // prompt is followed by a beeping listen.
                        if (convo.shouldExit()) {
                              speechActivated = false;
                              popStackOnMain();
                          } else {
                              speechRequest(true);
                          }
                  }

            }
      }
      
      private String getPrompt(){
            return convo.getPrompt();
      }

      /**
       * Recognizer callbacks, timers and worker threads call this, so the pop is posted to the UI
       * thread.
       */
      private void popStackOnMain()
      {
            Runnable popStack = new Runnable()
            {
                  public void run()
                  {
                        owner.popStack();
                  }
            };
            owner.runOnUiThread(popStack);
      }

      public boolean doSpeechEvent(final String command)
      {
            return true;
      }

      /**
       * Holds the activity through a WeakReference; the start and cancel messages act on that
       * target's recognizer, audio manager and flags.
       */
      protected static class IncomingHandler extends Handler
      {
            private WeakReference<SpeechActivity> mtarget;

            IncomingHandler(SpeechActivity target)
            {
                  mtarget = new WeakReference<SpeechActivity>(target);
            }

            @Override
            public void handleMessage(Message msg)
            {
                  final SpeechActivity target = mtarget.get();
                  switch (msg.what)
                  {
                  case MSG_RECOGNIZER_START_LISTENING:
                        // Polls every 50 ms off the UI thread until both the text-to-speech engine
                        // and the say thread are quiet, so the recognizer does not hear the app's
                        // own prompt.
                        Thread starThread = new Thread()
                        {
                              public void run()
                              {
                                    while (owner.getTextToSpeech().isSpeaking()
                                          || target.speaking)
                                    {
                                          try
                                          {
                                                Thread.sleep(50);
                                          } catch (Exception e)
                                          {
                                                e.printStackTrace();
                                          }
                                    }

                                    if (!finished)
                                    {
                                          Runnable runSpeech = new Runnable()
                                          {
                                                @Override
                                                public void run()
                                                {

                                                      // Beepless listens on SDK 16 and above solo the
                                                      // voice-call stream, muting other streams while
                                                      // listening; the flag prevents soloing twice.
                                                      if (!target.shouldBeep
                                                            && Build.VERSION.SDK_INT >= 16
                                                            && !target.mIsStreamSolo)
                                                      {
                                                            target.mAudioManager
                                                                  .setStreamSolo(
                                                                        AudioManager.STREAM_VOICE_CALL,
                                                                        true);
                                                            target.mIsStreamSolo = true;
                                                      }
                                                      if (!target.mIsListening)
                                                      {
                                                            target.speechRecognizer
                                                                  .startListening(target.recognizeIntent);
                                                            target.mIsListening = true;
                                                      }
                                                }
                                          };
                                          owner.runOnUiThread(runSpeech);

                                    }
                              }
                        };
                        starThread.start();

                        break;

                  case MSG_RECOGNIZER_CANCEL:
                  {
                        // Unsolo first so the stream state matches mIsStreamSolo even if the
                        // listen was beepless.
                        if (target.mIsStreamSolo)
                        {
                              target.mAudioManager.setStreamSolo(
                                    AudioManager.STREAM_VOICE_CALL, false);
                              target.mIsStreamSolo = false;
                        }
                        target.speechRecognizer.cancel();
                        target.mIsListening = false;
                        break;

                  }
                  }
            }
      }

      /**
       * Stops any prompt in progress.
       */
      public void speechPressed()
      {
            owner.getTextToSpeech().stop();
      }
}
