/*
 * Sends a snapshot of the InfoBundle, plus per-port values fetched from the page's JavaScript, to
 * a listener on the local host over a line-based socket exchange. transmitInformation connects
 * starting at the commPort port and accepts the listener only if its first two lines equal
 * ipAddress1 and ipAddress2; otherwise it moves to the next port. It then writes READY, one line
 * per vector or map made of whitespace-separated name and value tokens, and finally DONE. These
 * are the pairs that CommThread splits with StringTokenizer. The open socket is kept in
 * report.socket, and transmitItem writes through the data field.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;

import netscape.javascript.JSObject;

//==============================================================
//	Transmitter
//==============================================================
class Transmitter {

	public Transmitter(LinkDetective ldec) {
		report = ldec;
	}

	public void transmitInformation(InfoBundle bundle, JSObject browser) {
		InetAddress localHost = null;
		try {
			localHost = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			return;
		}
		OutputStream outputStream = null;
		BufferedReader streamReader = null;
		// With 26 tries and a 5 second pause after every failed connect except the last, the
		// listener has about 125 seconds to appear.
		int sockTries = 26;
		int portNumber = report.commPort();
		while (--sockTries >= 0) {
			InputStream inputStream = null;
			try {
				report.socket = new Socket(localHost, portNumber);
				inputStream = report.socket.getInputStream();
			} catch (IOException e) {
				if (sockTries == 0)
					return;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
				}
				continue;
			}
			streamReader = new BufferedReader(new InputStreamReader(inputStream));
			// A single budget of ten 500 ms polls, about five seconds, covers both address lines,
			// because the inner wait for the second line draws on the same counter.
			int timeOut = 10;
			boolean portStatus = false;
			while (!portStatus) {
				if (timeOut <= 0)
					break;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				try {
					if (streamReader.ready()) {
						String readyString = streamReader.readLine();
						// A first line that does not match, or a second line that does not match
						// or never arrives, leaves portStatus false, and the break below ends the
						// wait on this port.
						if (readyString.equals(report.ipAddress1)) {
							boolean streamReady = streamReader.ready();
							while (!streamReady) {
								if (timeOut <= 0)
									break;
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
								streamReady = streamReader.ready();
								--timeOut;
							}
							if (streamReady) {
								String addressString = streamReader.readLine();
								if (addressString.equals(report.ipAddress2)) {
									outputStream = report.socket.getOutputStream();
									portStatus = true;
								}
							}
						}
						break;
					} else
						--timeOut;
				} catch (IOException e) {
					--timeOut;
				}
			}
			if (portStatus)
				break;
			// A rejected listener is closed, the retry budget goes back to 26 and the next port is
			// tried, so only 26 consecutive connect failures make the method return.
			try {
				report.socket.close();
			} catch (IOException e) {
			}
			sockTries = 26;
			++portNumber;
		}
		int listSize = bundle.portNameVector.size();
		Object args[] = new Object[1];
		String membership = new String("");
		String portNames = new String("");
		// Each port index is passed through LiveConnect to the page function getVlans, and in the
		// next loop to getName. The count comes from portNameVector, so the page is queried for
		// every index in it.
		for (int lsx = 0; lsx < listSize; ++lsx) {
			args[0] = new Integer(lsx);
			String vlans =
				(String) browser.call("getVlans", args);
			membership += " membership[" + lsx + "] " + vlans;
		}
		for (int lsx = 0; lsx < listSize; ++lsx) {
			args[0] = new Integer(lsx);
			String verifiedName =
				(String) browser.call("getName", args);
			portNames += " portnames[" + lsx + "] " + verifiedName;
		}
		// Auto-flush sends each println at once, and READY has to be the first line, because the
		// listener treats any other first line as a rejection.
		data = new PrintWriter(outputStream, true);
		data.println("READY");
		String linkStatusString = new String("");
		// Each entry becomes a name token and the element's toString, so element up at index 0
		// adds " linkStatusVector[0] up". A value containing whitespace would shift every later
		// pair on the receiving side.
		for (int inx = 0; inx < bundle.linkStatusVector.size(); ++inx)
			linkStatusString += " linkStatusVector[" + inx + "] " + bundle.linkStatusVector.elementAt(inx).toString();
		transmitItem(linkStatusString);
		String duplexStatusString = new String("");
		for (int inx = 0; inx < bundle.duplexStatusVector.size(); ++inx)
			duplexStatusString += " duplexStatusVector[" + inx + "] " + bundle.duplexStatusVector.elementAt(inx).toString();
		transmitItem(duplexStatusString);
		String portStatusString = new String("");
		for (int inx = 0; inx < bundle.portStatusVector.size(); ++inx)
			portStatusString += " portStatusVector[" + inx + "] " + bundle.portStatusVector.elementAt(inx).toString();
		transmitItem(portStatusString);
		String usageString = new String("");
		for (int inx = 0; inx < bundle.usageVector.size(); ++inx)
			usageString += " usageVector[" + inx + "] " + bundle.usageVector.elementAt(inx).toString();
		transmitItem(usageString);
		String groupIndexString = new String("");
		for (int inx = 0; inx < bundle.groupIndexVector.size(); ++inx)
			groupIndexString += " groupIndexVector[" + inx + "] " + bundle.groupIndexVector.elementAt(inx).toString();
		transmitItem(groupIndexString);
		String ifIndexVectorString = new String("");
		for (int inx = 0; inx < bundle.ifIndexVector.size(); ++inx)
			ifIndexVectorString += " ifIndexVector[" + inx + "] " + bundle.ifIndexVector.elementAt(inx).toString();
		transmitItem(ifIndexVectorString);
		String portSpeedVectorString = new String("");
		for (int inx = 0; inx < bundle.portSpeedVector.size(); ++inx)
			portSpeedVectorString += " portSpeedVector[" + inx + "] " + bundle.portSpeedVector.elementAt(inx).toString();
		transmitItem(portSpeedVectorString);
		String portNameVectorString = new String("");
		for (int inx = 0; inx < bundle.portNameVector.size(); ++inx)
			portNameVectorString += " portNameVector[" + inx + "] " + bundle.portNameVector.elementAt(inx).toString();
		transmitItem(portNameVectorString);
		String portAdminStatusVectorString = new String("");
		for (int inx = 0; inx < bundle.portAdminStatusVector.size(); ++inx)
			portAdminStatusVectorString += " portAdminStatusVector[" + inx + "] " + bundle.portAdminStatusVector.elementAt(inx).toString();
		transmitItem(portAdminStatusVectorString);
		String portOperStatusVectorString = new String("");
		for (int inx = 0; inx < bundle.portOperStatusVector.size(); ++inx)
			portOperStatusVectorString += " portOperStatusVector[" + inx + "] " + bundle.portOperStatusVector.elementAt(inx).toString();
		transmitItem(portOperStatusVectorString);
		String portIndexMapString = new String("");
		// Keys are cast to String, and entries follow the map's key enumeration order rather than
		// any sorted order.
		Enumeration portSet = bundle.portIndexMap.keys();
		while (portSet.hasMoreElements()) {
			String portKey = (String) portSet.nextElement();
			portIndexMapString += " portIndexMap[" + portKey + "] " + bundle.portIndexMap.get(portKey).toString();
		}
		transmitItem(portIndexMapString);
		String ifIndexMapString = new String("");
		Enumeration ifIndexSet = bundle.ifIndexMap.keys();
		while (ifIndexSet.hasMoreElements()) {
			String ifIndexKey = (String) ifIndexSet.nextElement();
			ifIndexMapString += " ifIndexMap[" + ifIndexKey + "] " + bundle.ifIndexMap.get(ifIndexKey).toString();
		}
		transmitItem(ifIndexMapString);
		// Membership and names go last, after all bundle lines, although they were gathered before
		// READY was sent.
		transmitItem(membership);
		transmitItem(portNames);
		// DONE makes the listener stop reading and set its doneFlag.
		data.println("DONE");
		try {
			streamReader.close();
			data.close();
			report.socket.close();
			report.socket = null;
		} catch (IOException e) {
		}
	
	}
    
	/**
	 * checkError flushes the writer before and after the line, since PrintWriter does not throw on
	 * write failures.
	 */
	private void transmitItem(String item) {
		data.checkError();
		data.println(item);
		data.checkError();
	}
    
	
	private LinkDetective report;
	private PrintWriter data;
}
//==============================================================
//	Transmitter
//==============================================================
