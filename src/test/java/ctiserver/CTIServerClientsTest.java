/*
 * Runs the real client classes (AgentAdapter, DebugAdapter, MakeCallProcessor, the Swing debug
 * panels) over loopback sockets against one CTIServer shared by the whole class. Each test opens
 * its clients, sends commands with run and then polls with waitFor until the server's events have
 * changed the client-side calls, agents, informations or tables. Every client goes into apis so
 * that release closes its stream after the test. Because the server and its state outlive each
 * test, every test uses its own device numbers.
 */
package ctiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.agentadapter.AgentState;
import br.com.elvodor.flexapi.agentadapter.executable.CommandSetInformation;
import br.com.elvodor.flexapi.agentadapter.synchronous.MakeCallProcessor;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.debugadapter.DebugAdapter;
import br.com.elvodor.flexapi.debugadapter.commands.CommandGetTable;
import br.com.elvodor.flexapi.debugadapter.commands.CommandMonitorTableStart;
import br.com.elvodor.flexapi.debugadapter.commands.CommandQuery;
import br.com.elvodor.flexapi.debugadapter.protocolview.CommandView_6;
import br.com.elvodor.flexapi.debugadapter.utils.PacketLogLine;
import br.com.elvodor.flexapi.debugadapter.view.SocketLogPanel;
import br.com.elvodor.flexapi.debugadapter.view.SocketTablePanel;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.flexapi.softphone.CallsTextModel;
import br.com.elvodor.util.Protocol;

import java.awt.Component;
import java.awt.Container;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The programs, through their own classes, against the stand-in server. */
public class CTIServerClientsTest {

	private static CTIServer server;
	private static int port;
	private final Vector apis = new Vector();

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 picks a free loopback port; it is closed at once so that the server can
		// bind that same port.
		ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		port = free.getLocalPort();
		free.close();
		server = new CTIServer(new int[] { port });
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	@After
	public void release() {
		// Closing the streams makes the server drop these connections, so later tests don't see
		// their devices as logged on.
		for (int i = 0; i < apis.size(); i++)
			((FlexAPI) apis.get(i)).getStream().close();
	}

	static void waitFor(Callable condition) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s in all.
		for (int i = 0; i < 100; i++) {
			try {
				// Boolean.TRUE.equals treats a null result as false. RuntimeExceptions are
				// swallowed so that a condition can index an empty call list (see call) before the
				// events arrive.
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (RuntimeException e) {
			}
			Thread.sleep(50);
		}
		// The last check runs outside the try, so a still-false condition fails with this message
		// and an exception now propagates.
		assertTrue("condition not reached", (Boolean) condition.call());
	}

	private AgentAdapter agent(String device) throws Exception {
		final AgentAdapter api = new AgentAdapter();
		apis.add(api);
		api.getApplicationInfo().getDevice().setRamal(device);
		api.getApplicationInfo().setVersion("1.0.0");
		api.getStream().setURL("//127.0.0.1:" + port);
		api.getStream().open();
		// The server sends the Calls, Agents, Informations and Sessions tables only after it
		// accepts an agent logon, so Sessions appearing shows the logon has completed.
		waitFor(() -> api.getTable("Sessions") != null);
		return api;
	}

	private DebugAdapter debug() throws Exception {
		final boolean[] connected = new boolean[1];
		DebugAdapter api = new DebugAdapter() {
			public void onConnect() { super.onConnect(); connected[0] = true; } // the stream's output is set
		};
		apis.add(api);
		api.getStream().setURL("//127.0.0.1:" + port);
		api.getStream().open();
		waitFor(() -> connected[0]);
		return api;
	}

	/**
	 * Returns the command so the caller can read its response code: 0 when the server added RCD 0,
	 * nonzero when handling threw.
	 */
	private static Command run(FlexAPI api, Command cmd) throws Exception {
		api.execute(cmd);
		waitFor(() -> cmd.getResponse().getResponseProtocol() != null);
		return cmd;
	}

	private static AgentCall call(AgentAdapter api) {
		// Throws IndexOutOfBoundsException while the list is empty, which waitFor tolerates.
		return (AgentCall) api.getCalls().get(0);
	}

	@Test
	public void callAnswerHoldRetrieveClearBetweenTwoAgents() throws Exception {
		AgentAdapter a1 = agent("2001");
		AgentAdapter a2 = agent("2002");
		CallsTextModel text = new CallsTextModel(a2);

		run(a1, a1.getCommandMakeCall("2001", "2002"));
		waitFor(() -> a2.getCalls().size() == 1 && a1.getCalls().size() == 1);
		assertEquals(AgentCall.STT_ORIGINATED, call(a1).getState());
		assertEquals(AgentCall.STT_RINGING, call(a2).getState());
		waitFor(() -> text.toString().equals("2002 Tocando 2001\n"));

		run(a2, a2.getCommandAnswer());
		// 7 is the state the server gives every leg on Answer and on Retrieve.
		waitFor(() -> call(a1).isState(7) && call(a2).isState(7));
		waitFor(() -> text.toString().equals("2002 Falando 2001\n"));

		run(a1, a1.getCommandHold());
		// The holder sees its own leg held, while the other side sees the hold only in the other
		// party's state (isStateTo).
		waitFor(() -> call(a1).isState(AgentCall.STT_HOLD) && call(a2).isStateTo(AgentCall.STT_HOLD));
		run(a1, a1.getCommandRetrieve());
		waitFor(() -> call(a1).isState(7) && call(a2).isStateTo(7));

		// With two legs, clearing one leaves fewer than two live parties, so the server ends the
		// whole call and both lists must empty.
		assertEquals(0, run(a2, a2.getCommandConnectionClear()).getResponse().getResponse());
		waitFor(() -> a1.getCalls().isEmpty() && a2.getCalls().isEmpty());
	}

	@Test
	public void synchronousMakeCallIsAnsweredOrFailsOnAnUnknownDevice() throws Exception {
		AgentAdapter a1 = agent("2011");
		AgentAdapter a2 = agent("2012");
		FutureTask<Integer> answered = new FutureTask<Integer>(new MakeCallProcessor(a1, "2011", "2012")::execute);
		Thread caller = new Thread(answered);
		caller.start();
		// the processor waits for the answer (a timed wait) once the response has come
		waitFor(() -> caller.getState() == Thread.State.TIMED_WAITING && a2.getCalls().size() == 1);
		run(a2, a2.getCommandAnswer());
		assertEquals(MakeCallProcessor.RESULT_Answered, (int) answered.get());
		run(a1, a1.getCommandConnectionClear());
		waitFor(() -> a1.getCalls().isEmpty());

		CallsTextModel text = new CallsTextModel(a1);
		MakeCallProcessor unknown = new MakeCallProcessor(a1, "2011", "9999");
		// 9999 has no logged-on client, so the server fails its leg about 200 ms after the
		// response and adds cause 13. The elapsed-time check shows the processor returns on that
		// failure rather than waiting out its timeout.
		unknown.setNoAnswerTimeout(5);
		long start = System.currentTimeMillis();
		assertEquals(MakeCallProcessor.RESULT_InvalidNumber, unknown.execute());
		assertTrue(System.currentTimeMillis() - start < 4000); // not held until the 5 s command timeout
		assertEquals(13, unknown.getCause());
		waitFor(() -> text.toString().equals("2011 Falha 9999\n"));
		run(a1, a1.getCommandConnectionClear());
		waitFor(() -> a1.getCalls().isEmpty());
	}

	@Test
	public void transferLeavesTheOtherTwoTalking() throws Exception {
		AgentAdapter[] a = consulted("2021", "2022", "2023");
		run(a[0], a[0].getCommandTransfer());
		waitFor(() -> a[0].getCalls().isEmpty() && a[1].getCalls().size() == 1 && a[2].getCalls().size() == 1
				&& call(a[1]).isState(7) && call(a[1]).isStateTo(7) && call(a[2]).isState(7) && call(a[2]).isStateTo(7));
	}

	@Test
	public void conferencePartyThatClearsLeavesTheOtherTwo() throws Exception {
		AgentAdapter[] a = consulted("2031", "2032", "2033");
		run(a[0], a[0].getCommandConference());
		waitFor(() -> a[1].getCalls().size() == 1 && call(a[0]).isState(7) && a[0].getCalls().size() == 1);
		// After the conference three parties are live, so one clearing leaves the call running for
		// the other two.
		assertEquals(0, run(a[0], a[0].getCommandConnectionClear()).getResponse().getResponse());
		waitFor(() -> a[0].getCalls().isEmpty());
		// Nothing can be polled to show that a call was not removed, so a fixed pause gives any
		// late event time to arrive before the counts are checked.
		Thread.sleep(200);
		assertEquals(1, a[2].getCalls().size());
		assertTrue(call(a[1]).isState(7) && call(a[2]).isState(7) && call(a[2]).isStateTo(7));
	}

	/* The first talks to the second, holds, and consults the third, who answers. */
	private AgentAdapter[] consulted(String d1, String d2, String d3) throws Exception {
		AgentAdapter[] a = { agent(d1), agent(d2), agent(d3) };
		run(a[0], a[0].getCommandMakeCall(d1, d2));
		waitFor(() -> a[1].getCalls().size() == 1);
		run(a[1], a[1].getCommandAnswer());
		waitFor(() -> call(a[0]).isState(7));
		run(a[0], a[0].getCommandConsultation(d3));
		waitFor(() -> a[2].getCalls().size() == 1);
		run(a[2], a[2].getCommandAnswer());
		waitFor(() -> a[0].getCalls().size() == 2 && a[0].getActiveCall() != null && a[0].getHoldCall() != null
				&& a[0].getActiveCall().isState(7));
		return a;
	}

	@Test
	public void logonWithEmptyDeviceIsRefusedAndStreamCloses() throws Exception {
		final Vector events = new Vector();
		AgentAdapter api = new AgentAdapter();
		apis.add(api);
		// The server refuses an agent logon with a blank device; the test waits for a disconnect
		// recorded after the connect, then checks the stream is still closed 200 ms later.
		api.getApplicationInfo().getDevice().setRamal("");
		api.getApplicationInfo().setVersion("1.0.0");
		api.getStream().setURL("//127.0.0.1:" + port);
		api.getStream().addListener(new FlexStreamListener() {
			public void onError() { events.add("error"); }
			public void onDisconnect() { events.add("disconnect"); }
			public void onConnect() { events.add("connect"); }
			public void onReceive(Protocol protocol) { }
		});
		api.getStream().open();
		waitFor(() -> events.indexOf("connect") > 0 && events.lastIndexOf("disconnect") > events.indexOf("connect"));
		Thread.sleep(200);
		assertTrue(!api.getStream().isConnected());
	}

	@Test
	public void agentLogonNotReadyLogoff() throws Exception {
		AgentAdapter api = agent("2003");
		assertTrue(api.getAgentCommandEnabled().isLogon());

		run(api, api.getCommandAgentLogon("501", "senha", "10"));
		// Logon creates one Agents row for this device, and the enabled commands then offer
		// NotReady.
		waitFor(() -> api.getAgents().size() == 1 && api.getAgentCommandEnabled().isNotReady());
		assertEquals(AgentState.LOGON, ((AgentState) api.getAgents().get(0)).getState());
		assertEquals("501", ((AgentState) api.getAgents().get(0)).getPIN());

		run(api, api.getCommandAgentNotReady(7));
		waitFor(() -> ((AgentState) api.getAgents().get(0)).getState() == AgentState.NOTREADY);
		assertTrue(api.getAgentCommandEnabled().isReady() && !api.getAgentCommandEnabled().isNotReady());

		run(api, api.getCommandAgentLogoff("501", "senha", "10"));
		// Logoff removes the Agents row, and Logon is offered again.
		waitFor(() -> api.getAgents().isEmpty() && api.getAgentCommandEnabled().isLogon());
		assertNotEquals(0, run(api, api.getCommandAgentLogon("", "", "")).getResponse().getResponse());
	}

	@Test
	public void informationFollowsItsCall() throws Exception {
		AgentAdapter a1 = agent("2004");
		// 2005 is not logged on, but the call row still exists, and the information is tied to its
		// ICA.
		run(a1, a1.getCommandMakeCall("2004", "2005"));
		waitFor(() -> a1.getCalls().size() == 1);

		CommandSetInformation info = new CommandSetInformation();
		info.setToCall(call(a1));
		info.setPropertyName("cliente");
		info.setPropertyValue("Maria");
		run(a1, info);
		waitFor(() -> a1.getInformations(call(a1)).size() == 1);
		assertEquals("Maria", ((Record) a1.getInformations(call(a1)).get(0)).get("PRV"));

		run(a1, a1.getCommandConnectionClear());
		// The informations must empty together with the calls, since they belong to the call that
		// ended.
		waitFor(() -> a1.getCalls().isEmpty() && a1.getInformations().isEmpty());
	}

	/**
	 * Depth-first walk of the Swing tree that collects every component of the given type into
	 * found.
	 */
	private static Vector find(Container c, Class type, Vector found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(child);
			if (child instanceof Container)
				find((Container) child, type, found);
		}
		return found;
	}

	@Test
	public void debugListsTablesMonitorsAnAgentSocketAndRefusesAnUnknownOne() throws Exception {
		DebugAdapter debug = debug();
		CommandGetTable tables = new CommandGetTable();
		tables.setTableName("Tables");
		run(debug, tables);
		waitFor(() -> debug.getTable("Tables") != null);
		Table list = debug.getTable("Tables");
		// Tables lists the three debug tables in a fixed order.
		assertEquals(3, list.size());
		assertEquals("SocketLog", ((Record) list.get(0)).get("CHR_Name"));
		assertEquals("Exception", ((Record) list.get(2)).get("CHR_Name"));

		AgentAdapter agent = agent("2006");
		CommandGetTable sockets = new CommandGetTable();
		sockets.setTableName("Socket");
		run(debug, sockets);
		waitFor(() -> debug.getTable("Socket") != null);
		int agentRow = -1;
		// Type 4 is the value an agent logon gives chrType. Rows follow connection order, so the
		// last match is the agent opened in this test.
		for (int i = 0; i < debug.getTable("Socket").size(); i++)
			if (((Record) debug.getTable("Socket").get(i)).get("chrType").equals("4"))
				agentRow = i;

		new SocketLogPanel(debug); // ViewTrace's SocketLog tab, not monitoring
		SocketTablePanel panel = new SocketTablePanel(debug, debug.getTable("Socket"));
		((JList) find(panel, JList.class, new Vector()).get(0)).setSelectedIndex(agentRow);
		JTable packets = (JTable) find(panel, JTable.class, new Vector()).get(0);
		Vector buttons = find(panel, JButton.class, new Vector());
		waitFor(() -> buttons.stream().anyMatch(b -> ((JButton) b).getText().equals("Fim")));
		run(agent, agent.getCommandMakeCall("2006", "2007"));
		waitFor(() -> packets.getRowCount() >= 2);
		// Column 2 of the first row holds the logged packet; the MakeCall that the agent sent is
		// the first packet the server received on that socket.
		PacketLogLine sent = (PacketLogLine) packets.getValueAt(0, 2);
		assertEquals("<-Recebeu", sent.getType());
		assertTrue(sent.getView() instanceof CommandView_6);
		assertTrue(sent.getView().toString().startsWith("MakeCall:"));

		CommandMonitorTableStart unknown = new CommandMonitorTableStart();
		unknown.setTableName("999");
		// No connection has key 999, so the server refuses MonitorTableStart.
		assertNotEquals(0, run(debug, unknown).getResponse().getResponse());
	}

	@Test
	public void queryReturnsRowsAndBadSqlIsRefused() throws Exception {
		DebugAdapter debug = debug();
		final Vector updated = new Vector();
		// The Query result arrives as an update to the adapter's table collection, and the
		// listener captures it.
		debug.getTable().addListener(new CollectionListener() {
			public void added(Object owner, Object item, int index) { }
			public void deleted(Object owner, Object item, int index) { }
			public void updated(Object owner, Object item, int index) { updated.add(item); }
		});
		CommandQuery query = new CommandQuery();
		// The server shown ignores this connection string and runs the SQL on an in-memory H2
		// database.
		query.setConnection("ODBC=DBCTIFlex");
		query.setQuery("SELECT X, X * 10 AS Y FROM (VALUES (1), (2)) AS T(X)");
		assertEquals(0, run(debug, query).getResponse().getResponse());
		waitFor(() -> updated.size() == 1);
		Table result = (Table) updated.get(0);
		assertEquals("Query", result.getName());
		assertEquals(query.getQuery(), result.getDescription());
		assertEquals(2, result.size());
		// The second row has X = 2, so Y = 2 * 10 = 20, returned as text.
		assertEquals("20", ((Record) result.get(1)).get("Y"));

		CommandQuery bad = new CommandQuery();
		bad.setQuery("SELEC nada");
		// H2 cannot parse this, the server's query throws, and the command gets a nonzero code.
		assertNotEquals(0, run(debug, bad).getResponse().getResponse());
	}
}
