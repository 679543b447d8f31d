/*
 * Builds protocol packets from chunks of record bytes that may split or join packets, and passes
 * each complete packet to its Observers. Bytes left over after the last packet are kept in cicle
 * and put in front of the next record's bytes. The protocol type is chosen once from the name
 * given to the constructor.
 */
package br.com.elvodor.flexapi.debugadapter.utils;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.protocols.ByteWrapper;
import br.com.elvodor.protocols.CSTAProtocol;
import br.com.elvodor.protocols.UnknownProtocol;
import br.com.elvodor.util.Protocol;

import java.nio.ByteBuffer;
import java.util.Observable;
import java.util.logging.Logger;

public class ProtocolBufferProcess extends Observable
{
    private Logger   logger       = Logger.getLogger( getClass().getPackage().getName() );
    private String   type;
    private Protocol protocol;
    /**
     * Carry-over bytes from the previous process call; empty before the first call.
     */
    private ByteBuffer  cicle = ByteBuffer.allocate( 0 );

    public ProtocolBufferProcess( String protocolName )
    {
		// The voice name must match exactly, ignoring case, while any name starting with the CSTA
		// prefix is accepted.
		if ( protocolName.toUpperCase().equals( "VOICEPROTOCOL" ) )
		{
		    this.protocol    = new BinaryVoiceProtocol();
		}
		else if ( protocolName.toUpperCase().startsWith( "CSTAPROTOCOL" ) )
		{
		    this.protocol    = new CSTAProtocol();
		}
		else
		{
			this.protocol    = new UnknownProtocol();
		}
    }

    private void onReceive( Protocol protocol )
    {
		this.logger.finest( new StringBuffer( "Recebeu:" )
	   				      .append( "type="     ).append( this.type )
	   				      .append( ":" )
	   				      .append( "protocol=" ).append( protocol.toString() )
	   				      .toString() );

		// Notifica os observers, informando o protocolo processado
		this.setChanged();
		// Observers get the parsed protocol object itself; process then replaces the field with a
		// new instance, so the object they were handed is not reused for the next packet.
		this.notifyObservers( protocol );
    }

    public String getType()
    {
    	return this.type;
    }

    public void process( Record record )
    {
		Object buffer = record.getObj( "CHR_Buffer" );

		byte [] b = buffer instanceof ByteWrapper ? 
					((ByteWrapper)buffer).getBytes()  :
					buffer.toString().getBytes();

		// The type is set before parsing so that onReceive logs it and getType reports the type of
		// the record being processed.
		this.type = record.get( "CHR_Type" );

		// --- Lê o protocolo a partir do byteBuffer
		ByteBuffer bb = ByteBuffer.allocate( b.length + cicle.capacity() );

		bb.put( cicle );
		bb.put( ByteBuffer.wrap( b, 0, b.length ) );

		// Parsing repeats while setBytes reports success, so one record can yield several packets.
		while ( this.protocol.setBytes( bb ) )
		{
		    this.onReceive( this.protocol );
		    // slice keeps only the bytes from bb's current position onward for the next parse.
		    bb = bb.slice();

		    // --- Cria uma nova instância do protocolo para o próximo pacote
		    try
		    {
		    	// If the new instance cannot be created, the exception is ignored and the same
		    	// instance is used for the next packet.
		    	this.protocol = (Protocol)this.protocol.getClass().newInstance();
		    }
		    catch ( Exception e )
		    {
		    }
		}

		this.cicle = bb;
    }
}
