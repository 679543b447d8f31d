/*
 * Tests DebugAdapter's table handling and ProtocolBufferProcess. Responses are faked by first
 * giving the command to the adapter's CommandControl, then feeding a type-8 packet with its PID,
 * CTP 85 and an RCD. Tables arrive as TBL packets whose records are single CHR_Message values,
 * either in responses or in ETP 55 events.
 */
package br.com.elvodor.flexapi.debugadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.agentadapter.executable.CommandMakeCall;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.commands.CommandGetTable;
import br.com.elvodor.flexapi.debugadapter.commands.CommandQuery;
import br.com.elvodor.flexapi.debugadapter.utils.ProtocolBufferProcess;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.protocols.ByteWrapper;
import br.com.elvodor.protocols.TestPacket;
import br.com.elvodor.util.Protocol;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.junit.Test;

public class DebugAdapterTest {

	private static TestPacket table(String name, String... values) {
		// FMT declares one field, CHR_Message, and each value becomes a record with one PRV.
		TestPacket tbl = new TestPacket(0).add("TBN", name).add("FMT", "CHR_Message");
		for (String value : values)
			tbl.add("REC", new TestPacket(0).add("PRV", value));
		return tbl;
	}

	private static void respond(DebugAdapter debug, Command cmd, String rcd, TestPacket tbl) {
		// The command must be registered first so that its PID is known when the response is
		// matched. A null tbl sends the response without a TBL field.
		debug.getCommandControl().processCommand(cmd);
		TestPacket response = new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId())).add("CTP", "85").add("RCD", rcd);
		debug.onReceive(tbl == null ? response : response.add("TBL", tbl));
	}

	@Test
	public void getTableResponsesAndEventsCreateThenRefillTables() {
		DebugAdapter debug = new DebugAdapter();
		final Vector updated = new Vector();
		debug.getTable().addListener(new CollectionListener() {
			public void added(Object owner, Object item, int index) { }
			public void deleted(Object owner, Object item, int index) { }
			public void updated(Object owner, Object item, int index) { updated.add(item); }
		});

		respond(debug, new CommandGetTable(), "0", table("Exception", "a", "b"));
		Table exception = debug.getTable("Exception");
		assertEquals(2, exception.size());
		// A second response for the same name refills the existing Table object: "a" and "b" give
		// way to the single record "c".
		respond(debug, new CommandGetTable(), "0", table("Exception", "c"));
		assertSame(exception, debug.getTable("Exception"));
		assertEquals("c", ((Record) exception.get(0)).get("CHR_Message"));
		assertEquals(1, exception.size());

		debug.onReceive(new TestPacket(9).add("ETP", "55").add("TBL", table("SocketLog", "x")));
		Table log = debug.getTable("SocketLog");
		debug.onReceive(new TestPacket(9).add("ETP", "55").add("TBL", table("SocketLog", "y", "z")));
		assertSame(log, debug.getTable("SocketLog"));
		assertEquals("z", ((Record) log.get(1)).get("CHR_Message"));
		// Each refill of a known table is announced as an update of that Table, in arrival order,
		// with the first load of each name not announced.
		assertEquals(Arrays.asList(exception, log), updated);

		updated.clear();
		// A Query response is not kept among the named tables, so the count stays 2 and
		// getTable("Query") is null. It is still announced as an updated table named "Query".
		respond(debug, new CommandQuery(), "0", table("Query", "1"));
		assertEquals(2, debug.getTable().size());
		assertNull(debug.getTable("Query"));
		assertEquals("Query", ((Table) updated.get(0)).getName());
	}

	@Test
	public void refusedGetTableChangesNothingAndReachesTheNextListener() {
		DebugAdapter debug = new DebugAdapter();
		final Vector responses = new Vector();
		debug.getCommandControl().addListener(new CommandListener() {
			public void onCommandResponse(Command command) { responses.add(command); }
			public void onCommandTimeout(Command command) { }
		});
		CommandGetTable cmd = new CommandGetTable();
		// RCD "1" creates no table, yet the response still reaches the CommandControl listener.
		respond(debug, cmd, "1", null);
		assertEquals(Arrays.asList(cmd), responses);
		assertTrue(debug.getTable().isEmpty());
	}

	@Test
	public void packetSplitOverTwoRecordsIsDecodedOnceWhenTheSecondArrives() {
		CommandMakeCall cmd = new CommandMakeCall();
		cmd.setDevice("2001");
		cmd.setDeviceTo("2002");
		byte[] packet = cmd.getProtocol().getBytes().array();
		// The encoded make-call packet is cut after 10 bytes into two CHR_Buffer records of type
		// "Receive".
		byte[] first = Arrays.copyOfRange(packet, 0, 10), second = Arrays.copyOfRange(packet, 10, packet.length);

		DebugTable log = new DebugTable();
		log.setData(new TestPacket(0).add("FMT", "CHR_Type,CHR_Buffer")
				.add("REC", new TestPacket(0).add("PRV", "Receive").add("PRV", new ByteWrapper(first)))
				.add("REC", new TestPacket(0).add("PRV", "Receive").add("PRV", new ByteWrapper(second))));
		ProtocolBufferProcess process = new ProtocolBufferProcess("VoiceProtocol");
		final Vector decoded = new Vector();
		process.addObserver(new Observer() {
			public void update(Observable o, Object protocol) { decoded.add(protocol); }
		});

		process.process((Record) log.get(0));
		// The first part alone is incomplete, so no protocol is decoded yet. The second completes
		// it, producing exactly one protocol with DTO 2002.
		assertTrue(decoded.isEmpty());
		process.process((Record) log.get(1));
		assertEquals(1, decoded.size());
		assertEquals("2002", ((Protocol) decoded.get(0)).get("DTO").getString());
		assertEquals("Receive", process.getType());
	}
}
