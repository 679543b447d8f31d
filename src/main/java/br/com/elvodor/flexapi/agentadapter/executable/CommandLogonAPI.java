/*
 * Logon request built on DefaultLogonAPI. The device string fills both DEV and AID, setting the
 * version also clears PAS to an empty string, and fillProtocol adds the local host name under MNM.
 */
package br.com.elvodor.flexapi.agentadapter.executable;

import br.com.elvodor.flexapi.DefaultLogonAPI;

import java.net.InetAddress;

public class CommandLogonAPI extends DefaultLogonAPI {
    public void setDevice(String device){
        protocol.replace("DEV", device);
        protocol.replace("AID", device);
    }
    
    public String getDevice(){
        return protocol.get("DEV").getString();
    }
    
    public void setVersion(String version){
        protocol.replace("VER", version);
        protocol.replace("PAS", "");
    }

    public String getVersion(){
        return protocol.get("VER").getString();
    }
    
    /**
     * If the host name lookup throws, the literal "Unknown" is stored instead, so MNM is written
     * either way.
     */
    public void fillProtocol(){
        try{
            String hostName = InetAddress.getLocalHost().getHostName();  
            protocol.replace("MNM", hostName);
        } catch(Exception ex){
            protocol.replace("MNM", "Unknown");        
        }
    }    
}
