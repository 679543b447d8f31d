package br.com.elvodor.flexapi.executable;

/**
 * Interface para escutar a resposta de um comando enviado. 
 *
 */
public interface CommandListener {
	/**
	 * Um comando recebeu uma resposta do servidor
	 * @param command
	 */
	public void onCommandResponse(Command command);
	
	/**
	 * O tempo para resposta de um comando excedeu. 
	 * Isto ocorreu provavelmente porque o servidor não respondeu ou
	 * desconsiderou o comando.
	 */
	public void onCommandTimeout(Command command);
}
