/*
 * Shows the two oven timers and keeps them in step with shared timer state. create() inflates the
 * layout into the owner's container, wires the pause, stop and timer buttons, and starts a
 * one-thread scheduler that posts a refresh to the UI thread every 100 ms. finish() shuts that
 * scheduler down. Pause and stop act on a local TimerModel in demo mode, and otherwise send an
 * ActiveTimerCommand for timer 1 or 2 through the owner. Tapping a timer stores its number in the
 * static currentTimer and switches to the timer input view.
 */
package zalrino.cooking.oven.remote;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.TimerViewData;
import zalrino.cooking.oven.demo.TimerModel;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class TimerActivity extends MainViewBase {
	private View topView;

	private Button timer1;
	private Button timer2;
	private View pauseTime1;
	private View stopTime1;
	private View pauseTime2;
	private View stopTime2;
	
	/**
	 * Static, so it outlives this view. It holds 1 or 2, whichever timer button was tapped last,
	 * and is set just before the owner switches to the timer input view.
	 */
	protected static int currentTimer;
	/**
	 * Null while no refresh is scheduled. startTimerUIUpdateThread builds a scheduler only when
	 * this is null, and stopTimerUIUpdateThread resets it, so one view never runs two refresh
	 * loops.
	 */
	private ScheduledExecutorService clockTimer;

	
	public TimerActivity(MainActivity owner) {
		super(owner);
		// Sets the static owner field in MainViewBase, which the click listeners and the refresh
		// task read.
		MainViewBase.owner = owner;
	}

	public void finish() {
		// Stops the refresh loop first, so no further refresh is posted once this view is
		// finished.
		stopTimerUIUpdateThread();
		super.finish();
	}

	public void create() {
		super.create();
		// The order matters: initButtons and the refresh both look up children of topView, which
		// makeForeground inflates.
		makeForeground();
		initButtons();
		startTimerUIUpdateThread();
	}


	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(R.layout.main_view_timers, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
		owner.setTitle("Timers");
	}

	private void initButtons() {
		timer1 = (Button) topView.findViewById(R.id.timer1);
		timer2 = (Button) topView.findViewById(R.id.timer2);
		pauseTime1 = topView.findViewById(R.id.stopTimer1);
		stopTime1 = topView.findViewById(R.id.stop2Timer1);
		pauseTime2 = topView.findViewById(R.id.stopTimer2);
		stopTime2 = topView.findViewById(R.id.stop2Timer2);
		
		pauseTime1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Demo mode drives the local model for timer 1. Otherwise a Pause_Cont command for
				// timer 1 is sent, addressed from MainActivity.getMac() to getTargetMac(). This
				// listener changes no view itself.
				if(MainActivity.isDemoMode()) {
					TimerModel tm = owner.getDemoState().getTimerModelOne();
					tm.pauseToggle();
				} else {
					ActiveTimerCommand atc = new ActiveTimerCommand(1,ActiveTimerCommand.CommandType.Pause_Cont);
					owner.sendCommand(new CommandPacket(atc, MainActivity.getMac(), MainActivity.getTargetMac()));
				}
			}
		});
		
		stopTime1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDemoMode()) {
					TimerModel tm = owner.getDemoState().getTimerModelOne();
					tm.stop();
				} else {
					// Same routing as pause, with a Stop command for timer 1.
					ActiveTimerCommand atc = new ActiveTimerCommand(1,ActiveTimerCommand.CommandType.Stop);
					owner.sendCommand(new CommandPacket(atc, MainActivity.getMac(), MainActivity.getTargetMac()));
				}
			}
		});
		
		pauseTime2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDemoMode()) {
					TimerModel tm = owner.getDemoState().getTimerModelTwo();
					tm.pauseToggle();
				} else {
					// Timer 2 uses the same routing, with number 2 and its own demo model.
					ActiveTimerCommand atc = new ActiveTimerCommand(2,ActiveTimerCommand.CommandType.Pause_Cont);
					owner.sendCommand(new CommandPacket(atc, MainActivity.getMac(), MainActivity.getTargetMac()));
				}
			}
		});
		
		stopTime2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(MainActivity.isDemoMode()) {
					TimerModel tm = owner.getDemoState().getTimerModelTwo();
					tm.stop();
				} else {
					ActiveTimerCommand atc = new ActiveTimerCommand(2,ActiveTimerCommand.CommandType.Stop);
					owner.sendCommand(new CommandPacket(atc, MainActivity.getMac(), MainActivity.getTargetMac()));
				}
			}
		});

		timer1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The timer to edit is passed through the static field, not through the view
				// switch.
				TimerActivity.currentTimer = 1;
				owner.setMainView(MainViewType.TimerInput);
			}
		});

		timer2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimerActivity.currentTimer = 2;
				owner.setMainView(MainViewType.TimerInput);
			}
		});

	}

	
	/**
	 * Back pops this view off the owner's stack and consumes the key. Any other key returns false,
	 * so it is not handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			ret = true;
			break;
		}
		return ret;
	}

	/**
	 * Background images, indexed by a timer's value. Index 0 is timer_0 and index 101 is
	 * timer_101. Index 102, the last of the 103 entries, is timerp.
	 */
	public Integer[] timerBackgrounds = {
			R.drawable.timer_0,
			R.drawable.timer_1,
			R.drawable.timer_2,
			R.drawable.timer_3,
			R.drawable.timer_4,
			R.drawable.timer_5,
			R.drawable.timer_6,
			R.drawable.timer_7,
			R.drawable.timer_8,
			R.drawable.timer_9,
			R.drawable.timer_10,
			R.drawable.timer_11,
			R.drawable.timer_12,
			R.drawable.timer_13,
			R.drawable.timer_14,
			R.drawable.timer_15,
			R.drawable.timer_16,
			R.drawable.timer_17,
			R.drawable.timer_18,
			R.drawable.timer_19,
			R.drawable.timer_20,
			R.drawable.timer_21,
			R.drawable.timer_22,
			R.drawable.timer_23,
			R.drawable.timer_24,
			R.drawable.timer_25,
			R.drawable.timer_26,
			R.drawable.timer_27,
			R.drawable.timer_28,
			R.drawable.timer_29,
			R.drawable.timer_30,
			R.drawable.timer_31,
			R.drawable.timer_32,
			R.drawable.timer_33,
			R.drawable.timer_34,
			R.drawable.timer_35,
			R.drawable.timer_36,
			R.drawable.timer_37,
			R.drawable.timer_38,
			R.drawable.timer_39,
			R.drawable.timer_40,
			R.drawable.timer_41,
			R.drawable.timer_42,
			R.drawable.timer_43,
			R.drawable.timer_44,
			R.drawable.timer_45,
			R.drawable.timer_46,
			R.drawable.timer_47,
			R.drawable.timer_48,
			R.drawable.timer_49,
			R.drawable.timer_50,
			R.drawable.timer_51,
			R.drawable.timer_52,
			R.drawable.timer_53,
			R.drawable.timer_54,
			R.drawable.timer_55,
			R.drawable.timer_56,
			R.drawable.timer_57,
			R.drawable.timer_58,
			R.drawable.timer_59,
			R.drawable.timer_60,
			R.drawable.timer_61,
			R.drawable.timer_62,
			R.drawable.timer_63,
			R.drawable.timer_64,
			R.drawable.timer_65,
			R.drawable.timer_66,
			R.drawable.timer_67,
			R.drawable.timer_68,
			R.drawable.timer_69,
			R.drawable.timer_70,
			R.drawable.timer_71,
			R.drawable.timer_72,
			R.drawable.timer_73,
			R.drawable.timer_74,
			R.drawable.timer_75,
			R.drawable.timer_76,
			R.drawable.timer_77,
			R.drawable.timer_78,
			R.drawable.timer_79,
			R.drawable.timer_80,
			R.drawable.timer_81,
			R.drawable.timer_82,
			R.drawable.timer_83,
			R.drawable.timer_84,
			R.drawable.timer_85,
			R.drawable.timer_86,
			R.drawable.timer_87,
			R.drawable.timer_88,
			R.drawable.timer_89,
			R.drawable.timer_90,
			R.drawable.timer_91,
			R.drawable.timer_92,
			R.drawable.timer_93,
			R.drawable.timer_94,
			R.drawable.timer_95,
			R.drawable.timer_96,
			R.drawable.timer_97,
			R.drawable.timer_98,
			R.drawable.timer_99,
			R.drawable.timer_100,
			R.drawable.timer_101,
			R.drawable.timerp
		};

	
	/**
	 * Runs on the UI thread. For each timer it copies the saved text state from
	 * MainActivity.getTimer into the five text views, then sets the timer button's background.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {			
			//Stop text
			TimerViewData one = MainActivity.getTimer(1);
			one.stopTimer.restoreTextView((TextView)topView.findViewById(R.id.stopTimer1));
			one.stopTimer2.restoreTextView((TextView)topView.findViewById(R.id.stop2Timer1));
			one.timer_label.restoreTextView((TextView)topView.findViewById(R.id.timer1_label));
			one.timer_label2.restoreTextView((TextView)topView.findViewById(R.id.timer1_label2));
			one.timerText.restoreTextView((TextView)topView.findViewById(R.id.timer1Text));
			
			// showingBasic selects the plain button image. Otherwise value picks an entry from
			// timerBackgrounds, so a value of 30 shows timer_30.
			if (one.showingBasic) {
				topView.findViewById(R.id.timer1).setBackgroundResource(R.drawable.timer_button);
			} else {
				int backgrnd = one.value;
				topView.findViewById(R.id.timer1).setBackgroundResource(
						timerBackgrounds[backgrnd]);
			}

			// Timer 2 is refreshed the same way, with its own view ids.
			TimerViewData two = MainActivity.getTimer(2);
			two.stopTimer.restoreTextView((TextView)topView.findViewById(R.id.stopTimer2));
			two.stopTimer2.restoreTextView((TextView)topView.findViewById(R.id.stop2Timer2));
			two.timer_label.restoreTextView((TextView)topView.findViewById(R.id.timer2_label));
			two.timer_label2.restoreTextView((TextView)topView.findViewById(R.id.timer2_label2));
			two.timerText.restoreTextView((TextView)topView.findViewById(R.id.timer2Text));
			
			if (two.showingBasic) {
				topView.findViewById(R.id.timer2).setBackgroundResource(R.drawable.timer_button);
			} else {
				int backgrnd = two.value;
				topView.findViewById(R.id.timer2).setBackgroundResource(
						timerBackgrounds[backgrnd]);
			}
		}
	}; // Runnable

	private void startTimerUIUpdateThread() {
		if (clockTimer == null) {
			// One worker thread is enough, because the task only decides whether to post the
			// refresh. The view work itself runs on the UI thread through runOnUiThread.
			clockTimer = Executors.newScheduledThreadPool(1);

			TimerTask task = new TimerTask() {
				public void run() {
					try {
						// Skips the tick while the remote is disconnected, while another view is
						// showing, or before timer 1 data exists. The loop keeps running and
						// starts posting again once all three conditions hold.
						if (!owner.getRemote().isConnected()
								|| owner.getCurrentType() != MainViewType.Timer
								|| MainActivity.getTimer(1) == null)
							return;

						owner.runOnUiThread(updateRunnable);
					} catch (Exception e) {
						Log.e("Timer Activity", "Timer Thread Error");
					}
				}
			};
			// The first run is immediate, then one every 100 ms. A run that takes too long delays
			// the next one instead of overlapping it.
			clockTimer.scheduleAtFixedRate(task, 0, 100,
					TimeUnit.MILLISECONDS);
		}
	}

	private void stopTimerUIUpdateThread() {
		if (clockTimer != null) {
			// shutdownNow cancels the periodic task. Clearing the field lets a later create start
			// a fresh scheduler.
			clockTimer.shutdownNow();
			clockTimer = null;
		}
	}
} // class TimerActivity
