/*
 * Serializable snapshot of what an active oven screen shows: text fields held as TextViewData, int
 * visibility and icon values, status flags and cook timing numbers. The constructor gives every
 * TextViewData field its own instance, so toString can call into each one right after
 * construction. toString writes a JSON-style object of only a subset of the fields. The icon ids,
 * the before* values, the timing longs, sabbathTemp, probeBright and startedConvSear are not
 * written.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

public class ActiveOvenDataViewInfo implements Serializable{
	private static final long serialVersionUID = -1073482257074573530L;
	
	/**
	 * Each of the eleven TextViewData fields is created here. The two CharSequence fields start as
	 * empty strings rather than null, and the int and boolean fields keep their defaults of 0 and
	 * false.
	 */
	public ActiveOvenDataViewInfo(){
		ovenMode = new TextViewData();
		ovenPrompt = new TextViewData();
		ovenPromptTwo = new TextViewData();
		ovenState = new TextViewData();
		ovenTitle = new TextViewData();
		addMin = new TextViewData();
		RTime = new TextViewData();
		RemainTime = new TextViewData();
		
		ProbeTemp = new TextViewData();
		OvenTemp = new TextViewData();
		OvenTargetTemp = new TextViewData();
		beforeOpen = "";
		beforeMeatProbePanic = "";
	}
	
	public int extendTimeBoxVisibility;
	public int tempsetVisibility;
	public int progressBarVisibility;
	public int probeVisibility;
	public TextViewData ovenMode;
	public TextViewData ovenPrompt;
	public TextViewData ovenPromptTwo;
	public TextViewData ovenState;
	public TextViewData ovenTitle;
	public TextViewData addMin;
	public TextViewData RTime;
	public TextViewData RemainTime;
	public TextViewData ProbeTemp;
	public TextViewData OvenTemp;
	public TextViewData OvenTargetTemp;
	public int ovenIconId;
	public int probeIconId;
	
	public int progressLevel;
	public boolean removeProbeState;
	public boolean brightProbe;
	public boolean startedConvSear; 
	public boolean insertProbeState;
	public boolean hideDelay;
	public CharSequence beforeOpen;
	public CharSequence beforeMeatProbePanic;
	public int beforeOpenVisible;
	public int beforePanicVisibility;
	public int BeforePanicProgressBarVis;
	
	public boolean DoorOpen = false;
	public boolean ProbeIn = false;
	public boolean CookTimer = false;
	public boolean ProbeFinished = false;
	public boolean CookFinished = false;
	public boolean FoodDone = false;
	public boolean Time = false;
	public boolean Probe = false;

	/**
	 * Timing values start at zero and are only carried in this object; none of them appears in the
	 * toString output.
	 */
	public long Cooktime_start = 0;
	public long Cooktime_duration= 0;
	public long Cooktime_sec= 0;
	public long Cooktime_end= 0;
	public long Temp_time= 0;
	public int Extend_min= 0;
	public int holdtime_sec= 0;
	public int sabbathTemp = 0;
	public boolean probeBright;
	public byte activeMode = 0;

	
	@Override
	public String toString(){
		// Primitive fields go through JSONHelper.getValuePair, while each TextViewData is inserted
		// as its own toString text after a quoted key, so that text becomes a nested value. Every
		// entry but the last is followed by a comma, so a field added before activeMode needs its
		// own separator. A TextViewData field set to null would make this line throw
		// NullPointerException.
		return "{" + JSONHelper.getValuePair("extendTimeBoxVisibility", extendTimeBoxVisibility) + ","
				+ JSONHelper.getValuePair("tempsetVisibility", tempsetVisibility) + "," 
				+ JSONHelper.getValuePair("progressBarVisibility", progressBarVisibility) + ","
				+ JSONHelper.getValuePair("probeVisibility", probeVisibility) + ","
				+"\"ovenMode\" : " + ovenMode.toString() + ","
				+"\"ovenPrompt\" : " + ovenPrompt.toString() + ","
				+"\"ovenPromptTwo\" : " + ovenPromptTwo.toString() + ","
				+"\"ovenState\" : " + ovenState.toString() + ","
				+"\"ovenTitle\" : " + ovenTitle.toString() + ","
				+"\"addMin\" : " + addMin.toString() + ","
				+"\"RTime\" : " + RTime.toString() + ","
				+"\"RemainTime\" : " + RemainTime.toString() + ","
				+"\"ProbeTemp\" : " + ProbeTemp.toString() + ","
				+"\"OvenTemp\" : " + OvenTemp.toString() + ","
				+"\"OvenTargetTemp\" : " + OvenTargetTemp.toString() + ","
				+ JSONHelper.getValuePair("progressLevel", progressLevel)+","
				+ JSONHelper.getValuePair("removeProbeState", removeProbeState) + ","
				+ JSONHelper.getValuePair("brightProbe", brightProbe) + ","
				+ JSONHelper.getValuePair("insertProbeState", insertProbeState) + "," 
				+ JSONHelper.getValuePair("hideDelay", hideDelay) + ","
				+ JSONHelper.getValuePair("DoorOpen", DoorOpen)+","
				+ JSONHelper.getValuePair("ProbeIn", ProbeIn) + ","
				+ JSONHelper.getValuePair("CookTimer", CookTimer) + ","
				+ JSONHelper.getValuePair("ProbeFinished", ProbeFinished)+","
				+ JSONHelper.getValuePair("CookFinished", CookFinished) + ","
				+ JSONHelper.getValuePair("FoodDone", FoodDone) + ","
				+ JSONHelper.getValuePair("Time", Time)+","
				+ JSONHelper.getValuePair("Probe", Probe) + ","
				+ JSONHelper.getValuePair("activeMode", activeMode)
				+ "}";
	}
}
