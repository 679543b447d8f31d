package br.com.elvodor.flexapi.softphone;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JPanel;

public class SoftPhoneApplet extends JApplet {

	private JPanel jContentPane = null;
	private SoftPhonePanel softPhonePanel = null;
	
	/**
	 * Returns def when the parameter is missing or not a number.
	 */
	private int getInteger(String name, int def) {
		try {
			return Integer.parseInt(getParameter(name));
		} catch (Exception e) { }
		return def;
	}
	
	private String getString(String name, String def) {
		String val = getParameter(name); 
		if (val == null)
			return def;
		return val;
	}
	
	public void init() {
		this.setSize(218, 479);
		// Building the content pane creates softPhonePanel, so this must run before the panel is
		// used below.
		this.setContentPane(getJContentPane());
		String device = getString("device", "");
		if (device.length() > 0) {
			softPhonePanel.setDevice(device);
			softPhonePanel.setDeviceEnabled(false);
		}
		softPhonePanel.setNumber(getInteger("number", 0));
		softPhonePanel.setVersion(getString("version", "1.2.0"));		
		// The applet's code base host becomes the address and locks that field.
		URL url = getCodeBase();
		String addr = url.getHost();
		if (addr == null) addr = "";
		if (addr.length() > 0) {
			softPhonePanel.setAddress(addr);
			softPhonePanel.setAddressEnabled(false);
		}
		// The API is opened automatically only when both device and address are known. On
		// URISyntaxException the fields are enabled again so the user can correct them and open
		// manually.
		if ((device.length() > 0) && (addr.length() > 0)) {
			try {
				softPhonePanel.setOpenEnabled(false);
				openAPI();
			} catch (URISyntaxException e) {
				softPhonePanel.setOpenEnabled(true);
				softPhonePanel.setAddressEnabled(true);
				softPhonePanel.setDeviceEnabled(true);
				e.printStackTrace();
			}
		}
	}
	
	public void openAPI() throws URISyntaxException {
		softPhonePanel.openAPI();		
	}
	
	public void closeAPI() {
		softPhonePanel.closeAPI();
	}
	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setOpaque(false);
			jContentPane.add(getSoftPhonePanel(), BorderLayout.WEST);
		}
		return jContentPane;
	}

	private SoftPhonePanel getSoftPhonePanel() {
		if (softPhonePanel == null) {
			softPhonePanel = new SoftPhonePanel();
			// In BorderLayout.WEST only the preferred width counts; the height stretches to fill.
			softPhonePanel.setPreferredSize(new Dimension(215, 1));
			softPhonePanel.setOpaque(false);
		}
		return softPhonePanel;
	}

}
