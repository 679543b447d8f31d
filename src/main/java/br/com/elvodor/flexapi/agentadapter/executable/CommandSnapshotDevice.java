/*
 * Command holding a single device under "DEV"; fillProtocol adds "CTP" set to 28, and no call
 * fields are involved.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandSnapshotDevice extends Command
{
	public void setDevice(String device)
	{
		this.protocol.replace("DEV", device);
	}

	public String getDevice()
	{
		return this.protocol.get("DEV").getString();
	}

	public void fillProtocol()
	{
		this.protocol.replace("CTP", 28);
	}
}
