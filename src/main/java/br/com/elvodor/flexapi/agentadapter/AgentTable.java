/*
 * Applies a protocol update to a table of AgentRecord entries, with one REC field per record, each
 * located by its KEY.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

public class AgentTable extends Table {

    public void setData(Protocol protocol){
        for(int f = 0; f < protocol.getFieldCount(); f++){
            Field field = protocol.get(f);
            if (field.getKey().equals("REC")){
                Protocol prot = (Protocol) field.getValue();
                String key = prot.get("KEY").getString();
                int idx = indexOf(new FindRecord(key));
                // An existing record is overwritten first and then re-checked by match. updated is
                // called if it still passes; otherwise the record is removed at the same index.
                if (idx >= 0){
                    Record rec = (Record) get(idx);
                    rec.setData(prot);
                    if (match(rec))
                        updated(rec);
                    else
                        remove(idx);
                }else{
                    // An unknown key becomes a new AgentRecord, added without a match check.
                    Record rec = new AgentRecord(this);
                    rec.setData(prot);
                    addRecord(rec);
                }
            }
        }
    }
}
