import Snmp.SnmpAPI;
import Snmp.SnmpPDU;
import Snmp.SnmpVarBind;

import java.util.Hashtable;

/**
 * A PDU whose requests are named by MIB object. Each name maps to its OID in the dotted form that
 * a reply's varbind gives, so a reply OID minus that prefix leaves the instance suffix.
 */
class SnmpPDUExt extends SnmpPDU
{
  private static Hashtable mibVars = new Hashtable();

  static {
    mibVars.put("ifNumber", "1.3.6.1.2.1.2.1");
    mibVars.put("ifDescr", "1.3.6.1.2.1.2.2.1.2");
    mibVars.put("ifSpeed", "1.3.6.1.2.1.2.2.1.5");
    mibVars.put("ifAdminStatus", "1.3.6.1.2.1.2.2.1.7");
    mibVars.put("ifOperStatus", "1.3.6.1.2.1.2.2.1.8");
    mibVars.put("cdpCacheAddress", "1.3.6.1.4.1.9.9.23.1.2.1.1.4");
    mibVars.put("cdpCacheDeviceId", "1.3.6.1.4.1.9.9.23.1.2.1.1.6");
    mibVars.put("cdpCacheDevicePort", "1.3.6.1.4.1.9.9.23.1.2.1.1.7");
    mibVars.put("c2900PortUsageApplication", "1.3.6.1.4.1.9.9.87.1.4.1.1.3");
    mibVars.put("c2900PortGroupIndex", "1.3.6.1.4.1.9.9.87.1.4.1.1.4");
    mibVars.put("c2900PortLinkbeatStatus", "1.3.6.1.4.1.9.9.87.1.4.1.1.18");
    mibVars.put("c2900PortStatus", "1.3.6.1.4.1.9.9.87.1.4.1.1.22");
    mibVars.put("c2900PortIfIndex", "1.3.6.1.4.1.9.9.87.1.4.1.1.25");
    mibVars.put("c2900PortDuplexStatus", "1.3.6.1.4.1.9.9.87.1.4.1.1.32");
  }

  public SnmpPDUExt(SnmpAPI api)
  {
    super(api);
  }

  public static String getMibVar(String name)
  {
    return (String) mibVars.get(name);
  }

  public void addRequest(String name, String suffix)
  {
    variables.addElement(new SnmpVarBind(getMibVar(name) + suffix, null));
  }

  public void addRequestList(String[] names, String suffix)
  {
    for (int i = 0; i < names.length; i++)
      addRequest(names[i], suffix);
  }
}
