/*
 * Implements a Swing panel that starts and stops monitoring of a named socket object through a
 * debug adapter, then lists the decoded packets in a table with a detail pane. setDebugAdapter
 * subscribes, once the stream connects, to the "SocketLog" table and passes each added or updated
 * Record to a ProtocolBufferProcess. That processor is only created after a successful start
 * command, using the format name the response returns, and it reports each decoded Protocol back
 * to this panel as an Observer. update then appends a PacketLogLine to the table model, and
 * selecting a row shows its detail text. The monitor button's label decides whether a click starts
 * or stops monitoring.
 */
package br.com.elvodor.flexapi.debugadapter.view;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.commands.CommandMonitorTableStart;
import br.com.elvodor.flexapi.debugadapter.commands.CommandMonitorTableStop;
import br.com.elvodor.flexapi.debugadapter.utils.PacketLogLine;
import br.com.elvodor.flexapi.debugadapter.utils.ProtocolBufferProcess;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.util.Protocol;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SocketLogPanel extends JPanel implements Observer
{

	private JSplitPane jSplitPane = null;

	/**
	 * Stays null under the no-argument constructor; monitorStart and monitorStop then fail inside
	 * their try blocks, which log the error and re-enable the controls.
	 */
	private DebugAdapter debugAdapter = null;

	private JPanel pnlInfo = null;

	private JTextField txtObject = null;

	private JButton btnClear = null;

	private JLabel lblObject = null;

	private JLabel lblProtocolName = null;

	private JLabel lblProtocol = null;

	private JButton btnMonitor = null;

	private JLabel lblStateName = null;

	private JLabel lblState = null;

	private JScrollPane jScrollPane = null;

	private JTable tblPackets = null;

	private JPanel jPanel = null;

	private JLabel jLabel = null;

	private JScrollPane jScrollPane1 = null;

	private JTextArea taDetails = null;

	/**
	 * Null until the first successful start, so records that arrive earlier are dropped in
	 * addedTableRecord. monitorStop only detaches this panel as observer and leaves the field set.
	 */
	private ProtocolBufferProcess protocolBufferProcess = null;

	/**
	 * Created inside getTblPackets, which initialize reaches through the split pane, so it is
	 * non-null once either constructor returns.
	 */
	private PacketTableModel packetTableModel;

	private JCheckBox cbAutoScroll = null;

	private JPanel jPanel1 = null;

	/**
     * This is the default constructor
     */
	public SocketLogPanel()
	{
			
		super();
		// Must run before anything else because setEnabled, the monitor methods and clear all use
		// components that initialize creates.
		initialize();
		
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		this.btnClear.setEnabled(enabled);
		this.btnMonitor.setEnabled(enabled);
		this.txtObject.setEnabled(enabled);
		
		
	}

	/**
	 * Creates the panel and attaches it to the given debug adapter
	 */
	public SocketLogPanel(DebugAdapter adapter)
	{

		// this() builds the components first, so they exist before the adapter's listeners can
		// call back into the panel.
		this();
		this.setDebugAdapter(adapter);

	}

	/**
	 * Writes the trimmed text back so the later stop command uses the same name, for example "
	 * abc " becomes "abc"; a blank field does nothing.
	 */
	public void monitorStart()
	{
		this.txtObject.setText(this.txtObject.getText().trim());
		if (this.txtObject.getText().length() > 0)
		{
			this.monitorStart(this.txtObject.getText());
		}
	}

	/**
	 * Disables the button and field while the command is pending; the response, timeout or
	 * exception paths below restore them.
	 */
	public void monitorStart(String socketObject)
	{
		this.btnMonitor.setEnabled(false);
		this.txtObject.setEnabled(false);
		txtObject.setText(socketObject);

		CommandMonitorTableStart cmd = new CommandMonitorTableStart();
		cmd.setTableName(socketObject);
		cmd.addListener(new CommandListener()
		{

			public void onCommandResponse(Command command)
			{

				// A response code of 0 counts as success; any other value restores both controls
				// and leaves the label at "Inicia".
				if (command.getResponse().getResponse() == 0)
				{
					FlexAPI.getLogger().log(Level.FINE, "Sucesso no comando de MonitorStart");

					// The field stays disabled on success so the monitored name cannot change,
					// because monitorStop reads the name back from it.
					SocketLogPanel.this.btnMonitor.setEnabled(true);
					SocketLogPanel.this.btnMonitor.setText("Fim");
					// The FMT value of the response is shown and then reused below, so the label
					// and the processor agree on the format.
					SocketLogPanel.this.lblProtocol.setText(command.getResponse().getResponseProtocol().get("FMT").getString());

					SocketLogPanel.this.lblState.setText("Monitorando");

					protocolBufferProcess = new ProtocolBufferProcess(lblProtocol.getText());
					protocolBufferProcess.addObserver(SocketLogPanel.this);

				}else{
					FlexAPI.getLogger().log(Level.FINE, "Erro no comando de MonitorStart:" + command.getResponse().getResponse());
					SocketLogPanel.this.btnMonitor.setEnabled(true);
					SocketLogPanel.this.txtObject.setEnabled(true);
				}

			}

			public void onCommandTimeout(Command command)
			{
				FlexAPI.getLogger().log(Level.FINE, "Timeout no comando de MonitorStart");
				SocketLogPanel.this.btnMonitor.setEnabled(true);
				SocketLogPanel.this.txtObject.setEnabled(true);
			}

		});

		// If execute throws, no listener path restores the controls, so the catch re-enables them
		// itself.
		try
		{
			debugAdapter.execute(cmd);
		}
		catch (Exception e)
		{
			FlexAPI.getLogger().log(Level.SEVERE, "Erro no comando.", e);

			this.btnMonitor.setEnabled(true);
			this.txtObject.setEnabled(true);

		}

	}

	/**
	 * Only the button is disabled here; the socket field is already disabled from the successful
	 * start.
	 */
	public void monitorStop()
	{
		this.btnMonitor.setEnabled(false);

		CommandMonitorTableStop cmd = new CommandMonitorTableStop();
		cmd.setTableName(this.txtObject.getText());
		cmd.addListener(new CommandListener()
		{

			public void onCommandResponse(Command command)
			{
				// On failure the label stays "Fim", so the next click tries to stop again.
				if (command.getResponse().getResponse() == 0)
				{
					FlexAPI.getLogger().log(Level.FINE, "Sucesso no comando de MonitorStop");

					SocketLogPanel.this.txtObject.setEnabled(true);
					SocketLogPanel.this.btnMonitor.setEnabled(true);
					SocketLogPanel.this.btnMonitor.setText("Inicia");
					SocketLogPanel.this.lblProtocol.setText("???");
					SocketLogPanel.this.lblState.setText("Não monitorado");
					
					// On the button path this runs only after a successful start, which also
					// created the processor, so it is non-null there.
					protocolBufferProcess.deleteObserver(SocketLogPanel.this);
															
				}else{
					FlexAPI.getLogger().log(Level.FINE, "Erro no comando de MonitorStop:" + command.getResponse().getResponse());
					SocketLogPanel.this.btnMonitor.setEnabled(true);
				}

			}

			public void onCommandTimeout(Command command)
			{
				FlexAPI.getLogger().log(Level.FINE, "Timeout no comando de MonitorStop");
				SocketLogPanel.this.btnMonitor.setEnabled(true);
			}

		});

		try
		{
			debugAdapter.execute(cmd);
		}
		catch (Exception e)
		{
			FlexAPI.getLogger().log(Level.SEVERE, "Erro no comando.", e);

			this.btnMonitor.setEnabled(true);

		}

	}

	/**
	 * Feeds a record to the decoder only while a processor exists; each decoded packet comes back
	 * through update.
	 */
	private void addedTableRecord(Record record) {
		
		
		if (this.protocolBufferProcess != null)
			this.protocolBufferProcess.process(record);
		
	}
	
	

	/**
	 * Called by the processor's observer notification; both casts assume the observable is a
	 * ProtocolBufferProcess and the data a Protocol, and throw ClassCastException otherwise.
	 */
	public void update(Observable observable, Object data) {
		
		ProtocolBufferProcess pbp = (ProtocolBufferProcess)observable;
		Protocol protocol = (Protocol)data;
		
		// Tags each row with the processor's type together with the decoded protocol.
		this.packetTableModel.addData(new PacketLogLine(pbp.getType(),protocol));
		
				
	}

	/**
	 * The table subscription is made in onConnect, so no SocketLog records reach the panel before
	 * the stream connects.
	 */
	public void setDebugAdapter(DebugAdapter adapter)
	{
		this.debugAdapter = adapter;
		this.debugAdapter.getStream().addListener(new FlexStreamListener() {

			public void onConnect()
			{
				debugAdapter.getTable("SocketLog", true).addListener(new CollectionListener() {

					public void added(Object obj, Object item, int index)
					{
						if (item instanceof Record) {
							addedTableRecord((Record) item);
						}
					}

					public void deleted(Object obj, Object item, int index)
					{
					}

					// An updated record is handled like a new one, so it is decoded again and may
					// add another row.
					public void updated(Object obj, Object item, int index)
					{
						if (item instanceof Record) {
							addedTableRecord((Record) item);
						}
					}
					
				});
			}
			
			public void onDisconnect()
			{
				
			}

			public void onError()
			{
				
			}

			public void onReceive(Protocol protocol)
			{
				
			}
			
		});
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setLayout(new BorderLayout());
		// The split pane fills the centre and the info bar sits at the top; setSize only gives a
		// starting size.
		this.add(getJSplitPane(), java.awt.BorderLayout.CENTER);
		this.setSize(469, 281);
		this.add(getPnlInfo(), java.awt.BorderLayout.NORTH);
	}

	/**
	 * This method initializes jSplitPane
	 * 
	 * @return javax.swing.JSplitPane
	 */
	private JSplitPane getJSplitPane()
	{
		if (jSplitPane == null)
		{
			jSplitPane = new JSplitPane();
			// Places the divider 200 pixels from the left; the left side holds the details and the
			// right side holds the packet table.
			jSplitPane.setDividerLocation(200);
			jSplitPane.setRightComponent(getJPanel1());
			jSplitPane.setLeftComponent(getJPanel());
		}
		return jSplitPane;
	}

	/**
	 * This method initializes pnlInfo
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlInfo()
	{
		if (pnlInfo == null)
		{
			// Grid layout: row 0 has the socket label and field; row 1 has the protocol label, its
			// value and the monitor button; row 2 has the state label, its value and the clear
			// button.
			GridBagConstraints lblStateConstraints = new GridBagConstraints();
			lblStateConstraints.gridx = 1;
			lblStateConstraints.gridy = 2;
			lblStateConstraints.anchor = java.awt.GridBagConstraints.WEST;
			lblState = new JLabel();
			lblState.setText("Não monitorado");
			lblState.setPreferredSize(new Dimension(300, 16));
			GridBagConstraints lblStateNameConstraints = new GridBagConstraints();
			lblStateNameConstraints.gridx = 0;
			lblStateNameConstraints.gridy = 2;
			lblStateNameConstraints.anchor = java.awt.GridBagConstraints.EAST;
			lblStateName = new JLabel();
			lblStateName.setText("Estado:");
			GridBagConstraints btnMonitorConstraints = new GridBagConstraints();
			btnMonitorConstraints.gridx = 2;
			btnMonitorConstraints.gridy = 1;
			GridBagConstraints btnClearConstraints = new GridBagConstraints();
			btnClearConstraints.gridx = 2;
			btnClearConstraints.anchor = java.awt.GridBagConstraints.WEST;
			btnClearConstraints.gridy = 2;
			GridBagConstraints txtObjectConstraints = new GridBagConstraints();
			txtObjectConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
			txtObjectConstraints.gridy = 0;
			txtObjectConstraints.weightx = 1.0;
			txtObjectConstraints.anchor = java.awt.GridBagConstraints.WEST;
			txtObjectConstraints.gridx = 1;
			GridBagConstraints lblProtocolConstraints = new GridBagConstraints();
			lblProtocolConstraints.gridx = 1;
			lblProtocolConstraints.anchor = java.awt.GridBagConstraints.WEST;
			lblProtocolConstraints.gridy = 1;
			lblProtocol = new JLabel();
			lblProtocol.setText("???");
			lblProtocol.setPreferredSize(new Dimension(150, 16));
			GridBagConstraints lblProtocolNameConstraints = new GridBagConstraints();
			lblProtocolNameConstraints.gridx = 0;
			lblProtocolNameConstraints.anchor = java.awt.GridBagConstraints.EAST;
			lblProtocolNameConstraints.gridy = 1;
			lblProtocolName = new JLabel();
			lblProtocolName.setText("Protocolo:");
			GridBagConstraints lblObjectConstraints = new GridBagConstraints();
			lblObjectConstraints.gridx = 0;
			lblObjectConstraints.anchor = java.awt.GridBagConstraints.EAST;
			lblObjectConstraints.gridy = 0;
			lblObject = new JLabel();
			lblObject.setText("Socket:");
			pnlInfo = new JPanel();
			pnlInfo.setLayout(new GridBagLayout());
			// In the NORTH slot BorderLayout uses only the preferred height of 60 and stretches
			// the width, so the width of 1 has no effect.
			pnlInfo.setPreferredSize(new Dimension(1, 60));
			pnlInfo.add(lblObject, lblObjectConstraints);
			pnlInfo.add(lblProtocolName, lblProtocolNameConstraints);
			pnlInfo.add(lblProtocol, lblProtocolConstraints);
			pnlInfo.add(getTxtObject(), txtObjectConstraints);
			pnlInfo.add(getBtnClear(), btnClearConstraints);
			pnlInfo.add(getBtnMonitor(), btnMonitorConstraints);
			pnlInfo.add(lblStateName, lblStateNameConstraints);
			pnlInfo.add(lblState, lblStateConstraints);
		}
		return pnlInfo;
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
			txtObject.setText("1791936");
			txtObject.setPreferredSize(new Dimension(100, 20));
			txtObject.setName("txtObject");
		}
		return txtObject;
	}
	
	/**
	 * Empties only the packet table; the detail text area keeps whatever row was shown last.
	 */
	public void clear()
	{
		this.packetTableModel.clear();
	}

	/**
	 * This method initializes btnClear
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnClear()
	{
		if (btnClear == null)
		{
			btnClear = new JButton();
			btnClear.setText("Clear");
			btnClear.setPreferredSize(new Dimension(64, 20));
			btnClear.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					clear();
				}
			});
		}
		return btnClear;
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
			btnMonitor.setText("Inicia");
			btnMonitor.setPreferredSize(new Dimension(64, 20));
			btnMonitor.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The label doubles as the mode flag: exactly "Inicia" starts monitoring and
					// any other text stops it, so these strings must match the ones set in the
					// command callbacks.
					if (btnMonitor.getText().equals("Inicia"))
					{
						monitorStart();
					}
					else
					{
						monitorStop();
					}

				}
			});
		}
		return btnMonitor;
	}
	
	static int lastMax = 0;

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
			jScrollPane.setViewportView(getTblPackets());
			// Fires when the scrollbar's value or range changes, for example when new rows make
			// the range grow.
			jScrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {

				public void adjustmentValueChanged(AdjustmentEvent event)
				{
					// Keeps the newest packet selected and scrolled into view
					if (cbAutoScroll.isSelected() && tblPackets.getRowCount() > 0) {
					
						// With 5 rows the last index is 4, and selecting it also fires the table's
						// selection listener, so the details pane shows the newest packet.
						int lastIndex = tblPackets.getRowCount() - 1;
						tblPackets.setRowSelectionInterval(lastIndex, lastIndex);	
						
						JScrollBar bar = jScrollPane.getVerticalScrollBar();
						// Setting the value to the maximum pins the view to the bottom.
						bar.setValue(bar.getMaximum());
					}
					
					
				}
				
			});
		}
		return jScrollPane;
	}
	

	/**
	 * obj is the value in column 2, which this cast expects to be a PacketLogLine.
	 */
	private void updateDetails(Object obj)
	{
		PacketLogLine pll = (PacketLogLine)obj;
		
		this.taDetails.setText(pll.getView().getDetail());
		
	}

	/**
	 * This method initializes tblPackets
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getTblPackets()
	{
		if (tblPackets == null)
		{
			tblPackets = new JTable();
			tblPackets.setShowHorizontalLines(false);			
			packetTableModel = new PacketTableModel();
			tblPackets.setModel(packetTableModel);
			// Caps the first two columns at 70 pixels so column 2, drawn by PacketCellRenderer,
			// gets most of the width; this needs a model with at least three columns.
			tblPackets.getColumnModel().getColumn(0).setMaxWidth(70);
			tblPackets.getColumnModel().getColumn(1).setMaxWidth(70);
			tblPackets.getColumnModel().getColumn(2).setCellRenderer(new PacketCellRenderer());
			tblPackets.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent event) {
					// getSelectedRow returns -1 when the selection is cleared, for example after
					// clear, so details are only updated for a real row.
					if (tblPackets.getSelectedRow() >= 0) {
						updateDetails(tblPackets.getModel().getValueAt(tblPackets.getSelectedRow(), 2));
					}
				}
			});
		}
		return tblPackets;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jLabel = new JLabel();
			jLabel.setText("Detalhes");
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.add(jLabel, java.awt.BorderLayout.NORTH);
			jPanel.add(getJScrollPane1(), java.awt.BorderLayout.CENTER);
		}
		return jPanel;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1()
	{
		if (jScrollPane1 == null)
		{
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setViewportView(getTaDetails());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes taDetails
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getTaDetails()
	{
		if (taDetails == null)
		{
			taDetails = new JTextArea();
		}
		return taDetails;
	}

	/**
	 * This method initializes cbAutoScroll
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getCbAutoScroll()
	{
		if (cbAutoScroll == null)
		{
			// Starts unchecked, so auto-selection of the newest row is off until the user enables
			// it.
			cbAutoScroll = new JCheckBox();
			cbAutoScroll.setText("Seleciona último:");
			cbAutoScroll.setHorizontalTextPosition(javax.swing.SwingConstants.LEADING);
		}
		return cbAutoScroll;
	}

	/**
	 * This method initializes jPanel1
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
			jPanel1.add(getCbAutoScroll(), java.awt.BorderLayout.NORTH);
		}
		return jPanel1;
	}

}
