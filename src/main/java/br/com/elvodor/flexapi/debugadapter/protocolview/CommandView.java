/*
 * Fallback command summary; for example, CTP 3 and PID 12 give "Command=3:PID=12". Missing fields
 * print empty.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class CommandView extends DefaultProtocolView
{
	public CommandView(Protocol protocol)
	{
		super(protocol);
	}

	public String toString()
	{
		return new StringBuffer("Command=").
			append(getValue("CTP")).append(":PID=").
			append(getValue("PID")).toString();
	}
}
