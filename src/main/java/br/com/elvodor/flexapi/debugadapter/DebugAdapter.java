/*
 * Keeps a named collection of debug tables in step with a server connection. Tables arrive in two
 * ways: table-changed events (type 55), which the inner processor handles, and successful
 * get-table responses (type 85), which come through onCommandResponse. In both cases an existing
 * table's data is replaced, or a new table is added, and then collection listeners are notified.
 * On connect a logon is sent. On disconnect, error or release, every table is released and the
 * collection is emptied.
 */
package br.com.elvodor.flexapi.debugadapter;

import br.com.elvodor.flexapi.DefaultLogonAPI;
import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.collection.CollectionObject;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.protocols.ProtocolProcessor;
import br.com.elvodor.util.Protocol;

import java.util.Iterator;
import java.util.logging.Level;

public class DebugAdapter extends FlexAPI
{
	/**
	 * Runs for each type 55 event. The event's TBL sub-protocol carries the table name in TBN
	 * along with its records. Collection listeners are notified before the table's own listeners.
	 */
	private class EventTableChanged implements ProtocolProcessor
	{
		public void process(int type, Protocol protocol)
		{
			Protocol table = (Protocol)protocol.get("TBL").getValue();
			String tableName = table.get("TBN").getString();

			Table ct = getTable(tableName);
			if( ct == null )
			{
				ct = new DebugTable();
				ct.setName(tableName);
				ct.setData(table);
				tableCollection.add(ct);
			}
			else
			{
				ct.clear();
				ct.setData(table);
				tableCollection.updated(ct);
			}
			tableCollection.notifyListeners();
			ct.notifyListeners();
		}
	}

	private CollectionObject tableCollection = null;
	private EventTableChanged eventTableChanged = null;

	public DebugAdapter()
	{
		super();
		tableCollection = new CollectionObject("Tables");
		eventTableChanged = new EventTableChanged();
		// event type 55 (table changed)
		getProtocolNotify(NOTIFY_EVENT).addListener(55, eventTableChanged);
	}

	/**
	 * Releases each table, then empties the collection. Callers decide whether to notify listeners
	 * afterwards.
	 */
	private void releaseTables()
	{
		Iterator i = tableCollection.iterator();
		while(i.hasNext())
		{
			Table tbl = (Table)i.next();
			tbl.release();
		}
		tableCollection.clear();
	}

	public void release()
	{
		super.release();
		releaseTables();
	}

	public CollectionObject getTable()
	{
		return tableCollection;
	}

	public Table getTable(String tableName)
	{
		return getTable(tableName, false);
	}

	/**
	 * Returns the first table whose name equals tableName, found by a linear scan. With create
	 * false, an unknown name gives null. With create true, a new empty DebugTable is added and
	 * collection listeners are notified.
	 */
	public Table getTable(String tableName, boolean create)
	{
		Iterator i = tableCollection.iterator();
		while(i.hasNext())
		{
			Table tbl = (Table)i.next();
			if( tbl.getName().equals(tableName) )
			{
				return tbl;
			}
		}
		if( !create )
		{
			return null;
		}
		Table tbl = new DebugTable();
		tbl.setName(tableName);
		tableCollection.add(tbl);
		tableCollection.notifyListeners();
		return tbl;
	}

	public void onConnect()
	{
		super.onConnect();
		DefaultLogonAPI logon = new DefaultLogonAPI();
		logon.setAppNumber(1);
		logon.setAppType(0);
		try
		{
			execute(logon);
		}
		catch (Exception e)
		{
			getLogger().log(Level.SEVERE, "Erro no logon da API.", e);
		}
	}

	public void onDisconnect()
	{
		super.onDisconnect();
		// Returns early while the collection is unassigned, which it is until the constructor body
		// has run.
		if( tableCollection == null )
		{
			return;
		}
		releaseTables();
		tableCollection.notifyListeners();
	}

	public void onError()
	{
		super.onError();
		// Errors reuse the disconnect path, so tables are released on errors too.
		onDisconnect();
	}

	protected void rescmdGetTable(Command command)
	{
		Protocol table = (Protocol)command.getResponse().getResponseProtocol().get("TBL").getValue();
		String tableName = table.get("TBN").getString();

		// A "Query" result is not looked up or added here. A fresh table is built each time and
		// only passed to updated.
		if( !tableName.equals("Query") )
		{
			Table ct = getTable(tableName);
			if( ct == null )
			{
				ct = new DebugTable();
				ct.setName(tableName);
				ct.setData(table);
				tableCollection.add(ct);
			}
			else
			{
				ct.clear();
				ct.setData(table);
				tableCollection.updated(ct);
			}
		}
		else
		{
			Table ct = new DebugTable();
			ct.setName(tableName);
			ct.setData(table);
			tableCollection.updated(ct);
		}
		tableCollection.notifyListeners();
	}

	public void onCommandResponse(Command command)
	{
		super.onCommandResponse(command);

		switch( command.getType() )
		{
			case 85: // get table
				// Only response code 0 is applied; any other code leaves the tables unchanged.
				if( command.getResponse().getResponse() == 0 )
					rescmdGetTable(command);
				break;
			default:
				break;
		}
	}
}
