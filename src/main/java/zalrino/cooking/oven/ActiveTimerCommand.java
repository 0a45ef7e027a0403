/*
 * Serializable request to act on one timer, named by an int timer type. The two-argument
 * constructor carries any action, with seconds 0 and isCountDown false. The three-argument
 * constructor always builds a Start with a duration and a direction.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

public class ActiveTimerCommand implements Serializable{
	private static final long serialVersionUID = 8465965210251057807L;

	public enum CommandType{
		Start,
		Stop,
		Pause_Cont
	};
	
	private CommandType type;
	private int timerType;
	private int seconds;
	private boolean isCountDown;
	
	public ActiveTimerCommand(int timerType, CommandType type){
		this.timerType = timerType;
		this.type = type;
	}
	
	public ActiveTimerCommand(int timerType, int seconds, boolean isCountDown){
		this.timerType = timerType;
		this.type = CommandType.Start;
		this.seconds = seconds;
		this.isCountDown = isCountDown;
	}
	
	public CommandType getType(){
		return type;
	}
	
	public int getTimerType(){
		return timerType;
	}
	
	public int getSeconds(){
		return seconds;
	}
	
	public boolean isCountDown(){
		return isCountDown;
	}
}
