/*
 * Holds the state of two independent timers: active, paused and countdown flags, start and end
 * times, pause start and end times, and hour, minute and second values. Digits entered one at a
 * time build up hours and minutes through setTimerOneMin or setTimerTwoMin. The pause and resume
 * methods push start and end forward by the paused span, and accountForTimeDiff shifts every
 * stored time of the active timers at once. toString reports only the two view objects, and clone
 * is shallow, so a clone shares those view objects with the original.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

public class ActiveTimers implements Serializable, Cloneable{

	private static final long serialVersionUID = 4863955706326180172L;

	@Override
	public String toString(){
		return "{ \"timerOneView\" : "+ timerOneView + "," +
				"\"timerTwoView\" : " + timerTwoView + "}";
	}


	public String timer1Text;
	public String timer2Text;

	/**
	 * Adds timeDiff to the start and end times of each active timer, and also to its pause times
	 * while it is paused, so every interval between them is kept. Example: start 1000 and end 1600
	 * with timeDiff 30 become 1030 and 1630, still 600 apart. Inactive timers are left untouched.
	 */
	public void accountForTimeDiff(long timeDiff){

        if(timerOneActive){
            timerOneStartTime = timerOneStartTime + timeDiff;
            timer1EndTime = timer1EndTime + timeDiff;
            if(timerOnePaused){
            	timer1PauseStartTime = timer1PauseStartTime + timeDiff;
            	timer1PauseEndTime = timer1PauseEndTime + timeDiff;
            }
        }
        if(timerTwoActive){
            timerTwoStartTime = timerTwoStartTime +timeDiff;
            timer2EndTime = timer2EndTime + timeDiff;
            if(timerTwoPaused){
            	timer2PauseStartTime = timer2PauseStartTime + timeDiff;
            	timer2PauseEndTime = timer2PauseEndTime + timeDiff;
            }
        }			
	}
	
	public ActiveTimers(){
		timerOneActive = false;
		timerTwoActive = false;
		timerOneView = new TimerViewData();
		timerTwoView = new TimerViewData();
	}

	public boolean timerOneActive = false;
	public boolean timerTwoActive = false;	
	
	public TimerViewData timerOneView;
	public TimerViewData timerTwoView;
		
	private boolean timerOneCountDown = true;
	private boolean timerTwoCountDown = true;
	private boolean timerOnePaused = false;
	private boolean timerTwoPaused = false;
	
	private long timerOneStartTime = 0;
	private long timerTwoStartTime = 0;
	private long timer1EndTime = 0;
	private long timer2EndTime = 0;
	
	private long timer1PauseStartTime = 0;
	private long timer1PauseEndTime = 0;
	private long timer2PauseStartTime = 0;
	private long timer2PauseEndTime = 0;
	
	private long timerOneSec = 0;
	private long timerOneMin = 0;
	private long timerOneHrs = 0;
	private long timerTwoSec = 0;
	private long timerTwoMin = 0;
	private long timerTwoHrs = 0;
	
	public String stopTextOne = "Pause";
	public String stopTextTwo = "Pause";
	
	// Shifts the entered digit in from the right; minutes overflow into hours (capped at 99)
	public void setTimerOneMin(long timerOneMin) {
		// The argument is added as the new lowest digit with no range check. Example from 1:23:
		// entering 4 gives minutes 234, then hours 1*10 + 2 = 12 and minutes 34, so 12:34. A
		// further 5 gives minutes 345 and hours 123, clamped to 99, with minutes 45.
		this.timerOneMin = this.timerOneMin * 10;
		this.timerOneMin = this.timerOneMin + timerOneMin;	
		
		this.timerOneHrs = this.timerOneHrs * 10;
		this.timerOneHrs = this.timerOneHrs + (this.timerOneMin / 100);
		this.timerOneHrs = this.timerOneHrs <= 99 ? this.timerOneHrs : 99;
		this.timerOneMin = this.timerOneMin % 100;		
	}
	public long getTimerOneMin() {
		return timerOneMin;
	}
	public long getTimerOneHrs() {
		return timerOneHrs;
	}
	/**
	 * Resets the entered hours, minutes and seconds and the start time, but leaves the end time,
	 * the pause times and the active and paused flags as they were.
	 */
	public void clearTimerOne(){
		this.timerOneHrs = 0;
		this.timerOneMin = 0;
		this.timerOneSec = 0;
		this.timerOneStartTime = 0;
	}
	/**
	 * Uses the same digit shift as setTimerOneMin, but it also overwrites timerTwoStartTime with
	 * the entered duration in seconds. For example, 1:23 gives 23*60 + 1*3600 = 4980. The
	 * timer-one version leaves its start time alone.
	 */
	public void setTimerTwoMin(long timerTwoMin) {
		this.timerTwoMin = this.timerTwoMin * 10;
		this.timerTwoMin = this.timerTwoMin + timerTwoMin;
		
		this.timerTwoHrs = this.timerTwoHrs * 10;
		this.timerTwoHrs = this.timerTwoHrs + (this.timerTwoMin / 100);
		this.timerTwoHrs = this.timerTwoHrs <= 99 ? this.timerTwoHrs : 99;
		this.timerTwoMin = this.timerTwoMin % 100;
		
		this.timerTwoStartTime = this.timerTwoMin * 60 + this.timerTwoHrs * 3600;
	}
	public long getTimerTwoMin() {
		return timerTwoMin;
	}
	public long getTimerTwoHrs() {
		// Clamps the stored hours to 99 as a side effect before returning them.
		this.timerTwoHrs = this.timerTwoHrs <= 99 ? this.timerTwoHrs : 99;
		return timerTwoHrs;
	}
		
	public void clearTimerTwo(){
		this.timerTwoHrs = 0;
		this.timerTwoMin = 0;
		this.timerTwoSec = 0;
		this.timerTwoStartTime = 0;
	}
	public void setTimerOneCountDown(boolean timerOneCountDown) {
		this.timerOneCountDown = timerOneCountDown;
	}
	public boolean isTimerOneCountDown() {
		return timerOneCountDown;
	}
	public void setTimerTwoCountDown(boolean timerTwoCountDown) {
		this.timerTwoCountDown = timerTwoCountDown;
	}
	public boolean isTimerTwoCountDown() {
		return timerTwoCountDown;
	}
	/**
	 * Stores minutes as given, with no carry into hours and no range check; the matching hour
	 * setters below do clamp to 99.
	 */
	public void setTimerOneMinExactly(long timerOneMin) {
		this.timerOneMin = timerOneMin;
	}
	public void setTimerTwoMinExactly(long timerTwoMin) {
		this.timerTwoMin = timerTwoMin;
	}
	public void setTimerOneHrsExactly(long timerOneHrs) {
		this.timerOneHrs = timerOneHrs;
		this.timerOneHrs = this.timerOneHrs <= 99 ? this.timerOneHrs : 99;
	}
	public void setTimerTwoHrsExactly(long timerTwoHrs) {
		this.timerTwoHrs = timerTwoHrs;
		this.timerTwoHrs = this.timerTwoHrs <= 99 ? this.timerTwoHrs : 99;
	}
	public void setTimer1EndTime(long timer1Seconds) {
		this.timer1EndTime = timer1Seconds;
	} 
	public long getTimer1EndTime() {
		return timer1EndTime;
	}
	public void setTimer2EndTime(long timer2Seconds) {
		this.timer2EndTime = timer2Seconds;
	} 
	public long getTimer2EndTime() {
		return timer2EndTime;
	}
	public void setTimerTwoActive(boolean timerTwoActive) {
		this.timerTwoActive = timerTwoActive;
	}
	public boolean isTimerTwoActive() {
		return timerTwoActive;
	}
	public void setTimerOneActive(boolean timerOneActive) {
		this.timerOneActive = timerOneActive;
	}
	public boolean isTimerOneActive() {
		return timerOneActive;
	}
	public void setTimerOneStartTime(long timerOneStartTime) {
		this.timerOneStartTime = timerOneStartTime;
	}
	public long getTimerOneStartTime() {
		return timerOneStartTime;
	}
	public void setTimerTwoStartTime(long timerTwoStartTime) {
		this.timerTwoStartTime = timerTwoStartTime;
	}
	public long getTimerTwoStartTime() {
		return timerTwoStartTime;
	}
	public void setTimerTwoSec(long timerTwoSec) {
		this.timerTwoSec = timerTwoSec;
		// Negative seconds are stored as 0.
		if (this.timerTwoSec < 0){
			this.timerTwoSec  = 0;
		}
	}
	public long getTimerTwoSec() {
		return timerTwoSec;
	}
	public void setTimerOneSec(long timerOneSec) {
		this.timerOneSec = timerOneSec;
		if (this.timerOneSec < 0){
			this.timerOneSec  = 0;
		}
	}
	public long getTimerOneSec() {
		return timerOneSec;
	}
	public boolean isTimerOnePaused() {
		return timerOnePaused;
	}
	public void setTimerOnePaused(boolean timerOnePaused) {
		this.timerOnePaused = timerOnePaused;
	}
	public boolean isTimerTwoPaused() {
		return timerTwoPaused;
	}
	
	public void setTimerTwoPaused(boolean timerTwoPaused) {
		this.timerTwoPaused = timerTwoPaused;
	}
	
		
	/**
	 * Only records the pause moment and sets the flag; the end time stays fixed until Timer1Resume
	 * adds the paused span.
	 */
	public void Timer1Pause(long secondsFromTheEpoch){
		timer1PauseStartTime = secondsFromTheEpoch;
		this.timerOnePaused = true;
	}
	
	/**
	 * Shifts the end and start times by the length of the pause, so the time left at resume equals
	 * the time left at pause. Example: paused at 500 and resumed at 560, an end of 900 becomes
	 * 960. It relies on Timer1Pause having set the pause start; otherwise the stored value, 0 at
	 * first, is used.
	 */
	public void Timer1Resume(long secondsFromTheEpoch){
		this.timer1PauseEndTime = secondsFromTheEpoch;
		
		this.timerOnePaused = false;
		timer1EndTime = timer1EndTime + (timer1PauseEndTime - timer1PauseStartTime);
		this.timerOneStartTime = this.timerOneStartTime + (timer1PauseEndTime - timer1PauseStartTime);
	}
	
	public void Timer2Pause(long secondsFromTheEpoch){
		timer2PauseStartTime = secondsFromTheEpoch;
		this.timerTwoPaused = true;
	}
	
	/**
	 * Applies the same shift as Timer1Resume to timer two's fields.
	 */
	public void Timer2Resume(long secondsFromTheEpoch){
		this.timer2PauseEndTime = secondsFromTheEpoch;
		
		this.timerTwoPaused = false;
		timer2EndTime = timer2EndTime + (timer2PauseEndTime - timer2PauseStartTime);
		this.timerTwoStartTime = this.timerTwoStartTime + (timer2PauseEndTime - timer2PauseStartTime);
	}
	

	@Override
	public ActiveTimers clone(){
		ActiveTimers clone = null;
		
		try {
			clone = (ActiveTimers) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

}
