/*
 * Command with CTP 6 that places a call from the DEV device to the DTO device. The public CALL_
 * constants name five codes: busy 4, not answered 5, fax detected 6, answered 7 and failed 31.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandMakeCall extends Command {
    public final static int CALL_BUSY = 4;
    public final static int CALL_NOTANSWERED = 5;
    public final static int CALL_FAXDETECTED = 6;
    public final static int CALL_ANSWERED = 7;
    public final static int CALL_FAILED = 31;
    
    public void setDevice(String device){
        protocol.replace("DEV", device);
    }
    
    public String getDevice(){
        return protocol.get("DEV").getString();
    }

    public void setDeviceTo(String device){
        protocol.replace("DTO", device);
    }
    
    public String getDeviceTo(){
        return protocol.get("DTO").getString();
    }

    public void fillProtocol(){
        protocol.replace("CTP", 6);
    }
}
