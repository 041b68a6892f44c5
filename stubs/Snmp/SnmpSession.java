// Stand-in for the SNMP library's session: SNMPv1 requests to peername's port 161 through SNMP4J,
// sent without waiting; replies and time-outs are kept by request id until they are asked for.
package Snmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.event.ResponseListener;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

public class SnmpSession {
	public String peername;
	public String community;
	public int retries;
	public int timeout;

	private SnmpAPI api;
	private CommunityTarget target;
	private int lastId = 0;
	private Hashtable replies = new Hashtable();
	private Hashtable timedOut = new Hashtable();

	public SnmpSession(SnmpAPI api) {
		this.api = api;
	}

	public void open() throws SnmpException {
		try {
			target = new CommunityTarget(
				new UdpAddress(InetAddress.getByName(peername), 161),
				new OctetString(community));
		} catch (UnknownHostException e) {
			throw new SnmpException(e.getMessage());
		}
		target.setVersion(SnmpConstants.version1);
		target.setRetries(retries);
		target.setTimeout(timeout);
	}

	public int send(SnmpPDU pdu) throws SnmpException {
		PDU request = new PDUv1();
		request.setType(pdu.command);
		for (int i = 0; i < pdu.variables.size(); i++)
			request.add(new VariableBinding(
				new OID(((SnmpVarBind) pdu.variables.elementAt(i)).oid)));
		final Integer id = new Integer(++lastId);
		try {
			api.client.send(request, target, null, new ResponseListener() {
				public <A extends Address> void onResponse(ResponseEvent<A> event) {
					((Snmp) event.getSource()).cancel(event.getRequest(), this);
					if (event.getResponse() == null)
						timedOut.put(id, id);
					else
						replies.put(id, reply(event.getResponse()));
				}
			});
		} catch (IOException e) {
			throw new SnmpException(e.getMessage());
		}
		return id.intValue();
	}

	public SnmpPDU receive(int id) {
		return (SnmpPDU) replies.remove(new Integer(id));
	}

	public boolean checkTimeout(int id) {
		return timedOut.remove(new Integer(id)) != null;
	}

	public void close() {
		try {
			api.client.close();
		} catch (IOException e) {
		}
	}

	private static SnmpPDU reply(PDU response) {
		SnmpPDU pdu = new SnmpPDU(null);
		pdu.command = (byte) response.getType();
		pdu.errstat = response.getErrorStatus();
		for (int i = 0; i < response.size(); i++) {
			VariableBinding vb = response.get(i);
			pdu.variables.addElement(new SnmpVarBind(
				vb.getOid().toString(), SnmpVar.of(vb.getVariable())));
		}
		return pdu;
	}
}
