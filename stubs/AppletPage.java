// Stand-in for the browser with the Java plug-in and the page that holds LinkDetective in two
// frames, with that page's JavaScript. The page file gives the applet parameters (a key such as
// Frame1.snmp is that frame's alone, a bare snmp both frames') and the port names and VLAN lists
// that the page's script holds for each frame's device (Frame1.names, Frame1.vlans:
// space-separated, in ifTable order).
// Each applet runs init(), start() and, when the window closes, stop() in a thread of its own
// ThreadGroup. Frame1's applet is shown in a window; with useframe=F only Frame1 is loaded.
// A java.vendor line plays that VM: the applets see it as the java.vendor property. Page files
// named after the first add to it or override it.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import netscape.javascript.JSObject;

public class AppletPage {
	private Properties page;
	Vector frames = new Vector();
	private Vector infoVars = new Vector();
	volatile boolean infoDone = false;
	String graphLaunched;
	private Frame window;

	public AppletPage(Properties page) {
		this.page = page;
	}

	public static void main(String[] args) throws IOException {
		Properties page = new Properties();
		for (int i = 0; i < args.length; i++) {
			InputStream in = new FileInputStream(args[i]);
			page.load(in);
			in.close();
		}
		new AppletPage(page).open();
	}

	public void open() {
		if (page.getProperty("java.vendor") != null)
			System.setProperty("java.vendor", page.getProperty("java.vendor"));
		PageFrame frame1 = new PageFrame("Frame1");
		if (!"F".equals(frame1.getParameter("useframe")))
			new PageFrame("Frame2");
		window = new Frame("LinkDetective");
		frame1.applet.setPreferredSize(new Dimension(500, 360));
		window.add(frame1.applet);
		window.pack();
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		window.setVisible(true);
		for (int i = 0; i < frames.size(); i++)
			((PageFrame) frames.elementAt(i)).thread.start();
	}

	public void close() {
		for (int i = 0; i < frames.size(); i++) {
			PageFrame frame = (PageFrame) frames.elementAt(i);
			synchronized (frame) {
				frame.closing = true;
				frame.notifyAll();
			}
			try {
				frame.thread.join();
			} catch (InterruptedException e) {
			}
		}
		window.dispose();
	}

	// One frame of the page: its applet, and the window that the applet reaches through JSObject.
	class PageFrame extends JSObject implements AppletStub, AppletContext, Runnable {
		String name;
		LinkDetective applet = new LinkDetective();
		Thread thread;
		private boolean closing = false;
		private String[] names;
		private String[] vlans;

		PageFrame(String name) {
			this.name = name;
			names = getParameter("names").split(" ");
			vlans = getParameter("vlans").split(" ");
			applet.setStub(this);
			thread = new Thread(new ThreadGroup("applet-" + name), this, name);
			frames.addElement(this);
		}

		public void run() {
			applet.init();
			applet.validate();
			applet.start();
			synchronized (this) {
				while (!closing) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			applet.stop();
			applet.destroy();
		}

		// The page's JavaScript functions.
		public Object call(String function, Object[] args) {
			if (function.equals("getName"))
				return item(names, args[0]);
			if (function.equals("getVlans"))
				return item(vlans, args[0]);
			if (function.equals("sendInfoVar")) {
				if (args[0].equals("DONE"))
					infoDone = true;
				else
					infoVars.addElement(args.clone());
				return null;
			}
			if (function.equals("fetchInfoVars")) {
				if (infoDone) {
					LinkDetective frame1 = ((PageFrame) frames.elementAt(0)).applet;
					for (int i = 0; i < infoVars.size(); i++) {
						Object[] pair = (Object[]) infoVars.elementAt(i);
						frame1.reportInfoSet((String) pair[0], (String) pair[1]);
					}
					infoVars.removeAllElements();
				}
				return null;
			}
			if (function.equals("launchGraph")) {
				graphLaunched = (String) args[0];
				System.out.println("launchGraph(" + graphLaunched + ")");
				return null;
			}
			throw new IllegalArgumentException(function + " is not a function of the page");
		}

		private String item(String[] list, Object index) {
			int i = ((Integer) index).intValue();
			return i < list.length ? list[i] : null;
		}

		public String getParameter(String parameter) {
			return page.getProperty(name + "." + parameter, page.getProperty(parameter));
		}

		public boolean isActive() {
			return !closing;
		}

		public URL getDocumentBase() {
			return null;
		}

		public URL getCodeBase() {
			return null;
		}

		public AppletContext getAppletContext() {
			return this;
		}

		public void appletResize(int width, int height) {
		}

		public Image getImage(URL url) {
			return Toolkit.getDefaultToolkit().createImage(url);
		}

		public AudioClip getAudioClip(URL url) {
			return null;
		}

		public Applet getApplet(String name) {
			return null;
		}

		public Enumeration<Applet> getApplets() {
			return null;
		}

		public void showDocument(URL url) {
		}

		public void showDocument(URL url, String target) {
		}

		public void showStatus(String status) {
		}

		public void setStream(String key, InputStream stream) {
		}

		public InputStream getStream(String key) {
			return null;
		}

		public Iterator<String> getStreamKeys() {
			return null;
		}
	}
}
