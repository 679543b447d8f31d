/*
 * Generic view wrapping a protocol. toString gives the protocol's own text, and getDetail gives a
 * multi-line dump with nested protocols in braces. Subclasses build one-line summaries through
 * getValue.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

public class DefaultProtocolView implements PacketView
{
	protected Protocol protocol;

	public DefaultProtocolView(Protocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Any exception while reading the field, such as an absent key, yields an empty string.
	 */
	public String getValue(String name)
	{
		try
		{
			return protocol.get(name).getString();
		}
		catch(Exception e)
		{
			return "";
		}
	}

	public String toString()
	{
		return protocol.toString();
	}

	/**
	 * Recursive dump for nested protocols, one tab deeper per level, skipping Packet keys.
	 * Top-level Packet keys are still shown by getDetail.
	 */
	private String getFields(Protocol prot, String tab)
	{
		StringBuffer sb = new StringBuffer();
		for( int r = 0; r < prot.getFieldCount(); r++ )
		{
			Field f = prot.get(r);
			if( !f.getKey().equals("Packet") )
			{
				if( f.getValue() instanceof Protocol )
				{
					Protocol p = (Protocol)f.getValue();
					sb.append( new StringBuffer().append(tab).append("{\n").toString() );
					sb.append(getFields(p, new StringBuffer().append(tab).append("\t").toString()));
					sb.append( new StringBuffer().append(tab).append("}\n").toString() );
				}
				else
				{
					sb.append(tab);
					sb.append(new StringBuffer().append(f.getKey()).append("=").append(f.getValue()).append("\n").toString());
				}
			}
		}

		return sb.toString();
	}

	public String getDetail()
	{
		StringBuffer sb = new StringBuffer();
		for( int r = 0; r < protocol.getFieldCount(); r++ )
		{
			// Each top-level field starts on a new line, so the result opens with a newline. For
			// example, CTP=6 followed by a nested PID=1 gives "\nCTP=6\n{\n\tPID=1\n}".
			sb.append("\n");
			Field f = protocol.get(r);
			if( f.getValue() instanceof Protocol )
			{
				Protocol p = (Protocol)f.getValue();
				sb.append("{\n");
				sb.append(getFields(p, "\t"));
				sb.append("}");
			}
			else
			{
				sb.append(new StringBuffer().append(f.getKey()).append("=").append(f.getValue()).toString());
			}
		}
		return sb.toString();
	}
}
