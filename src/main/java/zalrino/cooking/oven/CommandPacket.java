/*
 * Serializable envelope for commands sent between devices. Each typed constructor stores the
 * command as a plain Object, sets the matching PacketType, and records the sender and target MAC
 * addresses. A receiver should read getPacketType first and then call the matching getter, since
 * each getter casts the stored command and throws ClassCastException for any other type. The
 * no-argument constructor builds a keep-alive packet with no type, command or addresses.
 */
package zalrino.cooking.oven;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CommandPacket implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum PacketType{
		ActiveTimers,
		StartOvenCommand,
		QuickStartOvenCommand,
		CancelOvenCommand,
		ChangeLightCommand,
		ChangeTempCommand,
		InitalUpdate,
		Unpair,
		StopListening,
		StartListening,
		Special,
	}
	
	private PacketType packetType;
	private Object command = null;	
	private boolean isKeepAlive = false;
	private String macAddress;
	private String targetMacAddress;
	/**
	 * Public map of extra values, empty at first; it is serialized with the packet, so each value
	 * must itself be Serializable.
	 */
	public Map<String, Object> map = new HashMap<String, Object>(); 
	/**
	 * Stays 0 unless setCommandHash is called.
	 */
	private long commandHash;

	public CommandPacket(){
		isKeepAlive = true;
	}
	
	public CommandPacket(ActiveTimerCommand timerCommand, String mac, String targetMac){
		packetType = PacketType.ActiveTimers;
		command = timerCommand;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}
	
	public CommandPacket(QuickStartOvenCommand quickStartCommand, String mac, String targetMac){
		packetType = PacketType.QuickStartOvenCommand;
		command = quickStartCommand;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}	
	
	public CommandPacket(StartOvenCommand startCommand, String mac, String targetMac){
		packetType = PacketType.StartOvenCommand;
		command = startCommand;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}	
	public CommandPacket(CancelOvenCommand cancelCommand, String mac, String targetMac){
		packetType = PacketType.CancelOvenCommand;
		command = cancelCommand;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}

	public CommandPacket(ChangeTempCommand changeTempCommand, String mac, String targetMac){
		packetType = PacketType.ChangeTempCommand;
		command = changeTempCommand;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}
	
	/**
	 * Used for packet types with no payload: command stays null, so every typed getter returns
	 * null.
	 */
	public CommandPacket(PacketType type, String mac, String targetMac){
		packetType = type;
		this.macAddress = mac;
		this.targetMacAddress = targetMac;
	}	
	
	public PacketType getPacketType(){
		return packetType;
	}
	
	public ActiveTimerCommand getTimerCommand(){
		return (ActiveTimerCommand)(command);
	}
	
	public StartOvenCommand getStartOvenCommand(){
		return (StartOvenCommand)(command);
	}
	
	public QuickStartOvenCommand getQuickStartOvenCommand(){
		return (QuickStartOvenCommand)(command);
	}	
	
	public CancelOvenCommand getCancelCommand(){
		return (CancelOvenCommand)(command);
	}
	
	public ChangeTempCommand getChangeTempCommand(){
		return (ChangeTempCommand)(command);
	}
	
	public String getMac(){
		return macAddress;
	}
	
	public boolean isKeepAlive(){
		return isKeepAlive;
	}

	public long getCommandHash() {
		return commandHash;
	}

	public void setCommandHash(long commandHash) {
		this.commandHash = commandHash;
	}
}
