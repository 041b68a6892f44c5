// Stand-in for the SNMP library's PDU: command is the PDU type byte (-96 get, -95 get-next),
// errstat a reply's error status, variables its SnmpVarBinds.
package Snmp;

import java.util.Vector;

public class SnmpPDU {
	public byte command;
	public int errstat;
	public Vector variables = new Vector();

	public SnmpPDU(SnmpAPI api) {
	}
}
