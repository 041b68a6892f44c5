// Stand-in for the SNMP library's variable base class, over an SNMP4J value.
package Snmp;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

public class SnmpVar {
	protected Variable value;

	SnmpVar(Variable value) {
		this.value = value;
	}

	static SnmpVar of(Variable value) {
		if (value instanceof Integer32)
			return new SnmpInt(value);
		if (value instanceof OctetString)
			return new SnmpString(value);
		if (value instanceof UnsignedInteger32)
			return new SnmpUnsignedInt(value);
		return new SnmpVar(value);
	}

	public byte[] toBytes() {
		return toString().getBytes();
	}

	public String toString() {
		return value.toString();
	}
}
