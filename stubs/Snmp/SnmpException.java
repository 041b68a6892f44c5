// Stand-in for the SNMP library's exception.
package Snmp;

public class SnmpException extends Exception {
	public SnmpException(String message) {
		super(message);
	}
}
