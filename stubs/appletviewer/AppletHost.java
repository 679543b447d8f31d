/*
 * Stand-in for the browser's applet viewer, which Java 17 no longer has.
 * Usage: AppletHost <applet class> <code base URL> [name=value ...]
 * It hands the applet an AppletStub that answers getParameter and getCodeBase,
 * calls init() and start(), and shows the applet in a frame.
 */
package appletviewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {

	private final URL codeBase;
	private final Map parameters = new HashMap();

	public AppletHost(URL codeBase, String[] pairs) {
		this.codeBase = codeBase;
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			parameters.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
		}
	}

	public static void main(String[] args) throws Exception {
		String[] pairs = new String[args.length - 2];
		System.arraycopy(args, 2, pairs, 0, pairs.length);
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletHost(new URL(args[1]), pairs));
		applet.init();
		applet.start();
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(applet.getWidth(), applet.getHeight() + 30);
		frame.setVisible(true);
	}

	public String getParameter(String name) {
		return (String) parameters.get(name);
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public URL getDocumentBase() {
		return codeBase;
	}

	public boolean isActive() {
		return true;
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
