package br.com.elvodor.flexapi.executable;

/**
 * Classe abstrata para receber eventos vindo do servidor. 
 * Receber eventos do servidor não necessariamente quer dizer que este evento
 * foi gerado em resposta a um comando enviado. Isto ocorre apenas quando se é 
 * registrado algum evento.
 *
 */
public abstract class Event extends Executable {
	// tipo de pacote: evento
	public void setPacketType() {	
		protocol.replace("Packet", 9);
	}
}
