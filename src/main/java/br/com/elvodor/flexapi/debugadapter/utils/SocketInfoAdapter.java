/*
 * Reads the fields of a socket record by name and shows the name, number, remote and type as one
 * label.
 */
package br.com.elvodor.flexapi.debugadapter.utils;

import br.com.elvodor.flexapi.tables.Record;

public class SocketInfoAdapter 
{
	private Record record;
		
	public SocketInfoAdapter( Record record )
	{
		this.record = record;
	}
	
	public String getName()
	{
		return this.record.get( "chrAppName" );
	}

	public String getNumber()
	{
		return this.record.get( "nbrAppNumber" );
	}
	
	public String getRemote()
	{
		return this.record.get( "chrRemote" );
	}
	
	public String getType()
	{
		return this.record.get( "chrType" );
	}
	
	public String getProtocol()
	{
		return this.record.get( "chrProtocol" );
	}
	
	public String toString()
	{
		// A null field prints as "null" rather than failing, e.g. "app:12[host:Send]"; the
		// protocol field is left out of the label.
		return new StringBuffer( String.valueOf( this.getName() ) )
					  .append( ":"      ).append( this.getNumber()  )
					  .append( "["      ).append( this.getRemote()   )
					  .append( ":"      ).append( this.getType()     ) 
					  .append( "]"      ).toString();
	}
	
}
