/*
 * Rebuilds a table from a protocol: each REC becomes a DebugRecord, FMT sets the field layout and
 * DSC sets the description.
 */
package br.com.elvodor.flexapi.debugadapter;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

import java.util.logging.Level;

public class DebugTable extends Table
{
	public void setData(Protocol protocol)
	{
		clear();
		int k = 0;

		for (int r = 0; r < protocol.getFieldCount(); r++)
		{
			Field f = protocol.get(r);
			if( f.getKey().equals("REC") )
			{
				DebugRecord rec = new DebugRecord(this);
				rec.setData((Protocol)f.getValue());
				// Pads with empty strings until index k exists, so the k-th REC goes to index k. k
				// still advances when set fails.
				while (size() <= k)
				{
					add(size(), new String(""));
				}
				try
				{
					set(k, rec);
					updated(rec);
				}
				catch (Exception e)
				{
					FlexAPI.getLogger().log(Level.SEVERE, "Erro ao alterar dados da tabela.", e);
				}
				k++;
			}
			else if( f.getKey().equals("FMT") )
			{
				setFields( f.getString() );
			}
			else if( f.getKey().equals("DSC") )
			{
				setDescription( f.getString() );
			}
		}
	}
}
