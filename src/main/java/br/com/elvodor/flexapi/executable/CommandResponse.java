/*
 * Holds a command's result code. It is -1 until set, and is then taken from the RCD field of the
 * reply or set directly, as the timeout thread does with 5019.
 */
package br.com.elvodor.flexapi.executable;

import br.com.elvodor.util.Protocol;

public class CommandResponse {
	private int response = -1;
	protected Protocol responseProtocol = null;

	public CommandResponse() {
	}

	public void setResponseProtocol(Protocol responseProtocol) {
		this.responseProtocol = responseProtocol;
		// setando o valor do campo Response.
		try{
			// A missing or unreadable RCD leaves the code at -1.
			response = this.responseProtocol.get("RCD").getInt();
		}catch(Exception e){
			response = -1;
		}
	}

	public Protocol getResponseProtocol() {
		return responseProtocol;
	}

	public int getResponse() {
		return response;
	}

	public void setResponse(int response) {
		this.response = response;
	}
}
