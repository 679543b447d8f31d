/*
 * Command subclass that stores a reconnect between two calls as protocol keys, with "CTP" fixed at
 * 22 by fillProtocol. Each setter writes one key through protocol.replace, and each getter reads
 * the same key back as a string.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.executable.Command;

public class CommandReconnect extends Command
{		
	/**
	 * The active call fills "DEV" and "CAL", and the held call fills "DTO" and "CTO".
	 * CommandTransfer uses the opposite pairing.
	 */
	public void setToCall(AgentCall activeCall, AgentCall holdCall)
	{
		setDevice(activeCall.getDevice());
		setCallId(activeCall.getCallId());
		setDeviceTo(holdCall.getDevice());
		setCallIdTo(holdCall.getCallId());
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

	public void setDeviceTo(String device)
	{
		this.protocol.replace("DTO", device);
	}

	public String getDeviceTo()
	{
		return this.protocol.get("DTO").getString();
	}

	public void setCallIdTo(String callIdTo)
	{
		this.protocol.replace("CTO", callIdTo);
	}

	public String getCallIdTo()
	{
		return this.protocol.get("CTO").getString();
	}

	public void fillProtocol()
	{
		this.protocol.replace("CTP", 22);
	}
}
