/*
 * Observable set of nine flags saying which call commands are allowed, indexed by the constants
 * from MAKECALL (0) to DEFLECT (8). Package code changes the flags through setEnabled, and
 * observers re-read the public getters after each notification.
 */
package br.com.elvodor.flexapi.agentadapter;

import java.util.Arrays;
import java.util.Observable;

public class CallCommandEnabled extends Observable{
	public final static int MAKECALL = 0;
	public final static int CLEARCONNECTION = 1;
	public final static int ANSWER = 2;
	public final static int HOLD = 3;
	public final static int RETRIEVE = 4;
	public final static int CONSULTATION = 5;
	public final static int TRANSFER = 6;
	public final static int CONFERENCE = 7;
	public final static int DEFLECT = 8;
   
    private boolean[] enableds = new boolean[9];

    public CallCommandEnabled(){
        Arrays.fill(enableds, false);
    }

	/**
	 * Resets every flag before setting the listed ones, so the array describes exactly the given
	 * commands, and null clears all of them. Up to nine entries are read, each of which must be 0
	 * to 8. Observers are notified even when nothing changed.
	 */
	void setEnabled(int[] commands){
		Arrays.fill(enableds, false);
		if (commands != null){
			for(int x = 0; x < commands.length && x < enableds.length; x++)
			    enableds[commands[x]] = true;
		}
        setChanged();
        notifyObservers();
    }
    
    /**
     * Skips the notification when the flag already has this value, so repeated calls stay silent.
     */
    void setEnabled(int command, boolean enable){
        if (enableds[command] == enable)
            return;
        enableds[command] = enable;        
        setChanged();
        notifyObservers();
    }
    
    public boolean isMakeCall(){
        return enableds[MAKECALL];
    }

    public boolean isClearConnection(){
        return enableds[CLEARCONNECTION];
    }

    public boolean isAnswer(){
        return enableds[ANSWER];
    }

    public boolean isHold(){
        return enableds[HOLD];
    }
    
    public boolean isRetrieve(){
        return enableds[RETRIEVE];
    }

    public boolean isConsultation(){
        return enableds[CONSULTATION];
    }

    public boolean isTransfer(){
        return enableds[TRANSFER];
    }

    public boolean isConference(){
        return enableds[CONFERENCE];
    }
    
    public boolean isDeflect(){
        return enableds[DEFLECT];
    }
    

}
