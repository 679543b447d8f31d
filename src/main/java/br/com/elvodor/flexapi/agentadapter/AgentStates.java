/*
 * Applies a protocol update to a table of AgentState records. Each REC field carries one agent,
 * located by its KEY. A logoff removes the agent or is ignored if the agent is unknown, so this
 * method never leaves a logged-off agent in the table.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

public class AgentStates extends Table {

    public void setData(Protocol protocol){
        // Fields whose key is not REC are skipped.
        for(int f = 0; f < protocol.getFieldCount(); f++){
            Field field = protocol.get(f);
            if (field.getKey().equals("REC")){
                Protocol prot = (Protocol) field.getValue();
                String key = prot.get("KEY").getString();
                int idx = indexOf(new FindRecord(key));
                if (idx >= 0){
                	AgentState rec = (AgentState) get(idx);
                	rec.setData(prot);
                    // The record is refreshed before this switch, so match sees the new values.
                    // LOGOFF (1) removes the record. Any other state keeps it only while match
                    // accepts it, and updated is called for records that stay.
                    switch(prot.get("AST").getInt()){
                    case AgentState.LOGOFF:
                        remove(idx);
                        break;
                    default:
                    	if (match(rec))
                            updated(rec);
                        else
                            remove(idx);
                    	break;
                    }
                }else{
                    // A new agent is added without a match check, while a LOGOFF for an agent not
                    // in the table is dropped.
                    switch(prot.get("AST").getInt()){
                    case AgentState.LOGOFF:
                        break;
                    default:
                    	AgentState rec = new AgentState(this);
                        rec.setData(prot);
                        addRecord(rec);
                    }
                }
            }
        }
    }
}
