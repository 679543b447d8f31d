/*
 * Holds client application details: a Device created with the object and never replaced, a version
 * that stays null until set, and a number that starts at 1.
 */
package br.com.elvodor.flexapi.agentadapter;

public class ApplicationInfo {
    private Device device = null;
    private String version = null;
    private int number = 1;
    
    public ApplicationInfo(){
        this.device = new Device();
    }

    public Device getDevice() {
        return device;
    }

    public int getNumber() {
        return number;
    }
    
    public void setNumber(int number) {
        this.number = number;
    }
    
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
