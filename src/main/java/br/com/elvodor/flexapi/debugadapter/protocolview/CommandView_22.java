/*
 * Summarises command type 22 by comparing its two device fields (DEV, DTO) and its two call ids
 * (CAL, CTO).
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class CommandView_22 extends DefaultProtocolView
{
	public CommandView_22(Protocol protocol)
	{
		super(protocol);
	}

	public String toString()
	{
		String ramal1 = getValue("DEV");
		String ramal2 = getValue("DTO");
		String callid1 = getValue("CAL");
		String callid2 = getValue("CTO");
		// Success needs equal devices and different call ids. For example, DEV=200, DTO=200,
		// CAL=5, CTO=7 gives "Reconnect:PID=..:Ramal=200:CallId1=5:CallId2=7". Missing fields read
		// as empty strings, so two absent fields compare equal.
		boolean succ = (ramal1.equals(ramal2));
		if( succ )
		{
			succ = !(callid1.equals(callid2));
			if( succ )
			{
				return new StringBuffer("Reconnect:PID=").
					append(getValue("PID")).append(":Ramal=").
					append(ramal1).append(":CallId1=").
					append(callid1).append(":CallId2=").
					append(callid2).toString();
			}
			else
			{
				return new StringBuffer("ERRO no Reconnect CallId1==CallId2. Devem ser diferentes.:PID=").
					append(getValue("PID")).append(":Ramal=").
					append(ramal1).append(":CallId1==CallId2=").
					append(callid1).toString();
			}
		}
		else
		{
			return new StringBuffer("ERRO no Reconnect Ramal1<>Ramal2. Devem ser iguais.:PID=").
				append(getValue("PID")).append(":Ramal1=").
				append(ramal1).append(":Ramal2=").
				append(ramal2).append(":CallId1=").
				append(callid1).append(":CallId2=").
				append(callid2).toString();
		}
	}
}
