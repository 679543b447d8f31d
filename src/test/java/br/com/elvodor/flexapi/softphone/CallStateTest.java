/*
 * Checks the text CallState builds from an AgentCall for the CST and STO values the softphone
 * shows. The row helper pushes a single-record table with KEY 1 into an AgentCalls, so repeated
 * calls on one instance update the same row.
 */
package br.com.elvodor.flexapi.softphone;

import static org.junit.Assert.assertEquals;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.agentadapter.AgentCalls;
import br.com.elvodor.protocols.TestPacket;

import org.junit.Test;

public class CallStateTest {

	private static AgentCall row(AgentCalls calls, String cst, String sto) {
		calls.setData(new TestPacket(0).add("REC", new TestPacket(0).add("KEY", "1").add("CST", cst).add("STO", sto)
				.add("CLR", "2001").add("CLD", "2002")));
		return (AgentCall) calls.get(0);
	}

	@Test
	public void textForEachStateTheSoftPhoneShows() {
		// With CST 26 and STO 3 the text names CLD, 2002. With CST 3 and STO 26 it names CLR,
		// 2001, so the two fields decide which number is shown.
		assertEquals("Tocando 2002", new CallState(row(new AgentCalls(), "26", "3")).toString());

		AgentCalls calls = new AgentCalls();
		assertEquals("Tocando 2001", new CallState(row(calls, "3", "26")).toString());
		assertEquals("Falando 2001", new CallState(row(calls, "7", "7")).toString());
		assertEquals("Espera 2001", new CallState(row(calls, "10", "7")).toString());
	}
}
