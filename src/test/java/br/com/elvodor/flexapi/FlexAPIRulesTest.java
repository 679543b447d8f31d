package br.com.elvodor.flexapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.RecordingStream;
import br.com.elvodor.flexapi.tables.DefaultRecord;
import br.com.elvodor.flexapi.tables.DefaultTable;
import br.com.elvodor.flexapi.tables.Filter;
import br.com.elvodor.flexapi.tables.FilteredTable;
import br.com.elvodor.protocols.TestPacket;

import java.util.Vector;

import org.junit.Test;

public class FlexAPIRulesTest {

	static class Recorder implements CommandListener {
		final Vector responses = new Vector(), timeouts = new Vector();
		public void onCommandResponse(Command command) { responses.add(command); }
		public void onCommandTimeout(Command command) { timeouts.add(command); }
	}

	private static Command command() {
		return new Command() {
			public void fillProtocol() { protocol.replace("CTP", 6); }
		};
	}

	@Test
	public void commandWithoutResponseTimesOutOnItsListenerAndTheAPI() throws Exception {
		final Recorder api = new Recorder();
		FlexAPI flexAPI = new FlexAPI(new RecordingStream()) {
			public void onCommandTimeout(Command command) { api.onCommandTimeout(command); }
		};
		Recorder own = new Recorder();
		Command cmd = command();
		cmd.addListener(own);
		cmd.clearTimeout(100);
		flexAPI.execute(cmd);
		for (int i = 0; i < 60 && api.timeouts.isEmpty(); i++)
			Thread.sleep(50);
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
		assertSame(cmd.getProtocol(), stream.sent.get(0));

		stream.receive(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId() + 1000)).add("CTP", "6").add("RCD", "0"));
		assertNull(cmd.getResponse().getResponseProtocol());
		assertTrue(own.responses.isEmpty());

		stream.receive(new TestPacket(8).add("PID", String.valueOf(cmd.getPacketId())).add("CTP", "6").add("RCD", "3"));
		assertSame(cmd, own.responses.get(0));
		assertEquals(3, cmd.getResponse().getResponse());
		flexAPI.release();
	}

	@Test
	public void filteredTableFollowsAddsUpdatesAndDeletes() {
		DefaultTable source = new DefaultTable();
		source.setFields("ICA,PRN");
		Filter filter = new Filter();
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
		source.notifyListeners();
		assertEquals(1, filtered.size());
		assertSame(match, filtered.get(0));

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
	}
}
