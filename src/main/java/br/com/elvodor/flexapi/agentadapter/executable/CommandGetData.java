/*
 * Command with CTP 85 that names a table under TBN. This class sets no other fields.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandGetData extends Command {
    public void setTable(String table){
        protocol.replace("TBN", table);
    }
    
    public String getTable(){
        return protocol.get("TBN").getString();
    }
    
    public void fillProtocol(){
        protocol.replace("CTP", 85);
    }
}
