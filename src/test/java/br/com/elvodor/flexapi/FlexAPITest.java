/*
 * Tests how FlexAPI, CommandControl, FlexStreamSocket, FilteredTable and CollectionObject work
 * together. Commands are executed over a RecordingStream or a loopback socket, and replies are
 * faked as type-8 TestPackets carrying the command's PID. Asynchronous outcomes are awaited by
 * polling up to 60 × 50 ms = 3 s, or with latches. Each test releases its FlexAPI, stream or
 * control at the end.
 */
package br.com.elvodor.flexapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.collection.CollectionObject;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandControl;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.FlexStreamSocket;
import br.com.elvodor.flexapi.stream.RecordingStream;
import br.com.elvodor.flexapi.tables.DefaultRecord;
import br.com.elvodor.flexapi.tables.DefaultTable;
import br.com.elvodor.flexapi.tables.Filter;
import br.com.elvodor.flexapi.tables.FilteredTable;
import br.com.elvodor.protocols.ProtocolProcessor;
import br.com.elvodor.protocols.TestPacket;
import br.com.elvodor.util.Protocol;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FlexAPITest {

	/**
	 * Keeps, in arrival order, every command delivered to each callback. Tests assert on the first
	 * entry or on emptiness.
	 */
	static class Recorder implements CommandListener {
		final Vector responses = new Vector(), timeouts = new Vector();
		public void onCommandResponse(Command command) { responses.add(command); }
		public void onCommandTimeout(Command command) { timeouts.add(command); }
	}

	/**
	 * Builds a minimal command whose fillProtocol sets only CTP to 6, the same CTP the faked
	 * responses echo.
	 */
	private static Command command() {
		return new Command() {
			public void fillProtocol() { protocol.replace("CTP", 6); }
		};
	}

	@Test
	public void commandWithoutResponseTimesOutOnItsListenerAndTheAPI() throws Exception {
		final Recorder api = new Recorder();
		// The override captures the timeout that FlexAPI receives for the command, separately from
		// the command's own listener.
		FlexAPI flexAPI = new FlexAPI(new RecordingStream()) {
			public void onCommandTimeout(Command command) { api.onCommandTimeout(command); }
		};
		Recorder own = new Recorder();
		Command cmd = command();
		cmd.addListener(own);
		cmd.clearTimeout(100);
		flexAPI.execute(cmd);
		// Stops as soon as the API-level timeout arrives. The command's own listener is asserted
		// right after, so it must have fired by then.
		for (int i = 0; i < 60 && api.timeouts.isEmpty(); i++)
			Thread.sleep(50);
		// A command that times out is given the response code 5019 instead of staying without one.
		assertEquals(5019, cmd.getResponse().getResponse());
		assertSame(cmd, own.timeouts.get(0));
		assertSame(cmd, api.timeouts.get(0));
		assertTrue(own.responses.isEmpty());
		flexAPI.release();
	}

	@Test
	public void responseIsMatchedByPacketId() throws Exception {
		RecordingStream stream = new RecordingStream();
		FlexAPI flexAPI = new FlexAPI(stream);
		Recorder own = new Recorder();
		Command cmd = command();
		cmd.addListener(own);
		flexAPI.execute(cmd);
		// The stream receives the command's own Protocol instance, not a copy built elsewhere.
		assertSame(cmd.getProtocol(), stream.sent.get(0));

		// The PID is shifted by 1000, so this reply must be ignored: no response protocol is set
		// and no listener is called.
		stream.receive(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId() + 1000)).add("CTP", "6").add("RCD", "0"));
		assertNull(cmd.getResponse().getResponseProtocol());
		assertTrue(own.responses.isEmpty());

		stream.receive(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId())).add("CTP", "6").add("RCD", "3"));
		assertSame(cmd, own.responses.get(0));
		assertEquals(3, cmd.getResponse().getResponse());
		flexAPI.release();
	}

	static class Packets implements ProtocolProcessor {
		final Vector received = new Vector();
		public void process(int type, Protocol protocol) { received.add(protocol); }
	}

	@Test
	public void responseKeepsItsFieldsWhenAnotherPacketCameInTheSameRead() throws Exception {
		// Port 0 lets the system choose a free port; the backlog is 1 and the socket is bound to
		// loopback only.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		FlexStreamSocket stream = new FlexStreamSocket();
		stream.setURL("//127.0.0.1:" + server.getLocalPort());
		final CountDownLatch connected = new CountDownLatch(1);
		FlexAPI flexAPI = new FlexAPI(stream) {
			public void onConnect() { connected.countDown(); }
		};
		Packets events = new Packets();
		// Subscribes to events of type 3, which matches the ETP of the event packet written below.
		flexAPI.getProtocolNotify(FlexAPI.NOTIFY_EVENT).addListener(3, events);
		stream.open();
		Socket client = server.accept();
		connected.await(3, TimeUnit.SECONDS);
		Command cmd = command();
		flexAPI.execute(cmd);

		// Both packets go out in a single write, so the client may read them in one chunk. The
		// test checks that the response still has its own fields and that the event is delivered
		// exactly once.
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		both.write(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId())).add("CTP", "6").add("RCD", "3").getBytes().array());
		both.write(new TestPacket(9).add("ETP", "3").add("DEV", "2001").getBytes().array());
		client.getOutputStream().write(both.toByteArray());
		for (int i = 0; i < 60 && events.received.isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(1, events.received.size());
		// The "Packet" field holds the type the TestPacket was built with, 8 here, which shows the
		// response kept its own fields.
		assertEquals(8, cmd.getResponse().getResponseProtocol().get("Packet").getInt());
		flexAPI.release();
		stream.close();
		client.close();
		server.close();
	}

	@Test
	public void typeZeroListenerGetsEveryType() {
		RecordingStream stream = new RecordingStream();
		FlexAPI flexAPI = new FlexAPI(stream);
		Packets all = new Packets();
		// A listener registered for type 0 receives the ETP 3 event, so 0 means all event types.
		flexAPI.getProtocolNotify(FlexAPI.NOTIFY_EVENT).addListener(0, all);
		stream.receive(new TestPacket(9).add("ETP", "3"));
		assertEquals(1, all.received.size());
		flexAPI.release();
	}

	@Test
	public void filteredTableFollowsAddsUpdatesAndDeletes() {
		DefaultTable source = new DefaultTable();
		source.setFields("ICA,PRN");
		Filter filter = new Filter();
		// Filters on ICA equal to "1". The other record has ICA "10", which checks that values are
		// compared whole and not by prefix.
		filter.set("ICA", "1");
		FilteredTable filtered = new FilteredTable();
		filtered.setFilter(filter);
		filtered.setSourceTable(source);

		DefaultRecord match = new DefaultRecord(source);
		match.setValues("1,cliente");
		DefaultRecord other = new DefaultRecord(source);
		other.setValues("10,cliente");
		source.addRecord(match);
		source.addRecord(other);
		// After each source change the test calls notifyListeners before reading the filtered
		// size.
		source.notifyListeners();
		assertEquals(1, filtered.size());
		assertSame(match, filtered.get(0));

		// Changing ICA and reporting the record as updated moves it out of the filter, and setting
		// it back brings it in again.
		match.setValue("ICA", "2");
		source.updated(match);
		source.notifyListeners();
		assertEquals(0, filtered.size());

		match.setValue("ICA", "1");
		source.updated(match);
		source.notifyListeners();
		assertEquals(1, filtered.size());

		source.remove(match);
		source.notifyListeners();
		assertEquals(0, filtered.size());

		// The source is detached before release, so the filtered table stops following it.
		filtered.setSourceTable(null);
		filtered.release();
	}

	@Test
	public void equalElementsAreAnnouncedAtTheirOwnIndexes() {
		// Four equal strings must be announced at indexes 0, 1, 2 and 3, not all at the index of
		// the first equal element. Both add and addAll are covered.
		final Vector indexes = new Vector();
		CollectionObject collection = new CollectionObject();
		collection.addListener(new CollectionListener() {
			public void added(Object owner, Object item, int index) { indexes.add(Integer.valueOf(index)); }
			public void deleted(Object owner, Object item, int index) { }
			public void updated(Object owner, Object item, int index) { }
		});
		collection.add("a");
		collection.add("a");
		collection.addAll(Arrays.asList(new String[] { "a", "a" }));
		collection.notifyListeners();
		assertEquals(Arrays.asList(new Integer[] { 0, 1, 2, 3 }), indexes);
	}

	@Test
	public void responseDuringItsTimeoutIsNotDeliveredToo() throws Exception {
		final CountDownLatch timedOut = new CountDownLatch(1);
		final Recorder own = new Recorder() {
			public void onCommandTimeout(Command command) {
				super.onCommandTimeout(command);
				timedOut.countDown();
				// The timeout callback holds its thread for 500 ms, and the response is processed
				// during that window. It must not reach the listener in addition to the timeout.
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}
		};
		CommandControl control = new CommandControl();
		Command cmd = command();
		cmd.addListener(own);
		// With 0 the command times out at once, without waiting for a real response.
		cmd.clearTimeout(0);
		control.processCommand(cmd);
		assertTrue(timedOut.await(3, TimeUnit.SECONDS));
		control.processResponseCommand(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId())).add("CTP", "6").add("RCD", "0"));
		assertEquals(1, own.timeouts.size());
		assertTrue(own.responses.isEmpty());
		control.close();
	}

	@Test
	public void streamIsNotConnectedOnceTheServerCloses() throws Exception {
		// Connects a FlexStreamSocket to a local server, waits until it reports connected, closes
		// the server side and expects isConnected to turn false within 3 s.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		FlexStreamSocket stream = new FlexStreamSocket();
		stream.setURL("//127.0.0.1:" + server.getLocalPort());
		stream.open();
		Socket client = server.accept();
		for (int i = 0; i < 60 && !stream.isConnected(); i++)
			Thread.sleep(50);
		client.close();
		for (int i = 0; i < 60 && stream.isConnected(); i++)
			Thread.sleep(50);
		assertFalse(stream.isConnected());
		stream.close();
		server.close();
	}
}
