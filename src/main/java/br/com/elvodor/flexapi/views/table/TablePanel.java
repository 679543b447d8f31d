/*
 * Shows a Table in a JTable through a model that reads the table on every call instead of copying
 * it. Rows come from the table size, and columns from its field list. Any listener notification
 * tells the JTable that the whole structure changed, so it reloads both the columns and the rows.
 */
package br.com.elvodor.flexapi.views.table;

import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Painel que mostra uma tabela do FlexAPI: as colunas sao os campos da tabela
 * e cada registro e uma linha. Atualiza quando a tabela notifica seus listeners.
 */
public class TablePanel extends JPanel implements CollectionListener
{
	private Table table = null;

	private AbstractTableModel tableModel = null;

	private JTable jTable = null;

	public TablePanel(Table table)
	{
		super(new BorderLayout());
		this.table = table;
		this.tableModel = new AbstractTableModel()
		{
			public int getRowCount()
			{
				// The row count is read live, so it matches the table only after a
				// structure-changed event makes the JTable ask again.
				return TablePanel.this.table.size();
			}

			public int getColumnCount()
			{
				return TablePanel.this.table.getField().size();
			}

			public String getColumnName(int column)
			{
				return String.valueOf(TablePanel.this.table.getField().get(column));
			}

			public Object getValueAt(int row, int column)
			{
				Object rec = TablePanel.this.table.get(row);
				// A row that is not a Record, or a record with fewer values than there are
				// columns, shows an empty cell. Example: with 2 fields and a record holding 1
				// value, column 1 gives "".
				if( !(rec instanceof Record) || column >= ((Record)rec).size() )
				{
					return "";
				}
				return String.valueOf(((Record)rec).get(column));
			}
		};
		this.jTable = new JTable(this.tableModel);
		this.add(new JScrollPane(this.jTable), BorderLayout.CENTER);
		table.addListener(this);
	}

	public void added(Object owner, Object item, int index)
	{
		// Fired for adds, deletes and updates alike, because setData can change the field list as
		// well as the rows.
		this.tableModel.fireTableStructureChanged();
	}

	public void deleted(Object owner, Object item, int index)
	{
		this.tableModel.fireTableStructureChanged();
	}

	public void updated(Object owner, Object item, int index)
	{
		this.tableModel.fireTableStructureChanged();
	}
}
