/*
 * Serializable record of a named, MAC-addressed oven pair holding upper and lower OvenInfo plus
 * single and range flags; getOven selects one oven by position.
 */
package zalrino.cooking.oven.remote.data;

import zalrino.cooking.oven.OvenInfo;

import java.io.Serializable;

//data structure for managing oven pairs
public class OvenPair implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String name;
	public String macAddress;
	public OvenInfo upperOven;
	public OvenInfo lowerOven;
	public boolean isSingle;
	public boolean isRange;
	public OvenPair()
	{
		name = "DEFAULT";
		macAddress = "DEFAULT";
		upperOven = new OvenInfo();
		lowerOven = new OvenInfo();

	}
	
	public OvenInfo getOven(int position)
	{
		// Position 1 gives the upper oven; any other value, including 0 or 2, gives the lower.
		return position == 1 ? upperOven : lowerOven;
	}
}
