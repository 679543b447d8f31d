/*
 * Command with CTP 114 that names two calls: the DEV and CAL fields and the DTO and CTO fields.
 * setToCall fills all four from a pair of AgentCall objects, or the setters can fill them one by
 * one.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.executable.Command;

public class CommandAlternate extends Command {
    
    /**
     * The held call goes into DEV and CAL and the active call into DTO and CTO, the reverse of the
     * parameter order. Swapping the arguments would swap which call fills which field pair.
     */
    public void setToCall(AgentCall activeCall, AgentCall holdCall){
        setDevice(holdCall.getDevice());
        setCallId(holdCall.getCallId());
        setDeviceTo(activeCall.getDevice());
        setCallIdTo(activeCall.getCallId());
    }

    public void setDevice(String device){
        protocol.replace("DEV", device);
    }
    
    public String getDevice(){
        return protocol.get("DEV").getString();
    }

    public void setCallId(String callId){
        protocol.replace("CAL", callId);
    }
    
    public String getCallId(){
        return protocol.get("CAL").getString();
    }

    public void setDeviceTo(String device){
        protocol.replace("DTO", device);
    }
    
    public String getDeviceTo(){
        return protocol.get("DTO").getString();
    }

    public void setCallIdTo(String callIdTo){
        protocol.replace("CTO", callIdTo);
    }
    
    public String getCallIdTo(){
        return protocol.get("CTO").getString();
    }

    
    public void fillProtocol(){
        protocol.replace("CTP", 114);
    }    
}
