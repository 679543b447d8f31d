/*
 * Shows call details in a scrolling JTable inside its own window. setAPI swaps in a
 * CallsTableModel for a given AgentAdapter; until then the table has its default empty model.
 */
package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class SoftPhoneDetails extends JFrame {

	private CallsTableModel callsTableModel = null;
	private JTable tblCalls = null;

	public SoftPhoneDetails() {
		super();
		initialize();
	}

	private void initialize() {
		this.setTitle("Detalhes das chamadas");
		this.setSize(300, 200);
		tblCalls = new JTable();
		this.setContentPane(new JScrollPane(tblCalls));
	}

	public void setAPI(AgentAdapter api) {
		// release is called on the model being replaced, so each setAPI leaves a single live
		// CallsTableModel.
		if (callsTableModel != null)
			callsTableModel.release();
		callsTableModel = new CallsTableModel(api);
		tblCalls.setModel(callsTableModel);
	}
}
