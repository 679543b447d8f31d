/*
 * Command subclass for one call. setToCall copies the call's device and call id into the "DEV" and
 * "CAL" keys, fillProtocol sets "CTP" to 13, and each getter reads its key back as a string.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.executable.Command;

public class CommandRetrieve extends Command
{
	public void setToCall(AgentCall call)
	{
		setDevice(call.getDevice());
		setCallId(call.getCallId());
	}
	
	public void setDevice(String device)
	{
		this.protocol.replace("DEV", device);
	}

	public String getDevice()
	{
		return this.protocol.get("DEV").getString();
	}

	public void setCallId(String callId)
	{
		this.protocol.replace("CAL", callId);
	}

	public String getCallId()
	{
		return this.protocol.get("CAL").getString();
	}
	
	public void fillProtocol()
	{
		this.protocol.replace("CTP", 13);
	}
}
