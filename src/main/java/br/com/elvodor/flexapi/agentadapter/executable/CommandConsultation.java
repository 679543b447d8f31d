/*
 * Command with CTP 21 that addresses a call by DEV and CAL and also carries a DTO device.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.executable.Command;

public class CommandConsultation extends Command {
    
    /**
     * Fills only DEV and CAL from the call. DTO is left as it was and needs a separate setDeviceTo
     * call.
     */
    public void setToCall(AgentCall call){
        setDevice(call.getDevice());
        setCallId(call.getCallId());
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

    public void fillProtocol(){
        protocol.replace("CTP", 21);
    }
}
