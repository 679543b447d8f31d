/*
 * Table model for the packet log: each added PacketLogLine becomes a read-only row of time,
 * direction and the line itself.
 */
package br.com.elvodor.flexapi.debugadapter.view;

import br.com.elvodor.flexapi.debugadapter.utils.PacketLogLine;

import javax.swing.table.DefaultTableModel;

public class PacketTableModel extends DefaultTableModel 
{
	private static final int      COLUMNCOUNT  = 3;
	private static final String[] COLUMNNAME   = { "TimeStamp", "Flex", "Packet" };
	
	public PacketTableModel()
	{
	    super( PacketTableModel.COLUMNNAME, 0 );
	}

	public void clear()
	{
		// The row vector is cleared directly, so the event must be fired for the table to drop its
		// rows.
		this.dataVector.clear();
		this.fireTableDataChanged();
	}

	public void addData( PacketLogLine pll )
	{
	    // Cells follow the COLUMNNAME order, and the last cell holds the whole log line so the
	    // renderer can reach its protocol and view.
	    this.addRow( new Object[]{ pll.getTimestamp(),
                                   pll.getType(), 
								   pll } );
	}
	
	public boolean isCellEditable( int row, int column )
    {
        return false;
    }

	public int getColumnCount()
    {
        return PacketTableModel.COLUMNCOUNT;
    }

	/**
	 * Writes are ignored, matching isCellEditable, which refuses every edit.
	 */
	public void setValueAt( Object value, int row, int column )
	{
	}
}
