/*
 * Command that attaches a named property value to a call identified only by its internal call id.
 * The id goes under "ICA", the name under "PRN" and the value under "PRV". fillProtocol sets "TBN"
 * to "Informations" and "CTP" to 70, the same "CTP" value as CommandSetSendTo, so the two differ
 * in their "TBN" value and their keys.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.executable.Command;

public class CommandSetInformation extends Command
{
	/**
	 * Only the internal call id is taken from the call; its device and call id are not used.
	 */
	public void setToCall(AgentCall call)
	{
		setInternalCallId(call.getInternalCallId());
	}
	
	public void setInternalCallId(String internalCallId)
	{
		this.protocol.replace("ICA", internalCallId);
	}

	public String getInternalCallId()
	{
		return this.protocol.get("ICA").getString();
	}

	public void setPropertyName(String propertyName)
	{
		this.protocol.replace("PRN", propertyName);
	}

	public String getPropertyName()
	{
		return this.protocol.get("PRN").getString();
	}

	public void setPropertyValue(String propertyValue)
	{
		this.protocol.replace("PRV", propertyValue);
	}

	public String getPropertyValue()
	{
		return this.protocol.get("PRV").getString();
	}

	public void fillProtocol()
	{
		this.protocol.replace("TBN", "Informations");		
		this.protocol.replace("CTP", 70);
	}
}
