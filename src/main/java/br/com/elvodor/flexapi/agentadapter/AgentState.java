/*
 * Table record for one agent's state: device, AID, AST state code, PAS, ASR reason code and ACD
 * group. It keeps a KEY for lookup by key string. The state constants are the same values the
 * agent commands write under AST.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Protocol;

public class AgentState extends Record {
	public final static int UNKNOWN = -1;
	public final static int LOGON = 0;
	public final static int LOGOFF = 1;
	public final static int NOTREADY = 2;
	public final static int READY = 3;
	public final static int WORKREADY = 4;
	public final static int WORKNOTREADY = 5;
	public final static int OTHER = 6;

	private String key;

    public AgentState(Table table) {
        super(table);
        key = "";
    }
    
    public String getDevice(){
        return get("DEV");
    }

    public String getPIN(){
        return get("AID");
    }

    /**
     * Any exception while reading or parsing AST yields UNKNOWN (-1) instead of reaching the
     * caller.
     */
    public int getState(){
    	try{
    		return Integer.parseInt(get("AST"));	
    	}catch(Exception ex){
    		return UNKNOWN;
    	}        
    }
    
    public String getPAS(){
        return get("PAS");
    }

    /**
     * Unlike getState, this does not catch a non-numeric ASR, so the NumberFormatException reaches
     * the caller.
     */
    public int getReasonCode(){
        return Integer.parseInt(get("ASR"));
    }

    public String getACDGroup(){
        return get("AGR");
    }

    public void setData(Protocol protocol){
        super.setData(protocol);
        key = protocol.get("KEY").getString();
    }
    
    /**
     * Equal to a String holding the same KEY, which is how FindRecord lookups match; otherwise
     * equal only to itself.
     */
    public synchronized boolean equals(Object other){
        if (other instanceof String) return key.equals(other);
        if (this == other) return true;
        return false;
    }
    
    

}
