/*
 * Fallback summary for command responses; for example, CTP 3, PID 12 and RCD 0 give
 * "ResponseCommand=3:PID=12:Response=0".
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class ResponseCommandView extends DefaultProtocolView
{
	public ResponseCommandView(Protocol protocol)
	{
		super(protocol);
	}

	public String toString()
	{
		return new StringBuffer("ResponseCommand=").
			append(getValue("CTP")).append(":PID=").
			append(getValue("PID")).append(":Response=").
			append(getValue("RCD")).toString();
	}
}
