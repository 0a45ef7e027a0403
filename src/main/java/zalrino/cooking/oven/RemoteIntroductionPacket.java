/*
 * Serializable value holder. The constructor sets its three fields once, and the receiver reads
 * them after the object is sent over the link.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * Sent once to a newly paired oven, naming the phone.
 */
public class RemoteIntroductionPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public String macAddress;
	public String deviceName;
	public String regId;

	public RemoteIntroductionPacket(String macAddress, String deviceName, String regId) {
		this.macAddress = macAddress;
		this.deviceName = deviceName;
		this.regId = regId;
	}
}
