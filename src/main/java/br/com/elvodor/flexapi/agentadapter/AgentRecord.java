/*
 * Table record for one agent entry, exposing its DEV, DTO and ICA fields. It also keeps the KEY
 * read from the protocol, so a table can locate the entry by a key string.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Protocol;

public class AgentRecord extends Record {
    private String key;

    public AgentRecord(Table table) {
        super(table);
        this.key =  "" ;
    }
    
    public String getDevice(){
        return get("DEV");
    }

    public String getDeviceTo(){
        return get("DTO");
    }    
    
    public String getInternalCallId(){
        return get("ICA");
    }    

    /**
     * Copies the fields through the parent first, then stores KEY separately. The key stays empty
     * until this runs.
     */
    public void setData(Protocol protocol){
        super.setData(protocol);
        key = protocol.get("KEY").getString();
    }
    
    /**
     * A String is equal when it matches KEY, which is how a FindRecord holding that key finds this
     * entry. Any other object is equal only if it is this same instance.
     */
    public boolean equals(Object other){
        if (other instanceof String) return key.equals(other);
        if (this == other) return true;
        return false;
    }
}
