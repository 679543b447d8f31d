/*
 * Command carrying two devices under "DEV" and "DTO" and an internal call id under "ICA".
 * fillProtocol sets "TBN" to "SendTo" and "CTP" to 70. It has no setToCall, so each value must be
 * set through its own setter.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandSetSendTo extends Command
{
	public void setDevice(String device)
	{
		this.protocol.replace("DEV", device);
	}

	public String getDevice()
	{
		return this.protocol.get("DEV").getString();
	}

	public void setDeviceTo(String deviceTo)
	{
		this.protocol.replace("DTO", deviceTo);
	}

	public String getDeviceTo()
	{
		return this.protocol.get("DTO").getString();
	}
	
	public void setInternalCallId(String internalCallId)
	{
		this.protocol.replace("ICA", internalCallId);
	}

	public String getInternalCallId()
	{
		return this.protocol.get("ICA").getString();
	}

	public void fillProtocol()
	{
		this.protocol.replace("TBN", "SendTo");
		this.protocol.replace("CTP", 70);
	}
}
