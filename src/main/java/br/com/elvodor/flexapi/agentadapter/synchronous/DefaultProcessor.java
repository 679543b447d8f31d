/*
 * Turns the adapter's command execution into a blocking call. execute(Command) sends the command
 * and parks the calling thread on this processor's monitor until the command reports a response or
 * a timeout, then returns the command's response code.
 */
package br.com.elvodor.flexapi.agentadapter.synchronous;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;

public class DefaultProcessor implements Processor
{
	protected AgentAdapter agentAdapter = null;
	
	public DefaultProcessor(AgentAdapter agentAdapter)
	{
		this.agentAdapter = agentAdapter;
	}

	public AgentAdapter getAgentAdapter()
	{
		return this.agentAdapter;
	}

	public int execute()
	{
		return 0;
	}

	public int execute(Command command)
	{
		// Both outcomes wake the waiter with notifyAll on this processor, so a timeout also ends
		// the wait.
		command.addListener(new CommandListener()
		{
			public		void onCommandResponse(Command command)
			{
				synchronized (DefaultProcessor.this)
				{
					DefaultProcessor.this.notifyAll();
				}
			}
			
			public		void onCommandTimeout(Command command)
			{
				synchronized (DefaultProcessor.this)
				{
					DefaultProcessor.this.notifyAll();
				}
			}
		});				
		// The monitor is taken before the command is sent, so a listener running on another thread
		// cannot call notifyAll until wait has released the monitor.
		synchronized (this)
		{
			try
			{
				this.agentAdapter.execute(command);
				this.wait();
			}
			catch (Exception e)
			{
				// Any exception while sending or waiting is printed and reported as -1.
				e.printStackTrace();
				return -1;
			}
		}		
		return command.getResponse().getResponse();
	}
}
