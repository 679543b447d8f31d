package br.com.elvodor.flexapi.agentadapter.executable;

public class CommandAgentLogoff extends CommandAgent {
    public void fillProtocol(){
        super.fillProtocol();
        protocol.replace("AST", 1);
    }
}
