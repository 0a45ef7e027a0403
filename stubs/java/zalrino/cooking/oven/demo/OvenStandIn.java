/*
 * Accept threads hand each pairing or link socket to its own daemon thread, while one scheduled
 * clock thread advances the oven and timer models every 100 ms and pushes a state packet to every
 * open link each second. The instance lock guards model state, and an alert raised by tick goes
 * out only once, with the next send.
 */
package zalrino.cooking.oven.demo;

import zalrino.cooking.oven.ActiveTimerCommand;
import zalrino.cooking.oven.ActiveTimers;
import zalrino.cooking.oven.CommandPacket;
import zalrino.cooking.oven.OvenInfo;
import zalrino.cooking.oven.RemoteIntroductionPacket;
import zalrino.cooking.oven.RemotePacket;
import zalrino.cooking.oven.ServerInitPacket;
import zalrino.cooking.oven.StartOvenCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * STAND-IN OVEN, not part of the app: a small program for development and tests that plays the
 * oven (a device on the LAN these machines lack). It speaks the protocol RemoteConnection and
 * SearchOvenActivity speak: discovery and pairing on the pairing port (default 4272), the link
 * on the link port (default 3154). Its ovens and timers are the app's own demo models
 * (OvenModel, TimerModel); it prints every command it gets.
 * Settings (system properties): oven.address (127.0.0.2), oven.pairPort (4272), oven.linkPort
 * (3154), oven.name (Test Oven), oven.mac (02:00:00:00:0a:01), oven.single (false),
 * oven.range (false), oven.pin (1234).
 */
public class OvenStandIn {
	static final String VERSION = "stand-in 1.0";

	final String address;
	final int pairPort;
	final int linkPort;
	final String name;
	final String mac;
	final boolean single;
	final boolean range;
	final String pin;

	private final OvenModel upper = new OvenModel(1);
	private final OvenModel lower = new OvenModel(2);
	private final TimerModel timerOne = new TimerModel(1);
	private final TimerModel timerTwo = new TimerModel(2);
	private boolean lightOn;
	private final LinkedList<Long> lastHashes = new LinkedList<Long>();
	private String alertTitle;
	private String alertMessage;
	private boolean alertTimers;

	private final List<String> printed = new CopyOnWriteArrayList<String>();
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private int linksOpened;
	private ServerSocket pairServer;
	private ServerSocket linkServer;
	private ScheduledExecutorService clock;

	public OvenStandIn(String address, int pairPort, int linkPort, String name, String mac,
			boolean single, boolean range, String pin) {
		this.address = address;
		this.pairPort = pairPort;
		this.linkPort = linkPort;
		this.name = name;
		this.mac = mac;
		this.single = single;
		this.range = range;
		this.pin = pin;
	}

	public static void main(String[] args) throws Exception {
		OvenStandIn oven = new OvenStandIn(System.getProperty("oven.address", "127.0.0.2"),
				Integer.getInteger("oven.pairPort", 4272), Integer.getInteger("oven.linkPort", 3154),
				System.getProperty("oven.name", "Test Oven"), System.getProperty("oven.mac", "02:00:00:00:0a:01"),
				Boolean.parseBoolean(System.getProperty("oven.single", "false")),
				Boolean.parseBoolean(System.getProperty("oven.range", "false")),
				System.getProperty("oven.pin", "1234"));
		oven.start();
		synchronized (oven) {
			oven.wait();
		}
	}

	public void start() throws IOException {
		InetAddress bind = InetAddress.getByName(address);
		pairServer = new ServerSocket(pairPort, 50, bind);
		linkServer = new ServerSocket(linkPort, 50, bind);
		clock = Executors.newSingleThreadScheduledExecutor();
		clock.scheduleAtFixedRate(new Runnable() {
			public void run() {
				tick(100);
			}
		}, 100, 100, TimeUnit.MILLISECONDS);
		clock.scheduleAtFixedRate(new Runnable() {
			public void run() {
				sendState();
			}
		}, 1000, 1000, TimeUnit.MILLISECONDS);
		accept(pairServer, true);
		accept(linkServer, false);
		print("\"" + name + "\" (MAC " + mac + ", " + (range ? "range" : "wall oven") + ", "
				+ (single ? "single" : "double") + ", PIN " + pin + "): pairing on " + address + ":"
				+ pairPort + ", link on " + address + ":" + linkPort);
	}

	public void stop() {
		clock.shutdownNow();
		for (Socket s : sockets) {
			close(s);
		}
		try {
			pairServer.close();
			linkServer.close();
		} catch (IOException ignore) {
		}
	}

	/** Every line this stand-in printed, oldest first. */
	public List<String> printed() {
		return printed;
	}

	public synchronized int linksOpened() {
		return linksOpened;
	}

	private void print(String line) {
		printed.add(line);
		System.out.println("[oven " + name + "] " + line);
	}

	private void accept(final ServerSocket server, final boolean pairing) {
		Thread acceptor = new Thread() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						sockets.add(s);
						Thread serve = new Thread() {
							public void run() {
								try {
									if (pairing) {
										pair(s);
									} else {
										link(s);
									}
								} catch (Exception e) {
								} finally {
									close(s);
								}
							}
						};
						serve.setDaemon(true);
						serve.start();
					} catch (IOException e) {
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignore) {
		}
	}

	// ---- Discovery and pairing ----

	private void pair(Socket s) throws Exception {
		s.setSoTimeout(300000);
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		StringBuilder hello = new StringBuilder();
		for (int b = in.read(); b > 0; b = in.read()) {
			hello.append((char) b);
		}
		if (!hello.toString().equals("Zalrino Remote Connection")) {
			return;
		}
		out.write(("Oven Name: " + name + "\0").getBytes());
		out.flush();
		if (!readChunk(in).equals("Begin Connection Attempt")) {
			return;
		}
		out.write(new byte[] { 42, 27 });
		out.flush();
		String typed = readChunk(in);
		if (typed.isEmpty()) {
			print("pairing ended: the phone closed the connection");
			return;
		}
		if (!typed.equals(pin)) {
			print("pairing refused: " + (typed.equals("CANCEL") ? "cancelled" : "wrong PIN " + typed));
			out.write(new byte[] { 42, 42, 27, 27 });
			out.flush();
			return;
		}
		out.write(new byte[] { 27, 27, 42, 42 });
		out.flush();
		Thread.sleep(300);
		ObjectOutputStream objOut = new ObjectOutputStream(out);
		objOut.writeObject(new RemotePacket(null, null, null, single, range, mac, VERSION, address, "", null));
		objOut.flush();
		ObjectInputStream objIn = new ObjectInputStream(in);
		RemoteIntroductionPacket intro = (RemoteIntroductionPacket) objIn.readObject();
		CommandPacket first = (CommandPacket) objIn.readObject();
		print("paired with " + intro.deviceName + " (MAC " + intro.macAddress + "), got " + first.getPacketType());
	}

	private static String readChunk(InputStream in) throws IOException {
		byte[] buffer = new byte[255];
		int n = in.read(buffer);
		return n <= 0 ? "" : new String(buffer, 0, n);
	}

	// ---- The link ----

	class Link {
		final ObjectOutputStream out;
		final String phoneMac;
		final Socket socket;

		Link(Socket socket, ObjectOutputStream out, String phoneMac) {
			this.socket = socket;
			this.out = out;
			this.phoneMac = phoneMac;
		}

		synchronized void send(RemotePacket packet) {
			try {
				out.reset();
				out.writeObject(packet);
				out.flush();
			} catch (IOException e) {
				links.remove(this);
				close(socket);
			}
		}
	}

	private void link(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		if (in.read() != 1) {
			return;
		}
		ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
		out.flush();
		ObjectInputStream objIn = new ObjectInputStream(in);
		ServerInitPacket init = (ServerInitPacket) objIn.readObject();
		CommandPacket listen = (CommandPacket) objIn.readObject();
		print("link from " + init.macAddress + " for " + init.targetMacAddress + ", got " + listen.getPacketType());
		Link link = new Link(s, out, init.macAddress == null ? "" : init.macAddress);
		synchronized (this) {
			linksOpened++;
		}
		links.add(link);
		try {
			link.send(packet(link));
			while (true) {
				Object command = objIn.readObject();
				if (command instanceof CommandPacket && apply((CommandPacket) command)) {
					return;
				}
			}
		} finally {
			links.remove(link);
		}
	}

	private synchronized RemotePacket packet(Link link) {
		OvenInfo upperInfo = info(upper);
		OvenInfo lowerInfo = info(lower);
		ActiveTimers timers = new ActiveTimers();
		timerOne.fillTimer(timers, 1);
		timerTwo.fillTimer(timers, 2);
		RemotePacket packet = new RemotePacket(upperInfo, lowerInfo, timers, single, range, mac, VERSION,
				address, link.phoneMac, new ArrayList<Long>(lastHashes));
		packet.setRemoteEnabled();
		return packet;
	}

	private OvenInfo info(OvenModel model) {
		OvenInfo info = model.getOvenInfo();
		info.lightIsOn = lightOn;
		info.currentTemp = (int) model.currTemp;
		return info;
	}

	/** Sends the state to every link, with the alert that came up since the last send. */
	private void sendState() {
		String title, message;
		boolean toTimers;
		synchronized (this) {
			title = alertTitle;
			message = alertMessage;
			toTimers = alertTimers;
			alertTitle = null;
		}
		for (Link link : links) {
			RemotePacket packet = packet(link);
			if (title != null) {
				packet.toForeground = true;
				packet.title = title;
				packet.foregroundMessage = message;
				packet.toTimers = toTimers;
				packet.toActive = !toTimers;
			}
			link.send(packet);
		}
	}

	/** Runs the models for ms and raises an alert when a timer runs out or an oven is preheated. */
	private synchronized void tick(int ms) {
		OvenModel.OvenState upperBefore = upper.state;
		OvenModel.OvenState lowerBefore = lower.state;
		boolean oneRunning = timerOne.active && timerOne.secToGo > 0;
		boolean twoRunning = timerTwo.active && timerTwo.secToGo > 0;
		upper.update(ms);
		lower.update(ms);
		timerOne.update(ms);
		timerTwo.update(ms);
		checkTimer(timerOne, oneRunning);
		checkTimer(timerTwo, twoRunning);
		checkOven(upper, upperBefore);
		checkOven(lower, lowerBefore);
	}

	private void checkTimer(TimerModel timer, boolean wasRunning) {
		if (wasRunning && timer.active && timer.secToGo <= 0) {
			alert("Timer " + timer.timerType, "Timer " + timer.timerType + " is done.", true);
		}
	}

	private void checkOven(OvenModel oven, OvenModel.OvenState before) {
		if (before != OvenModel.OvenState.INSERT_FOOD && oven.state == OvenModel.OvenState.INSERT_FOOD) {
			String ovenName = ovenName(oven.ovenType);
			alert(ovenName + " Preheated", ovenName + " has reached " + oven.targetTemp + "\u00B0.", false);
		}
	}

	private void alert(String title, String message, boolean toTimers) {
		alertTitle = title;
		alertMessage = message;
		alertTimers = toTimers;
		print("alert: " + title + " - " + message);
	}

	private String ovenName(int ovenType) {
		if (range) {
			return ovenType == 1 ? "Right Oven" : "Left Oven";
		}
		return ovenType == 1 ? "Upper Oven" : "Lower Oven";
	}

	private OvenModel oven(int ovenType) {
		return ovenType == 1 ? upper : lower;
	}

	/** Applies one command from a phone; true when the phone unpaired and the link ends. */
	private synchronized boolean apply(CommandPacket packet) {
		if (packet.isKeepAlive()) {
			return false;
		}
		String line = packet.getPacketType() + " from " + packet.getMac();
		switch (packet.getPacketType()) {
		case StartOvenCommand:
			final StartOvenCommand start = packet.getStartOvenCommand();
			line += ": " + ovenName(start.getOvenType()) + ", " + modeName(start.getMode()) + " " + start.getTemp()
					+ "\u00B0F, cook time " + start.getCookTimeSec() + " s, delay " + start.getDelaySec()
					+ " s, probe " + start.getProbeTemp() + "\u00B0F" + (start.isGuided() ? ", guided " + start.getName() : "");
			if (start.getDelaySec() > 0) {
				clock.schedule(new Runnable() {
					public void run() {
						startOven(start);
					}
				}, start.getDelaySec(), TimeUnit.SECONDS);
			} else {
				startOven(start);
			}
			break;
		case CancelOvenCommand:
			int cancelOvenType = packet.getCancelCommand().getOvenType();
			line += ": " + ovenName(cancelOvenType);
			oven(cancelOvenType).cancel();
			break;
		case ChangeTempCommand:
			int tempOvenType = packet.getChangeTempCommand().getOvenType();
			line += ": " + ovenName(tempOvenType) + " to " + packet.getChangeTempCommand().getCookTemp() + "\u00B0F";
			oven(tempOvenType).targetTemp = packet.getChangeTempCommand().getCookTemp();
			break;
		case ChangeLightCommand:
			lightOn = !lightOn;
			line += ": lights " + (lightOn ? "on" : "off");
			break;
		case ActiveTimers:
			ActiveTimerCommand timerCommand = packet.getTimerCommand();
			TimerModel timer = timerCommand.getTimerType() == 1 ? timerOne : timerTwo;
			line += ": timer " + timerCommand.getTimerType() + " " + timerCommand.getType();
			if (timerCommand.getType() == ActiveTimerCommand.CommandType.Start) {
				line += " " + timerCommand.getSeconds() + " s";
				timer.start(timerCommand.getSeconds(), timerCommand.isCountDown());
			} else if (timerCommand.getType() == ActiveTimerCommand.CommandType.Stop) {
				timer.stop();
			} else {
				timer.pauseToggle();
			}
			break;
		default:
			break;
		}
		lastHashes.add(packet.getCommandHash());
		if (lastHashes.size() > 5) {
			lastHashes.removeFirst();
		}
		print(line);
		return packet.getPacketType() == CommandPacket.PacketType.Unpair;
	}

	private static String modeName(int mode) {
		OvenModel model = new OvenModel(1);
		model.mode = mode;
		OvenInfo info = new OvenInfo();
		model.addOvenMode(info);
		return info.cookingDataInfo.ovenMode.text;
	}

	private synchronized void startOven(StartOvenCommand start) {
		OvenModel oven = oven(start.getOvenType());
		oven.targetTemp = start.getTemp();
		oven.targetCooktime = start.getCookTimeSec();
		oven.targetProbeTemp = start.getProbeTemp();
		oven.isGuided = start.isGuided();
		oven.countDown = start.isCountDown();
		oven.currCooktime = 0;
		oven.setMode(start.getMode());
	}
}
