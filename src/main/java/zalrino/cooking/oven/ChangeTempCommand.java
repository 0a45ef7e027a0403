/*
 * Serializable request carrying an oven type and a cook temperature, both set in the constructor
 * and read back through getters.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

public class ChangeTempCommand implements Serializable {
	private int cookTemp;
	private int ovenType;
	private int ovenMode;
	private int probeTemp;
	private int cookTimeSec;
	private boolean countDown;
	
	public ChangeTempCommand(int ovenType, int cookTemp){
		this.ovenType = ovenType;
		this.cookTemp = cookTemp;
	}
	
	public int getOvenType(){
		return ovenType;
	}
	
	public int getCookTemp(){
		return cookTemp;
	}	
}
