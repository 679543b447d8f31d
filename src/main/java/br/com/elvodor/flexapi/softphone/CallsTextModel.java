package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.agentadapter.AgentCalls;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.tables.FilteredTable;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Protocol;

import java.util.Iterator;
import java.util.Observable;

/**
 * Text snapshot of the adapter's calls and their information records, read through toString(). Any
 * change to either collection rebuilds it; stream connect and disconnect replace it with a status
 * text until the next change.
 */
public class CallsTextModel extends Observable implements FlexStreamListener, CollectionListener {
		
	private String textValue = null;
	private AgentCalls calls = null;
	private Table infos = null;
	private AgentAdapter api = null;
	
	/**
	 * Registers on the calls, the informations table and the stream. release() must be called to
	 * unregister from all three.
	 */
	public CallsTextModel(AgentAdapter adapter) {
		api = adapter;
		calls = adapter.getCalls();
		calls.addListener(this);
		infos = adapter.getInformations();
		infos.addListener(this);
		api.getStream().addListener(this);
	}
	public void release() {
		calls.removeListener(this);		
		infos.removeListener(this);
		api.getStream().removeListener(this);
	}
	
	/**
	 * Each call gives "device state\n" and then "\tPRN:PRV\n" for each of its records. For
	 * example, device 2001 with one record A=1 gives "2001 <state>\n\tA:1\n". No calls gives "". A
	 * call whose reading throws is left out entirely, because its line is appended only at the
	 * end.
	 */
	private String formatToTables() {
		String ret = "";
		Iterator c = calls.iterator();
		while (c.hasNext()) {
			try {
				String line = "";
				AgentCall call = (AgentCall) c.next();
				CallState callState = new CallState(call);				
				String dev = call.getDevice();
				line = new StringBuffer(String.valueOf(dev)).append(" ").append(callState.toString()).toString();
				line = new StringBuffer(String.valueOf(line)).append("\n").toString();
				FilteredTable infos = api.getInformations(call);
				Iterator i = infos.iterator();
				while (i.hasNext()) {
					Record info = (Record) i.next();
					String name = info.get("PRN");
					String value = info.get("PRV");
					line = new StringBuffer(String.valueOf(line)).append("\t").append(name).append(":").append(value).append("\n").toString();
				}
				ret = new StringBuffer(String.valueOf(ret)).append(line).toString();
				infos.release();
			} catch (Exception e) { }
		}		
		return ret;
	}
	/**
	 * Null until the first event arrives.
	 */
	public String toString() {
		return textValue;
	}

	@Override
	public void added(Object owner, Object item, int index) {
		textValue = formatToTables();
	    // Without setChanged(), notifyObservers() does nothing.
	    setChanged();
	    notifyObservers();
	}

	@Override
	public void deleted(Object owner, Object item, int index) {
		textValue = formatToTables();
	    setChanged();
	    notifyObservers();
	}

	@Override
	public void updated(Object owner, Object item, int index) {
		textValue = formatToTables();
	    setChanged();
	    notifyObservers();
	}
	
	@Override
	public void onError() {
		onDisconnect();		
	}
	@Override
	public void onDisconnect() {
		textValue = "Sem serviço";
	    setChanged();
	    notifyObservers();		
	}
	@Override
	public void onConnect() {
		textValue = "Em serviço";
	    setChanged();
	    notifyObservers();		
	}
	@Override
	public void onReceive(Protocol protocol) {
	}
}
