/*
 * Merges a call-table update into the local list: each REC field is located by its KEY and
 * refreshed, then removed when its CST is 11, 15 or STT_CLEARED (25), or when match rejects it.
 * Otherwise listeners get updated. An unknown key becomes a new AgentCall unless it already
 * arrives in one of those ending states.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Field;
import br.com.elvodor.util.Protocol;

/**
 * Tabela de chamadas
 * 
 */
public class AgentCalls extends Table
{
    
    /**
     * Only REC fields are read here; any other field in the protocol is ignored by this method.
     */
    public void setData(final Protocol protocol)
    {
        Field f;
        Protocol prot;
        String key;
        AgentCall rec;
        int idx;
        for (int r = 0; r < protocol.getFieldCount(); r++)
        {
            f = protocol.get(r);
            if (f.getKey().equals("REC"))
            {
                prot = (Protocol) f.getValue();
                key = prot.get("KEY").getString();
                idx = indexOf(new FindRecord(key));
                if (idx >= 0)
                {
                    rec = (AgentCall) get(idx);
                    // The record is refreshed before the state check, so a call being removed
                    // still carries its final data.
                    rec.setData(prot);
                    switch (prot.get("CST").getInt())
                    {
                        case 11:
                        case 15:
                        case AgentCall.STT_CLEARED:
                        {
                            // The loop walks protocol fields, not the table, so removing by index
                            // here cannot skip a table row.
                            remove(idx);
                            break;
                        }
                        default:
                        {
                            if (match(rec))
                            {
                                updated(rec);
                            }
                            else
                            {
                                remove(idx);
                            }
                            break;
                        }
                    }
                }
                else
                {
                    // A call first seen in an ending state is dropped, so already-cleared calls
                    // never enter the table.
                    switch (prot.get("CST").getInt())
                    {
                        case 11:
                        case 15:
                        case AgentCall.STT_CLEARED:
                            break;
                        default:
                        {
                            rec = new AgentCall(this);
                            rec.setData(prot);
                            addRecord(rec);
                        }
                    }
                }
            }
        }
    }
    
}
