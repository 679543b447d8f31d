/*
 * Shows a window that connects a DebugAdapter's stream to a URL typed by the user and hosts a
 * SocketLogPanel for the traffic. init creates the adapter first and then builds the widget tree,
 * so the log panel receives a non-null adapter. It then registers the view as a stream listener.
 * The single button acts on its caption: "Conecta" opens the stream and disables the controls, and
 * the stream callbacks onConnect and onDisconnect re-enable the button, swap its caption and
 * recolor the status label. main hosts the applet inside an AWT frame, and closing that frame ends
 * the process.
 */
package br.com.elvodor.flexapi.apps;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.view.SocketLogPanel;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.util.Protocol;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class CTIFlexDebugView extends JApplet implements WindowListener, FlexStreamListener
	{
		private JPanel jContentPane = null;
		
		private JPanel pnlCommands = null;
		private JLabel lblUrl = null;
		private JTextField txtUrl = null;
		
		private JButton btnMonitor = null;
		private DebugAdapter debugFlexAPI = null;
		private JLabel lblState = null;
		private SocketLogPanel socketLogPanel = null;
		/**
		 * This method initializes socketLogPanel	
		 * 	
		 * @return br.com.elvodor.flexapi.debugadapter.view.SocketLogPanel	
		 */
		private SocketLogPanel getSocketLogPanel()
		{
			// Built once, lazily. It reads debugFlexAPI at that moment, so its first call must
			// come after init has created the adapter, as it does through getJContentPane.
			if (socketLogPanel == null)
			{
				socketLogPanel = new SocketLogPanel();
				// Starts disabled; onConnect and onDisconnect switch it on and off with the
				// stream's state.
				socketLogPanel.setEnabled(false);
				socketLogPanel.setDebugAdapter(debugFlexAPI);
			}
			return socketLogPanel;
		}
		
		public static void main( String[] args )
			{
				Frame frm = new Frame("Trace CTIServerFlex");
				// A one-row GridLayout makes the applet fill the frame, so the frame's 500x400
				// size, not the size set in init, decides the view's size.
				frm.setLayout(new GridLayout(1,0));
				frm.setSize(500, 400);
				CTIFlexDebugView dv = new CTIFlexDebugView();
				frm.add(dv);
				// Outside a browser nothing calls the applet's start hook, so main calls it
				// itself.
				dv.start();
				// Registering the view lets its windowClosing run when the frame is closed.
				frm.addWindowListener(dv);
				frm.setVisible(true);
			}
		
		
		public void open(String url) throws URISyntaxException
			{
				// The button stays disabled until the stream reports onConnect or onDisconnect, so
				// further clicks have no effect while an open is pending.
				btnMonitor.setEnabled(false);
				txtUrl.setEnabled(false);
				txtUrl.setText(url);
				// If setURL or open throws, both controls stay disabled here; the button handler
				// catches the exception and calls close to re-enable them.
				debugFlexAPI.getStream().setURL(url);
				debugFlexAPI.getStream().open();
			}
		
		private void open() throws URISyntaxException
			{
				open(txtUrl.getText());
			}
		
		public void close()
			{
				try
				{
					// The controls are re-enabled before the stream is closed, so a failing close,
					// which is only logged, still leaves them usable.
					btnMonitor.setEnabled(true);					
					txtUrl.setEnabled(true);
					debugFlexAPI.getStream().close();
				} catch (Exception e)
				{
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao fechar conexao com servidor.", e);
				}
			}
		
		public void monitorStart(String socketObject)
			{
				// Hides the log panel's own monitor button before handing the object name to the
				// panel.
				socketLogPanel.getBtnMonitor().setVisible(false);
				socketLogPanel.monitorStart(socketObject);
			}
		
		public void monitorStop()
			{
				socketLogPanel.monitorStop();
			}
		
		public void onError()
			{
				onDisconnect();
			}
		
		public void onDisconnect()
			{
				// Returns the controls to the pre-connection state. The caption "Conecta" is what
				// the button handler tests to choose open over close.
				txtUrl.setEnabled(true);
				socketLogPanel.setEnabled(false);
				btnMonitor.setEnabled(true);				
				btnMonitor.setText("Conecta");
				lblState.setText("Off-Line");
				lblState.setBackground(Color.RED);
			}
		
		public void onConnect()
			{				
				// The caption "Desconecta" sends the next click into the close branch of the
				// button handler.
				txtUrl.setEnabled(false);
				socketLogPanel.setEnabled(true);
				btnMonitor.setEnabled(true);				
				btnMonitor.setText("Desconecta");
				lblState.setText("On-Line");
				lblState.setBackground(Color.LIGHT_GRAY);
			}
		
		public void onReceive(Protocol protocol)
			{	
			}			
		
		public CTIFlexDebugView()
			{
				super();
				init();
			}
		
		/**
		 * Inicia a janela
		 */
		
		public void init()
			{
				// The adapter must exist before getJContentPane runs, because getSocketLogPanel
				// hands it to the log panel.
				debugFlexAPI = new DebugAdapter();
				this.setSize(494, 460);
				this.setContentPane(getJContentPane());
				// Registered last, after the widgets exist, because the stream callbacks write to
				// txtUrl, btnMonitor, lblState and socketLogPanel.
				debugFlexAPI.getStream().addListener(this);
			}
		
		private JPanel getJContentPane()
			{
				if (jContentPane == null)
				{
					jContentPane = new JPanel();
					jContentPane.setLayout(new BorderLayout());
					jContentPane.add(getLblState(), BorderLayout.SOUTH);
					jContentPane.add(getPnlCommands(), BorderLayout.NORTH);
					jContentPane.add(getSocketLogPanel(), BorderLayout.CENTER);
				}
				return jContentPane;
			}
		
		/**
		 * This method initializes pnlCommands
		 * 
		 * @return javax.swing.JPanel
		 */
		
		public JPanel getPnlCommands()
			{
				if (pnlCommands == null)
				{
					pnlCommands = new JPanel();
					// With a null layout, children are placed by their setBounds calls. The
					// preferred height of 30 makes BorderLayout.NORTH reserve room for one
					// 20-pixel row. NORTH spans the full width, so the zero width is ignored.
					pnlCommands.setLayout(null);
					pnlCommands.setPreferredSize(new Dimension(0, 30));
					pnlCommands.add(getLblUrl(), null);
					pnlCommands.add(getTxtUrl(), null);
					pnlCommands.add(getBtnMonitor(), null);
				}
				return pnlCommands;
			}
		
		/**
		 * This method initializes lblUrl
		 * 
		 * @return javax.swing.JLabel
		 */
		
		private JLabel getLblUrl()
			{
				if (lblUrl == null)
				{
					lblUrl = new JLabel();
					lblUrl.setBounds(5, 4, 45, 20);
					lblUrl.setText("URL:");
					lblUrl.setName("lblUrl");
					lblUrl.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				return lblUrl;
			}
		
		/**
		 * This method initializes txtUrl
		 * 
		 * @return javax.swing.JTextField
		 */
		
		private JTextField getTxtUrl()
			{
				if (txtUrl == null)
				{
					txtUrl = new JTextField();
					txtUrl.setBounds(51, 4, 235, 20);
					txtUrl.setText("//127.0.0.1:3600");
				}
				return txtUrl;
			}
		
		/**
		 * This method initializes btnMonitor
		 * 
		 * @return javax.swing.JButton
		 */
		
		public JButton getBtnMonitor()
			{
				if (btnMonitor == null)
				{
					btnMonitor = new JButton();
					btnMonitor.setBounds(294, 5, 109, 20);
					btnMonitor.setText("Conecta");
					btnMonitor.addActionListener(new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
								{
									// The caption selects the action: "Conecta" opens, and any
									// other caption, such as the "Desconecta" set by onConnect,
									// closes. A failure while opening is turned into a close that
									// restores the controls.
									if (btnMonitor.getText().equals("Conecta"))
									{
										try
										{
											open();
										} catch (Exception ex)
										{
											close();
										}
									} else
									{
										close();
									}
								}
						});
				}
				return btnMonitor;
			}
		
		/**
		 * This method initializes lblState
		 * 
		 * @return javax.swing.JLabel
		 */
		
		private JLabel getLblState()
			{
				if (lblState == null)
				{
					lblState = new JLabel();
					lblState.setText("Off-line");
					// Opaque must be set for the red or gray background to be painted.
					lblState.setOpaque(true);
					lblState.setBackground(Color.red);
				}
				return lblState;
			}
		
		public void windowActivated(WindowEvent event)
			{
			}
		
		public void windowClosed(WindowEvent event)
			{
			}
		
		public void windowClosing(WindowEvent event)
			{
				// Closing the frame ends the whole JVM.
				System.exit(0);
			}
		
		public void windowDeactivated(WindowEvent event)
			{
			}
		
		public void windowDeiconified(WindowEvent event)
			{
			}
		
		public void windowIconified(WindowEvent event)
			{
			}
		
		public void windowOpened(WindowEvent event)
			{
			}
			
	}
