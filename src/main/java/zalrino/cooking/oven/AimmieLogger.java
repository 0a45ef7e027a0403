/*
 * Static helper that reports an error id and message as one text line over TCP. init records the
 * Wi-Fi MAC address and a non-loopback IP address in static fields. Each updateLog call starts a
 * new thread that builds a pipe-separated line of tagged fields and writes it to the server on
 * PORT. Calling updateLog before init puts the text null in place of both addresses.
 */
package zalrino.cooking.oven;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import zalrino.cooking.oven.remote.MainActivity;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

public class AimmieLogger {
	private static final String COMMAND = "WFD|LOG|OVEN|";
	private static final int PORT = 3152;
	
	private static final String TAG = "Logger";
	
	private static final String MAC_TAG = "<MAC>";
	private static final String IP_TAG = "<IP>";
	private static final String ERROR_TAG = "<ERR>";
	private static final String MESSAGE_TAG = "<MSG>";
	private static final String VERSION_TAG = "<VER>";
	
	private static String mac;
	private static String ip;
	
	public static void init(Context context){
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
       	WifiInfo wifiInf = wifiMan.getConnectionInfo();
       	mac = wifiInf.getMacAddress();
		try {
		    // Walks every address of every interface and keeps the last non-loopback one found, so
		    // with several interfaces a later one wins. Any exception replaces the result with
		    // none, even an address already found.
		    for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (!inetAddress.isLoopbackAddress()) {
		                ip = inetAddress.getHostAddress();
		            }
		        }
		    }
		} catch (Exception ex) {
		    ip = "none";
		}	
	}
	
	public static void updateLog(final int errorID, final String message){
		Thread sendThread = new Thread(){
			public void run(){
				try{
					// Newlines and pipes are replaced so the message cannot split the record line
					// or add fields; for example, a|b followed by a newline and c becomes a XXX b
					// ^^^ c. Single quotes become semicolons.
					String messageWithProc = message.replace("\n", " ^^^ ").replace("|", " XXX ").replace("'", ";");
					String version = MainActivity.getAppVersion();
					String toSend = COMMAND + MAC_TAG + "|" + mac + "|" + IP_TAG + "|" + ip + "|"
							+ ERROR_TAG + "|" + errorID + "|"
							+ MESSAGE_TAG + "|" + messageWithProc + "|"
							+ VERSION_TAG + "|" + version + "\n";
					// Nothing is retried. A failure is only written to the log. -Dlog.address sets the server.
					InetAddress server = InetAddress.getByName(System.getProperty("log.address", "203.0.113.10"));
					try(Socket socket = new Socket(server, PORT)){
						OutputStream out = socket.getOutputStream();
						// getBytes uses the platform default charset, and the socket is closed
						// when the try block ends.
						out.write(toSend.getBytes());
						out.close();
					}
				}
				catch(Exception e){
					Log.e(TAG, "Error sending to server: "+e.getMessage());
				}
			}
		};
		sendThread.start();
	}
}
