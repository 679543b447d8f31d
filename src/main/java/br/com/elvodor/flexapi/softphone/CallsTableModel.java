package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.agentadapter.AgentCalls;
import br.com.elvodor.flexapi.collection.CollectionListener;

import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;

public class CallsTableModel extends AbstractTableModel implements CollectionListener {
		
	private AgentCalls calls = null;
	public CallsTableModel(AgentAdapter adapter) {
		calls = adapter.getCalls();
		calls.addListener(this);
		calls.getField().addListener(this);
	}
	public void release() {
		calls.removeListener(this);		
		calls.getField().removeListener(this);
	}
	@Override
	public Class getColumnClass(int columnIndex) {
	    return JTextArea.class;
	}

	@Override
	public int getColumnCount() {
	    return 1;
	}
	@Override
	public String getColumnName(int column) {
	    return null;
	}

	@Override
	public int getRowCount() {
	    return calls.size();
	}

	@Override
	public Object getValueAt(int row, int column) {
		try {
			AgentCall call = (AgentCall) calls.get(row);
			CallState callState = new CallState(call);
			String dto = call.getDeviceTo();
			String ret = "";
			if (dto.length() == 0)
				ret = callState.toString();
			else
				ret = new StringBuffer(String.valueOf(callState.toString())).append(" ").append(dto).toString();
					
			return ret;
		} catch (Exception e) { }
		return null;
	}

	@Override
	public void added(Object owner, Object item, int index) {
		fireTableStructureChanged();
	}

	@Override
	public void deleted(Object owner, Object item, int index) {
	    fireTableDataChanged();
	}

	@Override
	public void updated(Object owner, Object item, int index) {
		fireTableDataChanged();
	}	
}
