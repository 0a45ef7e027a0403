/*
 * Runs the screen that finds ovens on the network and pairs the app with one of them over a
 * socket. create builds the view and, after 3.5 seconds, runs start on the UI thread; the retry
 * button also runs start. start closes the sockets of any earlier scan, resets the list and asks
 * the remote connection to find ovens. Each found oven comes in through addOven with its socket,
 * and doneScanning ends the scan. Tapping an oven runs a handshake and PIN exchange on a
 * background thread, while the PIN dialog runs on the UI thread and passes the typed value back
 * through the volatile pin field.
 */
package zalrino.cooking.oven.remote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

//Shows the oven search screen
//The purpose of this screen is to search for compatible ovens to pair with.
class SearchOvenActivity extends MainViewBase {

	private ConnectivityManager connManager;
	
	private View topView;
	private Timer timer;
	private ListView ovenList;
	private ArrayAdapter<String> ovenAdapter;
	
	/**
	 * Maps each displayed oven name to its open socket. addOven stores the same adjusted name here
	 * and in the adapter, so a row's text finds its socket again, and start closes and clears
	 * every entry before a new scan.
	 */
	private HashMap<String, Socket> socketMap = new HashMap<String, Socket>();
	/**
	 * Static flag set true by finish and false by create. The posted work in addOven and
	 * doneScanning checks it and skips the views, which finish sets to null.
	 */
	private static boolean finished;
	/**
	 * Written on the UI thread by the PIN dialog and polled by the pairing thread, so volatile
	 * makes the write visible to the loop. The empty string means no answer yet.
	 */
	private volatile String pin = "";
	
	private String selectedName;
	
	/**
	 * Static so the static doneScanning can reach them. create and initButtons fill them, and
	 * finish sets them to null.
	 */
	private static View retryButton;
	private static ProgressBar searchProgress;
	private static TextView searchingText;
	
	public SearchOvenActivity(MainActivity owner) {
		super(owner);
	}
	
	/**
	 * Setting finished first makes runnables that are already posted skip their view work.
	 * Cancelling the timer drops the delayed first scan if it has not run yet.
	 */
	public void finish() {
		finished = true;
		timer.cancel();
		retryButton = null;
		searchProgress = null;
		searchingText = null;
		super.finish();
	}

	// Create
	public void create() {
		super.create();
		finished = false;
		makeForeground();
		initButtons();
		
		owner.hideSpeech();
		
		searchProgress = (ProgressBar)owner.findViewById(R.id.progressBar);
		searchingText = (TextView)owner.findViewById(R.id.search_text);
		
		// TimerTask runs on the timer's own thread, so start, which touches views, is posted back
		// to the UI thread.
		timer = new Timer();
		TimerTask startScan = new TimerTask() {

			@Override
			public void run() {
				owner.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						start();
					}
				});
			}
		};
		// The retry button is dimmed to 0.2 alpha while the delayed scan is pending. doneScanning
		// restores it to full alpha.
		scanning = true;
		retryButton.setAlpha(0.2f);
		timer.schedule(startScan, 3500);
	}
	
	private void initButtons() {
		retryButton = owner.findViewById(R.id.retry);
		retryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}
	
	private static boolean scanning;
	
	@SuppressLint("NewApi")
	private void start() {
		//make sure when we re-scan to stop all previous connection attempts
		for (Socket socket : socketMap.values()) {
			// Each old socket is told "Stop" and then closed. An IOException on one socket is
			// logged, the socket is still closed, and the loop moves on to the rest.
			try {
				socket.getOutputStream().write("Stop".getBytes());
				socket.getOutputStream().flush();
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					socket.close();
				} catch (IOException ignore) {
				}
			}
		}
		socketMap.clear();
	    connManager = (ConnectivityManager) owner.getSystemService(Context.CONNECTIVITY_SERVICE);
	    ovenList = (ListView)topView.findViewById(R.id.oven_list);
	    ovenList.setVisibility(View.INVISIBLE);
	    searchingText.setText("Searching...");
	    searchProgress.setVisibility(View.VISIBLE);
    	// Each call inflates a new row and reads its name from the list at that position;
    	// convertView is not reused.
    	ovenAdapter = new ArrayAdapter<String>(owner, R.layout.oven_searching_list_item) {
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				RelativeLayout theView =(RelativeLayout)owner.getLayoutInflater().inflate(R.layout.oven_searching_list_item, null);
				TextView textView = (TextView) theView.findViewById(R.id.foundOvenName);
				textView.setText(ovenList.getItemAtPosition(position).toString());
				return theView;
			}
		};
		ovenList.setAdapter(ovenAdapter);
		ovenList.setOnItemClickListener(ovenItemListener);
		beginSearch();
		scanning = true;
		retryButton.setAlpha(0.2f);
	}
	
	//Called when the user taps an oven in the list to connect with it
	private AdapterView.OnItemClickListener ovenItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View vHolder, int position,
				long id) {
			final View vHolderCpy = vHolder;
			// Pairing blocks on socket reads and on the PIN polling loop, so it runs on its own
			// thread instead of the UI thread.
			Thread pinThread = new Thread() {
				
				@Override
				public void run() {
					try {
						selectedName = ((TextView)vHolderCpy.findViewById(R.id.foundOvenName)).getText().toString();
						Socket sender = socketMap.get(selectedName);
						// Reads now time out after 1000 ms. The timeout exception is caught below
						// and ends this attempt.
						sender.setSoTimeout(1000);
						OutputStream outputStream = sender.getOutputStream();
						InputStream inputStream = sender.getInputStream();
						outputStream.write("Begin Connection Attempt".getBytes());
						outputStream.flush();
						// The oven must answer with the two bytes 42 then 27. Any other reply, or
						// a read that fills only the first byte and leaves the second at 0, skips
						// the PIN step without any message.
						byte[] buffer = new byte[]{0, 0};
						inputStream.read(buffer);
						if(buffer[0] == 42 && buffer[1] == 27) {
							showPinPopup(sender, inputStream, outputStream);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}

				private void showPinPopup(final Socket sender, final InputStream inputStream, final OutputStream outputStream) {
					// "" is the value the loop below polls for. The dialog sets the typed text on
					// OK, or "CANCEL" on Cancel, on Back or on OK with an empty field.
					pin = "";
					owner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							simpleNumberDialog();
						}
					});
					// Polls every 100 ms on this background thread.
					while(pin.equals("")) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					try {
						// The dialog's answer is sent as raw bytes. "CANCEL" is sent the same way
						// when the dialog was dismissed without a PIN.
						outputStream.write(pin.getBytes());
						outputStream.flush();
						
						byte[] buffer = new byte[64];
						inputStream.read(buffer);
						// A reply starting 27, 27, 42, 42 means the PIN was accepted. The socket
						// and streams then go to the remote connection, the address is saved and
						// the home screen is shown. Any other reply goes back to the connection
						// screen.
						if(buffer[0] == 27 && buffer[1] == 27 &&
						   buffer[2] == 42 && buffer[3] == 42) {
							owner.getRemote().setOvenSocket(sender, inputStream, outputStream, selectedName, true);
							owner.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									owner.saveTargetAddress(sender.getInetAddress().getHostAddress());
									owner.setMainView(MainViewType.HomeScreen);
								}
							});
						} else {
							owner.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									owner.setMainView(MainViewType.ConnectionScreen);
								}
							});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			pinThread.start();
		}
		
	};
	
	//Takes the foreground
	private void makeForeground() {
		topView = owner.getLayoutInflater().inflate(R.layout.main_view_searching, null);
		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		topView.setLayoutParams(params);
		owner.getFragSpace().addView(topView);
	}
	
	//Begin searching for ovens
	private void beginSearch() {
		RemoteConnection remote = owner.getRemote();
		remote.findOvens(this);
	}
	
	public void addOven(final String name, final Socket sender) {
		// The adapter and socketMap are updated inside a runnable posted to the UI thread, so the
		// caller's thread does not touch them.
		owner.runOnUiThread(new Runnable() {
			public void run() {
				if (finished) {
					return;
				}
				searchProgress.setVisibility(View.INVISIBLE);
				ovenList.setVisibility(View.VISIBLE);
				
				// Give duplicate names a distinct numeric suffix
		    	String adjustedName = name;
		    	while (socketMap.keySet().contains(adjustedName)) {
		    		// Example: if "Oven1" already exists, endChar is 1 and the new name becomes
		    		// "Oven2". If "Oven" exists, 'n' - '0' falls outside 1..9, so the name becomes
		    		// "Oven1", then "Oven2" if that is taken too. A last character below '0' wraps
		    		// to a large unsigned char.
		    		char endChar = (char) (adjustedName.charAt(adjustedName.length() - 1) - '0');
		    		if (endChar > 0 && endChar < 10) {
		    			endChar++;
			    		adjustedName = adjustedName.substring(0, adjustedName.length() - 1) + (int) endChar;
		    		} else {
		    			adjustedName = adjustedName + "1";
		    		}
		    	}
		    	
				// The adapter and the map both get the adjusted name, so a tapped row's text looks
				// up this socket.
				ovenAdapter.add(adjustedName);
				socketMap.put(adjustedName, sender);
			}
		});
	}
	
	/**
	 * Returns true only when the Wi-Fi network info reports CONNECTED. It relies on connManager,
	 * which is set in start.
	 */
	public boolean isConnected() {
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Log.d("Wifi", "State was " + wifi.getState().toString());
		return wifi.getState() == NetworkInfo.State.CONNECTED;
	}
	
	public void simpleNumberDialog() {
		final Dialog dialog = new Dialog(owner);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.pin_dialog);
		// The soft keyboard is forced visible only when no hardware keyboard is present.
		if (!owner.isHardwareKeyboardAvailable()) {
			dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		final EditText input = (EditText)dialog.findViewById(R.id.pinText);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		Button pinOk = (Button)dialog.findViewById(R.id.pinOk);
		Button pinCancel = (Button)dialog.findViewById(R.id.pinCancel);
		pinOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pin = input.getText().toString();
				dialog.cancel();
			}
		});
		pinCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pin = "CANCEL";
				dialog.cancel();
			}
		});
		// Both buttons call dialog.cancel(), which also fires this listener. So it replaces only
		// an empty value, and a PIN typed before OK is kept.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (pin.equals("")) {
					pin = "CANCEL";
				}
			}
		});
		dialog.show();
	}
	
	@SuppressLint("NewApi")
	public static void doneScanning() {
		scanning = false;
		owner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!finished) {
					retryButton.setAlpha(1.0f);
					searchingText.setText("Retry?");
					searchProgress.setVisibility(View.GONE);
				}
			}
		});
	}
	
	// Key handler for this screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back pops this screen off the owner's stack and consumes the key. Every other key is
		// left unhandled.
		case KeyEvent.KEYCODE_BACK:
			owner.popStack();
			return true;
		}
		return false;
	}
}
