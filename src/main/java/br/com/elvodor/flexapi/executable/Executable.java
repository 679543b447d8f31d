/*
 * Base for packets: the constructor builds a BinaryVoiceProtocol, stamps a fresh PID, then calls
 * the subclass's setPacketType and fillProtocol, which run before the subclass's own field
 * initializers. Accessors return 0 when a field can't be read. getType reads CTP for packet type 7
 * and ETP for type 9, and equals compares PIDs.
 */
package br.com.elvodor.flexapi.executable;

import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.util.Protocol;

public abstract class Executable {
	protected Protocol protocol = null;
	
	public abstract void fillProtocol();
	public abstract void setPacketType();

	public Executable() {
		protocol = new BinaryVoiceProtocol();

		protocol.replace("PID", CommandControl.getUniquePacketId());
		setPacketType();
		
		fillProtocol();
	}
	
	public int getPacketId() {
		try{
			return protocol.get("PID").getInt();
		}catch(Exception e){
			return 0;
		}
		
	}

	public int getPacketType() {
		try{
			return protocol.get("Packet").getInt();
		}catch(Exception e){
			return 0;
		}
	}

	/**
	 * Retorna qual o tipo do evento recebido. Ele varia quando ocorre de ser 
	 * um comando ou um evento do Broadcast.
	 * @return 
	 */
	public int getType() {
		int type = 0;
		switch(getPacketType()) {
			case 7: // comando
				type = protocol.get("CTP").getInt();
			break;
			case 9: // evento
				type = protocol.get("ETP").getInt();
			break;
		}
		return type;
	}
	
	public Protocol getProtocol() {
		return protocol;
	}

	public boolean equals(Object obj) {
		int pid = 0;
		
		if (obj instanceof Executable)
			pid = ((Executable)obj).getPacketId();
		else if (obj instanceof Protocol)
			pid = ((Protocol)obj).get("PID").getInt();
			
		// An argument of any other type leaves pid at 0, so it equals any object whose PID reads
		// as 0.
		if (pid == getPacketId())
			return true;
		return false;
	}
}
