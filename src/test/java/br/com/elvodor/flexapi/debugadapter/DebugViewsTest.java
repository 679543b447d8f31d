/*
 * Tests the debug views: ProtocolViewSelector chooses a view class from a decoded protocol,
 * CSTAProtocol parses length-prefixed BER, and TablePanel shows and follows a DebugTable.
 */
package br.com.elvodor.flexapi.debugadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import br.com.elvodor.flexapi.agentadapter.executable.CommandMakeCall;
import br.com.elvodor.flexapi.debugadapter.protocolview.CommandView_6;
import br.com.elvodor.flexapi.debugadapter.protocolview.ProtocolViewSelector;
import br.com.elvodor.flexapi.debugadapter.protocolview.ResponseCommandView;
import br.com.elvodor.flexapi.views.table.TablePanel;
import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.protocols.ByteWrapper;
import br.com.elvodor.protocols.CSTAProtocol;
import br.com.elvodor.protocols.TestPacket;

import java.nio.ByteBuffer;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class DebugViewsTest {

	@Test
	public void selectorGivesMakeCallViewAndGenericResponseView() {
		CommandMakeCall cmd = new CommandMakeCall();
		cmd.setDevice("2001");
		cmd.setDeviceTo("2002");
		BinaryVoiceProtocol decoded = new BinaryVoiceProtocol();
		// The make-call command is encoded and decoded again as BinaryVoiceProtocol, so the
		// selector sees a parsed packet, not the original object.
		decoded.setBytes(cmd.getProtocol().getBytes());
		assertSame(CommandView_6.class, ProtocolViewSelector.getView(decoded).getClass());

		// An unknown CTP of 999 in a type-8 packet still gets the generic response view.
		TestPacket response = new TestPacket(8).add("PID", "5").add("CTP", "999").add("RCD", "0");
		assertSame(ResponseCommandView.class, ProtocolViewSelector.getView(response).getClass());
	}

	@Test
	public void cstaDecodesLengthPrefixedBer() {
		// [A1 03 [02 01 05]] [80 81 02 'h' 'i']
		byte[] ber = { 0, 10, (byte) 0xA1, 3, 2, 1, 5, (byte) 0x80, (byte) 0x81, 2, 'h', 'i' };
		CSTAProtocol csta = new CSTAProtocol();
		assertEquals(true, csta.setBytes(ByteBuffer.wrap(ber)));
		// Two fields are expected: the constructed element counts as one field holding its inner
		// integer 5, and the primitive is the other.
		assertEquals(2, csta.getFieldCount());
		assertEquals(5, ((ByteWrapper) csta.get("CEC1UNP2").getValue()).getBytes()[0]);
		assertEquals("hi", csta.get("CEP0").getString());
	}

	@Test
	public void tablePanelShowsTheTableAndFollowsIt() {
		DebugTable table = new DebugTable();
		table.setData(new TestPacket(0).add("TBN", "Socket").add("FMT", "INT_Key,chrAppName")
				.add("REC", new TestPacket(0).add("PRV", "1").add("PRV", "agente"))
				.add("REC", new TestPacket(0).add("PRV", "2").add("PRV", "debug")));
		// The panel's first component is the scroll pane wrapping the JTable, which is how the
		// view is reached.
		TablePanel panel = new TablePanel(table);
		JTable view = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		assertEquals(2, view.getRowCount());
		assertEquals("chrAppName", view.getColumnName(1));
		assertEquals("debug", view.getValueAt(1, 1));

		// New data without TBN replaces the rows; notifyListeners then makes the panel refresh its
		// structure, giving one row.
		table.setData(new TestPacket(0).add("FMT", "INT_Key,chrAppName")
				.add("REC", new TestPacket(0).add("PRV", "3").add("PRV", "novo")));
		table.notifyListeners();
		assertEquals(1, view.getRowCount());
		assertEquals("novo", view.getValueAt(0, 1));
	}
}
