package br.com.elvodor.flexapi.agentadapter.executable;

public class CommandAgentLogon extends CommandAgent {
    public void fillProtocol(){
        super.fillProtocol();
        protocol.replace("AST", 0);
    }
}
