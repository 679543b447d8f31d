/*
 * Session event whose fillProtocol sets "ETP" to 65; its fields come from ExecuteSession.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

public class ExecuteSetSession extends ExecuteSession
{
	public void fillProtocol()
	{
		this.protocol.replace("ETP", 65);
	}
}
