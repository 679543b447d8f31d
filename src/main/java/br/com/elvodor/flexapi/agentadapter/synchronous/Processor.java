/*
 * Contract for blocking executors that return an int result code.
 */
package br.com.elvodor.flexapi.agentadapter.synchronous;

import br.com.elvodor.flexapi.executable.Command;

public interface Processor
{
	int execute();
	int execute(Command command);
}
