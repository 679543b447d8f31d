/*
 * Abstract Event base for the open, close and set session events, which differ only in the "ETP"
 * value their fillProtocol writes. It exposes four string keys on the inherited protocol, "DEV",
 * "SCR", "DSC" and "ICA". Each key is set through protocol.replace and read back with getString.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Event;

public abstract class ExecuteSession extends Event
{		
	public void setDevice(String device)
	{
		this.protocol.replace("DEV", device);
	}

	public String getDevice()
	{
		return this.protocol.get("DEV").getString();
	}

	public void setScreen(String screen)
	{
		this.protocol.replace("SCR", screen);
	}

	public String getScreen()
	{
		return this.protocol.get("SCR").getString();
	}

	public void setDescription(String description)
	{
		this.protocol.replace("DSC", description);
	}

	public String getDescription()
	{
		return this.protocol.get("DSC").getString();
	}

	public void setInternalCallId(String internalCallId)
	{
		this.protocol.replace("ICA", internalCallId);
	}

	public String getInternalCallId()
	{
		return this.protocol.get("ICA").getString();
	}
	
}
