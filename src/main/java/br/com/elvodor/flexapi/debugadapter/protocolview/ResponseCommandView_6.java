/*
 * Summarises the response to command type 6. RCD "0" reports success with the call id from CAL.
 * Any other code, including a missing one read as "", reports an error.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class ResponseCommandView_6 extends DefaultProtocolView
{
	public ResponseCommandView_6(Protocol protocol)
	{
		super(protocol);
	}

	public String toString()
	{
		String rcd = getValue("RCD");
		if( rcd.equals("0") )
		{
			return new StringBuffer("ResponseMakeCall:Sucesso:PID=").
				append(getValue("PID")).append(":CallId=").
				append(getValue("CAL")).toString();
		}
		else
		{
			return new StringBuffer("ResponseMakeCall:ERRO=").
				append(rcd).append(":PID=").
				append(getValue("PID")).toString();
		}
	}
}
