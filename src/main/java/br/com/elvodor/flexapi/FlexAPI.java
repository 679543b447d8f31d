/*
 * Bridges a FlexStream to application listeners through two levels of ProtocolNotify. onReceive
 * reads each packet's Packet field and hands the packet to notifier 0, where create registered one
 * inner processor per packet type. Each processor forwards the packet to the notifier whose index
 * equals its packet type, keyed by 0 for logon and data packets, by CTP for commands and by ETP
 * for events. Logon, get-data and command responses pass through commandControl first. execute
 * sends executables, and release detaches both listeners.
 */
package br.com.elvodor.flexapi;

import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandControl;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.executable.Executable;
import br.com.elvodor.flexapi.stream.FlexStream;
import br.com.elvodor.flexapi.stream.FlexStreamListener;
import br.com.elvodor.flexapi.stream.FlexStreamSocket;
import br.com.elvodor.protocols.ProtocolNotify;
import br.com.elvodor.protocols.ProtocolProcessor;
import br.com.elvodor.util.Protocol;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FlexAPI implements FlexStreamListener, CommandListener {

	/**
	 * True only when create built its own FlexStreamSocket; release uses it to close that stream
	 * and leave a caller-supplied one open.
	 */
	private boolean			freeSocket		= false;	

	private FlexStream		flexStream 		= null;
	private CommandControl 	commandControl 	= null;
	/**
	 * Static and shared by every FlexAPI instance; each create reassigns it, and getLogger()
	 * returns it once it is set.
	 */
	private static Logger	logger			= null;	
	
	/**
	 * Slot 0 routes by packet type; slots 1 to 10 are the per-packet notifiers that applications
	 * subscribe to.
	 */
	private ProtocolNotify	protocolNotify[]		= null;

	private static final int NOTIFY_MAX_COUNT		= 11;
	private static final int NOTIFY_PACKETTYPE		= 0;
	
	/**
	 * Each constant is both the Packet value registered on slot 0 and the index of the notifier
	 * that receives that packet.
	 */
	public static final int NOTIFY_LOGON			= 1;
	public static final int NOTIFY_RESPONSELOGON	= 2;
	public static final int NOTIFY_GETDATA			= 3;
	public static final int NOTIFY_RESPONSEGETDATA 	= 4;
	public static final int NOTIFY_SETDATA			= 5;
	public static final int NOTIFY_RESPONSESETDATA 	= 6;
	public static final int NOTIFY_COMMAND			= 7;
	public static final int NOTIFY_RESPONSECOMMAND	= 8;
	public static final int NOTIFY_EVENT			= 9;
	public static final int NOTIFY_RESPONSEEVENT	= 10; 
	
	
	public static final String VERSION	= "1.4.0";
		
	private class LogonProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			// Forwards with type NOTIFY_PACKETTYPE (0), so listeners on this notifier must
			// register under key 0 to receive logons.
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_LOGON );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}
	
	private class ResponseLogonProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			// The response reaches commandControl before any application listener runs.
			commandControl.processResponseCommand( protocol );
			
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_RESPONSELOGON );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}
	
	private class GetDataProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_GETDATA );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}

	private class ResponseGetDataProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			commandControl.processResponseCommand( protocol );
			
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_RESPONSEGETDATA );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}
	
	private class SetDataProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_SETDATA );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}

	private class ResponseSetDataProcessor implements ProtocolProcessor {
		/**
		 * Unlike logon, get-data and command responses, set-data responses are not passed to
		 * commandControl.
		 */
		public void process( int type, Protocol protocol ) {
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_RESPONSESETDATA );
			protocolNotify.process( NOTIFY_PACKETTYPE, protocol );
		}
	}
	
	private class CommandProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			// Example: a packet with Packet=7 and CTP=5 arrives from slot 0 under key 7 and is
			// delivered on notifier 7 under key 5.
			int commandType = protocol.get( "CTP" ).getInt();
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_COMMAND );
			protocolNotify.process( commandType, protocol );			
		}
	}
	
	private class ResponseCommandProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			commandControl.processResponseCommand( protocol );

			int commandType = protocol.get( "CTP" ).getInt();
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_RESPONSECOMMAND );
			protocolNotify.process( commandType, protocol );			
		}
	}
	
	private class EventProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			// Events are keyed by their ETP field rather than 0, so listeners on notifier 9
			// subscribe per event type.
			int eventType = protocol.get( "ETP" ).getInt();
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_EVENT );
			protocolNotify.process( eventType, protocol );			
		}		
	}

	private class ResponseEventProcessor implements ProtocolProcessor {
		public void process( int type, Protocol protocol ) {
			int eventType = protocol.get( "ETP" ).getInt();
			ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_RESPONSEEVENT );
			protocolNotify.process( eventType, protocol );			
		}		
	}
	
	public FlexAPI() {
		create( null );
	}
	
	public FlexAPI( FlexStream flexStream ) {
		create( flexStream );
	}
	
	private void create( FlexStream flexStream ) {
		logger = getLogger();
		logger.log( Level.INFO, "API Started." );
		
		protocolNotify = new ProtocolNotify[ NOTIFY_MAX_COUNT ];
		for( int r = 0; r < NOTIFY_MAX_COUNT; r++ ) {
			protocolNotify[r] = new ProtocolNotify();
		}
		
		commandControl = new CommandControl();
		commandControl.addListener( this );		
		
		// Ownership is decided before the default is substituted: a null argument means this
		// instance creates the socket and must close it.
		freeSocket = flexStream == null;
		if( flexStream == null ) flexStream = new FlexStreamSocket();
		
		this.flexStream = flexStream;
		this.flexStream.addListener( this );
		
		ProtocolNotify notify = getProtocolNotify( NOTIFY_PACKETTYPE );
		notify.addListener( NOTIFY_LOGON, new LogonProcessor() );
		notify.addListener( NOTIFY_RESPONSELOGON, new ResponseLogonProcessor() );
		notify.addListener( NOTIFY_GETDATA, new GetDataProcessor() );
		notify.addListener( NOTIFY_RESPONSEGETDATA, new ResponseGetDataProcessor() );
		notify.addListener( NOTIFY_SETDATA, new SetDataProcessor() );
		notify.addListener( NOTIFY_RESPONSESETDATA, new ResponseSetDataProcessor() );
		notify.addListener( NOTIFY_COMMAND, new CommandProcessor() );
		notify.addListener( NOTIFY_RESPONSECOMMAND, new ResponseCommandProcessor() );
		notify.addListener( NOTIFY_EVENT, new EventProcessor() );
		notify.addListener( NOTIFY_RESPONSEEVENT, new ResponseEventProcessor() );
	}
		
	public ProtocolNotify getProtocolNotify( int notifyType ) {
		// Only the upper bound is checked. 11 or more returns null, while a negative index reaches
		// the array access and throws ArrayIndexOutOfBoundsException.
		if( notifyType >= NOTIFY_MAX_COUNT ) return null;
			
		return protocolNotify[ notifyType ];
	}
	
	public void release() {
		logger.log( Level.INFO, "API Released" );
		flexStream.removeListener( this );
		commandControl.removeListener( this );
		
		// A stream passed to the constructor is left open for its owner. commandControl is always
		// closed, because this instance created it.
		if( freeSocket ) flexStream.close();
		commandControl.close();
	}	
	
	public static Logger getLogger() {
		// Falls back to the base logger name when no instance has set the shared logger yet.
		if( logger != null ) return logger;
		
		return getLogger( "" );
	}
	
	/**
	 * "stream" gives br.com.elvodor.flexapi.stream, and null or blank gives the base name. Only
	 * the blank test trims, so " x" gives br.com.elvodor.flexapi. x.
	 */
	public static Logger getLogger( String nome ) {		
		return Logger.getLogger( 
				new StringBuffer().
			     append( "br.com.elvodor.flexapi" ).
			     append( nome == null ? "" : nome.trim().equals( "" ) ? "" : "."+nome ).toString() );
	}
	
	public FlexStream getStream() {
		return flexStream;
	}
	
	public CommandControl getCommandControl() {
		return commandControl;
	}
	
	public void onConnect() {
		logger.log( Level.INFO, "Conectado ao servidor" );
	}

	/**
	 * Synchronized, so packets reaching one instance are dispatched one at a time. The Packet
	 * field selects the processor registered on slot 0.
	 */
	public synchronized void onReceive( Protocol protocol ) {
    	logger.log( Level.FINEST, new StringBuffer().append( "Recebeu pacote:" ).append( protocol.toString() ).toString() );

    	int packetType = protocol.get( "Packet" ).getInt();
    	ProtocolNotify protocolNotify = getProtocolNotify( NOTIFY_PACKETTYPE );
    	if( protocolNotify == null ) {
    		logger.log( Level.SEVERE, new StringBuffer().append( "Tipo de pacote desconhecido. PacketType=" ).append( packetType ).toString() );
    		return;
    	}
    	
    	protocolNotify.process( packetType, protocol );
	}
	 
	public void onDisconnect() {
		logger.log( Level.INFO, "Desconectado do servidor" );
	}

	public void onError() {
		logger.log( Level.INFO, "Erro na conexao com o servidor" );		
	}

	public void onCommandResponse( Command command ) {
		logger.log( Level.FINE, new StringBuffer().append( "Recebeu resposta do comando:" ).append( command.getClass().getName() ).toString() );
	}

	public void onCommandTimeout( Command command ) {
		logger.log( Level.FINE, new StringBuffer().append( "Timeout na resposta do comando:" ).append( command.getClass().getName() ).toString() );
	}

	public void execute( Executable executable ) throws Exception {
		logger.log( Level.FINE, new StringBuffer().
				append( "Executando:" ).append( executable.getClass().getName() ).
				append( ". Protocolo:" ).append( executable.getProtocol().toString() ).toString() );
		
		// Commands are handed to commandControl before the send, so they are registered before
		// their response can arrive. Other executables are sent without tracking.
		if( executable instanceof Command ) {
			commandControl.processCommand( (Command)executable );
		}
		flexStream.send( executable.getProtocol() );
	}
}
