/*
 * Immutable serializable description of one cook. The constructor sets every field and the getters
 * only read them, so a command cannot change after it is built and can be handed on as it is.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * Starts a cook. Temperatures are in Fahrenheit, times in seconds; delaySec 0 starts at once.
 */
public class StartOvenCommand implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ovenType;
	private int mode;
	private int temp;
	/**
	 * cookTimeSec and delaySec are whole seconds, so a one-hour cook is 3600 and a start in 90
	 * minutes is delaySec 5400.
	 */
	private int cookTimeSec;
	private boolean countDown;
	private int delaySec;
	private int probeTemp;
	private boolean myModes;
	private boolean guided;
	private String name;

	public StartOvenCommand(int ovenType, int mode, int temp, int cookTimeSec, boolean countDown,
			int delaySec, int probeTemp, boolean myModes, boolean guided, String name) {
		this.ovenType = ovenType;
		this.mode = mode;
		this.temp = temp;
		this.cookTimeSec = cookTimeSec;
		this.countDown = countDown;
		this.delaySec = delaySec;
		this.probeTemp = probeTemp;
		this.myModes = myModes;
		this.guided = guided;
		this.name = name;
	}

	public int getOvenType() {
		return ovenType;
	}

	public int getMode() {
		return mode;
	}

	public int getTemp() {
		return temp;
	}

	public int getCookTimeSec() {
		return cookTimeSec;
	}

	public boolean isCountDown() {
		return countDown;
	}

	public int getDelaySec() {
		return delaySec;
	}

	public int getProbeTemp() {
		return probeTemp;
	}

	public boolean isMyModes() {
		return myModes;
	}

	public boolean isGuided() {
		return guided;
	}

	public String getName() {
		return name;
	}
}
