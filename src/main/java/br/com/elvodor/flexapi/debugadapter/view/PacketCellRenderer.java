/*
 * Draws a packet table cell by showing the packet's protocol view as text, with a red background
 * for two packet type codes and white for all others.
 */
package br.com.elvodor.flexapi.debugadapter.view;

import br.com.elvodor.flexapi.debugadapter.utils.PacketLogLine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PacketCellRenderer extends DefaultTableCellRenderer 
{
	public PacketCellRenderer() 
	{
		super();
	}

	/** 
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) 
	{
		super.paint(g);
	}


	/** 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table,
												   Object value, 
												   boolean isSelected, 
												   boolean hasFocus, 
												   int row, 
												   int column) 
	{
		// The cell value must be a PacketLogLine, so this renderer only works on the column that
		// holds the log line itself; the text columns would throw ClassCastException.
		PacketLogLine pll = (PacketLogLine)value;
		int tp = pll.getProtocol().get( "Packet" ).getInt();

		// The code is read from the protocol's "Packet" field on every repaint.
		if ( tp == 7 || tp == 8 )
		{
			// setBackground stores the unselected color, which the superclass applies only when
			// the row is not selected; selected rows still use the table's selection color.
			this.setBackground( Color.RED );
		}
		else
		{
			this.setBackground( Color.WHITE );
		}

		// The view is passed in place of the log line, so the cell text is the view's string form.
		return super.getTableCellRendererComponent( table, 
													pll.getView(), 
													isSelected, 
													hasFocus, 
													row, 
													column );
	}
}
