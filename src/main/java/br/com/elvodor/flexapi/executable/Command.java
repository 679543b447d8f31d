/*
 * A command packet that waits for a reply and tells its listeners once a reply arrives or its
 * deadline passes. The constructor sets a five-second deadline. isTimeout stays false once a
 * response protocol is stored and turns true after the deadline otherwise, and onResponse uses it
 * to pick each listener's callback.
 */
package br.com.elvodor.flexapi.executable;

import br.com.elvodor.util.Protocol;

import java.util.LinkedList;

public abstract class Command extends Executable
{
	/**
	 * These initializers run only after Executable's constructor has already called setPacketType
	 * and fillProtocol, so those overrides must not use response or listener.
	 */
	protected CommandResponse response = null;
	private long timeout;
	private LinkedList listener = new LinkedList();

	public Command() {
		response = new CommandResponse();
		clearTimeout();
	}
	
	public void addListener(CommandListener listener) {
		this.listener.remove(listener);
		this.listener.add(listener);
	}

	public void removeListener(CommandListener listener) {
		this.listener.remove(listener);
	}
	
	public void onResponse() {
		Object []list = listener.toArray();
		
		for (int j = 0; j < list.length; j++) {	
			CommandListener listener = (CommandListener)list[j]; 
			if (isTimeout()) {
				listener.onCommandTimeout(this);
			} else {
				listener.onCommandResponse(this);
			}
		}
	}
	
	// por default 5 segundo para responder
	public void clearTimeout() {
		clearTimeout(5*1000);
	}

	public void clearTimeout(int timeout) {
		this.timeout = System.currentTimeMillis() + timeout; 
	}

	public boolean isTimeout() {
		if (response.getResponseProtocol() != null)
			return false;
		if (timeout < System.currentTimeMillis())
			return true;
		return false;
	}

	public CommandResponse getResponse() {
		return response;
	}
	
	public void setResponseProtocol(Protocol protocol) {
		this.response.setResponseProtocol(protocol);
	}

	// tipo de pacote: comando
	public void setPacketType() {
		protocol.replace("Packet", 7);
	}
}
