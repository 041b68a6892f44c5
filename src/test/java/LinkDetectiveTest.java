/*
 * Runs the LinkDetective applets inside AppletPage and checks what Frame1's applet shows. Each
 * test builds the page from stubs/page.properties plus its own key/value overrides through start.
 * Most tests then wait in awaitStatus until Frame1's status text settles before asserting on its
 * widgets. Tests that must act while the applets are still working use start alone, find the
 * CommThread or session, and end with closeAndAwaitBothFramesThreads. The page and frame1 fields
 * are shared by these helpers; close() after each test shuts any page still open and restores
 * java.vendor, which AppletPage.open may overwrite.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;

// Runs the two applets in the page stand-in against the stand-in switches (stubs/switches.sh).
public class LinkDetectiveTest {
	/**
	 * Background expected of a linkbeat field whose port has no link beat.
	 */
	private static final Color GREY = new Color(0xE0E0E0);
	/**
	 * Read once when the class loads, before any test's page can set java.vendor, so close() can
	 * put the VM's own value back.
	 */
	private static final String VENDOR = System.getProperty("java.vendor");
	/**
	 * Set by start; closeAndAwaitBothFramesThreads nulls it so close() does not close the same
	 * page a second time.
	 */
	private AppletPage page;
	/**
	 * Frame1's applet, the one AppletPage puts in the window; every assertion reads its fields.
	 */
	private LinkDetective frame1;

	/**
	 * Settings are key/value pairs in one flat array of even length, applied over the page file.
	 * For example {"Frame2.snmp", "wrong"} sets only Frame2's snmp parameter, which
	 * PageFrame.getParameter prefers to a bare snmp key. Returns once the frame threads are
	 * started, without waiting for any data.
	 */
	private void start(String[] settings) throws Exception {
		Properties properties = new Properties();
		FileInputStream in = new FileInputStream("stubs/page.properties");
		properties.load(in);
		in.close();
		for (int i = 0; i < settings.length; i += 2)
			properties.setProperty(settings[i], settings[i + 1]);
		page = new AppletPage(properties);
		page.open();
		// AppletPage adds Frame1 before Frame2, so element 0 is Frame1.
		frame1 = ((AppletPage.PageFrame) page.frames.elementAt(0)).applet;
	}

	/**
	 * For tests that only inspect the state after loading has finished.
	 */
	private void open(String[] settings) throws Exception {
		start(settings);
		awaitStatus();
	}

	/**
	 * Polls every 100 ms for up to 90 s. StatusMsgTxt can still be null here because init runs in
	 * the frame's own thread. A time-out does not fail here, so the assertion on the status text
	 * that follows reports it.
	 */
	private void awaitStatus() throws InterruptedException {
		long end = System.currentTimeMillis() + 90000;
		while (System.currentTimeMillis() < end && (frame1.StatusMsgTxt == null
			|| frame1.StatusMsgTxt.getText().equals("")
			|| frame1.StatusMsgTxt.getText().equals("Please wait...")))
			Thread.sleep(100);
	}

	/**
	 * Waits until Frame1's thread group holds a CommThread whose ss is set, because the thread can
	 * exist before its server socket does; fails after 90 s.
	 */
	private CommThread commThread() throws InterruptedException {
		ThreadGroup group1 = group(0);
		CommThread comm = null;
		long end = System.currentTimeMillis() + 90000;
		while (comm == null || comm.ss == null) {
			if (System.currentTimeMillis() > end)
				fail("no CommThread holds a server socket");
			Thread.sleep(50);
			// activeCount is only an estimate, so the loop runs over the count that enumerate
			// actually stored.
			Thread[] threads = new Thread[group1.activeCount()];
			for (int i = group1.enumerate(threads) - 1; i >= 0; i--)
				if (threads[i] instanceof CommThread)
					comm = (CommThread) threads[i];
		}
		return comm;
	}

	/**
	 * Each PageFrame runs its applet in a new ThreadGroup, and by default any thread the applet
	 * starts joins that group, so the group gathers all of one frame's threads.
	 */
	private ThreadGroup group(int frame) {
		return ((AppletPage.PageFrame) page.frames.elementAt(frame)).thread.getThreadGroup();
	}

	/**
	 * The groups are fetched before page is nulled. AppletPage.close joins each frame thread after
	 * its stop() and destroy(); the loop then gives the applets' other threads up to 5 s (50 × 100
	 * ms) to end before asserting that none remain.
	 */
	private void closeAndAwaitBothFramesThreads() throws InterruptedException {
		ThreadGroup group1 = group(0);
		ThreadGroup group2 = group(1);
		page.close();
		page = null;
		for (int i = 0; i < 50 && group1.activeCount() + group2.activeCount() > 0; i++)
			Thread.sleep(100);
		assertEquals(0, group1.activeCount() + group2.activeCount());
	}

	/**
	 * Runs even when a test fails, so no window or applet thread carries over into the next test.
	 */
	@After
	public void close() {
		if (page != null)
			page.close();
		System.setProperty("java.vendor", VENDOR);
	}

	/**
	 * List.select by itself sends no ItemEvent to listeners, so the event that a user's click
	 * would raise is dispatched by hand.
	 */
	private void select(List list, int row) {
		list.select(row);
		list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED,
			list.getItem(row), ItemEvent.SELECTED));
	}

	/**
	 * Each message array holds row 0 for device 1 and row 1 for device 2, as HelpCanvas lays them
	 * out. graphLaunched is the argument of the last launchGraph call the page received.
	 */
	@Test
	public void showsTheLinkWithDevice2DataFromThePageScript() throws Exception {
		open(new String[0]);
		assertEquals("Information complete", frame1.StatusMsgTxt.getText());
		String[] ports = {"FastEthernet0/1", "FastEthernet0/2", "FastEthernet0/3"};
		assertArrayEquals(ports, frame1.Device1PortList.getItems());
		assertArrayEquals(ports, frame1.Device2PortList.getItems());
		assertEquals(0, frame1.Device1PortList.getSelectedIndex());
		assertEquals(0, frame1.Device2PortList.getSelectedIndex());
		assertEquals("1,10,20", frame1.VLANTxt1.getText());
		assertEquals("1,10,20", frame1.VLANTxt2.getText());
		assertEquals("Full", frame1.Duplex1Txt.getText());
		assertEquals("Full", frame1.Duplex2Txt.getText());
		assertEquals(Color.green, frame1.LinkbeatTxt2.getBackground());
		assertEquals(Color.green, frame1.NetworkPortTxt1.getBackground());
		assertEquals(Color.green, frame1.NetworkPortTxt2.getBackground());
		assertArrayEquals(new String[] {"0/2", "0/2"}, frame1.OtherPortsCanvas.message1);
		assertEquals("Forwarding", frame1.OtherPortsCanvas.message2[1]);
		assertEquals("100", frame1.SpeedTxt.getText());
		assertEquals("\"FAS~0/1\"", page.graphLaunched);
	}

	@Test
	public void underTheMicrosoftVMDevice2DataComesOverTheSocket() throws Exception {
		open(new String[] {"java.vendor", "Microsoft Corp."});
		assertEquals("Information complete", frame1.StatusMsgTxt.getText());
		// infoDone stays false because no DONE went through the page's sendInfoVar, so device 2's
		// data did not travel through the page script.
		assertFalse(page.infoDone);
		assertEquals(3, frame1.Device2PortList.getItemCount());
		assertEquals("1,10,20", frame1.VLANTxt2.getText());
		assertEquals("Full", frame1.Duplex2Txt.getText());
		assertEquals(Color.green, frame1.NetworkPortTxt2.getBackground());
		assertArrayEquals(new String[] {"0/2", "0/2"}, frame1.OtherPortsCanvas.message1);
		assertEquals("Forwarding", frame1.OtherPortsCanvas.message2[1]);
	}

	@Test
	public void device2DataThatComesAfterReadyOverTheSocketIsShown() throws Exception {
		// Uses start, not open, because the status does not settle until the data written below
		// arrives. Frame2.snmp=wrong keeps Frame2's applet from getting SNMP data, so only what
		// this test sends describes device 2.
		start(new String[] {"java.vendor", "Microsoft Corp.", "Frame2.snmp", "wrong"});
		Socket peer = new Socket(InetAddress.getLocalHost(), commThread().ss.getLocalPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		assertEquals("127.0.0.1", in.readLine());
		assertEquals("127.0.0.2", in.readLine());
		PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
		out.println("READY");
		// The pause after READY makes the data arrive late, as the test name requires.
		Thread.sleep(1000);
		// One line of space-separated name/value pairs. membership[0] 99 and duplexStatusVector[0]
		// Half are what the last two assertions expect for device 2.
		out.println(" linkStatusVector[0] X duplexStatusVector[0] Half usageVector[0] 1"
			+ " portStatusVector[0] 7 groupIndexVector[0] -1 ifIndexVector[0] 1 portSpeedVector[0] 100"
			+ " portIndexMap[FastEthernet0.1] 0 ifIndexMap[.1] 0 portNameVector[0] FastEthernet0/1"
			+ " membership[0] 99 portnames[0] FastEthernet0/1");
		out.println("DONE");
		// The status settles only after DONE has been sent.
		awaitStatus();
		peer.close();
		assertEquals("Information complete", frame1.StatusMsgTxt.getText());
		assertEquals("99", frame1.VLANTxt2.getText());
		assertEquals("Half", frame1.Duplex2Txt.getText());
	}

	@Test
	public void commPortMovesPortsBelow1024AboveTheReservedRange() {
		LinkDetective applet = new LinkDetective();
		applet.ipAddress1 = "127.0.0.1";
		applet.ipAddress2 = "127.0.0.2";
		assertEquals(1282, applet.commPort());
		applet.ipAddress1 = "127.0.0.4";
		assertEquals(1026, applet.commPort());
	}

	@Test
	public void selectingARowInEitherListSelectsItInTheOther() throws Exception {
		open(new String[0]);
		// Selecting row 2 of device 2's list also selects row 2 of device 1's and refreshes both
		// sides: VLAN 30 and Half duplex, where row 0 showed 1,10,20 and Full.
		select(frame1.Device2PortList, 2);
		assertEquals(2, frame1.Device1PortList.getSelectedIndex());
		assertEquals("30", frame1.VLANTxt1.getText());
		assertEquals("Half", frame1.Duplex1Txt.getText());
		assertEquals("Half", frame1.Duplex2Txt.getText());
		assertArrayEquals(new String[] {"None", "None"}, frame1.OtherPortsCanvas.message1);
		assertEquals("\"FAS~0/3\"", page.graphLaunched);
		select(frame1.Device1PortList, 1);
		assertEquals(1, frame1.Device2PortList.getSelectedIndex());
		assertEquals("Full", frame1.Duplex2Txt.getText());
		assertArrayEquals(new String[] {"0/1", "0/1"}, frame1.OtherPortsCanvas.message1);
	}

	@Test
	public void linkbeatIsGreenOnlyForAPortWithLinkBeat() throws Exception {
		open(new String[0]);
		assertEquals(Color.green, frame1.LinkbeatTxt1.getBackground());
		select(frame1.Device1PortList, 2);
		// Row 2 has no link beat on either device, so both fields turn grey.
		assertEquals(GREY, frame1.LinkbeatTxt1.getBackground());
		assertEquals(GREY, frame1.LinkbeatTxt2.getBackground());
	}

	@Test
	public void stpStateIsTheSelectedPortsNotItsGroupMates() throws Exception {
		open(new String[0]);
		// message2[0] follows device 1's selected port: Forwarding on row 0, Blocking on row 1.
		assertEquals("Forwarding", frame1.OtherPortsCanvas.message2[0]);
		select(frame1.Device1PortList, 1);
		assertEquals("Blocking", frame1.OtherPortsCanvas.message2[0]);
	}

	@Test
	public void withoutTheSecondFrameDevice2IsUnknown() throws Exception {
		// useframe=F loads only Frame1, so device 2's fields keep their unknown values while
		// device 1's are filled in.
		open(new String[] {"useframe", "F"});
		assertEquals(1, page.frames.size());
		assertEquals("Information complete", frame1.StatusMsgTxt.getText());
		assertEquals("1,10,20", frame1.VLANTxt1.getText());
		assertEquals("Unknown", frame1.VLANTxt2.getText());
		assertEquals("?", frame1.Duplex2Txt.getText());
		assertEquals("Unknown", frame1.OtherPortsCanvas.message2[1]);
	}

	@Test
	public void oneAddressListsOnlyNeighboursOfType2() throws Exception {
		// Here both addresses are the same, type2 is router and Frame2's script lists five ports.
		// Only one port is kept on each side, and VLAN 1 is the fifth entry of Frame2.vlans, the
		// one belonging to FastEthernet0/5.
		open(new String[] {"ipaddress2", "127.0.0.1", "type2", "router",
			"Frame2.names", "FastEthernet0/1 FastEthernet0/2 FastEthernet0/3 FastEthernet0/4 FastEthernet0/5",
			"Frame2.vlans", "1,10,20 1,10,20 30 1 1"});
		assertEquals("Information complete", frame1.StatusMsgTxt.getText());
		assertEquals("switch", frame1.DeviceType1Txt.getText());
		assertEquals("router", frame1.DeviceType2Txt.getText());
		assertArrayEquals(new String[] {"FastEthernet0/4"}, frame1.Device1PortList.getItems());
		assertArrayEquals(new String[] {"FastEthernet0/5"}, frame1.Device2PortList.getItems());
		assertEquals("1", frame1.VLANTxt2.getText());
	}

	@Test
	public void aSwitchThatDoesNotAnswerMakesDataUnavailableAndSelectionsIgnored() throws Exception {
		// The status reports the failure. Selecting row 2 then leaves device 1 on row 0's values
		// (1,10,20 and Full), not row 2's 30 and Half.
		open(new String[] {"Frame2.snmp", "wrong"});
		assertEquals("SNMP information unavailable", frame1.StatusMsgTxt.getText());
		assertEquals("Unknown", frame1.VLANTxt2.getText());
		select(frame1.Device1PortList, 2);
		assertEquals("1,10,20", frame1.VLANTxt1.getText());
		assertEquals("Full", frame1.Duplex1Txt.getText());
	}

	@Test
	public void closingTheWindowEndsTheAppletsThreadsAndSession() throws Exception {
		// With snmp=wrong for both frames, the loop waits with no time limit for the applet to
		// open its session. Closing must then end every thread and clear session.
		start(new String[] {"snmp", "wrong"});
		while (frame1.session == null)
			Thread.sleep(50);
		closeAndAwaitBothFramesThreads();
		assertNull(frame1.session);
	}

	@Test
	public void closingDuringTheSocketWaitEndsCommThreadWithNoPortOpen() throws Exception {
		start(new String[] {"java.vendor", "Microsoft Corp.", "Frame2.snmp", "wrong"});
		// commThread() blocks until the server socket is open; the sleep gives the CommThread time
		// in its wait before the window closes.
		commThread();
		Thread.sleep(500);
		closeAndAwaitBothFramesThreads();
		try {
			// A refused connection on commPort() + 1 shows that nothing is still listening there.
			new Socket(InetAddress.getLocalHost(), frame1.commPort() + 1).close();
			fail("a port is left listening");
		} catch (ConnectException e) {
		}
	}
}
