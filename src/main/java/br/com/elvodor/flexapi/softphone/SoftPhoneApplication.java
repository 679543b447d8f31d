package br.com.elvodor.flexapi.softphone;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class SoftPhoneApplication extends JFrame {
	
	private JPanel jContentPane = null;
	private SoftPhonePanel softPhonePanel = null;

	private SoftPhonePanel getSoftPhonePanel() {
		if (softPhonePanel == null) {
			softPhonePanel = new SoftPhonePanel();
		}
		return softPhonePanel;
	}
    
	public static void main(String[] args) {
		SoftPhoneApplication application = new SoftPhoneApplication();
		application.setVisible(true);
	}
	
	public SoftPhoneApplication() {
		super();
		initialize();
	}
	
	private void initialize() {
        // Closing the window ends the whole JVM.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setResizable(false);
        // A fixed size that, together with setResizable(false), matches the panel's layout.
        this.setSize(223, 510);
        this.setContentPane(getJContentPane());
        this.setTitle("Soft Phone Flex");
	}	
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getSoftPhonePanel(), BorderLayout.CENTER);
		}
		return jContentPane;
	}
}
