/*
 * Search key whose equals defers to the compared element, letting an Executable match a protocol
 * by PID.
 */
package br.com.elvodor.flexapi.stream;

import br.com.elvodor.util.Protocol;

public class Find {
	private Protocol protocol;
	public Find(Protocol protocol){
		this.protocol = protocol;
	}

	
	public boolean equals(Object obj) {
		return obj.equals(protocol);
	}
}
