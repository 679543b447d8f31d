/*
 * Dispatches a Protocol to listeners registered by integer type, keeping one list per type in an
 * array indexed by type. addListener grows the array on demand, and process notifies type-0
 * listeners before those of the given type.
 */
package br.com.elvodor.protocols;

import br.com.elvodor.util.Protocol;

import java.util.LinkedList;

public class ProtocolNotify {
	private LinkedList[] processorList = null;

	public ProtocolNotify() {
		processorList = new LinkedList[1];
	}

	public void addListener(int type, ProtocolProcessor processor) {
		if (type >= processorList.length) {
			LinkedList[] backup = this.processorList;
			// Grows with slack beyond the requested index, so type 5 on a length-1 array gives
			// length 25.
			this.processorList = new LinkedList[type + 20];
			for (int i = 0; i < backup.length; i++) {
				this.processorList[i] = backup[i];
			}
		}
		if (this.processorList[type] == null)
			this.processorList[type] = new LinkedList();
		this.processorList[type].add(processor);
	}

	public void removeListener(int type, ProtocolProcessor processor) {
		if (type >= this.processorList.length)
			return;
		if (this.processorList[type] == null)
			return;
		this.processorList[type].remove(processor);
	}

	// Listeners registered for type 0 are notified of every type.
	public void process(int type, Protocol protocol) {
		if (this.processorList[0] != null) {
			process(this.processorList[0], type, protocol);
		}

		// Stops for type 0 so its listeners are not called a second time.
		if (type == 0 || type >= this.processorList.length)
			return;

		if (this.processorList[type] != null) {
			process(this.processorList[type], type, protocol);
		}
	}

	private void process(LinkedList processorListener, int type,
			Protocol protocol) {
		if (processorListener == null) {
			return;
		}
		// Loops over a snapshot so a listener can add or remove listeners without disturbing this
		// loop.
		Object[] protocolProcessors = processorListener.toArray();
		for (int i = 0; i < protocolProcessors.length; i++) {
			ProtocolProcessor processor = (ProtocolProcessor) protocolProcessors[i];
			processor.process(type, protocol);
		}
	}
}
