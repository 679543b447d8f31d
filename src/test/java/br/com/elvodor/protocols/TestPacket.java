package br.com.elvodor.protocols;

import br.com.elvodor.util.Field;

/** A packet built field by field, as a server sends it (REC and PRV repeat). */
public class TestPacket extends BinaryVoiceProtocol {

	/**
	 * Type 0 adds no Packet field, which is what nested TBL and REC packets need.
	 */
	public TestPacket(int packetType) {
		if (packetType > 0)
			fields.add(new Field("Packet", Integer.valueOf(packetType)));
	}

	/**
	 * Appends even when the key is already there, so repeated keys keep their order.
	 */
	public TestPacket add(String key, Object value) {
		fields.add(new Field(key, value));
		return this;
	}
}
