/*
 * Commands marked with packet type 3 before fillProtocol runs.
 */
package br.com.elvodor.flexapi.executable;

public abstract class GetData extends Command
{
	public void setPacketType() {
		protocol.replace("Packet", 3);
	}
}
