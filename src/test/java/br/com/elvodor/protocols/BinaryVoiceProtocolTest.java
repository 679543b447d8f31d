/*
 * Tests BinaryVoiceProtocol by encoding packets built by CommandMakeCall or TestPacket with
 * getBytes and reading them back with setBytes, which returns true once it has parsed a whole
 * packet. The cases cover nested tables, a split packet, junk before a packet, a broken packet
 * ahead of a good one, the private dumpToBin and an absent key.
 */
package br.com.elvodor.protocols;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.elvodor.flexapi.agentadapter.executable.CommandMakeCall;
import br.com.elvodor.util.FieldNotFoundException;
import br.com.elvodor.util.Protocol;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.Test;

public class BinaryVoiceProtocolTest {

	private static byte[] makeCall() {
		CommandMakeCall cmd = new CommandMakeCall();
		cmd.setDevice("2001");
		cmd.setDeviceTo("2002");
		return cmd.getProtocol().getBytes().array();
	}

	@Test
	public void commandGoesThroughBytesBackToTheSameFields() {
		CommandMakeCall cmd = new CommandMakeCall();
		cmd.setDevice("2001");
		cmd.setDeviceTo("2002");
		Protocol sent = cmd.getProtocol();

		BinaryVoiceProtocol received = new BinaryVoiceProtocol();
		assertTrue(received.setBytes(ByteBuffer.wrap(sent.getBytes().array())));
		assertEquals(sent.getFieldCount(), received.getFieldCount());
		// Fields are matched by key, so their order may differ, but every string value must agree.
		for (int i = 0; i < sent.getFieldCount(); i++)
			assertEquals(sent.get(i).getString(), received.get(sent.get(i).getKey()).getString());
		assertEquals(7, received.get("Packet").getInt());
		assertEquals(6, received.get("CTP").getInt());
	}

	@Test
	public void nestedTableAndRecordsSurviveEncoding() {
		TestPacket event = new TestPacket(9).add("ETP", "55").add("TBL", new TestPacket(0).add("TBN", "Calls")
				.add("REC", new TestPacket(0).add("KEY", "1").add("CST", "3"))
				.add("REC", new TestPacket(0).add("KEY", "2").add("CST", "7")));

		BinaryVoiceProtocol received = new BinaryVoiceProtocol();
		assertTrue(received.setBytes(ByteBuffer.wrap(event.getBytes().array())));
		Protocol tbl = (Protocol) received.get("TBL").getValue();
		assertEquals("Calls", tbl.get("TBN").getString());
		// The table's last field is the second REC, so a CST of 7 shows that the repeated keys
		// stayed separate entries and kept their order.
		assertEquals("7", ((Protocol) tbl.get(tbl.getFieldCount() - 1).getValue()).get("CST").getString());
	}

	@Test
	public void packetCutInTwoParsesOnlyWhenItsSecondHalfArrives() {
		byte[] packet = makeCall();
		int half = packet.length / 2;
		ByteBuffer first = ByteBuffer.wrap(packet, 0, half).slice();

		BinaryVoiceProtocol parser = new BinaryVoiceProtocol();
		// An incomplete packet gives false and leaves the position at 0, so no byte is lost and
		// the caller can retry with more data.
		assertFalse(parser.setBytes(first));
		assertEquals(0, first.position());

		ByteBuffer whole = ByteBuffer.allocate(packet.length);
		whole.put(first).put(packet, half, packet.length - half);
		// whole is filled with put and not flipped, so its position sits at its end; this
		// assertion holds only if setBytes reads from the buffer's start, as the server's reader
		// also relies on.
		assertTrue(parser.setBytes(whole));
		assertEquals("2002", parser.get("DTO").getString());
	}

	@Test
	public void bytesBeforeThePacketAreSkipped() {
		byte[] packet = makeCall();
		ByteBuffer buffer = ByteBuffer.allocate(packet.length + 5);
		buffer.put("xZ\0ab".getBytes()).put(packet);

		BinaryVoiceProtocol parser = new BinaryVoiceProtocol();
		assertTrue(parser.setBytes(buffer));
		assertEquals("2001", parser.get("DEV").getString());
		assertFalse(buffer.hasRemaining());
	}

	@Test
	public void fieldRunningPastItsPacketDropsThatPacketAndKeepsTheNext() {
		byte[] next = makeCall();
		ByteBuffer buffer = ByteBuffer.allocate(24 + next.length);
		// Six ints make 24 bytes ahead of the good packet; per the test's name one field in them
		// overruns its packet, so the parser must drop them and return the following MakeCall.
		buffer.putInt(0x5A594B54).putInt(7).putInt(24).putInt(4).putInt(8).putInt(0x32303031).put(next);

		BinaryVoiceProtocol parser = new BinaryVoiceProtocol();
		assertTrue(parser.setBytes(buffer));
		assertEquals("2002", parser.get("DTO").getString());
	}

	@Test
	public void dumpKeepsHighBytesAndATrailingNibble() throws Exception {
		Method dumpToBin = BinaryVoiceProtocol.class.getDeclaredMethod("dumpToBin", InputStream.class);
		dumpToBin.setAccessible(true);
		byte[] bin = (byte[]) dumpToBin.invoke(null, new ByteArrayInputStream("5A e9 F\n".getBytes()));
		// Hex pairs are read in either case, with spaces and the newline skipped; e9 becomes the
		// byte 0xE9 and the lone trailing F becomes 0x0F.
		assertArrayEquals(new byte[] { 0x5A, (byte) 0xE9, 0x0F }, bin);
	}

	@Test(expected = FieldNotFoundException.class)
	public void absentFieldThrows() {
		BinaryVoiceProtocol parser = new BinaryVoiceProtocol();
		// A MakeCall packet has no CAL field, so get must throw instead of returning null.
		parser.setBytes(ByteBuffer.wrap(makeCall()));
		parser.get("CAL");
	}
}
