/*
 * Agent command that adds AST AgentState.READY (3) to the base CTP 18. A reason code can be stored
 * under ASR, and getReasonCode returns it as a string.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentState;

public class CommandAgentReady extends CommandAgent {
    public void setReasonCode(int reasonCode){
        protocol.replace("ASR", reasonCode);
    }
    
    public String getReasonCode(){
        return protocol.get("ASR").getString();
    }
    
    public void fillProtocol(){
        super.fillProtocol();
        protocol.replace("AST", AgentState.READY);
    }    
}
