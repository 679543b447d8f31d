/*
 * Summarises command type 6 and produces error text when the origin DEV equals the destination
 * DTO.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.util.Protocol;

public class CommandView_6 extends DefaultProtocolView
{
	public CommandView_6(Protocol protocol)
	{
		super(protocol);
	}

	public String toString()
	{
		String ramal1 = getValue("DEV");
		String ramal2 = getValue("DTO");
		// For example, DEV=201, DTO=305 gives "MakeCall:PID=..:Origem=201:Destino=305". Two
		// missing fields both read "" and count as equal.
		boolean succ = !(ramal1.equals(ramal2));
		if( succ )
		{
			return new StringBuffer("MakeCall:PID=").
				append(getValue("PID")).append(":Origem=").
				append(ramal1).append(":Destino=").
				append(ramal2).toString();
		}
		else
		{
			return new StringBuffer("ERRO no MakeCall Origem==Destino. Devem ser diferentes.:PID=").
				append(getValue("PID")).append(":Origem=").
				append(ramal1).append(":Destino=").
				append(ramal2).toString();
		}
	}
}
