/*
 * Shows the link between two network devices, using two applet instances that tell themselves
 * apart by the "framename" parameter. The "Frame1" instance builds the whole display and reads its
 * own device's port table, interface table and CDP neighbour cache over SNMP into the parallel
 * vectors of InfoBundle B1. The other instance reads the second device the same way and then sends
 * its B1 tables across. When the vendor is Microsoft and the addresses differ, the tables travel
 * over a socket (Transmitter to CommThread); otherwise they go as named values through page
 * JavaScript that end up in reportInfoSet and fill B2. The call order is init, then start, which
 * creates the bundles and routing maps and launches the thread that runs run(). Clicking a port in
 * either list calls setInfo to fill one side of the display.
 */
import Snmp.SnmpAPI;
import Snmp.SnmpException;
import Snmp.SnmpInt;
import Snmp.SnmpPDU;
import Snmp.SnmpSession;
import Snmp.SnmpString;
import Snmp.SnmpUnsignedInt;
import Snmp.SnmpVarBind;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.TextComponent;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSObject;


/**
 * run() executes on information_thread while itemStateChanged runs on the AWT event thread, and
 * both read the same bundles and widgets.
 */
public class LinkDetective extends Applet implements Runnable, ItemListener
{
  /**
   * Created in getInformation and released and nulled in cleanup, so a later cleanup call skips
   * them.
   */
  SnmpAPI api;
  SnmpSession session ;
  
   String ipAddress1;
  String ipAddress2;
  String deviceType1;
  String deviceType2;
  /**
   * Also the SNMP peer address: Frame1 uses ipAddress1 and every other frame uses ipAddress2.
   */
  String thisIpAddress; /* One of the other two. */
  String frameName;

  private Thread information_thread;
  private ThreadGroup threadGroup;

  /**
   * Stored in groupIndexVector for ports whose usage is neither 4 nor 6; setInfo skips the
   * group-member search when it sees it.
   */
  private static final int NO_GROUP = -1;
    
  // Symbolic names used to index into image array.
  private static final int SWITCH_PICTURE = 0;
  /**
   * These indexes must match the order of imageNames, because devicegifs[i] is loaded from
   * imageNames[i] and getGif picks slots by these constants.
   */
  private static final int ROUTER_PICTURE = 1;
  private static final int HUB_PICTURE    = 2;
  private static final int MWEB_PICTURE   = 3;
    
  // Now where shall we store this information.
  private InfoBundle B1;
  private InfoBundle B2;

  /**
   * Filled by reportInfoSet under the names "membership" and "portnames", one entry per row of the
   * other device; setInfo reads device 2's VLAN text from here.
   */
  private Vector device2Membership;
  private Vector device2Portnames;

  /**
   * CDP pairings of local port name to neighbour port name and back, both written during the CDP
   * walk in getInformation.
   */
  private Hashtable device1ToDevice2;
  private Hashtable device2ToDevice1;
    
  /**
   * Only Frame1 builds widgets, and every other frame goes straight to finishInit. The "framename"
   * parameter must be present, since equals is called on it and a null value throws
   * NullPointerException.
   */
  public void init()
  {
    frameName = getParameter("framename");
    if (!frameName.equals("Frame1")) {
	finishInit();
	return;
    }
	
    Font f       = new Font("Courier", Font.BOLD | Font.ITALIC, 14);
    Font smallf  = new Font ("TimesRoman", Font.PLAIN, 12);
    Font midf    = new Font ("Helvetica", Font.BOLD, 12);
    Font smallitf = new Font ("Dialog", Font.PLAIN, 12);

    // With no layout manager, each widget below is placed only by its setBounds pixel rectangle
    // inside the 500x360 area.
    setLayout(null);

    setSize       (500, 360);
    setBackground (BLUECOLOR);
    
    DeviceType1Txt = new Label("", Label.CENTER);
    DeviceType1Txt.setBounds(14,12,182, 19);
    DeviceType1Txt.setFont(f);
    add(DeviceType1Txt);
    
    IPAddr1Txt = new Label("", Label.CENTER);
    IPAddr1Txt.setBounds(14,23,182,26);
    IPAddr1Txt.setFont(f);
    add(IPAddr1Txt);

    DeviceType2Txt = new Label("", Label.CENTER);
    DeviceType2Txt.setBounds(300, 12,182, 19);
    DeviceType2Txt.setFont(f);
    add(DeviceType2Txt);
    
    IPAddr2Txt = new Label("", Label.CENTER);
    IPAddr2Txt.setBounds(300, 23,182, 26);
    IPAddr2Txt.setFont(f);
    add(IPAddr2Txt);
    
    // Shows the largest speed in the selected port's group, in the unit labelled "MB" because
    // interface speeds are divided by 1,000,000; it is only set for device 1.
    SpeedTxt = new Label("", Label.RIGHT);
    SpeedTxt.setBounds(204, 72, 36, 24);
    SpeedTxt.setFont(smallf);
    add(SpeedTxt);

    speedUnitLabel = new Label("MB");
    speedUnitLabel.setBounds(252, 72, 48, 24);
    speedUnitLabel.setFont(midf);
    add(speedUnitLabel);
    
    Duplex1Txt = new Label("", Label.RIGHT);
    Duplex1Txt.setBounds(48, 84, 36, 24);
    Duplex1Txt.setFont(smallf);
    add(Duplex1Txt);

    duplex1Label = new Label("Duplex");
    duplex1Label.setBounds(96, 84, 48, 24);
    duplex1Label.setFont(midf);
    add(duplex1Label);
    
    // Both lists are filled in pairs during the CDP walk, so item i in one list and item i in the
    // other describe the same link.
    Device1PortList = new List(0, false);
    add(Device1PortList);
    Device1PortList.setBounds(20, 132, 132, 72);
    Device1PortList.setFont(midf);
    Device1PortList.setBackground(GREYCOLOR);
    
    Device2PortList = new List(0, false);
    add(Device2PortList);
    Device2PortList.setBounds(344, 132, 132, 72);
    Device2PortList.setFont(midf);
    Device2PortList.setBackground(GREYCOLOR);

    VLANLabel1 = new Label("VLANs:", Label.RIGHT);
    VLANLabel1.setBounds(12, 216, 48, 24);
    VLANLabel1.setFont(midf);
    add(VLANLabel1);
    
    VLANTxt1 = new TextField();
    VLANTxt1.setEditable(false);
    VLANTxt1.setBounds(72, 216, 96, 28);
    VLANTxt1.setFont(smallitf);
    VLANTxt1.setBackground(GREYCOLOR);
    add(VLANTxt1);

    VLANLabel2 = new Label("VLANs:", Label.RIGHT);
    VLANLabel2.setBounds(336, 216, 48, 24);
    VLANLabel2.setFont(midf);
    add(VLANLabel2);

    VLANTxt2 = new TextField();
    VLANTxt2.setEditable(false);
    VLANTxt2.setBounds(396, 216, 96, 28);
    VLANTxt2.setFont(smallitf);
    VLANTxt2.setBackground(GREYCOLOR);
    add(VLANTxt2);

    NetPortLabel1 = new Label("Network Port");
    NetPortLabel1.setBounds(56, 252, 96, 24);
    NetPortLabel1.setFont(midf);
    add(NetPortLabel1);

    NetPortLabel2 = new Label("Network Port");
    NetPortLabel2.setBounds(380, 252, 96, 24);
    NetPortLabel2.setFont(midf);
    add(NetPortLabel2);

    NetworkPortTxt1 = new TextField();
    NetworkPortTxt1.setEditable(false);
    NetworkPortTxt1.setBounds(24, 256, 16, 18);
    NetworkPortTxt1.setFont(midf);
    NetworkPortTxt1.setBackground(GREYCOLOR);
    add(NetworkPortTxt1);

    NetworkPortTxt2 = new TextField();
    NetworkPortTxt2.setEditable(false);
    NetworkPortTxt2.setBounds(348, 256, 16, 18);
    NetworkPortTxt2.setFont(midf);
    NetworkPortTxt2.setBackground(GREYCOLOR);
    add(NetworkPortTxt2);

    LinkbeatLabel1 = new Label("Linkbeat");
    LinkbeatLabel1.setBounds(56, 288, 96, 24);
    LinkbeatLabel1.setFont(midf);
    add(LinkbeatLabel1);

    LinkbeatLabel2 = new Label("Linkbeat");
    LinkbeatLabel2.setBounds(380, 288, 96, 24);
    LinkbeatLabel2.setFont(midf);
    add(LinkbeatLabel2);

    LinkbeatTxt1 = new TextField();
    LinkbeatTxt1.setEditable(false);
    LinkbeatTxt1.setBounds(24, 292, 16, 18);
    LinkbeatTxt1.setBackground(GREYCOLOR);
    add(LinkbeatTxt1);
    
    LinkbeatTxt2 = new TextField();
    LinkbeatTxt2.setEditable(false);
    LinkbeatTxt2.setBounds(348, 292, 16, 18);
    LinkbeatTxt2.setBackground(GREYCOLOR);
    add(LinkbeatTxt2);

    Duplex2Txt = new Label("", Label.RIGHT);
    Duplex2Txt.setBounds(360, 84, 36, 24);
    Duplex2Txt.setFont(smallf);
    add(Duplex2Txt);

    duplex2Label = new Label("Duplex");
    duplex2Label.setBounds(408, 84, 48, 24);
    duplex2Label.setFont(midf);
    add(duplex2Label);

    StatusMsgTxt = new TextField();
    StatusMsgTxt.setEditable(false);
    StatusMsgTxt.setBounds(12, 324, 480, 28);
    StatusMsgTxt.setFont(smallitf);
    StatusMsgTxt.setBackground(GREYCOLOR);
    add(StatusMsgTxt);

    // These canvases are repainted by updateDevicePictures between SNMP requests while the walks
    // run.
    Device1Canvas = new DeviceCanvas();
    Device1Canvas.setBounds(84, 48, 32, 32);
    add(Device1Canvas);
    
    Device2Canvas = new DeviceCanvas();
    Device2Canvas.setBounds(376, 48, 32, 32);
    add(Device2Canvas);
    
    LinkDisplay = new LinkCanvas();
    LinkDisplay.setBounds(84, 54, 292, 12);
    add(LinkDisplay);
    
    // Holds two message slots per side: slot 0 for device 1 and slot 1 for device 2.
    OtherPortsCanvas = new HelpCanvas("Other ports in group", "STP state");
    OtherPortsCanvas.setBounds(154, 120, 188, 84);
    add(OtherPortsCanvas);

    finishInit();
  }

  /**
   * Reads the address and type parameters on every frame. On Frame1 it also fills the labels,
   * loads the device images from the first device's web server and decides whether a second frame
   * is used.
   */
  private void finishInit()
  {
    ipAddress1 = getParameter("ipaddress1");
    ipAddress2 = getParameter("ipaddress2");
    deviceType1 = getParameter("type1");
    deviceType2 = getParameter("type2");

    if (frameName.equals("Frame1")) {
	// The type labels are only filled when both addresses are equal, because the IP labels alone
	// cannot tell the two devices apart.
	if (ipAddress1.equals(ipAddress2)) {
	    // Same address on both sides: show the device types as well.
	    DeviceType1Txt.setText(deviceType1);
	    DeviceType2Txt.setText(deviceType2);
	}

	IPAddr1Txt.setText(ipAddress1);
	IPAddr2Txt.setText(ipAddress2);

	thisIpAddress = ipAddress1;

	// Initialize "devicegifs".
	for (int i = 0; i < imageNames.length; i++) {
	    URL url = null;
	    String urlString;
  
	    // Get path to logos.
	    try {
		urlString = new StringBuffer("http://")
		.append(ipAddress1).append("/")
		.append(imageNames[i]).toString();
		url = new URL(urlString);
	    } catch (MalformedURLException e) {
		devicegifs[i] = null;
		continue;
	    }
	    devicegifs[i] = getImage(url);
	}
	    
	// getGif maps the type parameters onto the loaded images.
	Device1Canvas.setDeviceGif(getGif(deviceType1));
	Device2Canvas.setDeviceGif(getGif(deviceType2));
	    
	// The value "F" turns off the device 2 path, and run then shows placeholder values on that
	// side; the parameter must be present for equals to be called.
	if (getParameter("useframe").equals("F")) 
	    usingFrame2 = false;

    } else
	thisIpAddress = ipAddress2;
    
    // Check to see if we are running under IE.    
    try {
        String vendor = System.getProperty("java.vendor");
	System.getProperty("os.name");
	// Both frames compute this the same way, and run uses it to choose the socket channel or the
	// JavaScript channel. A SecurityException leaves it false, so the JavaScript channel is used.
	usingIE = vendor.indexOf("Microsoft") != -1;
    } catch (SecurityException e) {/* let's not use usingIE */}

  }
  
  /**
   * Compares the name against the four known types; an unknown name, or null (equals(null) is
   * false), falls back to the switch picture.
   */
  private Image getGif(String deviceName)
  {
    String deviceTypes[] = new String[] {"switch", "router", "hub", "mweb200"};
    int deviceGifArray[] = new int[] {
	SWITCH_PICTURE,
	ROUTER_PICTURE,
	HUB_PICTURE,
	MWEB_PICTURE,
    };
    
    for (int i = 0; i < deviceTypes.length; i++)
	if (deviceTypes[i].equals(deviceName)) 
	    return devicegifs[deviceGifArray[i]];
    
    return devicegifs[SWITCH_PICTURE];
    
  }
    
  /**
   * Keeps the two lists in step: selecting row i on one side selects row i on the other and
   * refreshes both sides. Any exception, such as a port name missing from portIndexMap, is
   * swallowed, so a bad row leaves the display partly updated.
   */
  public void itemStateChanged(ItemEvent evt) 
  {
      try {
	  int state = evt.getStateChange();
	  
	  // After a failed gather the bundles may be incomplete, so selections are ignored.
	  if (errorFlag)
	      return;
	  
	  if (evt.getItemSelectable() == Device1PortList) {
	      if (state == ItemEvent.SELECTED) {
		  String device1item = Device1PortList.getSelectedItem();
		  int index = Device1PortList.getSelectedIndex();
		  
		  // Device 1 is shown first and the graph is told about its port before the other list is
		  // moved to the same index.
		  setInfo(device1item, B1);
		  // Inform the associated Java applet.
		  informGraphPort(device1item);
		  
		  // Update device 2 information: Use parallel Vectors.
		  Device2PortList.makeVisible(index);
		  Device2PortList.select(index);
		  
		  String device2item = Device2PortList.getSelectedItem();
		  
		  // B2 stays empty when no second frame is used, so device 2 details are only looked up
		  // when it is in use.
		  if (usingFrame2)
		      setInfo(device2item, B2);
	      }
	  }
	  
	  if (evt.getItemSelectable() == Device2PortList) {
	      if (state == ItemEvent.SELECTED) {
		  String device2item = Device2PortList.getSelectedItem();
		  int index = Device2PortList.getSelectedIndex();
		  
		  if (usingFrame2)
		      setInfo(device2item, B2);
		  
		  // Update device 1 information: Use parallel Vectors.
		  Device1PortList.makeVisible(index);
		  Device1PortList.select(index);
		  
		  String device1item = Device1PortList.getSelectedItem();
		  
		  setInfo(device1item, B1);
		  // Inform the associated Java applet.
		  informGraphPort(device1item);
		  
	      }
	  }
      } catch (Exception e) {
      }
  }
  
  /**
   * Resets all state and builds fresh bundles and routing maps on every start, then launches the
   * gathering thread; icounter++ gives each thread a different name suffix.
   */
  public void start()
  {
    if (frameName.equals("Frame1")) {
	// Display "Please wait..." in status text area.
	StatusMsgTxt.setText(waitMsg);
    }
    errorFlag = false;

    // Now initialize the "receiving part".
    B1 = new InfoBundle();
    
    // B2 must exist before the maps below are filled, because they hold references to B2's own
    // Vector objects, and reportInfoSet writes through those references.
    device2Membership = new Vector();
    device2Portnames = new Vector();
    B2 = new InfoBundle();
    
    device1ToDevice2 = new Hashtable();
    device2ToDevice1 = new Hashtable();
    
    if (frameName.equals("Frame1")) {
	// Add listeners
	Device1PortList.addItemListener(this);
	Device2PortList.addItemListener(this);
    }
    
    // Used for info transmission.
    intVectorMap = new Hashtable();
    stringVectorMap = new Hashtable();
    hashtableMap = new Hashtable();
    
    // First copy over B2's vectors w/textual info.
    stringVectorMap.put("linkStatusVector", B2.linkStatusVector);
    stringVectorMap.put("duplexStatusVector", B2.duplexStatusVector);
    
    // Here's B2's ``int'' vectors.
    intVectorMap.put("portStatusVector", B2.portStatusVector);
    intVectorMap.put("usageVector", B2.usageVector);
    intVectorMap.put("groupIndexVector", B2.groupIndexVector);
    intVectorMap.put("ifIndexVector", B2.ifIndexVector);
    intVectorMap.put("portSpeedVector", B2.portSpeedVector);
    stringVectorMap.put("portNameVector", B2.portNameVector);
    intVectorMap.put("portAdminStatusVector", B2.portAdminStatusVector);
    intVectorMap.put("portOperStatusVector", B2.portOperStatusVector);
    
    // Now dealing with vectors from JavaScript operation.
    stringVectorMap.put("membership", device2Membership);
    stringVectorMap.put("portnames", device2Portnames);
    
    // Hashtable entries arrive as "portIndexMap[key]" and are stored under the text between the
    // brackets.
    hashtableMap.put("portIndexMap", B2.portIndexMap);
    hashtableMap.put("ifIndexMap", B2.ifIndexMap);

    // Launch thread.
    information_thread = new Thread
	(this, new StringBuffer("LinkDetective-Information-")
	 .append(icounter++).toString());

    information_thread.start();
  }

  /**
   * Detaches listeners, stops every other thread in the current thread group, then the gathering
   * thread, and finally releases SNMP and socket resources through cleanup.
   */
  public void stop()
  {
      if (frameName.equals("Frame1")) {
	  // Remove listeners
	  Device1PortList.removeItemListener(this);
	  Device2PortList.removeItemListener(this);
      }
	
      // Stop all threads belonging to this group recursively.
      Thread[] list = new Thread[Thread.currentThread()
	.getThreadGroup().activeCount()];
      int count = Thread.currentThread().getThreadGroup().enumerate(list);
      for(int i=0; i<count; i++) {
	  if (!list[i].equals(Thread.currentThread()))	 {
	      try {
		  // checkAccess can throw SecurityException; any exception just logs the thread name and
		  // continues with the next thread.
		  list[i].checkAccess();
		  list[i].stop();
	      } catch(Exception e) {
		  System.out.println("Not able to stop thread "
				     + list[i].getName());
	      }
	  }
      }
    
      EOLflag = true;
      if (information_thread != null) {
	    information_thread.stop();
	    information_thread = null;
      }
      cleanup();
  }

  /**
   * Each resource is nulled after release, so the second call (run ends with cleanup, stop calls
   * it again) finds nothing left to close.
   */
  private void cleanup() 
  {
      // Close all connections.
      if (session != null) {
	  session.close();
	  session = null;
      }

      if (api != null) {
	  api.stop();
	  api = null;
      }
      
      if (commthread != null) {
	  commthread.stop();
	  commthread.closeSockets();
	  commthread = null;
      }
      
      try {
	  if (socket == null)
	      return;
	  socket.close();
	  socket = null;
      } catch (IOException e) {
	  socket = null;
      }    
  }
  
  /**
   * Frame1 clears old results, gathers its own device, shows B1, waits for the other frame's
   * tables and writes the final status. Every other frame gathers and sends its B1. Both paths end
   * by releasing SNMP.
   */
  public void run() 
  {
      if (frameName.equals("Frame1")) {
	  // Clear out remnants of previous operation, if any.
	  clearInformation();
      }

      // Gather information specific to this object.
      getInformation();
      
      if (frameName.equals("Frame1")) {
	  // Pull in information and display immediately.
	  if (!errorFlag) {
	    // B1 is shown before waiting, so device 1 is visible during the wait of up to about a
	    // minute for device 2.
	    displayInformation(B1);
		
	    // Mechanism to wait until device 2 is finished.
	    if (usingFrame2) {
	      if (usingIE && !ipAddress1.equals(ipAddress2)) 
		  receiveInformation();
	      else 
		  downloadInformation();
	      
	      // A timeout or failure on either channel leaves device 2 with placeholder values instead
	      // of stale fields.
	      if (errorFlag)
		  setUnknownInformation();
	          
	    } else {
	      // Without a second frame there is no B2 data, so only the selection is set and the
	      // fields get placeholders.
	      Device2PortList.select(0);
	      setUnknownInformation();
	    }
	}
	
	completeMessage();
      } else /* Frame2 */  {
	  // Must use the same choice as Frame1 above, or the two frames wait on different channels.
	  if (usingIE && !ipAddress1.equals(ipAddress2))
	      transmitInformation(); /* Use Java client/server */
	  else
	      uploadInformation(); /* Vector download */
      }
      
      // No longer need SNMP, so close all connections.
      cleanup();
      
      // Clearing the reference means a later stop() does not try to stop this finished thread.
      information_thread = null;
      System.gc();
  }
  
  /**
   * Fills only the device 2 side, with "Unknown" and "?" texts and black indicators, in canvas
   * slot 1.
   */
  private void setUnknownInformation() 
  {
      VLANTxt2.setText("Unknown");
      Duplex2Txt.setText("?");
      
      OtherPortsCanvas.setMessage1("?", 1);
      OtherPortsCanvas.setMessage2("Unknown", 1);

      LinkbeatTxt2.setBackground(Color.black);
      NetworkPortTxt2.setBackground(Color.black);
  }
  
  /**
   * Resets both sides, including both canvas slots 0 and 1, before a new gather.
   */
  private void clearInformation() 
  {
    Device1PortList.removeAll();
    Device2PortList.removeAll();
    
    for (int i = 0; i < 2; i++) {
	OtherPortsCanvas.setMessage1("", i);
	OtherPortsCanvas.setMessage2("", i);
	OtherPortsCanvas.setMessage1Ext("", i);
    }

    NetworkPortTxt1.setBackground(GREYCOLOR);
    NetworkPortTxt2.setBackground(GREYCOLOR);
    
    LinkbeatTxt1.setBackground(GREYCOLOR);
    LinkbeatTxt2.setBackground(GREYCOLOR);
    
    Duplex1Txt.setText("");
    Duplex2Txt.setText("");
    
    VLANTxt1.setText("");
    VLANTxt2.setText("");
    
    SpeedTxt.setText("");
  }

  /**
   * Calls the page function sendInfoVar with a name such as "usageVector[4]" and the value as
   * text; the format name[key] is the one reportInfoSet splits apart.
   */
  private void sendInfoVar(String varname, String value) 
  {
      Object[] args = new Object[2];
      args[0] = varname; /* String: name */
      args[1] = value; /* String: value */
      JSObject.getWindow(this).call("sendInfoVar", args);
  }
  
  /**
   * Runs up to three SNMP walks: the port table into B1's row-aligned vectors, the interface table
   * joined to those rows by ifIndex, and, on Frame1 only, the CDP cache that fills both port
   * lists. Any exception sets errorFlag.
   */
  private void getInformation()
  {
      // Use SNMP to access the device.
      try {
	  String varOid;
	  SnmpPDUExt pdu;
	  
	  updateDevicePictures();
	  
	  // Create new api.
	  api = new SnmpAPI();
	  api.start();

	  // The SNMP library sets api.client after start, so this polls every 10 ms until the client
	  // exists before a session can use it.
	  while (api.client == null) {
	      try {
		  Thread.sleep(10);
	      } catch (InterruptedException e) {
	      }
	  }
	  
	  // Create a handy ThreadGroup.
	  new ThreadGroup(new StringBuffer("LinkReportGroup")
				.append(icounter).toString());
	  
	  // Create SNMP session.
	  session = new SnmpSession(api);
	  session.peername = thisIpAddress;
	  session.community = getParameter("snmp");
	  session.retries = 2;
	  session.timeout = 4000;
	  try {
	      session.open();
	      
	  } catch (SnmpException  e) {
	      System.err.println(e.getMessage());
	      errorFlag = true;
	      return;
	  }
	  
	  // ***TABLE*** recording c2900Port
	  //----------------------------------
	  // Starting oid.
	  varOid = ".0";
	  
	  // A returned OID that still begins with the first column's OID is still inside the port
	  // table; its remainder becomes the suffix for the next GetNext.
	  String portPrefix = SnmpPDUExt.getMibVar(portRequests[0]);
	  
	  int portCount = 0;
	  boolean portEnd = false;
	  // Each pass sends one GetNext for all six port columns at the same suffix and records one
	  // row at index portIndex; the walk ends on an error status or when the OID leaves the table.
	  for(int portIndex = 0;;portIndex++) {
	      if (portEnd)
		  break;
	      portCount++;
	      
	    // Give device picture a blip.
	    updateDevicePictures();
	    
	    pdu = new SnmpPDUExt(api);
	    pdu.command = -95; /* GetNextRequest (0xA1) */
	    pdu.addRequestList(portRequests, varOid);
	    
	    SnmpPDU result = requestFromSNMP(pdu);
	    // A null result means the send failed or the request timed out; the gather stops and is
	    // marked failed.
	    if (result == null) {
		errorFlag = true;
		return;
	    }
	    
	    if (result.errstat != 0)
		break;
	    
	    SnmpVarBind svbind =
		(SnmpVarBind) result.variables.elementAt(0);
	    String newVarOid = svbind.oid.toString();
	    
	    if (newVarOid.startsWith(portPrefix)) {
		// Get the new "varOid", and update VarBind.
		varOid = newVarOid.substring(portPrefix.length());
		// Appends exactly one entry to each B1 port vector, so row portIndex is the same port in
		// every vector.
		recordPortData(result, portIndex, 0);
	    } else
		portEnd = true;
	}

	// Padding these four vectors with nulls to the row count lets the interface walk below use
	// setElementAt by row; rows never matched stay null.
	int numPorts = B1.ifIndexVector.size();
	
	B1.portSpeedVector.setSize(numPorts);
	B1.portNameVector.setSize(numPorts);
	B1.portAdminStatusVector.setSize(numPorts);
	B1.portOperStatusVector.setSize(numPorts);

	// ***TABLE*** correlating ifIndex with "ifSpeed".
	//----------------------------------
	// First obtain size of ``ifTable.''
	int ifNumber;
	String ifPrefix = SnmpPDUExt.getMibVar(ifRequests[0]);
	
	// Send out "get-request" for ifNumber.
	pdu = new SnmpPDUExt(api);
	// The walk below ends on an error status or when the returned OID leaves ifSpeed's prefix, not
	// after ifNumber rows.
	pdu.command = -96; /* GetRequest (0xA0) */
	pdu.addRequest("ifNumber", ".0");
	
	SnmpPDU result = requestFromSNMP(pdu);
	if (result != null && result.errstat == 0) {
	    ifNumber = ((SnmpInt) ((SnmpVarBind) result.variables
	      .elementAt(0)).variable).intValue();
	    
	    int ifCount = 0;
	    boolean notOverYet = true;
	    String newVarOid;
	    
	    // Starting varOid.
	    varOid = ".0";
	    
	    while (notOverYet)     {
		pdu = new SnmpPDUExt(api);
		pdu.command = -95; /* GetNextRequest (0xA1) */
		pdu.addRequestList(ifRequests, varOid);
		
		result = requestFromSNMP(pdu);
		if (result == null) {
		    errorFlag = true;
		    return;
		}
		if (result.errstat == 0) {
		    SnmpVarBind svbind =
			(SnmpVarBind) result.variables.elementAt(0);
		    newVarOid = svbind.oid.toString();
		    // The ifTable suffix, for example ".12", has the same form as the ifIndexMap keys
		    // written in recordPortData, so it finds the port row for that interface; interfaces
		    // with no port row are skipped.
		    if (newVarOid.startsWith(ifPrefix)) {
			// Get the new "varOid", and update VarBind.
			varOid = newVarOid.substring(ifPrefix.length());
			Integer portIndexInteger = (Integer) B1.ifIndexMap
			  .get(varOid);

			if (portIndexInteger != null) {
			    int portIndex = portIndexInteger.intValue();			
			    // The bits-per-second value is divided by 1,000,000 and truncated: 100000000 gives
			    // 100, and 10000000 gives 10.
			    int speedOfPort = (int) (
				(SnmpUnsignedInt) svbind.variable)
				.longValue() / 1000000;
			    B1.portSpeedVector.setElementAt(
				new Integer(speedOfPort), portIndex);

			    svbind = (SnmpVarBind) result.variables
				.elementAt(1);
			    
			    String portName =
				((SnmpString) svbind.variable).toValue();
			  
			    // Check for proper name given to ATM interfaces.
			    if (portName.startsWith("ATM")
				&& (portName.indexOf("/") == -1))
				portName += "/1";
			    
			    B1.portNameVector.setElementAt(portName, 
				portIndex);
			    
			    // Key form used by setInfo's lookups: "FastEthernet0/1" becomes "FastEthernet0.1".
			    String indexedPortName = portName.replace('/', '.'); 

			    B1.portIndexMap.put(indexedPortName.trim(), 
				portIndexInteger);
			    
			    // Next two requests.
			    svbind = (SnmpVarBind) result.variables.
			      elementAt(2);
			    // Varbinds 2 and 3 follow the order of ifRequests: admin status, then operational
			    // status.
			    B1.portAdminStatusVector.setElementAt(
			      new Integer(((SnmpInt)
			        svbind.variable).intValue()), portIndex);
			    
			    svbind = (SnmpVarBind) result.variables.
			      elementAt(3);
			    B1.portOperStatusVector.setElementAt(
			        new Integer(((SnmpInt)
			        svbind.variable).intValue()), portIndex);
			    
			}
		    } else
			notOverYet = false;
		} else
		    notOverYet = false;
		
		// Increment,
		ifCount++;
	    }
	}
	
	// CDP neighbour information, gathered for "Frame1" ONLY.
	if (frameName.equals("Frame1")) {
	    // ***TABLE*** correlating "cdpCacheAddress" and "cdpIfIndex".
	    //---------------------------------------------------
	    
	    // Starting oid.
	    varOid = ".0";
	    // cdpCacheAddress OIDs end in a two-part suffix; the walk keeps going while the returned
	    // OID starts with this prefix.
	    String cdpPrefix = SnmpPDUExt.getMibVar("cdpCacheAddress"); 

	    // The lists are emptied so they hold only the links found in this walk, in pairs.
	    Device1PortList.removeAll();
	    Device2PortList.removeAll();
	    // The walk ends when varOid is set to "", either on a failed request or when the OID
	    // leaves the CDP table.
	    while (!varOid.equals("")) {
		// Update device pictures.
		updateDevicePictures();
		
		// Create a new SnmpPDU.
		pdu = new SnmpPDUExt(api);
		pdu.command = -95; /* GetNextRequest (0xA1) */
		
		// Now add requests from arrays.
		pdu.addRequest("cdpCacheAddress", varOid);
		pdu.addRequest("cdpCacheDeviceId", varOid);
		pdu.addRequest("cdpCacheDevicePort", varOid);
		result = requestFromSNMP(pdu);
		// Unlike the earlier walks, a failed request here just ends the CDP walk without setting
		// errorFlag.
		if (result == null) {
		    varOid = "";
		    continue;
		}
		
		SnmpVarBind svbind =
		  (SnmpVarBind) result.variables.elementAt(0);
		
		String newVarOid = svbind.oid.toString();
		
		if (newVarOid.startsWith(cdpPrefix)) {
		    // Get the new "varOid", and update VarBind.
		    SnmpVarBind idvbind = (SnmpVarBind)
		      result.variables.elementAt(1);
		    String deviceId = idvbind.variable.toString();

		    // The remainder has the form ".A.B", and the text between the first character and the
		    // last dot is taken as ifIndex: ".3.1" gives "3".
		    varOid = newVarOid.substring(cdpPrefix.length());
		    String devicePort = varOid
		      .substring(1, varOid.lastIndexOf("."));

		    int ifIndex = Integer.parseInt(devicePort);

		    String ifIndexKey = (new StringBuffer(".")
		      .append(ifIndex)).toString();
		    Integer portIndexInteger = (Integer) B1.ifIndexMap
		      .get(ifIndexKey);

		    // varOid has already been advanced, so continue moves on to the next cache entry and
		    // does not request this one again.
		    if (portIndexInteger == null) {
			continue;
		    }
		    
		    // Check to see if this is the device pointed to.
		    String cdpAddress = convertIpAddr
			(svbind.variable.toBytes());

		    // Only neighbours whose reported address equals the second device's address are kept.
		    if (!cdpAddress.equals(ipAddress2))
			continue;
		    
		    // When both addresses are equal, the device ID's leading text must match type2 to pick
		    // the right neighbour.
		    if (ipAddress1.equals(ipAddress2)) {
			if (!deviceId.startsWith(deviceType2))
			    continue;
		    } // else no checking necessary.
		    
		    // Found cdpCacheDevicetable to edit.
		    idvbind = (SnmpVarBind) result.variables.elementAt(2);
		    
		    String p1, p2;
		    
		    // p1 is the local port name from the interface walk, and p2 is the neighbour's port
		    // string from cdpCacheDevicePort.
		    p1 = (String) B1.portNameVector.elementAt(portIndexInteger); 

		    p2 = ((SnmpString) idvbind.variable).toValue();

		    device1ToDevice2.put(p1, p2);
		    device2ToDevice1.put(p2, p1);
		    
		    // Added together so that index i in both lists is one link; itemStateChanged relies on
		    // this.
		    Device1PortList.add(p1);
		    Device2PortList.add(p2);
		} else
		    varOid = "";
	    }
	    Device1PortList.setBounds(19, 132, 132, 72);
	    Device2PortList.setBounds(345, 132, 132, 72);
	    
	}
    } catch (Exception e) {
	errorFlag = true;
    }
  }

  /**
   * Only Frame1 has canvases, so the other frame skips the repaint.
   */
  private void updateDevicePictures() 
  {
      if (frameName.equals("Frame1")) {
	  // Update device pictures.
	  Device1Canvas.repaint();
	  Device2Canvas.repaint();
      }
  }
  
  /**
   * Reads six varbinds starting at variableIndex, in portRequests order: 0 link beat, 1 duplex, 2
   * usage, 3 group, 4 ifIndex, 5 port status. It appends one element to each of six vectors and
   * adds one ifIndexMap entry, keeping all of them row-aligned.
   */
  private void recordPortData(SnmpPDU result, 
			      int index, int variableIndex) 
  {
      String portPrefix = SnmpPDUExt.getMibVar(portRequests[0]);

      // Now get to work.
      SnmpVarBind svbind = null;
      
      // c2900PortLinkbeatStatus
      svbind = (SnmpVarBind) result.variables.elementAt(variableIndex);
      String varOid = svbind.oid.toString();
      // Value 2 becomes "X" and any other value "O"; setInfo paints the linkbeat box green only
      // for "X".
      String entry = (((SnmpInt) svbind.variable).intValue() == 2) ?
	"X" : "O";
      B1.linkStatusVector.addElement(entry);
      
      // c2900PortDuplexStatus
      svbind = (SnmpVarBind) result.variables.
	elementAt(variableIndex + 1);
      // Value 1 becomes "Full" and any other value "Half".
      entry = (((SnmpInt) svbind.variable).intValue() == 1) ? 
	"Full" : "Half";
      B1.duplexStatusVector.addElement(entry);
      
      // c2900PortUsageApplication
      svbind = (SnmpVarBind) result.variables.
      elementAt(variableIndex + 2);
      int portUsage = ((SnmpInt) svbind.variable).intValue();
      B1.usageVector.addElement(new Integer(portUsage));
      
      // c2900PortStatus
      svbind = (SnmpVarBind) result.variables.
      elementAt(variableIndex + 5);
      int stpState = ((SnmpInt) svbind.variable).intValue();
      B1.portStatusVector.addElement(new Integer(stpState));
      
      // c2900PortGroupIndex
      int groupIndex;
      // A group index is kept only for usage 4 or 6; every other usage stores NO_GROUP so the
      // vector still gets one entry per row.
      switch (portUsage) {
        case 4:
        case 6:
	    svbind = (SnmpVarBind) result.variables
	      .elementAt(variableIndex + 3);
	    groupIndex = ((SnmpInt) svbind.variable).intValue();
	    B1.groupIndexVector.addElement(new Integer(groupIndex));
	    break;
	default:
	    // No group.
	    B1.groupIndexVector.addElement(new Integer(NO_GROUP));
	    break;
      }
      
      // c2900PortIfIndex
      svbind = (SnmpVarBind) result.variables
	.elementAt(variableIndex + 4);
      int ifIndex = ((SnmpInt) svbind.variable).intValue();
      // Maps ".ifIndex" to the row, for example ifIndex 12 on row 0 gives ".12" → 0; the same text
      // form is the ifTable OID suffix.
      B1.ifIndexMap.put((new StringBuffer(".")
			 .append(ifIndex)).toString(),
			new Integer(index));
      B1.ifIndexVector.addElement(new Integer(ifIndex));

      varOid.substring(portPrefix.length());
      

      // End of SNMP port records...................................  
  }
  
  /**
   * Each byte is masked with 0xff to give 0 to 255, and the values are joined with dots, so the
   * byte -64 prints as 192; an empty array gives "".
   */
  private String convertIpAddr(byte addr[])
  {
      String newStr = "";
      
      for (int i = 0; i < addr.length; i++) {
	newStr += addr[i] & 0xff;
	
	if (i != (addr.length - 1))
	  newStr += ".";
      }
      
      return newStr;
  }

  /**
   * Finds the row for a list item through portIndexMap, then fills duplex, port-usage colour,
   * linkbeat colour, VLANs, group members, group speed and STP state on the side chosen by B.
   */
  private void setInfo(String item, InfoBundle B) 
  {
    // Set TextFields of interest.
    // Given a particular port-menu item, set the following fields:
    TextField vlanField;
    TextField netportField;
    TextField linkField;
    Label duplexField;

    // The side is chosen by reference: B1 goes to the left-hand widgets and any other bundle to
    // the right-hand ones.
    if (B == B1) {
      vlanField = VLANTxt1;
      netportField = NetworkPortTxt1;
      linkField = LinkbeatTxt1;
      duplexField = Duplex1Txt;
    } else {
      vlanField = VLANTxt2;
      netportField = NetworkPortTxt2;
      linkField = LinkbeatTxt2;
      duplexField = Duplex2Txt;
    }

    // NetworkPortTxt uses a color code: green for usage 5 or 6,
    // grey otherwise.

    // Given name, get index (for hashtables).
    String key = item.replace('/', '.');
    
    int visualIndex = ((Integer) B.portIndexMap.get(key)).intValue();
    
    // Set duplex field.
    duplexField.setText((String) B.duplexStatusVector.elementAt(visualIndex));
    
    // Get use category.
    int portUsage = ((Integer) B.usageVector.
      elementAt(visualIndex)).intValue();
    
    Color colorType;
    // Usage 5 or 6 turns the network-port box green.
    switch (portUsage) {
	case 5:
	case 6:
	    colorType = Color.green;
	    break;
	default:
	    colorType = GREYCOLOR;
	    break;
    }
    
    netportField.setBackground(colorType);
    
    // Now take care of "linkField".
    String linkStatus = (String) B.
      linkStatusVector.elementAt(visualIndex);
    
    // Only "X" (link beat) is green; "O" (no link beat or unknown) stays grey.
    colorType = (linkStatus.equals("X")) ? Color.green : GREYCOLOR;

    linkField.setBackground(colorType);
    
    // Now take care of "vlanField".
    int ifIndex = ((Integer) B.ifIndexVector.
      elementAt(visualIndex)).intValue();
    // Going row → ifIndex → ifIndexMap returns the row whose name is in portNameVector.
    // portIndexMap must hold every listed item, or the lookup of key above throws.
    int portIndex = ((Integer) B.ifIndexMap.get(
      (new StringBuffer(".").append(ifIndex).toString())
      )).intValue();
    
    String portName = (String) B.portNameVector.elementAt(portIndex);
    
    JSObject window = JSObject.getWindow(this);
    Object[] args = new Object[1];
    int index;

    // Device 1 VLANs come from the page: getName is called for each index until it matches, and
    // getVlans is then called with that same index. Device 2 VLANs come from the vectors the other
    // frame sent.
    if (B == B1) {
	// Use a JavaScript mechanism.
	for (index = 0; index < B.portNameVector.size(); index++) {
	    args[0] = new Integer(index);
	    String name = (String) window.call("getName", args);
	    if (name.equals(portName))
		break;
	}

	String vlan = (String) window.call("getVlans", args);
	vlanField.setText(vlan);
    } else {
	// Find the corresponding port, and use Vectors.
	for (index = 0; index < B.portNameVector.size(); index++)  {
	    args[0] = new Integer(index);
	    String name = (String) device2Portnames.elementAt(index);
	    if (name.equals(portName))
		break;
	}

	vlanField.setText((String) device2Membership.elementAt(index));
    }
    
    // Now collect information about group ports.
    Vector groupVector = new Vector();
    // Starts from this port's own speed and is raised to the fastest group member found below.
    int largestPortInGroup = ((Integer) B.portSpeedVector
      .elementAt(portIndex)).intValue();	
	
    switch (portUsage) {
	case 4:
	case 6:
	    // Get group index!
	    int groupIndex = ((Integer) B.groupIndexVector.
	      elementAt(visualIndex)).intValue();
	    
	    // Record port NAME of all group members. Also getting
	    // the port speed.
	    if (groupIndex != NO_GROUP) {
		// Scans every row for the same group index, excluding the selected row, and collects
		// matching row numbers.
		for (int i = 0; i < B.groupIndexVector.size(); i++) {
		    if (i != visualIndex &&
			(groupIndex == ((Integer) B.groupIndexVector.
		      elementAt(i)).intValue())) {
			groupVector.addElement(new Integer(i));
		    }
		}
	    }
	    break;
    }
    	
    String[] otherPorts = new String[2];
    otherPorts[0] = (groupVector.size() == 0) ? "None" : "";
    otherPorts[1] = "";

    for (int i = 0; i < groupVector.size(); i++) {
	int memberIndex = ((Integer) groupVector.elementAt(i)).intValue();
	int ifIndex2 = ((Integer) B.ifIndexVector
			.elementAt(memberIndex)).intValue();
	int portIndex2 = ((Integer) B.ifIndexMap.get
			  (new StringBuffer(".").append(ifIndex2)
			   .toString())).intValue();
			
	int portSpeed = ((Integer) B.portSpeedVector.
			 elementAt(portIndex2)).intValue();
	if (portSpeed > largestPortInGroup) {
	    largestPortInGroup = portSpeed;
	}
	
	// set "otherPorts"
	if (i <= 6) {
	    // min(i, 5) / 3 gives 0 for i from 0 to 2 and 1 for i from 3 to 6.
	    int k = Math.min(i, 5) / 3;
	    if (!otherPorts[k].equals(""))
		otherPorts[k] += ", ";
				
	    if (i == 6)
		otherPorts[k] += "...";
	    else {
		String fullname = (String) B.portNameVector
		  .elementAt(portIndex2);
		int jindex = fullname.indexOf("/");
		// Keeps the text from one character before the first slash: "FastEthernet0/12" gives
		// "0/12".
		otherPorts[k] += fullname.substring(jindex - 1);
	    }
	}
    }
    
    // The STP value indexes STPState directly, so values from 0 to 10 have a name.
    int stpState = ((Integer) B.portStatusVector
      .elementAt(visualIndex)).intValue();
    
    // Set "SpeedTxt".
    if (B == B1) {
	SpeedTxt.setText(String.valueOf(largestPortInGroup));
	OtherPortsCanvas.setMessage1
	  (otherPorts[0], 0);
	OtherPortsCanvas.setMessage1Ext
	  (otherPorts[1], 0);
	OtherPortsCanvas.setMessage2
	  (STPState[stpState], 0);
    } else {
	OtherPortsCanvas.setMessage1
	  (otherPorts[0], 1);
	OtherPortsCanvas.setMessage1Ext
	  (otherPorts[1], 1);
	OtherPortsCanvas.setMessage2
	  (STPState[stpState], 1);
    }
  }

  /**
   * Selects the first row of the matching list, if any, and shows it; device 1 also starts the
   * graph. An empty list only repaints the canvas.
   */
  private void displayInformation(InfoBundle B)
  {
    if (B == B1) {
	if (Device1PortList.getItemCount() > 0) {
	    Device1PortList.select(0);
	    String item = Device1PortList.getSelectedItem();
	    setInfo(item, B1);
	    // Inform the associated Java applet.
	    informGraphPort(item);
	}
	
    } else { 
	if (Device2PortList.getItemCount() > 0) {
	    Device2PortList.select(0);
	    setInfo(Device2PortList.getSelectedItem(), B2);
	}
    }

    OtherPortsCanvas.repaint();
  }
    
  /**
   * Sending side of the socket channel, run by the second frame; nothing is sent after a failed
   * gather.
   */
  public void transmitInformation() {
      if (!errorFlag) {
	  Transmitter transmitter = new Transmitter(this);
	  // Perform JavaScript magic.
	  JSObject window = JSObject.getWindow(this);
	  transmitter.transmitInformation(B1, window);
      }
  }
  
  /**
   * CommThread fills B2 directly. The 250 ms poll gives up once the counter passes 240, about 242
   * polls or roughly 60 seconds, and then marks the gather as failed.
   */
  private void receiveInformation()
  {
      // First launch "CommThread".
      commthread = new CommThread(B2, this);
      commthread.start();
      
      int counter = 0;
      while (!commthread.doneFlag) {
	  try {
	      Thread.sleep(250);
	  } catch (InterruptedException e) {
	  }
	  
	  if (counter++ > 240) {
	      commthread.stop();
	      commthread.closeSockets();
	      errorFlag = true;
	      break;
	  }
      }
      
      commthread = null;
      
      if (!errorFlag)
	  displayInformation(B2);
  }
  
  /**
   * Asks the page through fetchInfoVars to deliver the stored values, polling every 250 ms with
   * the same limit of about 60 seconds. The loop ends as soon as reportInfoSet has stored any
   * single value, because that sets infoTransmitted.
   */
  private void downloadInformation()
  {
    int counter = 0;
    while (!infoTransmitted) {
      try {
        Object[] args = new Object[1];
        args[0] = new String("");
        JSObject window = JSObject.getWindow(this);
	window.call("fetchInfoVars", args);
      } catch (Exception e) {
	  errorFlag = true;
	  break;
      }

      try {
        Thread.sleep(250);
      } catch (InterruptedException e) {
      }
      
      if (counter++ > 240) {
	  errorFlag = true;
	  break;
      }
    }
    
    if (!errorFlag)
	displayInformation(B2);
  }
  
  /**
   * Sends each element of every B1 vector as "name[i]", then every hashtable entry as "map[key]",
   * then the page's VLAN and name text for each row, and finally "DONE". The names match the keys
   * set up in start(), and each vector is sent in index order because the receiver appends values
   * in arrival order.
   */
  private void uploadInformation()
  {
    if (!errorFlag) {
      for (int i = 0; i < B1.linkStatusVector.size(); i++) {
          sendInfoVar(new StringBuffer("linkStatusVector[")
	    .append(i).append("]").toString(),
	    (B1.linkStatusVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.duplexStatusVector.size(); i++) {
         sendInfoVar(new StringBuffer("duplexStatusVector[")
           .append(i).append("]").toString(),
           (B1.duplexStatusVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.portStatusVector.size(); i++) {
         sendInfoVar(new StringBuffer("portStatusVector[")
           .append(i).append("]").toString(),
           (B1.portStatusVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.usageVector.size(); i++) {
         sendInfoVar(new StringBuffer("usageVector[")
           .append(i).append("]").toString(),
           (B1.usageVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.groupIndexVector.size(); i++) {
         sendInfoVar(new StringBuffer("groupIndexVector[")
           .append(i).append("]").toString(),
           (B1.groupIndexVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.ifIndexVector.size(); i++) {
         sendInfoVar(new StringBuffer("ifIndexVector[")
           .append(i).append("]").toString(),
           (B1.ifIndexVector.elementAt(i)).toString());
      }
      
      // Portspeed
      for (int i = 0; i < B1.portSpeedVector.size(); i++) {
         sendInfoVar(new StringBuffer("portSpeedVector[")
           .append(i).append("]").toString(),
           (B1.portSpeedVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.portNameVector.size(); i++) {
         sendInfoVar(new StringBuffer("portNameVector[")
           .append(i).append("]").toString(),
           (B1.portNameVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.portAdminStatusVector.size(); i++) {
         sendInfoVar(new StringBuffer("portAdminStatusVector[")
           .append(i).append("]").toString(),
           (B1.portAdminStatusVector.elementAt(i)).toString());
      }
      for (int i = 0; i < B1.portOperStatusVector.size(); i++) {
         sendInfoVar(new StringBuffer("portOperStatusVector[")
           .append(i).append("]").toString(),
           (B1.portOperStatusVector.elementAt(i)).toString());
      }

      // Now the Hashtables.
      Enumeration k = B1.portIndexMap.keys();
      while (k.hasMoreElements()) {
	String key = (String) k.nextElement();
	sendInfoVar(new StringBuffer("portIndexMap[")
	  .append(key).append("]").toString(),
	  (B1.portIndexMap.get(key)).toString());
      }

      k = B1.ifIndexMap.keys();
      while (k.hasMoreElements()) {
	String key = (String) k.nextElement();
	sendInfoVar(new StringBuffer("ifIndexMap[")
	  .append(key).append("]").toString(),
	  (B1.ifIndexMap.get(key)).toString());
      }
    
      // Now collect JavaScript information:
      JSObject window = JSObject.getWindow(this);
    
      // Gives the receiving frame this page's VLAN text and port name for each row, which fill its
      // membership and portnames vectors.
      int size = B1.portNameVector.size();
      Object[] args = new Object[1];

      for (int i = 0; i < size; i++) {
	args[0] = new Integer(i);
	String output = (String) window.call("getVlans", args);
        sendInfoVar(new StringBuffer("membership[")
          .append(i).append("]").toString(), output);
      }

      for (int i = 0; i < size; i++) {
	args[0] = new Integer(i);
	String output = (String) window.call("getName", args);
        sendInfoVar(new StringBuffer("portnames[")
          .append(i).append("]").toString(), output);
      }

    sendInfoVar("DONE", "TRUE");
    }    
  }

  /**
   * Turns a port name into a quoted "FAS~" string for the page's launchGraph, for example
   * "FastEthernet0/1" gives "\"FAS~0/1\"". The name must have a "/" at position 1 or later for the
   * substring to be valid.
   */
  private void informGraphPort(String name)
  {
      // Pass encoded port information to trigger graphing:
      // "FAS", followed by "~", and then followed by the port
      // description.
      Object[] args = new Object[1];
      int index = name.indexOf("/");
      name = name.substring(index - 1);
      args[0] = new StringBuffer("\"FAS~").append(name)
	.append("\"").toString();
      JSObject window = JSObject.getWindow(this);
      window.call("launchGraph", args);
  }
    
  /**
   * Same slicing as informGraphPort, with dots in place of slashes: "FastEthernet0/1" gives "0.1".
   */
  private String parseIndex(String item)
  {
    // Finds "x/x/x" string, where "x" is number.
    int offset = item.indexOf("/");

    String out = item.substring(offset - 1);
    
    // Swap slash ("/") with a ".".
    out = out.replace('/', '.');
    
    return out;
  }
    
  /**
   * Uses the text before "[" to pick the target. Integer vectors get the parsed value and string
   * vectors the raw text, both appended in arrival order, so the bracketed index is not used for
   * them. Hashtables store the bracket contents as key: "ifIndexMap[.12]" with "0" puts ".12" → 0.
   * Names that match no map are ignored.
   */
  public void reportInfoSet(String varName, String value)
  {
      // Report value BACK to applet! {index} in VARNAME found in
      // value.

      infoTransmitted = true;

      // Update "B2" this way.
      String shortName = varName.substring(0, varName.indexOf("["));
      Vector reference;
      
      reference = (Vector) intVectorMap.get(shortName);
      if (reference != null) {
	  reference.addElement(new Integer(Integer.parseInt(value)));
	  return;
      }

      reference = (Vector) stringVectorMap.get(shortName);
      if (reference != null) {
	  reference.addElement(value);
	  return;
      }
      
      Hashtable htable;
      htable = (Hashtable) hashtableMap.get(shortName);

      if (htable != null) {
	  htable.put(varName.substring(shortName.length() + 1, 
	    varName.length() - 1), new Integer(Integer.parseInt(value)));
      }
  }

  // SNMP routines.
  private SnmpPDU requestFromSNMP(SnmpPDU pdu) 
  {
      // Sends once, then polls every 150 ms until a response arrives or the session reports a
      // timeout for this request id; it returns null when the send throws or nothing arrived
      // before the timeout.
      SnmpPDU result = null;
      int requestid = 0;

      // Get result back.
      try {
	  requestid = session.send(pdu);
      } catch(SnmpException e) {
	  return null;
      }
      boolean timeout = false;
      while (true) {
	  try {
	      Thread.sleep(150);
	  } catch (InterruptedException e) {
	  }
	  result = session.receive(requestid);
	  timeout = session.checkTimeout(requestid);
	  if (result != null || timeout)
	      break;
      }
      
      return result;
  }
  
  private void completeMessage () 
  {
      // Display the final status in the status text area.
      infoDone = true;
      // Also marks infoDone before writing the final status.
      if (errorFlag)
	  StatusMsgTxt.setText(noSnmpMsg);
      else
	  StatusMsgTxt.setText(doneMsg);
  }  

    
  /**
   * Two frames derive the same port number from the two addresses, for example last octets 10 and
   * 20 give 10 << 8 = 2560 plus 20, which is 2580. The largest value is 255 << 8 + 255 = 65535,
   * still a valid port.
   */
  public int commPort() {
    // This "commPort" is based upon the last byte of each 
    // IP address. The formula is as follows:
    int first = Integer.parseInt(
      ipAddress1.substring(ipAddress1.lastIndexOf(".") + 1)) << 8;
    int second = Integer.parseInt(
      ipAddress2.substring(ipAddress2.lastIndexOf(".") + 1));
    int output = first + second;
    // Results below 1024 occur when the first address ends in 0 to 3, and they are moved out of
    // the reserved 0–1023 range. Example: x.x.x.1 with x.x.x.2 gives 258, which becomes 1282.
    if (output < 1024)
	output += 1024;
    return output;
  }

  // Global variable definitions.

  // Variables should be defined in this particular order (for now).
  private String[] imageNames = new String[] {
    "switch.gif",
    "router.gif",
    "hub.gif",
    "microwebserver.gif",
  };

  /**
   * Field initializers run in text order, so imageNames must be declared above this line or its
   * length would be read while it is still null.
   */
  Image[] devicegifs = new Image[imageNames.length];
   
  /**
   * EOLflag is set by stop(), infoDone by completeMessage and infoTransmitted by reportInfoSet,
   * which ends downloadInformation's wait; usingFrame2 is cleared by useframe "F".
   */
  private boolean EOLflag = false;
  private boolean infoDone = false;
  private boolean infoTransmitted = false;
  private boolean usingFrame2 = true;
  private boolean usingIE = false;
  private static int acounter = 1;
  /**
   * Static, so the count is shared by every instance in the same JVM and keeps thread names
   * distinct across starts.
   */
  private static int icounter = 1;

  /**
   * Set by any failed step; it decides what run shows and blocks itemStateChanged,
   * transmitInformation and uploadInformation.
   */
  private boolean errorFlag = false;

  private final static String doneMsg = "Information complete";
  private final static String noSnmpMsg = "SNMP information unavailable";
  private final static String waitMsg = "Please wait...";
  
  private int spaceCounter;
  private Color GREYCOLOR  = new Color(0xE0E0E0);
  private Color BLUECOLOR  = new Color(0x6AC5E0);

  // Global variables necessary because of multithreaded operation.
  public static final int COMMPORT = 1973;
  /**
   * Public, so code outside this class can set it; cleanup closes and clears it.
   */
  public Socket socket;
  private CommThread commthread;
  
  // Corresponds to "STATE" of port used for STP.
  private String[] STPState = new String[] {
    "Unknown", "Other", "Disabled", "Blocking",
    "Listening", "Learning", "Preforwarding", "Forwarding",
    "Secure Forwarding", "Suspended", "Broken"
  };
    
  // Variables to record temporary dynamic data.
  private String[] portRequests = new String[] {
    "c2900PortLinkbeatStatus",
    "c2900PortDuplexStatus",
    "c2900PortUsageApplication",
    "c2900PortGroupIndex",
    "c2900PortIfIndex",
    "c2900PortStatus",
  };

  /**
   * The order fixes the varbind positions read in the interface walk: 0 speed, 1 description, 2
   * admin status, 3 operational status.
   */
  private String[] ifRequests = new String[] {
    "ifSpeed",
    "ifDescr",
    "ifAdminStatus",
    "ifOperStatus",
  };

  // For r-w of ALL information (from/to client). Used with
  // reportInfoSet.
  private Hashtable intVectorMap, stringVectorMap, hashtableMap;
  
  // Display canvas.
  DeviceCanvas Device1Canvas;
  /**
   * The canvases and all widgets below exist only on Frame1, since init skips building them on
   * other frames.
   */
  DeviceCanvas Device2Canvas;
  LinkCanvas   LinkDisplay;
  HelpCanvas  OtherPortsCanvas;
  
  Label DeviceType1Txt;
  Label IPAddr1Txt;

  Label DeviceType2Txt;
  Label IPAddr2Txt;
  
  Label SpeedTxt;
  Label speedUnitLabel;
  
  Label Duplex1Txt;
  Label duplex1Label;
  
  /**
   * Paired by index: row i in each list belongs to the same CDP link.
   */
  List Device1PortList;
  List Device2PortList;
  
  Label VLANLabel1;
  TextField VLANTxt1;
  
  Label VLANLabel2;
  TextField VLANTxt2;
  
  Label NetPortLabel1;
  Label NetPortLabel2;
  
  TextField NetworkPortTxt1;
  TextField NetworkPortTxt2;
    
  Label LinkbeatLabel1;
  Label LinkbeatLabel2;
    
  TextField LinkbeatTxt1;
  TextField LinkbeatTxt2;
  
  Label Duplex2Txt;
    
  Label duplex2Label;
  
  TextField StatusMsgTxt;
}


/**
 * One device's port data as parallel vectors indexed by row, in port-table walk order.
 * portIndexMap maps a port name with dots in place of slashes to its row, and ifIndexMap maps
 * ".ifIndex" to its row.
 */
class InfoBundle
{
  public Vector linkStatusVector;
  public Vector duplexStatusVector;
    
  public Vector usageVector;
  public Vector groupIndexVector;
  public Vector ifIndexVector;
  public Vector portSpeedVector;
  /**
   * This vector and the speed and status vectors below are padded with nulls to the port count on
   * the gathering side, so a row with no matching interface holds null.
   */
  public Vector portNameVector;
  public Vector portStatusVector;
  public Vector portAdminStatusVector;
  public Vector portOperStatusVector;

  public Hashtable portIndexMap;
  public Hashtable ifIndexMap;
    
  /**
   * All collections start empty and are filled either by the SNMP walks or, on the receiving side,
   * by reportInfoSet.
   */
  InfoBundle()
  {
    linkStatusVector = new Vector();
    duplexStatusVector = new Vector();
        
    usageVector = new Vector();
    groupIndexVector = new Vector();
    ifIndexVector = new Vector();
    portSpeedVector = new Vector();
    portNameVector = new Vector();
    portStatusVector = new Vector();
    portAdminStatusVector = new Vector();
    portOperStatusVector = new Vector();
    
    portIndexMap = new Hashtable();
    ifIndexMap = new Hashtable();
    
  }
}
