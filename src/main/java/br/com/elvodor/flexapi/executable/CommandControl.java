/*
 * Holds commands that await a reply and resolves each one either by a matching response or by
 * timeout. processResponseCommand removes the command whose packet id matches the response. A
 * daemon thread started in the constructor checks every second and expires overdue commands with
 * code 5019. Each resolution notifies the command's own listeners first, then the listeners
 * registered here.
 */
package br.com.elvodor.flexapi.executable;

import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.stream.Find;
import br.com.elvodor.util.Protocol;

import java.util.Vector;
import java.util.logging.Level;

public class CommandControl implements Runnable {
	private Vector command = null;
	private boolean running = false;
	private Vector listener = null;
	private static int uniquePacketId = 1;

	/**
	 * The counter is incremented before it is returned, under a class lock, so ids start at 2 and
	 * no two callers get the same value until the int wraps.
	 */
	public static synchronized int getUniquePacketId() {
		uniquePacketId++;
		return uniquePacketId;
	}

	public CommandControl() {
		listener = new Vector();
		command = new Vector();
		running = true;
		Thread thread = new Thread(this, "CommandControl");
		thread.setDaemon(true);
		thread.start();
	}

	private void onResponse(Command cmd) {
		cmd.onResponse();
		
		Object []list = listener.toArray();
		for (int j = 0; j < list.length; j++) {	
			CommandListener listener = (CommandListener)list[j]; 
			if (cmd.isTimeout()) {
				listener.onCommandTimeout(cmd);
			} else {
				listener.onCommandResponse(cmd);
			}
		}
	}

	public void addListener(CommandListener listener) {
		this.listener.remove(listener);
		this.listener.add(listener);
	}

	public void removeListener(CommandListener listener) {
		this.listener.remove(listener);
	}

	public void run() {
		while (running) {
			try{ Thread.sleep(1000); } catch (Exception e) {
				FlexAPI.getLogger().log(Level.SEVERE, "Erro na thread CommandControl.", e);
			}
			// This uses the same lock as processResponseCommand, so a command timed out here can
			// no longer be matched by a late response.
			synchronized (this){
				Object []commands = command.toArray();
				for (int i = 0; i < commands.length; i ++) {
					Command cmd = (Command)commands[i];
					if (cmd.isTimeout()) {
						cmd.getResponse().setResponse(5019); // timeout
						onResponse(cmd);
						command.remove(cmd);
					}
				}
			}
		}
	}

	public void close(){
		running = false;
	}

	public void processResponseCommand(Protocol pro){
		Command cmd = null;

		synchronized (this) {
			// Vector.indexOf calls Find.equals on each command, which defers to Executable.equals
			// and so matches by PID.
			int idx = command.indexOf(new Find(pro));
			if (idx >= 0) 
				cmd = (Command)command.remove(idx);
		}

		if (cmd != null) {
			cmd.setResponseProtocol(pro);
			onResponse(cmd);
		}
		else {
			FlexAPI.getLogger().log(Level.WARNING, new StringBuffer("Processando responseComand: Nao achou comando na lista. ").append(pro.toString()).toString());
		}
	}

	public void processCommand(Command newCommand){
		command.add(newCommand);
	}
}
