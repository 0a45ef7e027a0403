/*
 * Serializable snapshot of one oven cavity that travels inside RemotePacket. It holds the cavity's
 * flags, temperatures and mode codes, plus the screen data in cookingDataInfo. The constructor
 * fills cookingDataInfo, so a new instance never has it null.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * State of one oven cavity as the oven reports it. cookingDataInfo holds what the oven screen
 * shows for it.
 */
public class OvenInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public ActiveOvenDataViewInfo cookingDataInfo;
	public boolean isActive;
	/** 1 for the upper (right) oven, 2 for the lower (left) one. */
	public int ovenType;
	public byte mode;
	public boolean delaySet;
	public byte delayCookMode;
	public boolean myModes;
	public boolean guidedCooking;
	public int subState;
	public boolean lightIsOn;
	public int targetTemp;
	public int currentTemp;
	public int targetProbeTemp;

	public OvenInfo() {
		cookingDataInfo = new ActiveOvenDataViewInfo();
	}
}
