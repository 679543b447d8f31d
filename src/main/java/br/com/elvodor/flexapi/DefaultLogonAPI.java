/*
 * A logon executable whose fillProtocol adds nothing. The application type and number are written
 * and read directly as the ATP and ANB fields of the inherited protocol.
 */
package br.com.elvodor.flexapi;

import br.com.elvodor.flexapi.executable.LogonAPI;

public class DefaultLogonAPI extends LogonAPI {

	@Override
	public void fillProtocol() {
	}

	public void setAppType( int appType ) {
		protocol.replace( "ATP", appType );
	}
	
	public int getAppType() {
		return protocol.get( "ATP" ).getInt();
	}
	
	public void setAppNumber( int appNumber ) {
		protocol.replace( "ANB", appNumber );
	}
	
	public int getAppNumber() {
		return protocol.get( "ANB" ).getInt();
	}
}
