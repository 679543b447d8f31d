/*
 * Shows a window that connects a DebugAdapter's stream, asks the server to monitor a named table
 * and prints each log record it receives into a text area. The Start button calls open and then
 * monitorStart, which sends a CommandMonitorTableStart. Stop sends CommandMonitorTableStop and
 * then closes the stream. init registers the view with three sources: the adapter's table for
 * collection events, its command control for responses and timeouts, and its stream for connect,
 * disconnect and error. Three strings, connected, monitored and protocolName, hold the status, and
 * setState copies them into the two labels after each change.
 */
package br.com.elvodor.flexapi.apps;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.commands.CommandMonitorTableStart;
import br.com.elvodor.flexapi.debugadapter.commands.CommandMonitorTableStop;
import br.com.elvodor.flexapi.debugadapter.utils.SocketLogLine;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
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
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Janela com recursos gerais para leitura dos dados enviados e recebidos pela
 * writerAPI do CTIServer.
 */

public class CopyOfCTIFlexDebugView extends JApplet implements
		WindowListener, CollectionListener, CommandListener,
		FlexStreamListener
	{
		private JPanel jContentPane = null;

		private JPanel pnlCommands = null;

		private JTextField txtObject = null;

		private JLabel lblUrl = null;

		private JLabel lblObject = null;

		private JTextField txtUrl = null;

		private JButton btnMonitor = null;

		private DebugAdapter debugFlexAPI = null;

		/**
		 * Status parts that setState joins as connected + "::" + monitored.
		 */
		private String connected = "Off-Line";

		private String monitored = "Não monitorado";

		/**
		 * Format name taken from the FMT field of a successful monitor-start response; every trace
		 * line is tagged with it.
		 */
		private String protocolName = "Unknown";

		private JScrollPane jScrollPane = null;

		private JLabel lblState = null;

		private JTextArea txtDebug = null;

		private JButton btnClear = null;

		private JLabel lblProt = null;

		private JLabel lblProtocol = null;

		public static void main( String[] args )
			{
				Frame frm = new Frame("Trace CTIServerFlex");
				// A one-row GridLayout makes the applet fill the frame, so the 500x400 frame, not
				// init's 400x200, sets the view's size.
				frm.setLayout(new GridLayout(1, 0));
				frm.setSize(500, 400);
				CopyOfCTIFlexDebugView dv = new CopyOfCTIFlexDebugView();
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
				// The URL field stays disabled until close, onDisconnect or a timeout on any
				// command other than logon re-enables it.
				txtUrl.setEnabled(false);
				txtUrl.setText(url);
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
						// Re-enabled before the stream is closed, so a failing close, which is
						// only logged, still leaves the field editable.
						txtUrl.setEnabled(true);
						debugFlexAPI.getStream().close();
					}
				catch (Exception e)
					{
						FlexAPI.getLogger().log(Level.SEVERE,
								"Erro ao fechar conexao com servidor.", e);
					}
			}

		public void monitorStart(String socketObject)
			{
				// The caption changes to "Stop" before the command is sent, so the next click
				// takes the stop branch. The monitored status changes only later, when
				// onCommandResponse sees a zero response code.
				btnMonitor.setText("Stop");
				txtObject.setEnabled(false);
				txtObject.setText(socketObject);
				// Codigo para iniciar o recebimento de logs
				CommandMonitorTableStart cmd = new CommandMonitorTableStart();
				cmd.setTableName(socketObject);
				try
					{
						// If execute throws, the caption and the object field go back to their
						// idle state.
						debugFlexAPI.execute(cmd);
					}
				catch (Exception e)
					{
						btnMonitor.setText("Start");
						txtObject.setEnabled(true);
					}
			}

		private void monitorStart()
			{
				monitorStart(txtObject.getText());
			}

		public void monitorStop()
			{
				try
					{
						btnMonitor.setText("Start");
						txtObject.setEnabled(true);
						// Codigo para terminar o recebimento de logs
						CommandMonitorTableStop cmd = new CommandMonitorTableStop();
						// The table name is read back from txtObject, which monitorStart filled
						// and locked, so while the field stays locked the stop names the same
						// table as the start.
						cmd.setTableName(txtObject.getText());
						debugFlexAPI.execute(cmd);
					}
				catch (Exception e)
					{
						FlexAPI.getLogger().log(Level.SEVERE,
								"Erro no comando.", e);
					}
			}

		private void trace( Record record )
			{
				// Each line is keyed by the record's INT_Key field and tagged with the current
				// protocolName. The same text goes to the logger at INFO and to the text area,
				// with the packet on a tab-indented second line.
				SocketLogLine sll = new SocketLogLine(record.get("INT_Key"),
						protocolName, record);
				FlexAPI.getLogger().log(Level.INFO, sll.toString());
				txtDebug.append(sll.toString() + "\n\t" + sll.getPacket()
						+ "\n");
			}

		public void added( Object owner, Object item, int index )
			{
				FlexAPI.getLogger().log(Level.FINE,
						"Adicionou item na colecao");
				// Records reach this branch once the view has been added as a listener to a
				// SocketLog table, as done below.
				if (item instanceof Record)
					{
						FlexAPI.getLogger().log(Level.FINE, "Item eh Record");
						trace((Record) item);
					}
				else if (item instanceof Table)
					{
						Table table = (Table) item;
						FlexAPI.getLogger().log(Level.FINE,
								"Table:" + table.getName());
						// Subscribing to the SocketLog table routes its later record additions and
						// updates back into added and updated, which trace them.
						if (table.getName().equals("SocketLog"))
							{
								table.addListener(this);
							}
						else if (table.getName().equals("Exception"))
							{
								// Only the first record of an Exception table is read, and its
								// CHR_Message is logged at FINE.
								Record rec = (Record) table.get(0);
								String message = rec.get("CHR_Message");
								FlexAPI.getLogger().log(Level.FINE,
										"Exception:" + message);
							}
					}
			}

		public void deleted( Object owner, Object item, int index )
			{
				FlexAPI.getLogger().log(Level.FINE,
						"Apagou item da colecao");
				if (item instanceof Record)
					{
						FlexAPI.getLogger().log(Level.FINE, "Item eh Record");
					}
				else if (item instanceof Table)
					{
						FlexAPI.getLogger().log(Level.FINE, "Item eh Table");
					}
			}

		public void updated( Object owner, Object item, int index )
			{
				FlexAPI.getLogger().log(
						Level.FINE,
						"Alterou item da colecao:"
								+ (item == null ? null : item.getClass().getName()));
				// A null item is only logged; neither branch below matches it, because instanceof
				// is false for null.
				if (item == null)
					{
						FlexAPI.getLogger().log(
								Level.FINE,
								"Item eh nulo");
					}
				if (item instanceof Record)
					{
						FlexAPI.getLogger().log(Level.FINE, "Item eh Record");
						trace((Record) item);
					}
				else if (item instanceof Table)
					{
						// For a table event, index selects the changed row, which is traced as a
						// Record.
						Table table = (Table) item;
						trace((Record) table.get(index));
					}
			}

		public void setState()
			{
				// Example: after a successful start whose FMT is "X", the labels read "X" and
				// "On-Line::Monitorando".
				lblProtocol.setText(protocolName);
				lblState.setText(connected + "::" + monitored);
			}

		public void onCommandResponse( Command command )
			{
				// A nonzero response code counts as failure and is only logged; the status fields
				// change only when the code is zero.
				if (command.getResponse().getResponse() != 0)
					{
						FlexAPI.getLogger().log(
								Level.FINE,
								"Falha no comando:"
										+ command.getResponse() + " - "
										+ command.getProtocol().toString());
					}
				else
					{
						if (command instanceof CommandMonitorTableStart)
							{
								// The response protocol's FMT field names the format that
								// lblProtocol shows and that trace uses for later lines.
								protocolName = command.getResponse()
										.getResponseProtocol().get("FMT")
										.getString();
								monitored = "Monitorando";
								setState();
							}
						// The two instanceof checks are independent. A successful command that
						// matches neither leaves the status untouched.
						if (command instanceof CommandMonitorTableStop)
							{
								protocolName = "Unknown";
								monitored = "Não monitorado";
								setState();
							}
					}
			}

		public void onCommandTimeout( Command command )
			{
				// Pacote do tipo 1 corresponde ao logon
				if (command.getPacketType() == 1)
					{
						FlexAPI
								.getLogger()
								.log(Level.FINE,
										"Timeout no comando de logon");
					}
				else
					{
						// Any other timed-out command restores the controls, including the URL
						// field, but leaves the connected status and the stream as they are.
						txtUrl.setEnabled(true);
						txtObject.setEnabled(true);
						btnMonitor.setText("Start");
						FlexAPI.getLogger().log(Level.FINE,
								"Timeout no comando");
					}
			}

		public void onError()
			{
				onDisconnect();
			}

		public void onDisconnect()
			{
				// Resets every status string and every control, so a later Start begins from the
				// idle state.
				txtUrl.setEnabled(true);
				txtObject.setEnabled(true);
				btnMonitor.setText("Start");
				protocolName = "Unknown";
				connected = "Off-Line";
				monitored = "Não monitorado";
				lblState.setBackground(Color.RED);
				setState();
			}

		public void onConnect()
			{
				connected = "On-Line";
				// Only connected changes here; monitored stays as it is until the start command's
				// response arrives.
				lblState.setBackground(Color.LIGHT_GRAY);
				setState();
			}

		public void onReceive( Protocol protocol )
			{
			}

		public CopyOfCTIFlexDebugView()
			{
				super();
				init();
			}

		/**
		 * Inicia a janela
		 */

		public void init()
			{
				// The adapter must exist before listeners are attached to its table, command
				// control and stream.
				debugFlexAPI = new DebugAdapter();
				this.setSize(400, 200);
				this.setContentPane(getJContentPane());
				// Listeners are attached after setContentPane has built the widgets, because these
				// callbacks write to txtDebug, the labels and the text fields.
				debugFlexAPI.getTable().addListener(this);
				debugFlexAPI.getCommandControl().addListener(this);
				debugFlexAPI.getStream().addListener(this);
			}

		private JPanel getJContentPane()
			{
				if (jContentPane == null)
					{
						jContentPane = new JPanel();
						jContentPane.setLayout(new BorderLayout());
						jContentPane.add(getPnlCommands(),
								BorderLayout.NORTH);
						jContentPane.add(getLblState(),
								BorderLayout.SOUTH);
						jContentPane.add(getJScrollPane(),
								BorderLayout.CENTER);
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
						// With a null layout, children use their setBounds. The three rows start
						// at y 4 or 5, 25 and 47, each 20 high, ending at 67, so the preferred
						// height of 70 lets BorderLayout.NORTH show them all. NORTH ignores the
						// width of 1.
						pnlCommands.setLayout(null);
						pnlCommands.add(getLblUrl(), null);
						pnlCommands.add(getTxtUrl(), null);
						pnlCommands.add(getLblObject(), null);
						pnlCommands.add(getTxtObject(), null);
						pnlCommands.add(getBtnMonitor(), null);
						pnlCommands.add(getBtnClear(), null);
						pnlCommands.add(getLblProt(), null);
						pnlCommands.add(getLblProtocol(), null);
						pnlCommands.setPreferredSize(new Dimension(1, 70));
					}
				return pnlCommands;
			}

		/**
		 * This method initializes txtObject
		 * 
		 * @return javax.swing.JTextField
		 */

		private JTextField getTxtObject()
			{
				if (txtObject == null)
					{
						txtObject = new JTextField();
						txtObject.setBounds(51, 25, 105, 20);
						txtObject.setName("txtObject");
						txtObject.setText("12345678");
					}
				return txtObject;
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
		 * This method initializes lblObject
		 * 
		 * @return javax.swing.JLabel
		 */

		private JLabel getLblObject()
			{
				if (lblObject == null)
					{
						lblObject = new JLabel();
						lblObject.setBounds(5, 25, 45, 20);
						lblObject.setText("Object:");
						lblObject.setHorizontalAlignment(SwingConstants.RIGHT);
					}
				return lblObject;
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
						txtUrl.setBounds(51, 4, 149, 20);
						txtUrl.setText("//localhost:3600");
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
						btnMonitor.setBounds(201, 5, 94, 20);
						btnMonitor.setText("Start");
						btnMonitor
								.addActionListener(new ActionListener()
									{
										public void actionPerformed(
												ActionEvent e )
											{
												// The caption picks the branch. "Start" opens the
												// stream and then starts monitoring, and an
												// exception from either step is appended to the text
												// area and undone by monitorStop and close. Any
												// other caption stops monitoring before closing the
												// stream.
												if (btnMonitor.getText()
														.equals("Start"))
													{
														try
															{
																open();
																monitorStart();
															}
														catch (Exception ex)
															{
																txtDebug
																		.append(ex
																				.toString());
																monitorStop();
																close();
															}
													}
												else
													{
														monitorStop();
														close();
													}
											}
									});
					}
				return btnMonitor;
			}

		/**
		 * This method initializes btnClear
		 * 
		 * @return javax.swing.JButton
		 */

		public JButton getBtnClear()
			{
				if (btnClear == null)
					{
						btnClear = new JButton();
						btnClear.setBounds(201, 25, 94, 20);
						btnClear.setText("Clear");
						btnClear
								.addActionListener(new ActionListener()
									{
										public void actionPerformed(
												ActionEvent e )
											{
												// Clears only the displayed text; monitoring and
												// status are untouched.
												txtDebug.setText("");
											}
									});
					}
				return btnClear;
			}

		/**
		 * This method initializes jScrollPane
		 * 
		 * @return javax.swing.JScrollPane
		 */

		private JScrollPane getJScrollPane()
			{
				if (jScrollPane == null)
					{
						jScrollPane = new JScrollPane();
						// The text area scrolls inside the center region as lines are appended.
						jScrollPane.setViewportView(getTxtDebug());
					}
				return jScrollPane;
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
						// Opaque must be set for the background color to be painted.
						lblState.setOpaque(true);
						lblState.setBackground(Color.red);
					}
				return lblState;
			}

		/**
		 * This method initializes txtDebug
		 * 
		 * @return javax.swing.JTextArea
		 */

		private JTextArea getTxtDebug()
			{
				if (txtDebug == null)
					{
						txtDebug = new JTextArea();
					}
				return txtDebug;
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

		/**
		 * This method initializes lblProt	
		 * 	
		 * @return javax.swing.JLabel	
		 */
		private JLabel getLblProt()
			{
				if (lblProt == null)
				{
					lblProt = new JLabel();
					lblProt.setBounds(5, 47, 63, 20);
					lblProt.setText("Protocolo:");
					lblProt.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				return lblProt;
			}

		/**
		 * This method initializes lblProtocol	
		 * 	
		 * @return javax.swing.JLabel	
		 */
		private JLabel getLblProtocol()
			{
				if (lblProtocol == null)
				{
					lblProtocol = new JLabel();
					// Placeholder caption until setState writes protocolName into it.
					lblProtocol.setBounds(71, 47, 223, 20);
					lblProtocol.setText("Nome do Protocolo");
				}
				return lblProtocol;
			}
	}
