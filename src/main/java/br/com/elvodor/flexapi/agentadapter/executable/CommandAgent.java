/*
 * Base for agent state commands. Its setters write DEV, AID, PAS and AGR into the inherited
 * protocol, and fillProtocol stores 18 under CTP. Each subclass calls this fillProtocol and then
 * adds the AST state it requests.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandAgent extends Command {
    public void setDevice(String device){
        protocol.replace("DEV", device);
    }
    
    public String getDevice(){
        return protocol.get("DEV").getString();
    }

    /**
     * A blank or null value is ignored, leaving whatever AID was set before. The same check guards
     * PAS and AGR, but not DEV.
     */
    public void setAgentId(String agentId){
        if (check(agentId))
            protocol.replace("AID", agentId);
    }
    
    public String getAgentId(){
        return protocol.get("AID").getString();
    }

    public void setPassword(String password){
        if (check(password))
            protocol.replace("PAS", password);
    }
    
    public String getPassword(){
        return protocol.get("PAS").getString();
    }

    public void setGroup(String group){
        if (check(group))
            protocol.replace("AGR", group);
    }
    
    public String getGroup(){
        return protocol.get("AGR").getString();
    }

    /**
     * True only for a non-null value with at least one non-whitespace character; for example, "  "
     * fails.
     */
    protected boolean check(String value){
        if (value == null) return false;
        return (value.trim().length() > 0);
    }    
     
    public void fillProtocol(){
        protocol.replace("CTP", 18);
    }    
}
