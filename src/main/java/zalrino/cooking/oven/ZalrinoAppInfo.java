/*
 * Parcelable holder of an app's version code, serial and model, all set in the constructor;
 * describeContents reports no special contents.
 */
package zalrino.cooking.oven;

import android.os.Parcel;
import android.os.Parcelable;

public class ZalrinoAppInfo implements Parcelable{
	public int versionCode;
	public String serial;
	public String model;
	
	public ZalrinoAppInfo(int versionCode, String serial, String model){
		this.versionCode = versionCode;
		this.serial = serial;
		this.model = model;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}

}
