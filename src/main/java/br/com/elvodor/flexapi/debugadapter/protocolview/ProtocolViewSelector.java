/*
 * Chooses a view for a protocol packet. Packets that are not BinaryVoiceProtocol get the default
 * view. Voice packets are split by their Packet field into commands, command responses and events.
 * A specific view class is then looked up by name, using the command or event type as its suffix,
 * with a fallback when none can be built.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

import br.com.elvodor.protocols.BinaryVoiceProtocol;
import br.com.elvodor.util.Protocol;

import java.lang.reflect.Constructor;

public class ProtocolViewSelector
{
	public static PacketView getView(Protocol protocol)
	{
		if( protocol instanceof BinaryVoiceProtocol )
		{
			return getVoiceProtocol(protocol);
		}
		else
		{
			return getGenericProtocol(protocol);
		}
	}

	private static PacketView getGenericProtocol(Protocol protocol)
	{
		return new DefaultProtocolView(protocol);
	}

	private static PacketView getVoiceProtocol(Protocol protocol)
	{
		// Types 9 and 10 share the event path; any other type gets the default view.
		int type = protocol.get("Packet").getInt();
		switch( type )
		{
			case 7: // command
				return getCommandView(protocol);
			case 8: // command response
				return getResponseCommandView(protocol);
			case 9:
			case 10:
				return getEventView(protocol);
			default:
				return getGenericProtocol(protocol);
		}
	}

	private static PacketView getEventView(Protocol protocol)
	{
		String className = new StringBuffer("br.com.elvodor.flexapi.debugadapter.protocolview.").
				append("EventView_").
				append(protocol.get("ETP").getString()).toString();

		// Any failure falls back to the default view. Failures include no class with this suffix,
		// no public constructor taking a Protocol, or a class that is not a PacketView. For
		// example, ETP 55 resolves to EventView_55.
		try
		{
			Class viewClass = Class.forName(className);
			Constructor constructor = viewClass.getConstructor(new Class[]{Protocol.class});
			return (PacketView)constructor.newInstance(new Object[]{protocol});
		}
		catch(Exception e)
		{
			return getGenericProtocol(protocol);
		}
	}

	private static PacketView getResponseCommandView(Protocol protocol)
	{
		String className = new StringBuffer("br.com.elvodor.flexapi.debugadapter.protocolview.").
				append("ResponseCommandView_").
				append(protocol.get("CTP").getString()).toString();

		try
		{
			// A response type without its own class falls back to ResponseCommandView; for
			// example, CTP 6 resolves to ResponseCommandView_6.
			Class viewClass = Class.forName(className);
			Constructor constructor = viewClass.getConstructor(new Class[]{Protocol.class});
			return (PacketView)constructor.newInstance(new Object[]{protocol});
		}
		catch(Exception e)
		{
			return new ResponseCommandView(protocol);
		}
	}

	private static PacketView getCommandView(Protocol protocol)
	{
		String className = new StringBuffer("br.com.elvodor.flexapi.debugadapter.protocolview.").
				append("CommandView_").
				append(protocol.get("CTP").getString()).toString();

		// CTP 6 and 22 resolve to CommandView_6 and CommandView_22. A type without a matching
		// class falls back to CommandView.
		try
		{
			Class viewClass = Class.forName(className);
			Constructor constructor = viewClass.getConstructor(new Class[]{Protocol.class});
			return (PacketView)constructor.newInstance(new Object[]{protocol});
		}
		catch(Exception e)
		{
			return new CommandView(protocol);
		}
	}
}
