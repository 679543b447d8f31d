/*
 * Commands marked with packet type 1 before fillProtocol runs.
 */
package br.com.elvodor.flexapi.executable;

public abstract class LogonAPI extends Command
{
	public void setPacketType() {
		protocol.replace("Packet", 1);
	}
}
