/*
 * Session event whose fillProtocol sets "ETP" to 64; its fields come from ExecuteSession.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

public class ExecuteCloseSession extends ExecuteSession
{
	public void fillProtocol()
	{
		this.protocol.replace("ETP", 64);
	}
}
