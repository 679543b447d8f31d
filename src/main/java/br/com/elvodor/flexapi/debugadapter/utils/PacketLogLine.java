/*
 * Records one protocol packet as a log entry, noting the time it was created and the view chosen
 * for its protocol. The getters supply the packet table with its time, direction label, view and
 * details text.
 */
package br.com.elvodor.flexapi.debugadapter.utils;

import br.com.elvodor.flexapi.debugadapter.protocolview.PacketView;
import br.com.elvodor.flexapi.debugadapter.protocolview.ProtocolViewSelector;
import br.com.elvodor.util.Protocol;

import java.text.DateFormat;
import java.util.Date;

public class PacketLogLine
{
    private PacketView view;
    private String     type;
    private Protocol   protocol;
    private Date       date;

    private PacketLogLine() {}

    public PacketLogLine( String type, Protocol protocol )
    {
		this.type = type;
		this.protocol = protocol;
		// The time is taken when the object is built, so getTimestamp shows when the entry was
		// logged, not when it is read.
		this.date = new Date();
		this.view = ProtocolViewSelector.getView( protocol );
    }

    public String getType()
    {
    	// Any type other than "Receive", including null-free unknown values, is shown as sent.
    	return type.equals( "Receive" ) ? "<-Recebeu" : "Enviou->";
    }

    public PacketView getView()
    {
		return view;
    }

    public Protocol getProtocol()
    {
		return protocol;
    }

    public String getTimestamp()
    {
    	// Only the time of day is shown, in the default locale's format; the date part is dropped.
    	return DateFormat.getTimeInstance().format( this.date );
    }
    
    public String getDetails()
    {
    	return new StringBuffer( "Detalhes:\n" ).append( this.protocol.toString() ).toString();
    }
    
}
