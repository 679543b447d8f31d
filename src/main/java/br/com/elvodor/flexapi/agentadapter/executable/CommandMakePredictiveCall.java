/*
 * Command with CTP 86 that goes from DEV to DTO with an integer mode under OMD. The mode is stored
 * as an int, and getMode reads it back with getInt.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.executable.Command;

public class CommandMakePredictiveCall extends Command {
    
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
    
    public void setMode(int mode){
        protocol.replace("OMD", mode);
    }

    public int getMode(){
        return protocol.get("OMD").getInt();
    }

    public void fillProtocol(){
        protocol.replace("CTP", 86);
    }

}
