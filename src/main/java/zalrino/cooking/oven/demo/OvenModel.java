/*
 * Simulates one oven for the demo as a state machine driven by update(deltaTime in ms). Once a
 * mode is set, the oven heats through PREHEAT, waits in INSERT_FOOD and DOOR_OPEN, then cooks in
 * MATINANCE. It moves to FINISHED (warm/hold) when the probe or cook-time goal is met, and cancel
 * returns it to IDLE after the warm period. Callers set the public targets, countDown and isGuided
 * directly, and call setMode to choose the starting state. getOvenInfo turns the current state
 * into an OvenInfo, with each add helper filling one display field of cookingDataInfo.
 */
package zalrino.cooking.oven.demo;

import android.graphics.Color;
import android.view.View;

import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.TextViewData;

public class OvenModel{
	/**
	 * Mode codes are sent as a byte in getOvenInfo and mapped to labels in addOvenMode.
	 * SABBATH_BAKE and SABBATH reuse the Bake and Pure Convection labels.
	 */
	static final int NO_MODE=0;
	static final int PURE_CONV=1;
	static final int BAKE=2;
	static final int SURROUND_BAKE=3;
	static final int CONV_BAKE=4;
	static final int BROIL=5;
	static final int MAX_BROIL=6;
	static final	int CONV_BROIL=7;
	static final	int ROAST=8;
	static final	int CONV_ROAST=9;
	static final int DEFROST=19;
	static final int WARM_HOLD=20;
	static final int DEHYDRATE=21;
	static final int PROOF=22;
	static final int SELF_CLEAN=23;
	static final int SLOW_COOK=24;
	static final int SABBATH_BAKE=25;
	static final int SABBATH=26;
	static final int CONV_SEAR=27;
	static final int GREEN_CLEAN=28;
	
	/**
	 * The usual order is PREHEAT, INSERT_FOOD, DOOR_OPEN, MATINANCE, FINISHED. IDLE is set only by
	 * cancel.
	 */
	enum OvenState {
		PREHEAT,
		INSERT_FOOD,
		DOOR_OPEN,
		MATINANCE,
		FINISHED,
		IDLE
	}
	public OvenState state = OvenState.IDLE;
	/**
	 * Captured in enterWarm before targetProbeTemp is cleared, so the finished prompt and probe
	 * display still know that the probe goal ended the cook.
	 */
	private boolean probeFinished;
	public int mode;
	public int targetTemp;
	public int ovenType;
	public int targetCooktime;
	public int targetProbeTemp;
	public boolean isGuided;
    public boolean countDown;

    public float currTemp;
	public float currProbeTemp;
	public float currCooktime;

	private float insertFoodTime;
	private float doorOpenTime;
	
	public OvenModel(int type){
		ovenType=type;
		cancel();
	}
    /**
     * probeFinished must be computed before targetProbeTemp is zeroed below. The warm phase counts
     * up 7200 seconds at 150°, and the FINISHED branch of update then calls cancel.
     */
    void enterWarm(){
        state=OvenState.FINISHED;
        probeFinished = targetProbeTemp > 0 && currProbeTemp>=targetProbeTemp;
        currCooktime=0;
        targetCooktime=60*60*2; //Two hour count up
        targetTemp=150;
        mode=WARM_HOLD;
        targetProbeTemp=0;
    }

    /**
     * deltaTime is in milliseconds. With the 100 ms ticks this gives deltaSecs 0.1, so the oven
     * heats 0.525° per tick. Heating from 80° to 350° takes about 51 seconds.
     */
    void update(float deltaTime){
        float deltaSecs = deltaTime/1000.0f;
        if(mode==OvenModel.NO_MODE)
            return;
        // Below target while cooking: more than 50 degrees short falls back to PREHEAT, except in
        // broil modes, which skip preheating. Otherwise the else, which binds to the inner if,
        // snaps the oven to target.
        if(state==OvenState.MATINANCE && !isAtTemp())
            if(targetTemp-currTemp>50 && mode!=BROIL && mode!=CONV_BROIL && mode!=MAX_BROIL)
                state=OvenState.PREHEAT;
            else{
                currTemp=targetTemp;
            }
        // While below target, every state except FINISHED switches to INSERT_FOOD with a 2-second
        // wait once the target is reached. Warm/hold in FINISHED keeps its state while it heats.
        if(!isAtTemp()) {
            currTemp+=deltaSecs*5.25;
            if((currTemp>=targetTemp) && (state!=OvenModel.OvenState.FINISHED))
            {
                state=OvenModel.OvenState.INSERT_FOOD;
                insertFoodTime=2; //2 seconds to insert food
            }
            return;
        }
        else if(state==OvenModel.OvenState.FINISHED) {
            currCooktime+=deltaSecs;
            if(isCooktimeDone())
                cancel();
            return;
        }
        else if(state==OvenState.INSERT_FOOD){
            insertFoodTime-=deltaSecs;
            if(insertFoodTime<=0) {
                state=OvenModel.OvenState.DOOR_OPEN;
                doorOpenTime=4; //4 seconds to close door
            }
            return;
        }
        else if(state==OvenState.DOOR_OPEN){
            doorOpenTime-=deltaSecs;
            if(doorOpenTime<=0) {
                state=OvenModel.OvenState.MATINANCE;
            }
            return;

        }


        // A PREHEAT oven that is already at temperature, for example with a target below the
        // current temperature, goes straight to cooking.
        if(state==OvenModel.OvenState.PREHEAT) {
            state = OvenState.MATINANCE;
        }
        currCooktime+=deltaSecs;
        // The probe rises 1.5° per second only while below its target. With no probe target it
        // never moves, since the probe temperature starts at 50° or more.
        if(currProbeTemp < targetProbeTemp)
            currProbeTemp+=deltaSecs*1.5;
        if(isDone())
        {
            enterWarm();
        }
    }

    boolean isAtTemp(){
        return currTemp>=targetTemp;
    }
    boolean isDone(){
        // With neither a probe target nor a cook time, isDone never becomes true, so the oven
        // cooks until cancelled.
        return isAtTemp()&&(isProbeDone()||isCooktimeDone());
    }
    boolean isProbeDone() {
        return targetProbeTemp>0&&currProbeTemp>=targetProbeTemp;
    }
    boolean isCooktimeDone(){
        return targetCooktime>0 && currCooktime>=targetCooktime;
    }
    public void cancel(){
        mode=OvenModel.NO_MODE;
        targetCooktime=0;
        targetProbeTemp=0;
        targetTemp=0;
        // Math.random is below 1, so the oven restarts between 70° and 90° and the probe between
        // 50° and 70°.
        currTemp= (float) (70+Math.random()*20);
        currProbeTemp= (float) (50+Math.random()*20);
        state=OvenState.IDLE;
        probeFinished=false;
    }

	void addOvenTitle(OvenInfo cookingInfo){
		String ovenTitle;
		if(ovenType==1)
			ovenTitle="Upper\n Oven";
		else
			ovenTitle="Lower\n Oven";
		cookingInfo.cookingDataInfo.ovenTitle = new TextViewData(ovenTitle,Color.WHITE,true);
	}

	void addOvenMode(OvenInfo cookingInfo){
		String msgString="No Mode";
		switch(mode){
			case PURE_CONV:
				msgString = "Pure Convection";
				break;
			case BAKE:
				msgString = "Bake";
				break;
			case SURROUND_BAKE:
				msgString = "Surround Bake";
				break;
			case  CONV_BAKE:
				msgString = "Convection Bake";
				break;
			case  BROIL:
				msgString = "Broil";
				break;
			case  MAX_BROIL:
				msgString = "Max Broil";
				break;
			case  CONV_BROIL:
				msgString = "Convection Broil";
				break;
			case  ROAST:
				msgString = "Roast";
				break;
			case  CONV_ROAST:
				msgString = "Convection Roast";
				break;
			case DEFROST:
				msgString = "Defrost";
				break;
			case WARM_HOLD:
				msgString = "Warm/Hold";
				break;
			case DEHYDRATE:
				msgString = "Dehydrate";
				break;
			case PROOF:	
				msgString = "Proof";
				break;
			case SELF_CLEAN:
				msgString = "Self Clean";
				break;	
			case SLOW_COOK:
				msgString = "Slow Cook";
				break;
			case SABBATH_BAKE:
				msgString = "Bake";
				break;
			case SABBATH:
				msgString = "Pure Convection";
				break;
			case CONV_SEAR:
				msgString = "Convection Sear";
				break;
			case GREEN_CLEAN:
				msgString = "Green Clean";
				break;	
			default:
				break;
		}
		cookingInfo.cookingDataInfo.ovenMode = new TextViewData(msgString,Color.WHITE,true);
	}

	void addRemainTime(OvenInfo cookingInfo){
		String msgString = "Remaining time:";
		// "Remaining" is used only when a cook time is set and countDown is true, matching the value
		// chosen in addRTime.
		if(targetCooktime<=0 || !countDown)
			msgString = "Elapsed Time:";
        cookingInfo.cookingDataInfo.RemainTime = new TextViewData(msgString,Color.WHITE,isAtTemp());
	}

	void addRTime(OvenInfo cookingInfo){
		String msgString = getTime(targetCooktime>0 && countDown ?
                (int)(targetCooktime-currCooktime) : (int)currCooktime) ;
        cookingInfo.cookingDataInfo.RTime = new TextViewData(msgString,Color.WHITE,isAtTemp());
	}

	void addTemp(OvenInfo cookingInfo){
		// At or above target, the exact target is shown, so the overshoot from the last heating
		// step is hidden. Below target, the current temperature is truncated.
		String msgString = getTempString(isAtTemp() ? targetTemp : (int)currTemp );
        cookingInfo.cookingDataInfo.OvenTemp = new TextViewData(msgString,Color.RED,true);
	}

	void addTargetTemp(OvenInfo cookingInfo){
		String msgString = getTempString(targetTemp);
        cookingInfo.cookingDataInfo.OvenTargetTemp = new TextViewData(msgString,Color.WHITE,true);
	}

	void addProbeTemp(OvenInfo cookingInfo){
		String msgString = getTempString((int) currProbeTemp);
        // The probe reading is bright after the probe goal is met, or while a probe target is set
        // and the oven is not preheating.
        boolean brightProbe = probeFinished || ((targetProbeTemp > 0) && state!=OvenState.PREHEAT);
        cookingInfo.cookingDataInfo.ProbeTemp = new TextViewData(msgString,Color.WHITE,brightProbe);
	}

	void addProbeIcon(OvenInfo cookingInfo){
        boolean brightProbe = false;
        boolean visible = false;

        // The same condition as addProbeTemp decides visibility, so the icon is hidden whenever
        // the reading is dim.
        if(probeFinished || (targetProbeTemp > 0 && state!=OvenState.PREHEAT)){
            visible=true;
            brightProbe = true;
        }
        cookingInfo.cookingDataInfo.probeVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        cookingInfo.cookingDataInfo.brightProbe =visible?brightProbe:false;
	}

	void addOvenState(OvenInfo cookingInfo){
		String msgString = "Preheating...";
		// IDLE falls to the default case and leaves ovenState as OvenInfo created it.
		switch(state){
        case PREHEAT:
            cookingInfo.cookingDataInfo.ovenState = new TextViewData(msgString,Color.RED,true);
            break;
        case INSERT_FOOD:
        case DOOR_OPEN:
        case MATINANCE:
            if(targetProbeTemp >0){
		        msgString=String.format("Target %d\u00B0",targetProbeTemp);
                cookingInfo.cookingDataInfo.ovenState = new TextViewData(msgString,Color.WHITE,true);
            }
            else
                cookingInfo.cookingDataInfo.ovenState = new TextViewData("",Color.WHITE,true);
            break;

        case FINISHED:
            msgString="Keep Warm";
            cookingInfo.cookingDataInfo.ovenState = new TextViewData(msgString,Color.RED,true);
            break;
        default:
            break;
		}
	}

    String getFinishedText() {
        return probeFinished ? "Probe Temp Reached" : "Cooktime Reached";
    }
    void addOvenPrompt(OvenInfo cookingInfo){
        String msgString = "";
		// IDLE leaves ovenPrompt unassigned, like addOvenState.
		switch(state){
		case PREHEAT:
            msgString="";
            cookingInfo.cookingDataInfo.ovenPrompt = new TextViewData(msgString, Color.WHITE, true);
			break;
		case INSERT_FOOD:
            msgString="Insert Food";
            cookingInfo.cookingDataInfo.ovenPrompt = new TextViewData(msgString, Color.WHITE, true);
            break;
		case DOOR_OPEN:
            msgString="Door Open";
            cookingInfo.cookingDataInfo.ovenPrompt = new TextViewData(msgString, Color.WHITE, true);
            break;
		case MATINANCE:
            msgString="Cooking";
            cookingInfo.cookingDataInfo.ovenPrompt = new TextViewData(msgString, Color.WHITE, true);
            break;
		case FINISHED:
            msgString=getFinishedText();
            cookingInfo.cookingDataInfo.ovenPrompt = new TextViewData(msgString,Color.WHITE,true);
            break;
		default:
            break;
		}
    }
    void addOvenPromptTwo(OvenInfo cookingInfo){
        String msgString = "";
        cookingInfo.cookingDataInfo.ovenPromptTwo = new TextViewData(msgString,Color.WHITE,true);
	}
    void addProgressBar(OvenInfo cookingInfo){
        // A probe target takes precedence over cook time. Probe progress is measured from a 70°
        // baseline: target 160 with the probe at 115 gives 45/90 = 50. The cook-time branch runs
        // only when targetCooktime is positive, so it never divides by zero.
        boolean visible = (targetCooktime > 0 || targetProbeTemp>0) && state!=OvenState.PREHEAT;
        cookingInfo.cookingDataInfo.progressBarVisibility = visible ? View.VISIBLE : View.INVISIBLE;

        if(visible)
        {
            float progress;
            if (targetProbeTemp > 0) {
                float range = targetProbeTemp-70;
                progress = (currProbeTemp-70)/range;
            }
            else
                progress = currCooktime / targetCooktime;
            // Truncated to a whole percent, then clamped to 0 through 99.
            progress = (int) (progress*100);
            progress = Math.min(99, progress);
            progress = Math.max(0, progress);
            cookingInfo.cookingDataInfo.progressLevel = (int)progress;
        }
    }

	String getTempString(int temperature){
		return temperature + "\u00B0";
	}

	/**
	 * Splits seconds into hours, minutes and seconds, so 3725 becomes 01:02:05.
	 */
	String getTime(int timeInSecs){
		int holder = timeInSecs;
		int hrs = holder/(60*60);
		holder = holder%(60*60);
		int mins = holder/60;
		holder = holder%60;
		int secs = holder;
        return String.format("%02d:%02d:%02d",hrs,mins,secs);
	}

	OvenInfo getOvenInfo(){
		OvenInfo info =  new OvenInfo();

		info.ovenType = ovenType;
		// Any mode above NO_MODE counts as active, and every mode constant fits in the byte cast
		// below.
		info.isActive = mode>0;

		info.mode = (byte) mode;
		info.targetTemp= targetTemp;
		info.targetProbeTemp = targetProbeTemp;
		info.guidedCooking=isGuided;

		addOvenTitle(info);

		addOvenState(info);
		addRemainTime(info);
		addRTime(info);
		addOvenMode(info);
		addOvenPrompt(info);
		addOvenPromptTwo(info);
		addTemp(info);
		addTargetTemp(info);
		addProbeTemp(info);
		addProgressBar(info);
        addProbeIcon(info);

		return info;
	}

    /**
     * probeFinished is always cleared. A starting state is chosen only when the oven was idle and
     * the mode actually changes, so switching modes mid-cook keeps the current state.
     */
    public void setMode(int mode) {
        probeFinished = false;
        if (this.mode == NO_MODE && this.mode != mode) {
            // Broil modes skip preheating
            if (mode == BROIL || mode == CONV_BROIL || mode == MAX_BROIL)
                state = OvenState.MATINANCE;
            else
                state = OvenState.PREHEAT;
        }
        this.mode = mode;
    }
	
}
