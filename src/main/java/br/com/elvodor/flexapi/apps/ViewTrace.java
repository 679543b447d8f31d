package br.com.elvodor.flexapi.apps;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.commands.CommandGetTable;
import br.com.elvodor.flexapi.debugadapter.commands.CommandQuery;
import br.com.elvodor.flexapi.debugadapter.view.SocketLogPanel;
import br.com.elvodor.flexapi.debugadapter.view.SocketTablePanel;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.flexapi.views.table.TablePanel;
import br.com.elvodor.util.Protocol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;
import java.util.logging.Level;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This is an example class on method how to use the DebugAdapter.
 * Also show how to manage the several dinamics FlexTable´s that
 * can came from the flex stream source.
 */
public class ViewTrace extends JApplet
	implements CommandListener, WindowListener, CollectionListener, FlexStreamListener
{
	//#ifdef DOC
//@	/**
//@	 * DebugAdapter instance for socket there we want control
//@	 * for remote communication.
//@	 */
	//#endif
	private DebugAdapter debugAdapter;
	
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton2 = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel = null;
	private JTextArea txtLog = null;
	private JTextField txtQuery = null;
	private JTabbedPane jTabbedPane = null;
	private JTextField txtConnection = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JSplitPane jSplitPane = null;
	private JScrollPane jScrollPane = null;
	/**
	 * This is the default constructor
	 */
	public ViewTrace() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setContentPane(getJContentPane());
        this.setSize(500,300);
        this.setLocation(0,0);
        // If the adapter setup throws, the error is only logged and the window is still built.
        try {
			this.debugAdapter = new DebugAdapter();
	        // Only sets the target; the stream opens when Open is pressed.
	        this.debugAdapter.getStream().setURL("//127.0.0.1:3600");
	        // Listeners are registered after the content pane exists, because the callbacks write
	        // to jLabel, txtLog and jTabbedPane.
	        this.debugAdapter.getTable().addListener(this);
	        this.debugAdapter.getStream().addListener(this);
	        this.debugAdapter.getCommandControl().addListener(this);
		} catch (Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro.", e);
		}
        
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setSize(new Dimension(567, 312));
			jContentPane.add(getJPanel(), BorderLayout.NORTH);
			jContentPane.add(getJPanel1(), BorderLayout.CENTER);
			jContentPane.setPreferredSize(new Dimension(50, 300));
		}
		return jContentPane;
	}
	
	
	public static void main(String[] args)
    {
        Frame frm = new Frame("Trace CTIServerFlex");

        frm.setLayout(new GridLayout(1,0));
        frm.setSize(500,400);

        ViewTrace vt = new ViewTrace();

        frm.add(vt);

        // start is called by hand because no applet container runs it; the constructor already
        // built the UI.
        vt.start();

        frm.addWindowListener(vt);
        frm.setVisible(true);
	}

	@Override
	public void windowOpened(WindowEvent event) {
	}

	@Override
	public void windowClosing(WindowEvent event) {
		// Closing the frame ends the whole JVM.
		System.exit(0);
	}

	@Override
	public void windowClosed(WindowEvent event) {
	}

	@Override
	public void windowIconified(WindowEvent event) {
	}

	@Override
	public void windowDeiconified(WindowEvent event) {
	}

	@Override
	public void windowActivated(WindowEvent event) {
	}

	@Override
	public void windowDeactivated(WindowEvent event) {
	}
	
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {			
			jPanel = new JPanel();
			// With a null layout, children are placed by setBounds. The second row starts at y 24
			// with height 20, ending at 44, so a preferred height of 50 keeps it visible.
			jPanel.setLayout(null);
			jPanel.add(getJButton(), null);
			jPanel.add(getJButton2(), null);
			jPanel.add(getTxtQuery(), null);
			jPanel.add(getTxtConnection(), null);
			jPanel.add(getJLabel1(), null);
			jPanel.add(getJLabel2(), null);
			jPanel.setPreferredSize(new Dimension(10, 50));
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setBounds(5, 5, 64, 26);
			jButton.setText("Open");
			jButton.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					// On success the stream calls onConnect, which then requests the Tables list.
					ViewTrace.this.debugAdapter.getStream().open();
				}
			});
		}
		return jButton;
	}

	/**
	 * This method initializes jButton2	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton2() {
		if (jButton2 == null) {
			jButton2 = new JButton();
			jButton2.setBounds(69, 5, 64, 26);
			jButton2.setText("Exec");
			jButton2.setActionCommand("Execute");
			jButton2.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {    
					//#ifdef DOC
//@					//Create the command that will be send to CTIServerFlex execution,
//@					//at this example is CommandQuery class there is builded for send
//@					//Query and connection informations for execution at the server.
					//#endif
					CommandQuery cmd = new CommandQuery();
					
					//#ifdef DOC
//@					//Set the remot connection string to CTIServerFlex database.
					//#endif
					cmd.setConnection(ViewTrace.this.txtConnection.getText());
					
					//#ifdef DOC
//@					//Set the query at remote database connection.
					//#endif
					cmd.setQuery(ViewTrace.this.txtQuery.getText());
					try {
						
						//#ifdef DOC
//@						//Execute the command at DebugAdapter.
//@						//When the response for the request comes, we active
//@						//onCommandResponse method.
						//#endif
						ViewTrace.this.debugAdapter.execute(cmd);
					} catch(Exception e1) {
						FlexAPI.getLogger().log(Level.SEVERE, "Erro no comando.", e1);
					}
				}
			});
		}
		return jButton2;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJLabel(), BorderLayout.SOUTH);
			jPanel1.add(getJSplitPane(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jLabel	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabel() {
		if (jLabel == null) {
			jLabel = new JLabel();
			// The stream callbacks replace this text with the connection status.
			jLabel.setText("Conexão");
		}
		return jLabel;
	}

	private JTextArea getTxtLog() {
		if (txtLog == null) {
			txtLog = new JTextArea();
		}
		return txtLog;
	}

	private JTextField getTxtQuery() {
		if (txtQuery == null) {
			txtQuery = new JTextField();
			txtQuery.setBounds(186, 6, 308, 20);
		}
		return txtQuery;
	}

	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setPreferredSize(new Dimension(29, 200));
		}
		return jTabbedPane;
	}

	private JLabel getJLabel1() {
		if (jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setBounds(139, 6, 45, 19);
			jLabel1.setText("Query:");
			jLabel1.setHorizontalTextPosition(SwingConstants.TRAILING);
			jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return jLabel1;
	}

	private JLabel getJLabel2() {
		if (jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setBounds(139, 24, 45, 19);
			jLabel2.setText("Conn:");
			jLabel2.setHorizontalTextPosition(SwingConstants.TRAILING);
			jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		return jLabel2;
	}

	private JTextField getTxtConnection() {
		if (txtConnection == null) {
			txtConnection = new JTextField();
			txtConnection.setBounds(186, 24, 308, 20);
			txtConnection.setText("ODBC=DBCTIFlex;dbprovider=ODBC;user=root;pwr=");			
		}
		return txtConnection;
	}

	@Override
	public void onError() { //From FlexStreamListener
		// Stream errors are handled exactly like a disconnect.
		onDisconnect();
	}

	@Override
	public void onDisconnect() { //From FlexStreamListener
		//#ifdef DOC
//@		//Handle the disconnect from the server.
//@		//Clear the tables list with the records get from the server.
		//#endif
		jLabel.setText("Desconectado do servidor");
		// Every table tab is dropped, and the tabs are rebuilt from the next Tables reply after
		// reconnecting.
		jTabbedPane.removeAll();
		
	}

	@Override
	public void onConnect() { //From FlexStreamListener
		//#ifdef DOC
//@		//Handle the connect with the server.
//@		//Execute on command with a response that can be get at 
//@		//onCommandResponse method.
//@		//The command used is CommandGetTable that can return a 
//@		//list with all matched tables.
		//#endif
		jLabel.setText("Conectado com servidor");
		CommandGetTable cmd = new CommandGetTable();
		cmd.setTableName("Tables");
		try {
			this.debugAdapter.execute(cmd);
		} catch(Exception e) {
			FlexAPI.getLogger().log(Level.SEVERE, "Erro no comando.", e);
		}
	}

	@Override
	public void onReceive(Protocol dest) {
	}

	@Override
	public void added(Object owner, Object item, int index) {
		//#ifdef DOC
//@		//Can receive the lists and tables from the server, 
//@		//at first we look for Tables list if yes we create 
//@		//several panels to see and control the tables.
		//#endif
		Table table = (Table)item;
		log(new StringBuffer("Tabela adicionada:").append(table.getName())
						.toString());
		// Routing is by table name. SocketLog gets a log panel. Exception logs its first message
		// and adds a tab. Tables adds a tab and requests every table listed in it. Socket gets a
		// socket panel, and any other name gets a plain table panel.
		if (table.getName().equals("SocketLog")) {
			jTabbedPane.addTab(table.getName(), new SocketLogPanel(debugAdapter));
		} else if (table.getName().equals("Exception")) {
			Record rec = (Record)table.get(0);
			String message = rec.get("CHR_Message");
			log(message);
			jTabbedPane.addTab(table.getName(), new TablePanel(table));
		}	else if (table.getName().equals("Tables")) {
			jTabbedPane.addTab("Tabelas", new TablePanel(table));
			Iterator i = table.iterator();
			//#ifdef DOC
//@			//Scan the list of tables and retriave data for them
			//#endif
			while(i.hasNext()) {
				Record rec = (Record)i.next();
				// Each listed table name is read from the second column (index 1) of its Tables
				// record.
				String tbl = rec.get(1).toString();
				CommandGetTable cmd = new CommandGetTable();
				cmd.setTableName(tbl);
				try {
					this.debugAdapter.execute(cmd);
				} catch(Exception e) {
					FlexAPI.getLogger().log(Level.SEVERE, "Erro no comando.", e);
				}
			}
		} else {
			if (table.getName().equals("Socket")) {
				jTabbedPane.addTab(table.getName(), new SocketTablePanel(debugAdapter, table));
			} else {
				jTabbedPane.addTab(table.getName(), new TablePanel(table));
			}
		}
	}

	@Override
	public void deleted(Object owner, Object item, int index) {
	}

	@Override
	public void updated(Object owner, Object item, int index) {
		//#ifdef DOC
//@		//When came a table updated from the server.
		//#endif
		
		if (item == null)
			return;
		
		Table table = (Table)item;
		// SocketLog updates are ignored by this view.
		if (!table.getName().equals("SocketLog")) {
			//#ifdef DOC
//@			//This example we handle the responses from CommandQuery
//@			//with a TAG defined by he description
			//#endif
			if (table.getName().equals("Query")) {
				// A Query result replaces any earlier tab with the same description, so running
				// the same query again refreshes its tab instead of adding another.
				int idx = jTabbedPane.indexOfTab(new StringBuffer("Query:")
								.append(table.getDescription()).toString());
				if (idx >= 0) {
					jTabbedPane.remove(idx);
				}
				jTabbedPane.addTab(new StringBuffer("Query:")
					.append(table.getDescription()).toString(), 
							new TablePanel(table));
			} else if (table.getName().equals("Exception")) {
				// Exception updates are only logged; no tab is added or changed.
				Record rec = (Record)table.get(0);
				String message = rec.get("CHR_Message");
				log(message);
			}
		}
	}
	
	/**
	 * This method initializes jSplitPane	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setTopComponent(getJTabbedPane());
			jSplitPane.setBottomComponent(getJScrollPane());
			jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		}
		return jSplitPane;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTxtLog());
		}
		return jScrollPane;
	}

	public void log(String message) {
		// String.valueOf turns a null message into the text "null" instead of throwing.
		txtLog.append(new StringBuffer(String.valueOf(message)).append("\n")
				.toString());
	}
	
	@Override
	public void onCommandResponse(Command command) {
		//#ifdef DOC
//@		//When we get a response for the request.
		//#endif
		log(new StringBuffer("Command Response:").append(command.getResponse()
						.getResponseProtocol().toString()).toString());
		// The response protocol is logged for every reply, and a non-zero code adds an error line
		// after it.
		if (command.getResponse().getResponse() != 0) {
			log("Erro no comando");
		}
	}

	@Override
	public void onCommandTimeout(Command command) {
		// Only the command's class name is logged, since no response exists on a timeout.
		log(new StringBuffer("Command Timeout:").append(command.getClass().getName())
						.toString());
	}
}
