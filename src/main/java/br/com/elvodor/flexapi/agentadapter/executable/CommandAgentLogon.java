/*
 * Agent command that keeps the base CTP 18 and adds AST set to AgentState.LOGON (0).
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentState;

public class CommandAgentLogon extends CommandAgent {
    public void fillProtocol(){
        super.fillProtocol();
        protocol.replace("AST", AgentState.LOGON);
    }
}
