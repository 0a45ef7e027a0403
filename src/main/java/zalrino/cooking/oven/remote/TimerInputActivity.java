/*
 * Lets the user enter a HH:MM duration and a count direction, then starts timer 1 or 2. The digits
 * live in timeNumbers, least significant first: minute ones, minute tens, hour ones, hour tens.
 * Typed digits shift in from the right. The up and down buttons add or remove one minute with
 * carries, and the tens-of-minutes digit wraps at 6. Start converts the digits to seconds, either
 * drives the demo model or sends an ActiveTimerCommand, and then pops back to the previous view.
 */
package zalrino.cooking.oven.remote;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.demo.TimerModel;

class TimerInputActivity extends MainViewBase {
	private View topView;

	/**
	 * Four digits, least significant first, so "01:23" is stored as {3,2,1,0}.
	 */
	private int[] timeNumbers = {0,0,0,0};
	/**
	 * Counts the digits shown from the highest nonzero one. It caps typing at four digits and gates
	 * the 0 key and the down button.
	 */
	private int index = 0;
	/**
	 * The timer that start acts on. In demo mode, 1 picks timer model one and any other value
	 * picks timer model two. It also appears in the title.
	 */
	private int timerType;
	/**
	 * True starts the timer counting down and false counting up. Only the two direction listeners
	 * change it.
	 */
	private boolean isCountDown = true;


	public TimerInputActivity(MainActivity owner, int timerType) {
		super(owner);
		this.timerType = timerType;
	}

	public void finish() {
		super.finish();
	}

	public void create() {
		super.create();
		makeForeground();
		initButtons();
	}


	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(R.layout.main_view_timer_input, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
		owner.setTitle("Timer 0" + timerType);
		reinit();
	}
	
	public void reinit() {
		for(int i=0;i<timeNumbers.length;i++) timeNumbers[i] = 0;
		index = 0;
		// Passes null as the view, which countUp ignores.
		countUp.onClick(null);
	}
	
	private void initButtons() {
		topView.findViewById(R.id.timer_button_0).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_1).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_2).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_3).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_4).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_5).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_6).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_7).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_8).setOnClickListener(numberInput);
		topView.findViewById(R.id.timer_button_9).setOnClickListener(numberInput);
		
		topView.findViewById(R.id.timer_countup).setOnClickListener(countUp);
		topView.findViewById(R.id.timer_countdown).setOnClickListener(countDown);
		topView.findViewById(R.id.timer_button_up).setOnClickListener(increaseTime);
		topView.findViewById(R.id.timer_button_down).setOnClickListener(decreaseTime);
		topView.findViewById(R.id.timer_button_start).setOnClickListener(start);
	
		// This runs after reinit has clicked countUp, so count down ends up as the default
		// selection.
		countDown.onClick(null);
	}

	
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
	 * Example: from 00:00, typing 1, 2, 3 gives {1,0,0,0}, then {2,1,0,0}, then {3,2,1,0}, shown
	 * as "01:23". A fifth digit is ignored once index reaches 4.
	 */
	private void adjustTimer(char c) {
		int number = Integer.parseInt("" + c);
		if(index > 3) return;  // We're at max already, don't do anything.
		// Shifts each digit one place more significant, starting from the top. The old hour-tens
		// digit is discarded and the new digit enters at minute ones.
		for(int i=1;i<timeNumbers.length;i++) {			
			timeNumbers[timeNumbers.length-i] = timeNumbers[timeNumbers.length-i-1];
		}
		timeNumbers[0] = number;
		index++;
		updateDisplayText();
	}	
	
	private void updateDisplayText() {
		//HH:MM
		String displayText;
		// Recomputes index as one plus the position of the highest nonzero digit, overwriting
		// whatever the caller set. For {3,2,1,0} it stops at 3, and all zeros give 0.
		for (index = 4; index > 0 && timeNumbers[index-1] == 0; index--);  // up and down change it too
		displayText = "" + timeNumbers[3] + timeNumbers[2] + ":" + timeNumbers[1] + timeNumbers[0];
		((TextView)topView.findViewById(R.id.time_display)).setText(displayText);
	}

	View.OnClickListener numberInput = new View.OnClickListener() {
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.timer_button_1:
				adjustTimer('1');
				break;
			case R.id.timer_button_2:
				adjustTimer('2');
				break;
			case R.id.timer_button_3:
				adjustTimer('3');
				break;
			case R.id.timer_button_4:
				adjustTimer('4');
				break;
			case R.id.timer_button_5:
				adjustTimer('5');
				break;
			case R.id.timer_button_6:
				adjustTimer('6');
				break;
			case R.id.timer_button_7:
				adjustTimer('7');
				break;
			case R.id.timer_button_8:
				adjustTimer('8');
				break;
			case R.id.timer_button_9:
				adjustTimer('9');
				break;
			// Leading zeros can't be typed: while the display reads 00:00, the 0 key does nothing.
			case R.id.timer_button_0:
				if(index > 0)   // If nonzero, else do nothing
					adjustTimer('0');
				break;
			}
		}
	};
	
	View.OnClickListener increaseTime = new View.OnClickListener() {
		public void onClick(View v) {
			increaseByOne(0);
		}
		
		private void increaseByOne(int indexToInc) {
			if(indexToInc > 3) return;  // Past the highest digit, the value wraps to 0.
			
			// Example at 00:59: minute ones goes from 9 to 10, wraps to 0 and carries. The tens
			// digit goes from 5 to 6, hits its limit, wraps and carries. Hour ones becomes 1,
			// giving 01:00. At 99:59 the carry runs off the top and the result is 00:00.
			int max = indexToInc == 1 ? 6 : 10;  // Tens of minutes limit is 6
			timeNumbers[indexToInc]++;
			
			if(timeNumbers[indexToInc] > max-1) { // move left and add one.
				timeNumbers[indexToInc] -= max;
				increaseByOne(indexToInc+1);
			} else if(timeNumbers[indexToInc] == 1) {
				index++;  // It just became nonzero.
			}
			updateDisplayText();
		}
	};

	View.OnClickListener decreaseTime = new View.OnClickListener() {
		public void onClick(View v) {
			// Down does nothing at 00:00, since index is 0 only when every digit is zero.
			if(index>0)
				decreaseByOne(0);
		}
		
		private void decreaseByOne(int indexToDec) {			
			if(indexToDec < 0 || indexToDec > 3) return;  // Outside the digits.
			if(
					indexToDec == 0 &&
					timeNumbers[0] == 0 &&
					timeNumbers[1] == 0 &&
					timeNumbers[2] == 0 &&
					timeNumbers[3] == 0
					)
				return;  // Already at zero, nothing to decrease.
			
			int min = 0;
			int max = indexToDec == 1 ? 6 : 10;  // Tens of minutes limit is 6
			timeNumbers[indexToDec]--;

			// Example at 01:00: minute ones drops to -1 and becomes 9, the tens digit becomes 5,
			// and hour ones drops to 0, giving 00:59.
			if(timeNumbers[indexToDec] < min) { // borrow from the next digit.
				timeNumbers[indexToDec] = max-1;
				decreaseByOne(indexToDec+1);
			}
			updateDisplayText();
		}
	};
	

	View.OnClickListener countUp = new View.OnClickListener() {
		public void onClick(View v) {
			isCountDown = false;
			topView.findViewById(R.id.timer_countup).setBackgroundResource(R.drawable.timer_countup_button_blue);
			topView.findViewById(R.id.timer_countdown).setBackgroundResource(R.drawable.timer_countdown_button);
		}
	};
	View.OnClickListener countDown = new View.OnClickListener() {
		public void onClick(View v) {
			isCountDown = true;
			topView.findViewById(R.id.timer_countup).setBackgroundResource(R.drawable.timer_countup_button);
			topView.findViewById(R.id.timer_countdown).setBackgroundResource(R.drawable.timer_countdown_button_blue);
		}
	};

	View.OnClickListener start = new View.OnClickListener() {
		public void onClick(View v) {
			// In demo mode the chosen timer's local model starts directly. Otherwise a command
			// carrying the timer number, the seconds and the direction is sent to the target MAC.
			// Either way the view is popped afterwards.
			if(MainActivity.isDemoMode()) {
				TimerModel tm;
				if (timerType == 1) {
					tm = owner.getDemoState().getTimerModelOne();
				} else  {
					tm = owner.getDemoState().getTimerModelTwo();
				}
				tm.start(getTimeInSec(), isCountDown);
			} else {
				ActiveTimerCommand atc = new 
						ActiveTimerCommand(timerType,getTimeInSec(), isCountDown);			
				owner.sendCommand(new CommandPacket(atc, MainActivity.getMac(), MainActivity.getTargetMac()));
			}
			owner.popStack();
		}
		
		// The digit weights are 60, 600, 3600 and 36000 seconds. "01:23" gives 3*60 + 2*600 +
		// 1*3600 = 4980.
		private int getTimeInSec() {  // return time in second from timeNumbers
			//always return seconds.
			return timeNumbers[0] * 60 + timeNumbers[1]*10*60 + timeNumbers[2] * 60*60 + timeNumbers[3] * 10 *60 * 60;  
		}
	};

	
	
} // class TimerInputActivity
