/*
 * Simulates one demo kitchen timer that counts down or up and renders itself into a TimerViewData.
 * secToGo always counts down from origTime. Count-up display is derived as elapsed time, origTime
 * minus secToGo. Once it passes zero while active and unpaused, update clamps it to zero and
 * toggles flashOn on a 500 ms timer. addValue shows the flash as progress 101 or 0.
 */
package zalrino.cooking.oven.demo;

import android.graphics.Color;

import zalrino.cooking.oven.ActiveTimers;
import zalrino.cooking.oven.TextViewData;
import zalrino.cooking.oven.TimerViewData;

public class TimerModel{
	/**
	 * Flash interval in milliseconds, compared against the raw deltaTime rather than seconds.
	 */
	private static final float BETWEEN_FLASH=500;
	int timerType;
	boolean countDown;
	boolean active;
	boolean paused;
	float origTime;
	float secToGo;
	private boolean flashOn;
	private float tillFlash;

	public TimerModel(int timerType) {
		this.timerType=timerType;
	}

	public void start(float timeInSecs, boolean isCountDown){
		active=true;
		paused=false;
		countDown=isCountDown;
		origTime=timeInSecs;
		secToGo=timeInSecs;
	}
    public void pauseToggle() {
        paused=!paused;
    }
    public void stop(){
        active=false;
    }

	/**
	 * The second check ignores paused, but a paused timer holds secToGo at 0, which is not below
	 * zero, so it stops flashing. An unpaused finished timer dips below zero every tick and is
	 * clamped again, so it keeps flashing.
	 */
	public void update(float deltaTime){
		if(active&&!paused)
			secToGo-=deltaTime/1000.0f;
		if(active&& secToGo <0){
			secToGo=0;
			updateFlashing(deltaTime);
		}
	}
	
	/**
	 * tillFlash starts at 0, so the first call toggles at once. With 100 ms ticks it then falls
	 * 500, 400 … 0, -100, so toggles come every 600 ms.
	 */
	private void updateFlashing(float deltaTime) {
		tillFlash-=deltaTime;
		if(tillFlash<0){
			flashOn=!flashOn;
			tillFlash=BETWEEN_FLASH;
		}
	}

    /**
     * The timerType argument chooses the slot, independent of the field. Any value other than 1
     * fills slot two. An inactive timer shows the basic view.
     */
    public void fillTimer(ActiveTimers timers, int timerType) {
	    TimerViewData timer;
	    if(timerType==1)
		    timer = timers.timerOneView;
	    else
		    timer = timers.timerTwoView;

	    timer.showingBasic=!active;
	    addTimerLabel1(timer);
	    addTimerLabel2(timer);

        addTimerText(timer);
	    addStop(timer);
	    addStop2(timer);
	    addValue(timer);
    }

    void addTimerText(TimerViewData timer) {
		String msg = getTime();
        timer.timerText = new TextViewData(msg,Color.WHITE,active);
	}
	
	/**
	 * Once an hour or more remains, the format drops seconds and shows hours and minutes. 3725
	 * seconds gives 01:02, and 125 gives 02:05.
	 */
	String getTime(){
		int holder = (int)secToGo;
		if(!countDown)
			holder=(int)(origTime-holder);
		int hrs = holder/(60*60);
		holder = holder%(60*60);
		int mins = holder/60;
		holder = holder%60;
		int secs = holder;
		if(hrs==0) {
            return String.format("%02d:%02d",mins,secs);
        }else {
            return String.format("%02d:%02d",hrs,mins);
        }
	}

	void addStop(TimerViewData timer){
		String msg="Pause";
		if(paused)
			msg="Continue";
        timer.stopTimer = new TextViewData(msg,Color.WHITE,active);
	}
	void addStop2(TimerViewData timer){
		String msg="Stop";
        timer.stopTimer2 = new TextViewData(msg,Color.WHITE,active);
	}
	void addTimerLabel1(TimerViewData timer){
		String msg = "Timer "+timerType;
        timer. timer_label = new TextViewData(msg,Color.WHITE,!active);
	}
	void addTimerLabel2(TimerViewData timer){
		String msg = "Touch to\nBegin ";
        timer.timer_label2 = new TextViewData(msg,Color.WHITE,!active);
	}
	/**
	 * Percent elapsed uses whole seconds. For example, origTime 60 and secToGo 45.7 give (int)14.3
	 * = 14, then 14/60*100 = 23. At zero, 101 or 0 follows the flash state.
	 */
	void addValue(TimerViewData timer){
		int progress = (int) (origTime-secToGo);
		progress = (int) (progress/origTime*100);
		if(secToGo <=0){
			if(flashOn)
				progress=101;
			else
				progress=0;
		}
		timer.value = progress;
	}

}
