/*
 * A FlexStream test double: send only records packets in sent, and receive pushes a packet to
 * every registered listener synchronously on the caller's thread. It reports itself as always
 * connected, and open, close and the URL and reconnect settings have no effect.
 */
package br.com.elvodor.flexapi.stream;

import br.com.elvodor.util.Protocol;

import java.util.Vector;

/** A FlexStream that records what is sent and hands received packets to its listeners. */
public class RecordingStream implements FlexStream {

	public final Vector sent = new Vector();
	private final Vector listeners = new Vector();

	public void receive(Protocol protocol) {
		// Iterates a toArray snapshot, so a listener can add or remove listeners during dispatch
		// without breaking the loop.
		for (Object listener : listeners.toArray())
			((FlexStreamListener) listener).onReceive(protocol);
	}

	public String getURL() { return ""; }
	public void setURL(String url) { }
	public void setReconnectTime(int time) { }
	public int getReconnectTime() { return 0; }
	public void open() { }
	public void close() { }
	public boolean isConnected() { return true; }
	public void send(Protocol pack) { sent.add(pack); }
	public void addListener(FlexStreamListener listener) { listeners.add(listener); }
	public void removeListener(FlexStreamListener listener) { listeners.remove(listener); }
}
