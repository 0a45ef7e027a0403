/*
 * Finds ovens on the local subnet, takes over a found oven's socket, and keeps a long-lived
 * object-stream connection for the currently targeted oven, either to a relay server or to the
 * oven's LAN address. Server addresses are pulled from UpdateService into a static list. That pull
 * runs every 10 seconds until it returns a non-empty list, then hourly. A socket thread opens the
 * connection and sends an init packet and a start-listening packet, then hands off to a listen
 * thread that reads RemotePacket objects and pushes their state into the owning MainActivity. When
 * the listen thread ends it moves to the next server and reopens, unless no target oven is set.
 */
package zalrino.cooking.oven.remote;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.format.Formatter;
import android.util.Log;

import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.RemoteIntroductionPacket;
import zalrino.cooking.oven.RemotePacket;
import zalrino.cooking.oven.ServerInitPacket;
import zalrino.cooking.oven.UpdateService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RemoteConnection {
    static final String AMAZON_SERVER_IP = "203.0.113.1";
    static final String REMOTE_SERVER_IP = "203.0.113.2";
    static final String LOCAL_SERVER_IP = "192.168.1.122";
    static final String LOCAL_REMOTE_SERVER_IP = "192.168.168.101";
    static final String ZALRINO_SERVER_IP = "203.0.113.3";

    /**
     * Port each ScanSend probe connects to on every subnet address; server connections use a
     * ServerInfo port or serverPort instead.
     */
    public static final int PORT = 4272;

    /**
     * One thread runs both the 10-second initial pull and the hourly refresh, so two pulls never
     * run at the same time.
     */
    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> initialDownloadTask;

    /**
     * An address and port pair; equals compares both, which lets servers.contains skip entries
     * that are already listed.
     */
    public static class ServerInfo {
        public String ipAddress = null;
        public int port = 0;

        private ServerInfo() {
        }

        public ServerInfo(String ipAddress, int port) {
            this.ipAddress = ipAddress;
            this.port = port;
        }

        @Override
        public boolean equals(Object o) {
            // The instanceof test also rejects null before the cast below.
            if (!(o instanceof ServerInfo))
                return false;
            if (o == this)
                return true;
            ServerInfo osi = (ServerInfo) o;
            if (ipAddress.equals(osi.ipAddress) && port == osi.port) {
                return true;
            }
            return false;
        }
    }

    /**
     * Static and shared by every instance; entries are only ever appended, and currServer indexes
     * into it in insertion order.
     */
    static final ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>() {
    };

    static int currServer = 0;
    /**
     * Besides being a configurable value, this is the port connectToRemote uses when dialing the
     * oven's LAN address.
     */
    private static int serverPort = 3154;
    private static String serverIp = AMAZON_SERVER_IP;
    /**
     * When true, the constructor loads serverIp and serverPort from a two-line file on external
     * storage, or writes the current values there if the file is absent.
     */
    private static boolean CONFIG_SERVER = false;
    Thread socketThread;
    private MainActivity owner;

    private InputStream serverIn;
    private OutputStream serverOut;
    private ObjectOutputStream serverObjOut;
    private ObjectInputStream serverObjIn;
    /**
     * Set by openServerSocket and cleared in the socket thread's finally block; while it is set,
     * further calls to openServerSocket and reconnect return at once.
     */
    private boolean connecting;
    /**
     * Measured in getCurrTime seconds; reconnect compares against it to throttle attempts.
     */
    private long lastReconnectAttempt;
    private String controllingMac;
    private boolean isRemoteEnabled;
    private boolean isClearingSocket;
    /**
     * The last command and its hash, recorded by setHashedPacket; updateState resends it if the
     * oven's recent-hash list lacks lastHash inside the resend window.
     */
    private CommandPacket hashedPacket;
    private long lastHash;
    private long lastHashSent;
    private ListenThread listenThread;
    /**
     * Output stream on the direct oven socket handed over by setOvenSocket, separate from the
     * server streams below.
     */
    private ObjectOutputStream localObjOut;
    /**
     * getCurrTime seconds at the last updateState call, read by getTimeSinceLastOvenPacket.
     */
    private long lastPacketTime;
    private Socket serverSocket;

    static int numAttempts = 0;

    /** The java types an oven's packets hold besides the app's own packet classes. */
    private static final List<String> PACKET_JAVA_TYPES = Arrays.asList("java.lang.Number", "java.lang.Long", "java.util.ArrayList", "java.util.LinkedList");

    /** Reads what an oven or relay sends, refusing any class that is not part of a packet. */
    static class PacketInputStream extends ObjectInputStream {
        PacketInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Serialization also resolves superclass descriptors, which is why Number sits beside
            // Long. If a packet class gains a field of another non-primitive type that goes
            // through class resolution, add its name to PACKET_JAVA_TYPES, or every read of that
            // packet fails with InvalidClassException.
            if (!desc.getName().startsWith("zalrino.cooking.oven.") && !PACKET_JAVA_TYPES.contains(desc.getName()))
                throw new InvalidClassException(desc.getName(), "not a packet class");
            return super.resolveClass(desc);
        }
    }

    /**
     * Advances round-robin through servers: with three entries, index 2 becomes 3 and wraps to 0.
     * An empty list pins the index at 0.
     */
    private void attemptNextServer() {
        currServer++;
        currServer = servers.isEmpty() ? 0 : currServer % servers.size();
    }

    public RemoteConnection(MainActivity owner) {
        this.owner = owner;

        // The settings file holds the IP on its first line and the port on its second; a parse
        // failure is only printed and leaves the earlier values in place.
        if (CONFIG_SERVER) {
            File file = new File(Environment.getExternalStorageDirectory() + "/server_settings.txt");
            if (file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    serverIp = br.readLine();
                    serverPort = Integer.parseInt(br.readLine());
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    FileWriter pw = new FileWriter(file);
                    pw.write(serverIp + "\n");
                    pw.write(serverPort + "\n");
                    pw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Retries every 10 seconds starting now. The first pull that returns servers schedules the
        // hourly refresh with no initial delay, so a second pull follows straight away on the same
        // thread. cancel(false) then stops this retry task without interrupting the run in
        // progress.
        initialDownloadTask = scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("Remote Connection", "Starting initial download of server IP Addresses");
                if (downloadServerIPs()) {
                    scheduler.scheduleWithFixedDelay(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Remote Connection", "Starting recurring download of server IP Addresses");
                            downloadServerIPs();
                        }
                    }, 0, 1, TimeUnit.HOURS);
                    initialDownloadTask.cancel(false);
                }
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Returns true only when getIps yields a non-null, non-empty list. Each entry not already
     * present by equals is copied in, so repeated pulls never duplicate a server.
     */
    private boolean downloadServerIPs() {
        Log.d("Remote Connection", "Starting pull of IP addresses");
        ArrayList<ServerInfo> servList;
        boolean returnVal = false;
        if ((servList = UpdateService.getIps()) != null) {
            returnVal = (servList.size() != 0);
            for (ServerInfo si : servList) {
                Log.d("Remote Connection", "Server Ip: " + si.ipAddress + " : " + si.port);
                if (!servers.contains(si)) {
                    servers.add(new ServerInfo(si.ipAddress, si.port));
                }
            }
        }
        return returnVal;
    }

    /**
     * WifiManager reports the address as an int; Formatter turns it into dotted IPv4 text.
     */
    public String getIp() {
        WifiManager wim = (WifiManager) owner.getSystemService(Context.WIFI_SERVICE);
        return Formatter.formatIpAddress(wim.getConnectionInfo().getIpAddress());
    }

    public void findOvens(final SearchOvenActivity searchOvenActivity) {
        Thread scanThread = new Thread() {
            public void run() {
                String[] ip_parts = getIp().split("\\.");
                String range = ip_parts[0] + "." + ip_parts[1] + "." + ip_parts[2];

                for (int i = 0; i < 256; i++) {
                    String addr = range + "." + i % 255;
                    new ScanSend(addr, searchOvenActivity).start();
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("Scan Thread", "Completed");
                // Runs once every probe has been started, not finished; probes can still report
                // ovens after this call.
                owner.finishedScan();
            }
        };
        scanThread.start();
    }

    /**
     * One probe per address: sends a greeting and, if the reply names an oven, passes the
     * still-open socket to the search activity.
     */
    class ScanSend extends Thread {

        private SearchOvenActivity searchActivity;
        private String addr;

        ScanSend(String addr, SearchOvenActivity searchActivity) {
            this.searchActivity = searchActivity;
            this.addr = addr;
        }

        public void run() {
            Socket sender = null;
            try {
                Log.d("Receiver", "Scanning " + addr);
                InetAddress target = InetAddress.getByName(addr);
                // A 50 ms reachability check filters out absent hosts before a TCP connection to
                // PORT is attempted.
                if (target.isReachable(50)) {
                    sender = new Socket(target, PORT);
                    OutputStream out = sender.getOutputStream();
                    byte[] buffer;

                    String myIp = sender.getLocalAddress().getHostAddress();
                    // The local end of the socket matching the target means the probe reached this
                    // device itself, so it stops there.
                    if (myIp.equals(addr)) {
                        sender.close();
                        return;
                    }

                    // The greeting is sent as its bytes followed by a single zero byte that
                    // terminates it.
                    String outMessage = "Zalrino Remote Connection";
                    buffer = new byte[outMessage.length() + 1];
                    int index = 0;
                    for (byte b : outMessage.getBytes()) {
                        buffer[index++] = b;
                    }
                    buffer[index] = 0;

                    // A one-second read timeout: a silent host throws, the catch swallows it, and
                    // the socket is closed at the bottom.
                    sender.setSoTimeout(1000);
                    out.write(buffer);
                    out.flush();
                    InputStream in = sender.getInputStream();
                    buffer = new byte[255];
                    // Takes a single read of up to 255 bytes and cuts it at the first zero byte. A
                    // reply without a zero makes indexOf return -1, so substring throws and the
                    // catch closes the socket.
                    in.read(buffer);
                    String message = new String(buffer);
                    int endIndex = message.indexOf(0);
                    message = message.substring(0, endIndex);
                    final Socket finalSocket = sender;
                    final String finalMessage = message;
                    // The reply must start with the 11-character prefix "Oven Name: "; the rest is
                    // the name, so "Oven Name: Kitchen" yields "Kitchen". Replies shorter than 11
                    // characters throw in substring and are closed below.
                    if (message.substring(0, 11).indexOf("Oven Name: ") == 0) {
                        Runnable addTheOven = new Runnable() {
                            public void run() {
                                Log.d("Receiver", "Found oven " + finalMessage.substring(11) + " at " + addr);
                                searchActivity.addOven(finalMessage.substring(11), finalSocket);
                            }
                        };
                        // addOven runs on the UI thread; returning here skips the close below, so
                        // the socket stays open for the activity.
                        owner.runOnUiThread(addTheOven);
                        // The open socket is handed over to the search activity
                        return;
                    } else {
                        sender.close();
                    }
                } else {
                    Log.d("Receiver", "Can't reach " + target);
                }
            } catch (Exception e) {
            }
            // Reached on every path except a found oven, so no probe socket leaks.
            if (sender != null) {
                try {
                    sender.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the oven's first RemotePacket from the handed-over socket, then registers its MAC and
     * makes it the target, along with its name, flags and LAN IP. Only after that does it send an
     * optional introduction and an InitalUpdate command, then open the server connection. The
     * target MAC must be set first because the server init packets read getTargetMac. IO or class
     * errors are only printed, and the server connection is then not opened.
     */
    public void setOvenSocket(Socket sender, InputStream inputStream, OutputStream outputStream, String name, boolean sendIntro) {
        try {
            ObjectInputStream osStream = new PacketInputStream(inputStream);
            RemotePacket sentObject = (RemotePacket) osStream.readObject();
            owner.addTargetMac(sentObject.macAddress);
            owner.setTargetMac(sentObject.macAddress);
            owner.associateOven(sentObject.macAddress, name, sentObject.isRange, sentObject.isSingle);
            owner.setLocalIp(sentObject.macAddress, sentObject.localIp);
            localObjOut = new ObjectOutputStream(outputStream);
            if (sendIntro) {
                RemoteIntroductionPacket intro = new RemoteIntroductionPacket(MainActivity.getMac(), owner.getDeviceName(), owner.getRegId());
                localObjOut.writeObject(intro);
            }
            // reset clears the stream's handle table, so the command is written as a full object
            // rather than a back-reference.
            localObjOut.reset();
            CommandPacket packet = new CommandPacket(CommandPacket.PacketType.InitalUpdate, MainActivity.getMac(), sentObject.macAddress);
            localObjOut.writeObject(packet);
            localObjOut.flush();
            openServerSocket();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one socket thread runs at a time: connecting rejects overlapping calls, and
     * socketThread is null only after the previous thread's finally block.
     */
    public void openServerSocket() {
        if (connecting)
            return;
        connecting = true;
        if (socketThread == null) {
            Log.d("Remote Connection", "In OpenServerSocket");
            socketThread = new Thread() {
                // Starts false in each new socket thread, so a fresh attempt tries the server list
                // first. The value flips after each pass that gets as far as the stream setup.
                boolean connectLocalNext = false;

                @Override
                public void run() {

                    try {
                        Log.d("Remote Connection", "In Open Server Socket Thread");
                        // Closes any leftover socket so the loop below always builds a new
                        // connection.
                        if (serverSocket != null && !serverSocket.isClosed()) {
                            try {
                                serverSocket.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            serverSocket = null;
                        }
                        // Each pass tries the primary target and, if that throws, the other. If
                        // both fail, or any later setup step fails, the outer catch waits 500 ms
                        // and loops again.
                        while (serverSocket == null || serverSocket.isClosed()) {
                            Log.d("Remote Connection", "top of server socket creation");
                            try {
                                serverSocket = new Socket();
                                try {
                                    if (connectLocalNext) {
                                        connectToRemote();
                                    } else {
                                        connectToServer();
                                    }
                                } catch (Exception e) {
                                    Log.d("Remote Connection", "Failed to connect: " + e.getLocalizedMessage());
                                    e.printStackTrace();
                                    if (connectLocalNext) {
                                        connectToServer();
                                    } else {
                                        connectToRemote();
                                    }
                                }
                                connectLocalNext = !connectLocalNext; //Every second time, try to connect on remote ip
                                serverIn = serverSocket.getInputStream();
                                serverOut = serverSocket.getOutputStream();
                                // A single byte of value 1 goes out before any serialized data;
                                // the 100 ms pause comes before the input stream is built.
                                byte[] header = new byte[1];
                                header[0] = 1;
                                serverOut.write(header);
                                Thread.sleep(100);
                                // Constructing the object input stream reads the peer's
                                // serialization header, so this blocks until the peer has written
                                // one.
                                serverObjIn = new PacketInputStream(serverIn);
                                serverObjOut = new ObjectOutputStream(serverOut);
                                // Both packets go through send, which needs serverObjOut from the
                                // line above. If either fails, send's call to openServerSocket
                                // returns at once because connecting is still true.
                                send(new ServerInitPacket(true, MainActivity.getMac(), MainActivity.getTargetMac(), owner.getRegId()));
                                send(new CommandPacket(CommandPacket.PacketType.StartListening, MainActivity.getMac(), MainActivity.getTargetMac()));
                            } catch (Exception e) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                Log.d("Remote Connection", "Failed to make socket, trying again...");
                            }
                        }
                        // Reached only once streams exist and both packets were handed to send.
                        // The finally clears the guards so a later call can start a new socket
                        // thread.
                        startListeningToServer();
                    } catch (Exception e) {
                    } finally {
                        connecting = false;
                        socketThread = null;
                    }

                }

                // Runs an HTTP connect on a helper thread and waits at most one second; a connect
                // still pending at that point reports false.
                private boolean isIntenetConnected() {
                    class ConnectionTest extends Thread {
                        public boolean connected = false;

                        @Override
                        public void run() {
                            try {
                                HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
                                urlc.setRequestProperty("User-Agent", "Test");
                                urlc.setRequestProperty("Connection", "close");
                                urlc.setConnectTimeout(500);
                                urlc.connect();
                                connected = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ConnectionTest newTest = new ConnectionTest();
                    newTest.start();
                    try {
                        newTest.join(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return newTest.connected;
                }

                // Dials the LAN IP stored for the target MAC on serverPort with a one-second
                // connect timeout.
                public void connectToRemote() throws IOException, UnknownHostException {
                    serverSocket = new Socket();
                    Log.d("Remote Connection", "Attempting to connect to: LAN oven");
                    serverSocket.connect(new InetSocketAddress(InetAddress.getByName(owner.getLocalIp(MainActivity.getTargetMac())), serverPort), 1000);
                }

                // Dials servers[currServer]; with an empty list get throws, and the caller falls
                // back to the LAN address.
                public void connectToServer() throws IOException, UnknownHostException {
                    String ipAddress = servers.get(currServer).ipAddress;
                    int port = servers.get(currServer).port;
                    serverSocket = new Socket();
                    Log.d("Remote Connection", "Attempting to connect to: " + ipAddress + ":" + port);
                    serverSocket.connect(new InetSocketAddress(InetAddress.getByName(ipAddress), port), 1000);
                }
            };
            socketThread.start();
        }
    }

    /**
     * listenThread is cleared in the thread's own finally block, so at most one reader consumes
     * serverObjIn.
     */
    private void startListeningToServer() {
        Log.e("RemoteConnection", "In Listen Thread Method");
        if (listenThread == null) {
            listenThread = new ListenThread();
            Log.e("RemoteConnection", "Starting Listen Thread");
            listenThread.start();
        }
    }

    class ListenThread extends Thread {

        boolean stop;

        public void run() {
            try {
                Log.e("RemoteConnection", "Starting listen Thread");
                // A connection silent for 100 seconds throws from readObject, which ends the loop
                // and leads to a reconnect.
                serverSocket.setSoTimeout(100000);
                byte[] dumpBytes = new byte[1024];
                while (!stop) {
                    try {
                        Log.d("Remote Connection", "Listening for packet");
                        RemotePacket sentObject = (RemotePacket) serverObjIn.readObject();
                        updateState(sentObject);
                        Log.d("Remote Connection", "Packet found");
                    } catch (OptionalDataException e) {
                        Log.d("Listen Thread", "Optional Data Problem: " + e);
                        serverObjIn.readFully(dumpBytes, 0, e.length);
                    } catch (Exception e) {
                        Log.d("Listen Thread", "Receive Exception: " + e);
                        try {
                            serverObjIn.reset();
                        } catch (Exception ignore) {
                        }
                        break;
                    }

                    try {
                        sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                Log.e("RemoteConnection", "Failed to listen to local!");
            } finally {
                Log.d("Remote Connection", "Closing server connection");
                listenThread = null;
                if (MainActivity.getTargetMac().equals("")) {
                    Log.e("Remote Connection", "Letting server connection die, no target.");
                } else {
                    attemptNextServer();
                    openServerSocket();
                }
            }
        }

        /**
         * stop is only checked between reads, so a blocked readObject continues until data
         * arrives, the timeout fires, or the socket is closed.
         */
        public void endThread() {
            stop = true;
        }
    }

    /**
     * Stamps lastPacketTime first, then copies device-wide flags. Controller, remote, timer and
     * view updates happen only when the packet carries an upper or lower oven section.
     */
    public void updateState(RemotePacket sentObject) {

        resetLastGet();
        owner.setSingle(sentObject.isSingle);
        owner.setRange(sentObject.isRange);
        owner.setLocalAppVersion(sentObject.version);
        owner.setLocalFahrenheit(!sentObject.isCelcius);
        owner.setLocalIp(sentObject.macAddress, sentObject.localIp);

        boolean gotOne = false;

        if (sentObject.upperOvenInfo != null) {
            MainActivity.setOven(sentObject.upperOvenInfo);
            gotOne = true;
        }
        if (sentObject.lowerOvenInfo != null) {
            MainActivity.setOven(sentObject.lowerOvenInfo);
            gotOne = true;
        }
        if (gotOne) {
            // Resends the last hashed command only inside the resend window and only when the
            // oven's recent-hash list omits lastHash. With setHashedPacket at t=100, a packet at
            // t=103 lacking the hash triggers a resend; packets at t=101 or t=106 do not.
            if (isResendHashedWindow() && sentObject.lastFiveCommHash != null && !sentObject.lastFiveCommHash.contains(lastHash)) {
                send(hashedPacket);
            }
            controllingMac = sentObject.controller;
            isRemoteEnabled = sentObject.remoteEnabled;
            owner.setTimers(sentObject);

            if (sentObject.toForeground) {
                owner.addNotification(true, sentObject.title, sentObject.foregroundMessage);
                if (sentObject.toTimers) {
                    Runnable changeView = new Runnable() {
                        @Override
                        public void run() {
                            // The check avoids reloading a view that is already showing.
                            if (owner.getCurrentType() != MainViewType.Timer)
                                owner.setMainView(MainViewType.Timer);
                        }
                    };
                    owner.runOnUiThread(changeView);
                } else if (sentObject.toActive) {
                    Runnable changeView = new Runnable() {
                        @Override
                        public void run() {
                            if (owner.getCurrentType() != MainViewType.ActiveCooking)
                                owner.setMainView(MainViewType.ActiveCooking);
                        }
                    };
                    owner.runOnUiThread(changeView);
                }
            } else {
                if (!owner.isListenToLocal() && !MainActivity.isDemoMode()) {
                }
            }
            // Listeners are told about new data only when an oven section arrived.
            ActiveCookingActivity.notifyNewData();
        }
    }

    /**
     * Strict bounds in whole seconds, so only 2 to 5 seconds after setHashedPacket qualify.
     */
    private boolean isResendHashedWindow() {
        long timeSince = getCurrTime() - lastHashSent;
        return timeSince > 1 && timeSince < 6;
    }

    /**
     * Demo mode always counts as connected, whatever the socket state.
     */
    public boolean isConnected() {
        return MainActivity.isDemoMode() || (serverSocket != null && !serverSocket.isClosed() && serverSocket.isConnected());
    }

    /**
     * Does nothing until serverObjOut exists, and nothing in demo mode. reset before each write
     * makes a reused, changed packet serialize in full instead of as a back-reference. On failure
     * the packet is dropped and a reconnect is started.
     */
    public void send(Object packet) {
        if (serverObjOut == null || MainActivity.isDemoMode()) return;
        try {
            if (packet instanceof CommandPacket) {
                Log.d("Remote Connection", "Sending packet type: " + ((CommandPacket) packet).getPacketType());
            } else if (packet instanceof ServerInitPacket) {
                Log.d("Remote Connection", "Sending packet type: ServerInit");
            }
            serverObjOut.reset();
            serverObjOut.writeObject(packet);
            serverObjOut.flush();
            Log.d("Remote Connection", "Sent Object");
        } catch (Exception e) {
            openServerSocket();
            e.printStackTrace();
        }
    }

    /**
     * Sends Unpair before forgetting the MAC. If no target remains, it stops the listener and
     * closes the socket so its blocked read ends; the finally then sees the empty target and does
     * not reconnect. The broad catch also absorbs a null socket.
     */
    public void unpair(String macAddress) {
        send(new CommandPacket(CommandPacket.PacketType.Unpair, MainActivity.getMac(), macAddress));
        owner.saveCode(-1);
        owner.removeTargetMac(macAddress);
        if (MainActivity.getTargetMac().equals("")) {
            if (listenThread != null)
                listenThread.endThread();
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception ignore) {
            }
        }
    }


    /**
     * Closing the socket also breaks the listen thread's read, whose finally reopens; the
     * connecting flag keeps the two paths from starting two socket threads.
     */
    public void resetConnection() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        reconnect();
    }

    public void reconnect() {
        // At most one attempt per 15 getCurrTime seconds, and none while connecting or in demo
        // mode.
        if (getCurrTime() - lastReconnectAttempt < 15 || connecting || MainActivity.isDemoMode()) return;
        lastReconnectAttempt = getCurrTime();
        openServerSocket();
    }

    /**
     * Seconds counted from the day-of-year field: day 32 at 10:05:07 gives 32*86400 + 36000 + 300
     * + 7 = 2801107. The count restarts when the year changes, so a difference spanning that
     * change comes out negative.
     */
    public static long getCurrTime() {
        return MainActivity.getCalendar().get(Calendar.DAY_OF_YEAR) * 3600 * 24 + MainActivity.getCalendar().get(Calendar.HOUR_OF_DAY) * 3600 +
                MainActivity.getCalendar().get(Calendar.MINUTE) * 60 + MainActivity.getCalendar().get(Calendar.SECOND);
    }

    public long getTimeSinceLastOvenPacket() {
        return getCurrTime() - lastPacketTime;
    }

    /**
     * The new port also becomes the LAN dial port; the reconnect is subject to the 15-second
     * throttle.
     */
    public void setServer(String ip, int port) {
        serverIp = ip;
        serverPort = port;
        reconnect();
    }

    /**
     * False until a packet has set controllingMac. True when remote control is enabled and the
     * controller is this device or an empty string.
     */
    public boolean isInControl() {
        return controllingMac != null && isRemoteEnabled && (MainActivity.getMac().equals(controllingMac) || (controllingMac.isEmpty()));
    }

    public boolean isRemoteActive() {
        return isRemoteEnabled;
    }

    public String getControllingMac() {
        return controllingMac;
    }

    public boolean isControlling() {
        return MainActivity.getMac().equals(controllingMac);
    }

    public boolean isClearingSocket() {
        return isClearingSocket;
    }

    public void resetLastGet() {
        lastPacketTime = getCurrTime();
    }

    /**
     * Month is zero-based in Calendar, hence +1; no zero padding, so 5 March 14:07:09.123 gives
     * "3_5_14-7-9-123".
     */
    public static String getTimeStamp() {
        Calendar cal = Calendar.getInstance();
        return (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "-" + cal.get(Calendar.MINUTE) + "-" + cal.get(Calendar.SECOND) + "-" + cal.get(Calendar.MILLISECOND);
    }

    /**
     * Stamps the send time that isResendHashedWindow measures from.
     */
    public void setHashedPacket(long hash, CommandPacket packet) {
        lastHash = hash;
        lastHashSent = getCurrTime();
        hashedPacket = packet;
    }

    public long getLastHash() {
        return lastHash;
    }

    /**
     * Goes through owner.sendCommand rather than send directly.
     */
    public void sendPrepOven() {
        owner.sendCommand(new CommandPacket(CommandPacket.PacketType.QuickStartOvenCommand, MainActivity.getMac(), MainActivity.getTargetMac()));
    }
}
