// Stand-in for the SNMP library's unsigned 32-bit types (Gauge32, Counter32, TimeTicks).
package Snmp;

import org.snmp4j.smi.Variable;

public class SnmpUnsignedInt extends SnmpVar {
	SnmpUnsignedInt(Variable value) {
		super(value);
	}

	public long longValue() {
		return value.toLong();
	}
}
