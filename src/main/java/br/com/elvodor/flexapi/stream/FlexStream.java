package br.com.elvodor.flexapi.stream;

import br.com.elvodor.util.Protocol;

import java.net.URISyntaxException;

public interface FlexStream {
	/**
	 * Retorna a URL atual
	 * @return
	 */
	public String getURL();
	
	/**
	 * Seta uma nova URL para o FlexStream, deve existir um método open para abrir conexão com a nova URL
	 * @param url
	 * @throws URISyntaxException
	 */
	public void setURL(String url) throws URISyntaxException;
	
	/**
	 * Seta o tempo de reconexão para o caso de perda de conexão com o servidor
	 * @param time
	 */
	public void setReconnectTime(int time);
	
	/**
	 * Obtem o tempo de reconexão para o caso de perda de conexão com o servidor
	 * @return
	 */
	public int getReconnectTime();
	
	/**
	 * Abre conexão com o servidor FlexServer
	 */
	public void open();
	
	/**
	 * Fecha conexão com o servidor FlexServer
	 */
	public void close();

	/**
	 * flag para verificar se conexão com FlexServer esta aberta
	 * @return
	 */
	public boolean isConnected();

	/**
	 * 	envia uma mensagem FlexServer
	 * @param pack
	 */
	public void send(Protocol pack) throws Exception;
	
	/**
	 * Adiciona um objeto FlexStreamListener para que ele possa escutar a 
	 * conexão e os protocolos que trafegam sobre essa conexão.
	 * @param protocolListener
	 */
	public void addListener(FlexStreamListener protocolListener);
	
	/**
	 * Remove uma instância do objeto da lista de FlexStreamListener
	 * @param protocolListener
	 */
	public void removeListener(FlexStreamListener protocolListener);
}
