/*
 * Builds the About screen, which shows version and network details. create inflates the layout
 * into the owner's fragment area and sets the title first. fillInfo then writes each value into
 * the inflated views, so it depends on topView already being set. The Back key pops the owner's
 * view stack.
 */
package zalrino.cooking.oven.remote;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class AboutActivity extends MainViewBase {

	private View topView;

	public AboutActivity(MainActivity owner) {
		super(owner);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void create() {
		super.create();
		
		makeForeground();
		
		getInfo();
		fillInfo();
	}
	
	private void getInfo() {
	}
	
	/**
	 * Each value goes to its own TextView: the Android release, this package's versionName, the
	 * owner's local app version, the Wi-Fi MAC reported by WifiManager, and the target MAC held by
	 * MainActivity. The versionName shows "UNKNOWN" when the package lookup throws
	 * NameNotFoundException.
	 */
	private void fillInfo() {
    	TextView info_view;
    	String info;
		
		
		info_view = (TextView) topView.findViewById(R.id.android_ver_info);	
		info = Build.VERSION.RELEASE;
		info_view.setText(info);
		
		
		info = "UNKNOWN";
		try {
			PackageInfo pInfo = 
				owner.getPackageManager().getPackageInfo(owner.getPackageName(), 0);
			info = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException NNFex) {
			/* Not much we can do here */
		}
		info_view = (TextView) topView.findViewById(R.id.app_ver_info);	
		info_view.setText(info);
		info_view = (TextView) topView.findViewById(R.id.local_app_ver_info);			
		info_view.setText(owner.getLocalAppVersion());
		
		
		WifiManager wifiManager = 
			(WifiManager) owner.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		info = wInfo.getMacAddress();
		info_view = (TextView) topView.findViewById(R.id.mac_addr_info);	
		info_view.setText(info);
		info_view = (TextView) topView.findViewById(R.id.local_mac_addr_info);			
		info_view.setText(MainActivity.getTargetMac());
	}
	
	private void makeForeground() {
        // Inflating with a null root leaves the view without layout params, so full-size
        // LinearLayout params are set explicitly before it is added.
        topView = 
        	owner.getLayoutInflater().inflate(R.layout.main_view_about, null);

		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		topView.setLayoutParams(params);
        owner.getFragSpace().addView(topView);
        
        owner.setTitle("About");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handlerRequest; 
		
		switch (keyCode) {
		// Back is consumed after popping the stack; every other key returns false and keeps its
		// default handling.
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			handlerRequest = true;
			break;
		default:
			handlerRequest = false;
		}
		
		return handlerRequest;
	}

	
	
}
