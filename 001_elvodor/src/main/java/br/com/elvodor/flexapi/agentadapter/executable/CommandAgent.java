package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandAgent extends Command {

    protected String agentId = null;
    protected String password = null;
    protected String group = null;

    public void setDevice(String device) {
        protocol.replace("DEV", device);
    }

    public String getDevice() {
        return protocol.get("DEV").getString();
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    protected boolean check(String str) {
    	return str == null ? false : str.trim().length() > 0;
    }
    
	public void fillProtocol() {
        if (check(password))
            protocol.replace("PAS", password);

        if (check(agentId))
            protocol.replace("AID", agentId);

        if (check(group))
            protocol.replace("AGR", group);

        protocol.replace("CTP", 18);
    }
}
