// Stand-in for the SNMP library's INTEGER.
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpInt extends SnmpVar {
	SnmpInt(Variable value) {
		super(value);
	}

	public int intValue() {
		return value.toInt();
	}
}
