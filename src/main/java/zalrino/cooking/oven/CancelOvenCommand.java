/*
 * Serializable request carrying only the int type of the oven to cancel.
 */
package zalrino.cooking.oven;

import java.io.Serializable;

public class CancelOvenCommand implements Serializable {
	private int ovenType;
	
	public CancelOvenCommand(int ovenType){
		this.ovenType = ovenType;
	}

	public int getOvenType(){
		return ovenType;
	}
}
