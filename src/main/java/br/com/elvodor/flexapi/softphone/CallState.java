package br.com.elvodor.flexapi.softphone;

import br.com.elvodor.flexapi.agentadapter.AgentCall;

public class CallState {		
	private String strState = null;
	private String otherDevice = null;
	public String getState(int state) {
		switch (state) {
			case AgentCall.STT_UNKNOWN: return "";
			case AgentCall.STT_QUEUED: return "Fila";
			case AgentCall.STT_RINGING: return "Tocando";
			case AgentCall.STT_ANSWERED: return "Falando";
			case AgentCall.STT_HOLD: return "Espera";
			case AgentCall.STT_CLEARED: return "Desligado";
			case AgentCall.STT_OFFHOOK: return "Disque";
			case AgentCall.STT_FAILURE: return "Falha";
		}
		return "";
	}
	public CallState(AgentCall call) {
		// originated and ringing calls record the other party, then fall through to the state lookup
		switch (call.getState()) {
			case AgentCall.STT_ORIGINATED:
				otherDevice = call.get("CLD");
			case AgentCall.STT_QUEUED:
			case AgentCall.STT_ANSWERED:
				strState = getState(call.getStateTo());
				if (strState.length() == 0)
					strState = getState(call.getState());
				break;
			case AgentCall.STT_RINGING:
				otherDevice = call.get("CLR");
			case AgentCall.STT_HOLD:
			case AgentCall.STT_OFFHOOK:
			case AgentCall.STT_FAILURE:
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
