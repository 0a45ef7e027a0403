/*
 * Serializable value holder that the constructor fills once. isRemote, macAddress and regId
 * describe the sender, and targetMacAddress names the oven whose packets it wants.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

/**
 * First object the phone sends on a link: who it is and which oven it wants to hear.
 */
public class ServerInitPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isRemote;
	public String macAddress;
	public String targetMacAddress;
	public String regId;

	public ServerInitPacket(boolean isRemote, String macAddress, String targetMacAddress, String regId) {
		this.isRemote = isRemote;
		this.macAddress = macAddress;
		this.targetMacAddress = targetMacAddress;
		this.regId = regId;
	}
}
