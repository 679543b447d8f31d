/*
 * Looks up named properties in a table of records, matching the name against each record's PRN and
 * returning its PRV. getValue builds on getRecord and returns null when no record matches.
 */
package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;

import java.util.Iterator;

public class AgentInformations {
    private Table table = null;
    
    public AgentInformations(Table table){
        this.table = table;
    }

    public String getValue(String propertyName){
        Record rec = getRecord(propertyName);
        if (rec == null) return null;
        return rec.get("PRV");
    }

    /**
     * Scans the table in iteration order, and the first record whose PRN equals the name wins. The
     * cost is linear in the table size.
     */
    public Record getRecord(String propertyName){
        for(Iterator i = table.iterator(); i.hasNext();){
            Record rec = (Record) i.next();
            if (rec.get("PRN").equals(propertyName))
                return rec;
        }
        return null;
    }
}
