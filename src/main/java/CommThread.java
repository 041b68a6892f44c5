/*
 * Runs the listening end of a local line-based exchange on its own thread. It binds a server
 * socket on the local host address, starting at the port given by commPort, and keeps only peers
 * local to this machine. It sends ipAddress1 and ipAddress2 as two lines and waits for a READY
 * line. It then reads name/value lines into reportInfoSet until DONE arrives or the peer falls
 * silent. closeSockets, called from another thread, shares s, ss and the closed flag with run so
 * that a blocked accept or read can be ended.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

//==============================================================
//	CommThread
//==============================================================
class CommThread extends Thread {
	public CommThread( InfoBundle infoBundle, LinkDetective callBack ) {
		super( "CommThread" );
		bundle = infoBundle;
		report = callBack;
	}

	public CommThread( ThreadGroup group, InfoBundle infoBundle, LinkDetective callBack ){
		super( group, "CommThread" );
		bundle = infoBundle;
		report = callBack;
	}

	public void run() {
		InetAddress localHost;
		try {
			localHost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			return;
		}
		ss = null;
		s = null;
		OutputStream outputStream = null;
		BufferedReader streamReader = null;
		int portNumber = report.commPort();
		int firstPort = portNumber;
		// portStatus stays 0 until a READY line has been read on some port, and 1 ends the port
		// search.
		int portStatus = 0;
		// Each pass binds a new server socket. Bind or accept failures move to the next port, unless
		// closeSockets caused them, and the thread gives up once ports firstPort through
		// firstPort+100 have all failed.
		while (portStatus == 0) {
			InputStream inputStream;
			try {
				// Backlog is 50, and the socket is bound only to the address getLocalHost
				// returned, not to every interface.
				ss = new ServerSocket(portNumber, 50, localHost);
				s = acceptLocal(ss);
				inputStream = s.getInputStream();
			} catch (IOException e) {
				// When closeSockets closed ss, the resulting exception ends the thread instead of
				// moving on to another port.
				if (closed)
					return;
				try {
					if (ss != null)
						ss.close();
				} catch (IOException e1) {
				}
				if ((++portNumber - firstPort) > MAX_PORT_ATTEMPTS)
					return;
				continue;
			}
			try {
				outputStream = s.getOutputStream();
				PrintWriter writer =
					new PrintWriter(
						new OutputStreamWriter(outputStream));
				writer.println(report.ipAddress1);
				writer.flush();
				writer.println(report.ipAddress2);
				writer.flush();
				streamReader = new BufferedReader(new InputStreamReader(inputStream), 32384);
				// Ten polls of 500 ms give the peer about five seconds to answer the two address
				// lines.
				int timeOut = 10;
				while (timeOut > 0) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (!streamReader.ready()) {
						--timeOut;
						continue;
					}
					String readyString = streamReader.readLine();
					if (readyString.equals("READY")) {
						portStatus = 1;
						break;
					}
					// Any line other than READY sends the next attempt to the following port,
					// while a silent timeout leaves portNumber unchanged and retries the same
					// port.
					++portNumber;
					break;
				}
				// Both sockets are closed and nulled so the next pass binds afresh and
				// closeSockets does not act on stale ones.
				if (portStatus == 0) {
					writer.close();
					streamReader.close();
					s.close();
					s = null;
					ss.close();
					ss = null;
				}
			} catch (IOException e) {
				if (closed)
					return;
				try {
					s.close();
					ss.close();
				} catch (IOException e1) {
				}
				continue;
			}
		}
		// reads counts consecutive empty polls, so 240 polls of 250 ms end the exchange after
		// about 60 seconds without input; each received line resets it.
		int reads = 0;
		while (true) {
			if (reads == 240)
				break;
			try {
				if (!streamReader.ready()) {
					++reads;
					try {
						Thread.sleep(250);
					} catch (InterruptedException e1) {
					}
				} else {
					reads = 0;
					String inString = streamReader.readLine();
					if (!inString.equals("DONE")) {
						// Tokens are taken in pairs, name then value, so a value cannot contain
						// whitespace, and a last token without a partner is dropped.
						StringTokenizer stringTokenizer = new StringTokenizer(inString);
						while (stringTokenizer.countTokens() > 1) {
							String reportName = stringTokenizer.nextToken();
							String reportData = stringTokenizer.nextToken();
							report.reportInfoSet(reportName, reportData);
						}
					} else {
						// doneFlag is set only here, so it stays false when the exchange ends
						// through silence or an error.
						doneFlag = true;
						break;
					}
				}
			} catch (IOException e) {
				closeSockets();
				return;
			}
		}
		try {
			s.close();
			s = null;
			ss.close();
			ss = null;
		} catch (IOException e) {
		}
	}
	
	/**
	 * Loops on accept until a peer arrives whose address is loopback or is assigned to one of this
	 * machine's network interfaces; any other connection is closed at once and waiting resumes.
	 */
	private static Socket acceptLocal(ServerSocket server) throws IOException {
		while (true) {
			Socket client = server.accept();
			InetAddress peer = client.getInetAddress();
			if (peer.isLoopbackAddress() || NetworkInterface.getByInetAddress(peer) != null)
				return client;
			client.close();
		}
	}

	/**
	 * Closing ss from another thread makes a blocked accept throw, and the thread then ends.
	 */
	public void closeSockets() {
		// closed is set first so that run, on seeing the exception this close causes, returns
		// instead of trying another port.
		closed = true;
		try {
			if (s != null) {
				s.close();
				s = null;
			}
			if (ss == null)
				return;
			ss.close();
			ss = null;
		} catch (IOException e) {
		}
	}
    
	public boolean doneFlag = false;
	private volatile boolean closed = false;
	Socket s;
	ServerSocket ss;
	private InfoBundle bundle;
	private LinkDetective report;
	private static final int MAX_PORT_ATTEMPTS	= 100;
}

//==============================================================
//	CommThread
//==============================================================
