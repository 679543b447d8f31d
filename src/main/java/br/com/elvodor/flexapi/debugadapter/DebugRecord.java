/*
 * Fills a record from a protocol, keeping only its PRV fields in their order.
 */
package br.com.elvodor.flexapi.debugadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

public class DebugRecord extends Record
{
	public DebugRecord(Table table)
	{
		super(table);
	}

	public void setData(Protocol protocol)
	{
		clear();
		int f = 0;
		// f counts PRV fields only, so fields [PRV=a, X=1, PRV=b] store a at 0 and b at 1.
		for (int r = 0; r < protocol.getFieldCount(); r++)
		{
			Field field = protocol.get(r);
			if (field.getKey().equals("PRV"))
			{
				add(f, field.getValue());
				f++;
			}
		}
	}
}
