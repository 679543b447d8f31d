/*
 * Holds a device's ramal string, which starts empty rather than null.
 */
package br.com.elvodor.flexapi.agentadapter;

public class Device {
    private String ramal = "";

    public String getRamal() {
        return ramal;
    }

    public void setRamal(String ramal) {
        this.ramal = ramal;
    }
}
