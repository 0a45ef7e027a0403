/*
 * Serializable snapshot that the oven sends to the phone, built by the constructor from the
 * cavity, timer and identity data. The alert fields and remoteEnabled are left at their defaults
 * and set afterwards when needed. MainActivity.setTimers takes timers from it only when they are
 * non-null, so a packet without timers keeps the phone's current ones.
 */
package zalrino.cooking.oven;

import java.io.Serializable;
import java.util.List;

/**
 * What an oven sends to the phone: both cavities, both timers and the oven's settings. With
 * toForeground the phone alerts the user (title, foregroundMessage) and shows the timers
 * (toTimers) or the ovens (toActive).
 */
public class RemotePacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public OvenInfo upperOvenInfo;
	public OvenInfo lowerOvenInfo;
	public ActiveTimers timers;
	public boolean isSingle;
	public boolean isRange;
	public String macAddress;
	public String version;
	public String localIp;
	/** MAC of the phone in control; empty lets any phone control the oven. */
	public String controller;
	/** Hashes of the last commands the oven carried out. */
	public List<Long> lastFiveCommHash;
	public boolean isCelcius;
	public boolean remoteEnabled;

	public boolean toForeground;
	public String title;
	public String foregroundMessage;
	public boolean toTimers;
	public boolean toActive;

	public RemotePacket(OvenInfo upperOvenInfo, OvenInfo lowerOvenInfo, ActiveTimers timers,
			boolean isSingle, boolean isRange, String macAddress, String version, String localIp,
			String controller, List<Long> lastFiveCommHash) {
		this.upperOvenInfo = upperOvenInfo;
		this.lowerOvenInfo = lowerOvenInfo;
		this.timers = timers;
		this.isSingle = isSingle;
		this.isRange = isRange;
		this.macAddress = macAddress;
		this.version = version;
		this.localIp = localIp;
		this.controller = controller;
		this.lastFiveCommHash = lastFiveCommHash;
	}

	/**
	 * This method only ever switches the flag on, and a new packet starts with remoteEnabled
	 * false.
	 */
	public void setRemoteEnabled() {
		remoteEnabled = true;
	}
}
