/*
 * Shows the records of a table as a list on the left of a split pane, with a SocketLogPanel on the
 * right. Selecting a list entry calls monitorStart with that record's INT_Key value. The panel
 * registers itself as a listener on the table. Every added, deleted or updated notification
 * rebuilds both the record vector and the list model, so list index i always refers to
 * records.get(i).
 */
package br.com.elvodor.flexapi.debugadapter.view;

import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.utils.SocketInfoAdapter;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lista os sockets do servidor (tabela "Socket") ao lado de um SocketLogPanel.
 * Escolher um socket inicia a monitoracao dele.
 */
public class SocketTablePanel extends JPanel implements CollectionListener
{
	private Table table = null;

	/**
	 * Runs parallel to listModel: entry i of the list wraps records.get(i). The selection handler
	 * relies on this to map a selected index back to its Record.
	 */
	private Vector records = new Vector();

	private DefaultListModel listModel = null;

	private JList lstSockets = null;

	private SocketLogPanel socketLogPanel = null;

	public SocketTablePanel(DebugAdapter debugAdapter, Table table)
	{
		super(new BorderLayout());
		this.table = table;
		this.socketLogPanel = new SocketLogPanel(debugAdapter);
		this.listModel = new DefaultListModel();
		this.lstSockets = new JList(this.listModel);
		this.lstSockets.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent event)
			{
				int idx = lstSockets.getSelectedIndex();
				// Intermediate events fired while the selection is still changing are ignored. An
				// index of -1 means nothing is selected, for example after refresh clears the
				// model, and it starts no monitoring.
				if( !event.getValueIsAdjusting() && idx >= 0 )
				{
					socketLogPanel.monitorStart(((Record)records.get(idx)).get("INT_Key"));
				}
			}
		});
		JSplitPane jSplitPane = new JSplitPane();
		// The left list starts 150 pixels wide.
		jSplitPane.setDividerLocation(150);
		jSplitPane.setLeftComponent(new JScrollPane(this.lstSockets));
		jSplitPane.setRightComponent(this.socketLogPanel);
		this.add(jSplitPane, BorderLayout.CENTER);
		// The constructor never calls refresh, so the list stays empty until the table sends its
		// first notification.
		table.addListener(this);
	}

	/**
	 * Rebuilds both collections from scratch in table order. Items that are not Records are
	 * skipped in both, which keeps the two indexes aligned.
	 */
	private void refresh()
	{
		this.records.clear();
		this.listModel.clear();
		for( Iterator i = this.table.iterator(); i.hasNext(); )
		{
			Object rec = i.next();
			if( rec instanceof Record )
			{
				this.records.add(rec);
				this.listModel.addElement(new SocketInfoAdapter((Record)rec));
			}
		}
	}

	/**
	 * The arguments are ignored. Every kind of change triggers a full rebuild rather than a
	 * single-row edit.
	 */
	public void added(Object owner, Object item, int index)
	{
		refresh();
	}

	public void deleted(Object owner, Object item, int index)
	{
		refresh();
	}

	public void updated(Object owner, Object item, int index)
	{
		refresh();
	}
}
