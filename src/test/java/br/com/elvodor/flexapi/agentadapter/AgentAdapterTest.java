/*
 * Tests AgentAdapter by pushing table events through a RecordingStream. Each event is a type-9
 * packet with ETP 55 carrying a TBL packet (TBN name, TRN count, REC rows). Checks cover resync
 * after repeated row-count mismatches, enabled call and agent commands, Informations cleanup, and
 * two-call commands. It also tests AgentCalls and AgentStates directly through setData.
 */
package br.com.elvodor.flexapi.agentadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.stream.RecordingStream;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.protocols.TestPacket;
import br.com.elvodor.util.Protocol;

import org.junit.Test;

public class AgentAdapterTest {

	private final RecordingStream stream = new RecordingStream();
	/**
	 * JUnit builds a fresh test instance for each test method, so every test starts with an empty
	 * adapter and stream.
	 */
	private final AgentAdapter api = new AgentAdapter(stream);

	private static TestPacket call(String key, int state, String ica) {
		// KEY and CAL carry the same value, so the call id read back equals the record key. ICA
		// groups calls for the Informations table.
		return new TestPacket(0).add("KEY", key).add("CAL", key).add("DEV", "2001").add("CST", String.valueOf(state))
				.add("STO", "7").add("ICA", ica);
	}

	private static TestPacket table(String name, int trn, TestPacket... recs) {
		// TRN is the row count the table packet claims, independent of how many REC entries
		// follow.
		TestPacket tbl = new TestPacket(0).add("TBN", name).add("TRN", String.valueOf(trn));
		for (TestPacket rec : recs)
			tbl.add("REC", rec);
		return tbl;
	}

	private void event(TestPacket tbl) {
		stream.receive(new TestPacket(9).add("ETP", "55").add("TBL", tbl));
	}

	private void calls(TestPacket... recs) {
		// TRN -1 is used for call updates that are not meant to trigger the row-count check.
		event(table("Calls", -1, recs));
	}

	private Protocol sentGetData() {
		// Scans a snapshot of the sent packets and returns the first one with CTP "85", or null if
		// there is none.
		for (Object sent : stream.sent.toArray())
			if (((Protocol) sent).get("CTP").getString().equals("85"))
				return (Protocol) sent;
		return null;
	}

	@Test
	public void repeatedRowCountMismatchResyncsTheTable() throws Exception {
		// Five events each claim 3 rows but carry one. The 200 ms wait shows this does not yet
		// cause a CTP 85 send.
		for (int i = 0; i < 5; i++)
			event(table("Calls", 3, call("1", 3, "100")));
		Thread.sleep(200);
		assertNull(sentGetData());

		// The sixth mismatch is the one that makes the adapter send a CTP 85 request naming the
		// "Calls" table.
		event(table("Calls", 3, call("1", 3, "100")));
		for (int i = 0; i < 60 && sentGetData() == null; i++)
			Thread.sleep(50);
		Protocol getData = sentGetData();
		assertEquals("Calls", getData.get("TBN").getString());

		// Answering with the request's PID and a one-row table replaces all rows: only call "9"
		// remains.
		stream.receive(new TestPacket(8).add("PID", getData.get("PID").getString()).add("CTP", "85").add("RCD", "0")
				.add("TBL", table("Calls", 1, call("9", 7, "900"))));
		assertEquals(1, api.getCalls().size());
		assertEquals("9", ((AgentCall) api.getCalls().get(0)).getCallId());
	}

	@Test
	public void callCommandsFollowTheCallStates() {
		CallCommandEnabled enabled = api.getCallCommandEnabled();
		// The same call "1" moves through queued, ringing, answered and cleared. Call "2" adds a
		// held call, then goes off-hook, failure and cleared, and after each step the listed
		// command flags are checked.
		calls(call("1", AgentCall.STT_QUEUED, "100"));
		assertTrue(enabled.isClearConnection() && enabled.isDeflect() && !enabled.isAnswer());
		calls(call("1", AgentCall.STT_RINGING, "100"));
		assertTrue(enabled.isAnswer() && enabled.isDeflect() && enabled.isClearConnection());
		calls(call("1", AgentCall.STT_ANSWERED, "100"));
		assertTrue(enabled.isHold() && enabled.isConsultation() && !enabled.isTransfer() && !enabled.isRetrieve());
		calls(call("2", AgentCall.STT_HOLD, "200"));
		assertTrue(enabled.isHold() && enabled.isConsultation() && enabled.isTransfer() && enabled.isRetrieve());
		calls(call("1", AgentCall.STT_CLEARED, "100"));
		assertTrue(enabled.isRetrieve() && !enabled.isClearConnection() && !enabled.isMakeCall());
		calls(call("2", AgentCall.STT_OFFHOOK, "200"));
		assertTrue(enabled.isMakeCall() && enabled.isClearConnection() && !enabled.isRetrieve());
		calls(call("2", AgentCall.STT_FAILURE, "200"));
		assertTrue(enabled.isClearConnection() && !enabled.isMakeCall());
		calls(call("2", AgentCall.STT_CLEARED, "200"));
		assertTrue(enabled.isMakeCall() && !enabled.isClearConnection());
	}

	@Test
	public void agentCommandsFollowTheAgentState() {
		AgentCommandEnabled enabled = api.getAgentCommandEnabled();
		// AST 0, 2 and 5 are checked against the logoff, ready, not-ready, work-ready and logon
		// flags. Later events update key 2001 without sending DEV again.
		event(table("Agents", 1, new TestPacket(0).add("KEY", "2001").add("DEV", "2001").add("AST", "0")));
		assertTrue(enabled.isLogoff() && enabled.isNotReady() && enabled.isWorkReady() && !enabled.isLogon());
		event(table("Agents", 1, new TestPacket(0).add("KEY", "2001").add("AST", "2")));
		assertTrue(enabled.isLogoff() && enabled.isReady() && !enabled.isNotReady());
		event(table("Agents", 1, new TestPacket(0).add("KEY", "2001").add("AST", "5")));
		assertTrue(enabled.isLogon() && !enabled.isLogoff());
	}

	@Test
	public void informationsLeaveWithTheirLastCall() {
		// Calls 1 and 2 share ICA 100 and call 3 uses ICA 300. Clearing call 1 keeps both
		// informations because call 2 still has ICA 100. Clearing call 3 drops info "b", leaving
		// "x".
		calls(call("1", 7, "100"), call("2", 10, "100"), call("3", 3, "300"));
		event(table("Informations", 2, new TestPacket(0).add("KEY", "a").add("ICA", "100").add("PRN", "x").add("PRV", "1"),
				new TestPacket(0).add("KEY", "b").add("ICA", "300").add("PRN", "y").add("PRV", "2")));
		assertEquals(2, api.getInformations().size());

		calls(call("1", AgentCall.STT_CLEARED, "100"));
		assertEquals(2, api.getInformations().size());
		calls(call("3", AgentCall.STT_CLEARED, "300"));
		assertEquals(1, api.getInformations().size());
		assertEquals("x", ((Record) api.getInformations().get(0)).get("PRN"));
	}

	@Test
	public void twoCallCommandsNeedAnActiveAndAHeldCall() {
		calls(call("1", AgentCall.STT_ANSWERED, "100"));
		// With only an answered call and no held one, reconnect, transfer and conference are all
		// unavailable.
		assertNull(api.getCommandReconnect());
		assertNull(api.getCommandTransfer());
		assertNull(api.getCommandConference());

		calls(call("2", AgentCall.STT_HOLD, "200"));
		// Once call 2 is held, reconnect uses CTP 22 with CAL set to the active call 1 and CTO set
		// to the held call 2.
		Protocol reconnect = api.getCommandReconnect().getProtocol();
		assertEquals(22, reconnect.get("CTP").getInt());
		assertEquals("1", reconnect.get("CAL").getString());
		assertEquals("2", reconnect.get("CTO").getString());
		assertNotNull(api.getCommandTransfer());
		assertNotNull(api.getCommandConference());
	}

	@Test
	public void laterRecordHoldsOneValueForEachField() {
		AgentCalls calls = new AgentCalls();
		calls.setData(table("Calls", 2, call("1", 3, "100"), call("2", 3, "200")));
		// The second record must hold exactly one value per table field, as many as the first
		// record has.
		assertEquals(calls.getField().size(), ((Record) calls.get(1)).size());
	}

	@Test
	public void droppedStatesLeaveOrNeverEnterAndUpdatesKeepTheRow() {
		// States 11, 15 and 25 each keep a call out of a new table and remove it from a filled
		// one. Updates in between reuse the same row object and change its state in place.
		for (int cst : new int[] { 11, 15, 25 }) {
			AgentCalls calls = new AgentCalls();
			calls.setData(table("Calls", 0, call("1", cst, "100")));
			assertEquals(0, calls.size());
			calls.setData(table("Calls", 1, call("1", 3, "100")));
			Object row = calls.get(0);
			calls.setData(table("Calls", 1, call("1", 7, "100")));
			assertSame(row, calls.get(0));
			assertEquals(7, ((AgentCall) row).getState());
			calls.setData(table("Calls", 0, call("1", cst, "100")));
			assertEquals(0, calls.size());
		}

		AgentStates agents = new AgentStates();
		// For agents, AST 1 plays the same role: it never adds the agent and removes an existing
		// one, while AST 0 and 2 update one kept row.
		agents.setData(table("Agents", 0, new TestPacket(0).add("KEY", "2001").add("AST", "1")));
		assertEquals(0, agents.size());
		agents.setData(table("Agents", 1, new TestPacket(0).add("KEY", "2001").add("AST", "0")));
		Object row = agents.get(0);
		agents.setData(table("Agents", 1, new TestPacket(0).add("KEY", "2001").add("AST", "2")));
		assertSame(row, agents.get(0));
		assertEquals(AgentState.NOTREADY, ((AgentState) row).getState());
		agents.setData(table("Agents", 0, new TestPacket(0).add("KEY", "2001").add("AST", "1")));
		assertEquals(0, agents.size());
	}
}
