// Stand-in for the SNMP library's OCTET STRING.
package Snmp;

import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class SnmpString extends SnmpVar {
	SnmpString(Variable value) {
		super(value);
	}

	public byte[] toBytes() {
		return ((OctetString) value).getValue();
	}

	public String toValue() {
		return new String(toBytes());
	}
}
