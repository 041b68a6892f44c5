// Stand-in for the SNMP library's variable binding: an OID in dotted form and its value.
package Snmp;

public class SnmpVarBind {
	public String oid;
	public SnmpVar variable;

	public SnmpVarBind(String oid, SnmpVar variable) {
		this.oid = oid;
		this.variable = variable;
	}
}
