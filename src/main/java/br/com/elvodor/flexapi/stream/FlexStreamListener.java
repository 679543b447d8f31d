/*
 * Callbacks FlexStreamSocket makes on connect, disconnect, connection error and each decoded
 * packet.
 */
package br.com.elvodor.flexapi.stream;

import br.com.elvodor.util.Protocol;

public interface FlexStreamListener {
	public void onError();
	public void onDisconnect();
	public void onConnect();
	public void onReceive(Protocol protocol);
}
