/*
 * Builds one log line from a socket record: the raw bytes as hex text, a direction label, and a
 * protocol object parsed from the same bytes. The protocol type is chosen from the name passed in.
 */
package br.com.elvodor.flexapi.debugadapter.utils;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.protocols.ByteWrapper;
import br.com.elvodor.protocols.CSTAProtocol;
import br.com.elvodor.protocols.UnknownProtocol;
import br.com.elvodor.util.Protocol;

import java.nio.ByteBuffer;

public class SocketLogLine 
{
	private static final char [] HEX = "0123456789ABCDEF".toCharArray();
	
	private String		socketOwner;
	private String		type;
	private String		message;
	private Object		buffer;
	private String		protocolName;
	private Protocol	protocol;
	private ByteBuffer	byteBuffer;
	
	public SocketLogLine( String socketOwner, String protocolName, Record record )
	{
		this.socketOwner  = socketOwner;
		this.protocolName = protocolName;

		this.buffer = record.getObj( "CHR_Buffer" );

		// Values that are not a ByteWrapper are turned into bytes from their string form, using
		// the platform's default charset.
		byte [] b = this.buffer instanceof ByteWrapper ? 
					((ByteWrapper)this.buffer).getBytes()  :
					this.buffer.toString().getBytes();

		this.byteBuffer = ByteBuffer.wrap( b );

		// --- Monta a representação hexadecimal dos bytes
		this.message = "";

		// Each byte becomes two hex digits and a space; masking before the shift avoids sign
		// problems, so byte -1 gives 0xF0>>4 = 15 and 0x0F = 15, written as "FF ".
		for (int i = 0; i < b.length; i++)
		{
			this.message = new StringBuffer( this.message )
							  .append( HEX[ ( b[i] & 0xf0 ) >> 4 ] )
							  .append( HEX[ ( b[i] & 0x0f ) >> 0 ] )
							  .append( " " )
							  .toString();
		}
					  
		// Only "Send" counts as sent; every other value is labeled as received.
		this.type = record.get( "CHR_Type" ).equals( "Send" ) ? "Send->" : "Receice<-";

		// --- Processa o detalhe do protocolo (se conhecido)
		if ( protocolName.toUpperCase().equals( "VOICEPROTOCOL" ) )
		{
			this.protocol = new BinaryVoiceProtocol();
		}
		else if ( protocolName.toUpperCase().startsWith( "CSTAPROTOCOL" ) )
		{
			this.protocol = new CSTAProtocol();
		}
		else
		{
			this.protocol = new UnknownProtocol();
		}

		// --- Define o buffer para o protocolo processar
		this.protocol.setBytes( this.byteBuffer );
	}
	
	public Object getBuffer()
	{
		return this.buffer;
	}
	
	public String getMessage()
	{
		return this.message;
	}
	
	public String getPacket()
	{
		return this.protocol.toString();
	}

	public String toString()
	{
		// The hex message follows the direction label with no separator.
		return new StringBuffer( String.valueOf( this.socketOwner ) )
				     .append( ":" )
					 .append( this.type )
					 .append( this.message )
					 .toString();
	}

}
