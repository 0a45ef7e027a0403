/*
 * Shows the connection screen and decides whether to skip straight to the home screen. create
 * wires the pair and demo buttons, forwards stored crash reports to AimmieLogger, resets demo
 * mode, and opens the remote's server socket, all before that decision. A one-shot static flag
 * lets other code suppress the jump for the next create only.
 */
package zalrino.cooking.oven.remote;

import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import zalrino.cooking.oven.AimmieLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

class ConnectionActivity extends MainViewBase {

	private View topView;
	private View demoMode;
	private boolean connectionSuccess;
	
	private final static int RECONNECT_PORT = 4272;
	
	/**
	 * Set by setSkipGoHome and cleared at the end of every create, so it affects a single create
	 * call.
	 */
	private static boolean skipGoHome;
	
	public ConnectionActivity(MainActivity owner) {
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
		
		initButton();
		
		sendLogs();
		
		owner.hideSpeech();
		owner.resetDemoMode();
		
		owner.getRemote().openServerSocket();
		
		// Jumps to the home screen only when the flag is clear and goToHome reports both a usable
		// MAC and an existing pairing.
		if(!skipGoHome && goToHome())
			owner.setMainView(MainViewType.HomeScreen);
		
		skipGoHome = false;
	}
	
	/**
	 * Each file under crash_reports on external storage is read into one string with a newline
	 * before every line, so lines "a" and "b" become "\na\nb". That string is then logged with id
	 * -1. Any exception, including a null file listing, silently ends the pass.
	 */
	private void sendLogs() {
		try {
	        File root = new File(Environment.getExternalStorageDirectory() + "/crash_reports/");
	        if (!root.exists()) {
	            root.mkdirs();
	        }
	        
	        File[] files = root.listFiles();
			for(File file : files) {
	        BufferedReader reader = new BufferedReader( new FileReader (file));
	        String fileStr = "";
	        String line = null;
        
				line = reader.readLine();
				while(line != null) {
					fileStr += "\n" + line;
					line = reader.readLine();
				}
				
				AimmieLogger.init(owner);
				AimmieLogger.updateLog(-1, fileStr);
			
	        reader.close();
			}
		} catch (Exception E) { }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handlerRequest;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back pops the stack once paired; before pairing it finishes the owner activity.
			if(MainActivity.isPaired())
				owner.popStack();
			else
				owner.finish();
			
			handlerRequest = true;
			break;
		default:
			handlerRequest = false;
		}
		
		return handlerRequest;
	}
	
	private boolean goToHome() {
		boolean connectedWithoutError;
		boolean alreadyPaired, validMac;
		
		// only a non-null empty MAC counts as invalid
		if(MainActivity.getMac()!=null && MainActivity.getMac().equals("") )
			validMac = false;
		else
			validMac = true;
		
		alreadyPaired = MainActivity.isPaired();
		
		// Example: a null MAC with a pairing counts as valid and returns true; an empty MAC
		// returns false whatever the pairing.
		connectedWithoutError = 
			(validMac &&
			alreadyPaired);
		
		return connectedWithoutError;
	}
	
	private void makeForeground() {
        topView = 
        	owner.getLayoutInflater().inflate(R.layout.main_view_connect, null);

		LinearLayout.LayoutParams params = 
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		topView.setLayoutParams(params);
        owner.getFragSpace().addView(topView);
	}
	
	private void initButton() {
		View pairButton;
		
		pairButton = topView.findViewById(R.id.pair_button);
		pairButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				owner.resetDemoMode();
				owner.setMainView(MainViewType.SearchOven);
			}
		});
		
		demoMode = topView.findViewById(R.id.demo_button);
		demoMode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				owner.setDemoMode();
				owner.setMainView(MainViewType.HomeScreen);
			}
		});
		
		// The demo button is hidden once a pairing exists.
		if(MainActivity.isPaired())
			demoMode.setVisibility(View.INVISIBLE);
		
	}
	
	public static void setSkipGoHome() {
		skipGoHome = true;
	}
}
