/*
 * Observable set of five flags saying which agent commands are allowed, indexed by the constants.
 * The package-private setEnabled methods change the flags and notify observers, who then read the
 * public getters.
 */
package br.com.elvodor.flexapi.agentadapter;

import java.util.Arrays;
import java.util.Observable;

public class AgentCommandEnabled extends Observable{
	public final static int LOGON = 0;
	public final static int LOGOFF = 1;
	public final static int NOTREADY = 2;
	public final static int READY = 3;
	public final static int WORKREADY = 4;
	private boolean[] enableds = new boolean[5];

	public AgentCommandEnabled(){
		Arrays.fill(enableds, false);
	}
	
	/**
	 * Clears every flag first, so any command not listed ends up off, and null turns all of them
	 * off. Each entry must be an index from 0 to 4, and at most the first five entries are read.
	 * Observers are notified even when nothing changed.
	 */
	void setEnabled(int[] commands){
		Arrays.fill(enableds, false);
		if (commands != null){
			for(int x = 0; x < commands.length && x < enableds.length; x++)
				enableds[commands[x]] = true;
		}
		// Observable.notifyObservers does nothing unless setChanged was called first, so this
		// order is required.
		setChanged();
		notifyObservers();
	}
    
	/**
	 * Returns early when the flag already holds the value, so observers hear only real changes.
	 */
	void setEnabled(int command, boolean enable){
		if (enableds[command] == enable)
			return;
		enableds[command] = enable;
		setChanged();
		notifyObservers();
	}

	public boolean isLogon(){
		return enableds[LOGON];
	}

	public boolean isLogoff(){
		return enableds[LOGOFF];
	}

	public boolean isNotReady(){
		return enableds[NOTREADY];
	}

	public boolean isReady(){
		return enableds[READY];
	}

	public boolean isWorkReady(){
		return enableds[WORKREADY];
	}    

}
