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
			String ret = new StringBuffer("ResponseMakeCall:Sucesso:PID=").
				append(getValue("PID")).append(":CallId=").
				append(getValue("CAL")).toString();

			return ret;
		}
		else
		{
			String ret = new StringBuffer("ResponseMakeCall:ERRO=").
				append(rcd).append(":PID=").
				append(getValue("PID")).toString();

			return ret;
		}
	}
}
