/*
 * Stand-in for the CTI server (CTIServerFlex) that drives the telephone switch.
 * The real server commands other machines and is not rebuilt here: this plain
 * stand-in keeps calls, agents, sessions and informations in memory so that the
 * soft phone, the AgentAdapter and the debug windows can run against it.
 * It speaks the project's own BinaryVoiceProtocol and listens on 127.0.0.1,
 * on ports 2556 and 3600 or on the ports given as arguments.
 * Start it with -Dfile.encoding=ISO-8859-1 (SocketLog rows carry raw packets as text).
 */
package ctiserver;

import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.protocols.ByteWrapper;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class CTIServer
{
	private static final List DEBUG_TABLES = Arrays.asList(new String[] { "Tables", "SocketLog", "Socket", "Exception" });

	/* Pacote montado pelo servidor: campos repetidos (REC, PRV) sao acrescentados */
	private static class Packet extends BinaryVoiceProtocol
	{
		Packet(int type)
		{
			if( type > 0 )
			{
				add("Packet", new Integer(type));
			}
		}

		Packet add(String key, Object value)
		{
			fields.add(new Field(key, value));
			return this;
		}
	}

	private static class Leg
	{
		String dev;
		int state;

		Leg(String dev, int state)
		{
			this.dev = dev;
			this.state = state;
		}
	}

	private static class Call
	{
		String cal, ica, clr, cld;
		Vector legs = new Vector();
	}

	/* Uma conexao de cliente */
	private class Connection implements Runnable
	{
		int key;
		Socket socket;
		OutputStream out;
		String device = null;
		String appName = "", appNumber = "", type = "";
		Vector monitors = new Vector();

		Connection(int key, Socket socket) throws IOException
		{
			this.key = key;
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		public void run()
		{
			byte[] b = new byte[8000];
			ByteBuffer cicle = ByteBuffer.allocate(0);
			try
			{
				InputStream in = this.socket.getInputStream();
				for( int size; (size = in.read(b)) >= 0; )
				{
					ByteBuffer bb = ByteBuffer.allocate(size + cicle.remaining());
					bb.put(cicle).put(b, 0, size);
					Protocol protocol = new BinaryVoiceProtocol();
					while( protocol.setBytes(bb) )
					{
						synchronized( CTIServer.this )
						{
							log(this, "Receive", protocol);
							handle(this, protocol);
						}
						protocol = new BinaryVoiceProtocol();
						bb = bb.slice();
					}
					cicle = bb;
				}
			}
			catch( IOException e )
			{
			}
			synchronized( CTIServer.this )
			{
				connections.remove(this);
				for( Iterator i = connections.iterator(); i.hasNext(); )
				{
					((Connection)i.next()).monitors.remove(this);
				}
			}
			System.out.println("Socket " + this.key + " desconectado");
		}

		void send(Protocol protocol)
		{
			log(this, "Send", protocol);
			write(protocol);
		}

		void write(Protocol protocol)
		{
			try
			{
				this.out.write(protocol.getBytes().array());
			}
			catch( IOException e )
			{
				System.out.println("Erro ao enviar para o socket " + this.key + ": " + e);
			}
		}
	}

	private Vector servers = new Vector();
	private Vector connections = new Vector();
	private int lastKey = 0;
	private int lastCall = 0;
	private Map calls = new LinkedHashMap();
	private Map tables = new LinkedHashMap();
	private Vector exceptions = new Vector();
	private java.sql.Connection database = null;

	public static void main(String[] args) throws IOException
	{
		int[] ports = { 2556, 3600 };
		if( args.length > 0 )
		{
			ports = new int[args.length];
			for( int i = 0; i < args.length; i++ )
			{
				ports[i] = Integer.parseInt(args[i]);
			}
		}
		new CTIServer(ports);
	}

	public CTIServer(int[] ports) throws IOException
	{
		for( int i = 0; i < ports.length; i++ )
		{
			final ServerSocket server = new ServerSocket(ports[i], 50, InetAddress.getByName("127.0.0.1"));
			this.servers.add(server);
			System.out.println("CTIServer (substituto) escutando em 127.0.0.1:" + ports[i]);
			new Thread(new Runnable()
			{
				public void run()
				{
					accept(server);
				}
			}, "CTIServer-" + ports[i]).start();
		}
	}

	public void close() throws IOException
	{
		for( Iterator i = this.servers.iterator(); i.hasNext(); )
		{
			((ServerSocket)i.next()).close();
		}
		synchronized( this )
		{
			for( Iterator i = this.connections.iterator(); i.hasNext(); )
			{
				((Connection)i.next()).socket.close();
			}
		}
	}

	private void accept(ServerSocket server)
	{
		try
		{
			while( true )
			{
				Socket socket = server.accept();
				Connection conn;
				synchronized( this )
				{
					conn = new Connection(++this.lastKey, socket);
					this.connections.add(conn);
				}
				System.out.println("Socket " + conn.key + ": " + socket.getRemoteSocketAddress());
				new Thread(conn, "CTIServer-Socket-" + conn.key).start();
			}
		}
		catch( IOException e )
		{
		}
	}

	/* Envia o pacote aos que monitoram o socket, como evento 55 da tabela SocketLog */
	private void log(Connection conn, String type, Protocol protocol)
	{
		for( Iterator i = conn.monitors.iterator(); i.hasNext(); )
		{
			Packet rec = new Packet(0).add("PRV", type).add("PRV", new ByteWrapper(protocol.getBytes().array()));
			Packet tbl = new Packet(0).add("TBN", "SocketLog").add("TRN", "1").add("FMT", "CHR_Type,CHR_Buffer").add("REC", rec);
			((Connection)i.next()).write(new Packet(9).add("ETP", "55").add("TBL", tbl));
		}
	}

	private static String value(Protocol protocol, String key)
	{
		try
		{
			return protocol.get(key).getString();
		}
		catch( Exception e )
		{
			return null;
		}
	}

	private void handle(Connection conn, Protocol protocol)
	{
		int type = protocol.get("Packet").getInt();
		Packet response = new Packet(type % 2 == 1 ? type + 1 : type);
		if( value(protocol, "PID") != null )
		{
			response.add("PID", value(protocol, "PID"));
		}
		try
		{
			switch( type )
			{
				case 1:
					logon(conn, protocol);
					break;
				case 7:
					response.add("CTP", value(protocol, "CTP"));
					command(conn, protocol, response);
					break;
				case 9:
					if( protocol.get("ETP").getInt() < 63 || protocol.get("ETP").getInt() > 65 )
					{
						throw new IllegalArgumentException("Evento desconhecido: ETP=" + value(protocol, "ETP"));
					}
					session(protocol);
					return;
				default:
					throw new IllegalArgumentException("Pacote desconhecido: Packet=" + type);
			}
			response.add("RCD", "0");
			conn.send(response);
			if( type == 1 && conn.device != null )
			{
				Packet event = new Packet(9).add("ETP", "55");
				String[] names = { "Calls", "Agents", "Informations", "Sessions" };
				for( int i = 0; i < names.length; i++ )
				{
					event.add("TBL", agentTable(names[i], rows(names[i], conn.device)));
				}
				conn.send(event);
			}
		}
		catch( Exception e )
		{
			this.exceptions.add(new StringBuffer("Socket ").append(conn.key).append(": ").append(e.getMessage()).toString());
			response.add("RCD", "1");
			conn.send(response);
		}
	}

	private void logon(Connection conn, Protocol protocol)
	{
		conn.appName = value(protocol, "MNM") == null ? "" : value(protocol, "MNM");
		conn.appNumber = String.valueOf(value(protocol, "ANB"));
		conn.type = String.valueOf(value(protocol, "ATP"));
		if( conn.type.equals("4") )
		{
			String dev = value(protocol, "DEV");
			if( dev == null || dev.trim().length() == 0 )
			{
				throw new IllegalArgumentException("Logon de agente sem ramal");
			}
			conn.device = dev;
		}
	}

	private void command(Connection conn, Protocol protocol, Packet response) throws Exception
	{
		int ctp = protocol.get("CTP").getInt();
		String dev = value(protocol, "DEV");
		switch( ctp )
		{
			case 6: // MakeCall
			case 86: // MakePredictiveCall
				response.add("CAL", makeCall(dev, protocol.get("DTO").getString()).cal);
				break;
			case 16: // Answer
			case 20: // ConnectionClear
			{
				Call call = call(protocol.get("CAL").getString());
				leg(call, dev).state = 25;
				/* Quem desliga deixa so a sua perna; com menos de duas partes a chamada acaba */
				int live = 0;
				for( Iterator i = call.legs.iterator(); i.hasNext(); )
				{
					live += ((Leg)i.next()).state == 25 ? 0 : 1;
				}
				if( ctp == 16 || live < 2 )
				{
					setStates(call, ctp == 16 ? 7 : 25);
				}
				notifyCalls(call);
				break;
			}
			case 12: // Hold
			case 13: // Retrieve
			{
				Call call = call(protocol.get("CAL").getString());
				leg(call, dev).state = ctp == 12 ? 10 : 7;
				notifyCalls(call);
				break;
			}
			case 21: // Consultation
			{
				Call call = call(protocol.get("CAL").getString());
				leg(call, dev).state = 10;
				notifyCalls(call);
				response.add("CAL", makeCall(dev, protocol.get("DTO").getString()).cal);
				break;
			}
			case 11: // Transfer
			case 15: // Conference
			case 22: // Reconnect
			case 114: // Alternate
			{
				Call call = call(protocol.get("CAL").getString());
				Call callTo = call(protocol.get("CTO").getString());
				Leg leg = leg(call, dev);
				Leg legTo = leg(callTo, protocol.get("DTO").getString());
				if( ctp == 11 || ctp == 15 )
				{
					/* As outras partes da chamada CTO passam para a chamada CAL */
					for( Iterator i = new Vector(callTo.legs).iterator(); i.hasNext(); )
					{
						Leg other = (Leg)i.next();
						if( other != legTo && other.state != 25 )
						{
							call.legs.add(new Leg(other.dev, other.state));
							other.state = 25;
						}
					}
					legTo.state = 25;
					leg.state = ctp == 11 ? 25 : 7;
				}
				else if( ctp == 22 )
				{
					setStates(call, 25);
					legTo.state = 7;
				}
				else
				{
					leg.state = 7;
					legTo.state = 10;
				}
				notifyCalls(call);
				notifyCalls(callTo);
				break;
			}
			case 14: // Deflect
			{
				Call call = call(protocol.get("CAL").getString());
				leg(call, dev).state = 25;
				call.cld = protocol.get("DTO").getString();
				call.legs.add(new Leg(call.cld, 3));
				notifyCalls(call);
				break;
			}
			case 28: // SnapshotDevice
				conn.send(new Packet(9).add("ETP", "55").add("TBL", agentTable("Calls", rows("Calls", dev))));
				break;
			case 18: // Agent
			{
				Map row = new LinkedHashMap();
				row.put("KEY", dev);
				String[] keys = { "DEV", "AST", "AID", "PAS", "AGR", "ASR" };
				for( int i = 0; i < keys.length; i++ )
				{
					if( value(protocol, keys[i]) != null )
					{
						row.put(keys[i], value(protocol, keys[i]));
					}
				}
				if( "0".equals(row.get("AST")) && row.get("AID") == null )
				{
					throw new IllegalArgumentException("Logon de agente sem AID no ramal " + dev);
				}
				store("Agents", row, "1".equals(row.get("AST")));
				break;
			}
			case 70: // SetData
			{
				Map row = new LinkedHashMap();
				for( int i = 0; i < protocol.getFieldCount(); i++ )
				{
					Field f = protocol.get(i);
					if( ",Packet,PID,CTP,TBN,".indexOf("," + f.getKey() + ",") < 0 )
					{
						row.put(f.getKey(), f.getString());
					}
				}
				String tbn = protocol.get("TBN").getString();
				row.put("KEY", tbn.equals("Informations") ? row.get("ICA") + ":" + row.get("PRN") : row.values().toString());
				store(tbn, row, false);
				break;
			}
			case 85: // GetTable / GetData / Query
			{
				String tbn = protocol.get("TBN").getString();
				if( tbn.equals("Query") )
				{
					response.add("TBL", query(protocol.get("DSC").getString()));
				}
				else if( DEBUG_TABLES.contains(tbn) )
				{
					response.add("TBL", debugTable(tbn));
				}
				else
				{
					response.add("TBL", agentTable(tbn, rows(tbn, conn.device)));
				}
				break;
			}
			case 25: // MonitorTableStart
			case 26: // MonitorTableStop
			{
				Connection monitored = null;
				for( Iterator i = this.connections.iterator(); i.hasNext(); )
				{
					Connection c = (Connection)i.next();
					if( String.valueOf(c.key).equals(protocol.get("TBN").getString()) )
					{
						monitored = c;
					}
				}
				if( monitored == null )
				{
					throw new IllegalArgumentException("Socket desconhecido: " + protocol.get("TBN").getString());
				}
				monitored.monitors.remove(conn);
				if( ctp == 25 )
				{
					monitored.monitors.add(conn);
					response.add("FMT", "VoiceProtocol");
				}
				break;
			}
			default:
				throw new IllegalArgumentException("Comando desconhecido: CTP=" + ctp);
		}
	}

	/* Eventos de sessao 63, 64 e 65: uma linha da tabela Sessions por ramal e tela */
	private void session(Protocol protocol)
	{
		Map row = new LinkedHashMap();
		row.put("KEY", protocol.get("DEV").getString() + ":" + value(protocol, "SCR"));
		String[] keys = { "DEV", "SCR", "DSC", "ICA" };
		for( int i = 0; i < keys.length; i++ )
		{
			row.put(keys[i], String.valueOf(value(protocol, keys[i])));
		}
		store("Sessions", row, false);
	}

	private Call makeCall(String dev, String dto)
	{
		Call call = new Call();
		call.cal = String.valueOf(++this.lastCall);
		call.ica = String.valueOf(1000 + this.lastCall);
		call.clr = dev;
		call.cld = dto;
		call.legs.add(new Leg(dev, 26));
		Leg called = new Leg(dto, 3);
		call.legs.add(called);
		this.calls.put(call.cal, call);
		notifyCalls(call);
		if( !loggedOn(dto) )
		{
			fail(call, called);
		}
		return call;
	}

	/* Ramal em que ninguem fez logon: a central recusa a chamada (31) pouco depois da resposta */
	private void fail(final Call call, final Leg leg)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Thread.sleep(200);
				}
				catch( InterruptedException e )
				{
				}
				synchronized( CTIServer.this )
				{
					if( leg.state == 3 )
					{
						leg.state = 31;
						notifyCalls(call);
					}
				}
			}
		}, "CTIServer-Falha-" + call.cal).start();
	}

	private boolean loggedOn(String dev)
	{
		for( Iterator i = this.connections.iterator(); i.hasNext(); )
		{
			if( dev.equals(((Connection)i.next()).device) )
			{
				return true;
			}
		}
		return false;
	}

	private Call call(String cal)
	{
		Call call = (Call)this.calls.get(cal);
		if( call == null )
		{
			throw new IllegalArgumentException("Chamada desconhecida: " + cal);
		}
		return call;
	}

	private static Leg leg(Call call, String dev)
	{
		for( Iterator i = call.legs.iterator(); i.hasNext(); )
		{
			Leg leg = (Leg)i.next();
			if( leg.dev.equals(dev) && leg.state != 25 )
			{
				return leg;
			}
		}
		throw new IllegalArgumentException("Ramal " + dev + " nao esta na chamada " + call.cal);
	}

	private static void setStates(Call call, int state)
	{
		for( Iterator i = call.legs.iterator(); i.hasNext(); )
		{
			((Leg)i.next()).state = state;
		}
	}

	private static Map callRow(Call call, Leg leg)
	{
		/* A outra parte e a primeira perna nao encerrada, se houver */
		Leg other = leg;
		for( Iterator i = call.legs.iterator(); i.hasNext(); )
		{
			Leg next = (Leg)i.next();
			if( next != leg && (other == leg || other.state == 25) )
			{
				other = next;
			}
		}
		Map row = new LinkedHashMap();
		row.put("KEY", call.cal);
		row.put("CAL", call.cal);
		row.put("DEV", leg.dev);
		row.put("CST", String.valueOf(leg.state));
		row.put("STO", String.valueOf(other.state));
		row.put("CLR", call.clr);
		row.put("CLD", call.cld);
		row.put("ICA", call.ica);
		if( other.state == 31 )
		{
			row.put("CAU", "13"); // numero invalido
		}
		return row;
	}

	/* Linhas de uma tabela de agente que o ramal deve ter */
	private Vector rows(String table, String dev)
	{
		Vector rows = new Vector();
		if( table.equals("Calls") )
		{
			for( Iterator c = this.calls.values().iterator(); c.hasNext(); )
			{
				Call call = (Call)c.next();
				for( Iterator l = call.legs.iterator(); l.hasNext(); )
				{
					Leg leg = (Leg)l.next();
					if( leg.dev.equals(dev) && leg.state != 25 )
					{
						rows.add(callRow(call, leg));
					}
				}
			}
			return rows;
		}
		Map stored = (Map)this.tables.get(table);
		if( stored == null )
		{
			return rows;
		}
		for( Iterator i = stored.values().iterator(); i.hasNext(); )
		{
			Map row = (Map)i.next();
			if( visible(table, row, dev) )
			{
				rows.add(row);
			}
		}
		return rows;
	}

	private boolean visible(String table, Map row, String dev)
	{
		if( table.equals("Informations") )
		{
			for( Iterator i = rows("Calls", dev).iterator(); i.hasNext(); )
			{
				if( ((Map)i.next()).get("ICA").equals(row.get("ICA")) )
				{
					return true;
				}
			}
			return false;
		}
		if( table.equals("Agents") || table.equals("Sessions") )
		{
			return row.get("DEV").equals(dev);
		}
		return true;
	}

	/* Guarda (ou remove) a linha e a envia aos agentes que a devem ver */
	private void store(String table, Map row, boolean remove)
	{
		Map stored = (Map)this.tables.get(table);
		if( stored == null )
		{
			this.tables.put(table, stored = new LinkedHashMap());
		}
		if( remove )
		{
			stored.remove(row.get("KEY"));
		}
		else
		{
			stored.put(row.get("KEY"), row);
		}
		for( Iterator i = this.connections.iterator(); i.hasNext(); )
		{
			Connection conn = (Connection)i.next();
			if( conn.device != null && visible(table, row, conn.device) )
			{
				Vector rows = new Vector();
				rows.add(row);
				conn.send(new Packet(9).add("ETP", "55").add("TBL", agentTable(table, rows, rows(table, conn.device).size())));
			}
		}
	}

	/* Envia as linhas da chamada aos ramais dela e retira as pernas encerradas */
	private void notifyCalls(Call call)
	{
		for( Iterator i = this.connections.iterator(); i.hasNext(); )
		{
			Connection conn = (Connection)i.next();
			Vector rows = new Vector();
			for( Iterator l = call.legs.iterator(); l.hasNext(); )
			{
				Leg leg = (Leg)l.next();
				if( leg.dev.equals(conn.device) )
				{
					rows.add(callRow(call, leg));
				}
			}
			if( rows.size() > 0 )
			{
				conn.send(new Packet(9).add("ETP", "55").add("TBL", agentTable("Calls", rows, rows("Calls", conn.device).size())));
			}
		}
		for( Iterator l = call.legs.iterator(); l.hasNext(); )
		{
			if( ((Leg)l.next()).state == 25 )
			{
				l.remove();
			}
		}
		if( call.legs.isEmpty() )
		{
			this.calls.remove(call.cal);
			for( Iterator c = this.calls.values().iterator(); c.hasNext(); )
			{
				if( ((Call)c.next()).ica.equals(call.ica) )
				{
					return;
				}
			}
			Map infos = (Map)this.tables.get("Informations");
			if( infos != null )
			{
				infos.values().removeIf(row -> call.ica.equals(((Map)row).get("ICA")));
			}
		}
	}

	private static Packet agentTable(String name, Vector rows)
	{
		return agentTable(name, rows, rows.size());
	}

	private static Packet agentTable(String name, Vector rows, int trn)
	{
		Packet tbl = new Packet(0).add("TBN", name).add("TRN", String.valueOf(trn));
		for( Iterator i = rows.iterator(); i.hasNext(); )
		{
			Packet rec = new Packet(0);
			for( Iterator f = ((Map)i.next()).entrySet().iterator(); f.hasNext(); )
			{
				Map.Entry e = (Map.Entry)f.next();
				rec.add((String)e.getKey(), e.getValue());
			}
			tbl.add("REC", rec);
		}
		return tbl;
	}

	private static Packet debugTable(String name, String format, Vector rows)
	{
		Packet tbl = new Packet(0).add("TBN", name).add("TRN", String.valueOf(rows.size())).add("FMT", format);
		for( Iterator i = rows.iterator(); i.hasNext(); )
		{
			Packet rec = new Packet(0);
			String[] values = (String[])i.next();
			for( int v = 0; v < values.length; v++ )
			{
				rec.add("PRV", values[v]);
			}
			tbl.add("REC", rec);
		}
		return tbl;
	}

	private Packet debugTable(String name)
	{
		Vector rows = new Vector();
		if( name.equals("Tables") )
		{
			rows.add(new String[] { "1", "SocketLog" });
			rows.add(new String[] { "2", "Socket" });
			rows.add(new String[] { "3", "Exception" });
			return debugTable(name, "INT_Key,CHR_Name", rows);
		}
		if( name.equals("Socket") )
		{
			for( Iterator i = this.connections.iterator(); i.hasNext(); )
			{
				Connection c = (Connection)i.next();
				rows.add(new String[] { String.valueOf(c.key), c.appName, c.appNumber,
						String.valueOf(c.socket.getRemoteSocketAddress()), c.type, "VoiceProtocol" });
			}
			return debugTable(name, "INT_Key,chrAppName,nbrAppNumber,chrRemote,chrType,chrProtocol", rows);
		}
		if( name.equals("Exception") )
		{
			for( Iterator i = this.exceptions.iterator(); i.hasNext(); )
			{
				rows.add(new String[] { (String)i.next() });
			}
			return debugTable(name, "CHR_Message", rows);
		}
		return debugTable(name, "CHR_Type,CHR_Buffer", rows);
	}

	/* Consulta SQL num banco H2 em memoria */
	private Packet query(String sql) throws Exception
	{
		if( this.database == null )
		{
			this.database = DriverManager.getConnection("jdbc:h2:mem:");
		}
		Statement st = this.database.createStatement();
		try
		{
			Vector rows = new Vector();
			String format = "";
			if( st.execute(sql) )
			{
				ResultSet rs = st.getResultSet();
				ResultSetMetaData md = rs.getMetaData();
				for( int c = 1; c <= md.getColumnCount(); c++ )
				{
					format += (c > 1 ? "," : "") + md.getColumnLabel(c);
				}
				while( rs.next() )
				{
					String[] values = new String[md.getColumnCount()];
					for( int c = 0; c < values.length; c++ )
					{
						values[c] = String.valueOf(rs.getString(c + 1));
					}
					rows.add(values);
				}
			}
			return debugTable("Query", format, rows).add("DSC", sql);
		}
		finally
		{
			st.close();
		}
	}
}
