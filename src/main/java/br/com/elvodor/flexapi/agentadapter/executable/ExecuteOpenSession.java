/*
 * Session event whose fillProtocol sets "ETP" to 63; its fields come from ExecuteSession.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

public class ExecuteOpenSession extends ExecuteSession
{
	public void fillProtocol()
	{
		this.protocol.replace("ETP", 63);
	}
}
