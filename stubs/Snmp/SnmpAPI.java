// Stand-in for the SNMP library's API thread, a thin layer over SNMP4J: run() opens the UDP
// client that the sessions send through.
package Snmp;

import java.io.IOException;

import org.snmp4j.Snmp;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI extends Thread {
	public volatile Snmp client;

	public void run() {
		try {
			Snmp snmp = new Snmp(new DefaultUdpTransportMapping());
			snmp.listen();
			client = snmp;
		} catch (IOException e) {
			System.err.println(e.getMessage());
		}
	}
}
