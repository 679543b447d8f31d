/*
 * Builds a one-line summary of a table-changed event once, in the constructor. It lists the name
 * of each TBL table and the fields of its REC records.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class EventView_55 extends DefaultProtocolView
{
	private String view = "TableChanged:";

	/**
	 * Joins non-Packet fields as key=value separated by colons and drops the trailing colon; for
	 * example, "PRV=a:PRV=b".
	 */
	private String getFields(Protocol protocol)
	{
		String ret = "";
		for( int r = 0; r < protocol.getFieldCount(); r++ )
		{
			if( !protocol.get(r).getKey().equals("Packet") )
			{
				ret = new StringBuffer(ret).
						append(protocol.get(r).getKey()).append("=").
						append(protocol.get(r).getString()).
						append(":").
						toString();
			}
		}
		if( ret.length() > 1 )
		{
			ret = ret.substring(0,ret.length()-1);
		}
		return ret;
	}

	/**
	 * Wraps each REC's fields in brackets, for example "[PRV=a]:[PRV=b]". Non-REC fields are
	 * skipped.
	 */
	private String getRecs(Protocol protocol)
	{
		String ret = "";
		for( int r = 0; r < protocol.getFieldCount(); r++ )
		{
			if( protocol.get(r).getKey().equals("REC") )
			{
				Protocol rec = (Protocol)protocol.get(r).getValue();
				ret = new StringBuffer(ret).
						append("[").append( getFields(rec) ).
						append("]:").
						toString();
			}
		}
		if( ret.length() > 1 )
		{
			ret = ret.substring(0,ret.length()-1);
		}
		return ret;
	}

	public EventView_55(Protocol protocol)
	{
		super(protocol);
		for( int r = 0; r < protocol.getFieldCount(); r++ )
		{
			if( protocol.get(r).getKey().equals("TBL") )
			{
				Protocol table = (Protocol)protocol.get(r).getValue();
				view = new StringBuffer(view).
					append("Table=").append(table.get("TBN").getString()).
					append("[").append( getRecs(table) ).append("]:").
					toString();
			}
		}
		// Drops the final colon, giving for example "TableChanged:Table=T[[PRV=a]]". With no TBL
		// field the result is "TableChanged".
		view = view.substring(0,view.length()-1);
	}

	public String toString()
	{
		return view;
	}
}
