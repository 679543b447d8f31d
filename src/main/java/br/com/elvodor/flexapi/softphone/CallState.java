package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentCall;

public class CallState {		
	private String strState = null;
	private String otherDevice = null;
	public String getState(int state) {
		switch (state) {
			case 0: return "";
			case 1: return "Fila";
			case 3: return "Tocando";
			case 7: return "Falando";
			case 10: return "Espera";
			case 25: return "Desligado";
			case 27: return "Disque";
			case 31: return "Falha";
		}
		return "";
	}
	public CallState(AgentCall call) {
		// cases 26 and 3 record the other party, then fall through to the state lookup
		switch (call.getState()) {
			case 26:
				otherDevice = call.get("CLD");
			case 1:
			case 7:
				strState = getState(call.getStateTo());
				if (strState.length() == 0)
					strState = getState(call.getState());
				break;
			case 3:
				otherDevice = call.get("CLR");
			case 10:
			case 27:
			case 31:
				strState = getState(call.getState());
				break;
			default: 
				strState = String.valueOf(call.getState());
		}
		if (otherDevice == null)
			otherDevice = call.get("USER");
		else
			call.setValue("USER", otherDevice);
	}
	public String toString() {
		return new StringBuffer(String.valueOf(strState)).append(" ").append(otherDevice).toString();
	}
}
