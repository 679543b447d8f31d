package br.com.elvodor.flexapi.excetions;

/**
 * 
 * Exception para retornar que nao conseguiu se conectar ao FlexServer.
 *
 */
public class CTIFlexNotConnectedException extends Exception {

}
