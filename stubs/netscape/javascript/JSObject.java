// Stand-in for the browser plug-in's netscape.javascript.JSObject: the window of the page frame
// that holds an applet, whose JavaScript functions the applet calls. The browser stand-in,
// AppletPage, hands each applet a context that is its frame's window.
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {
	public abstract Object call(String methodName, Object[] args);

	public static JSObject getWindow(Applet applet) {
		return (JSObject) applet.getAppletContext();
	}
}
