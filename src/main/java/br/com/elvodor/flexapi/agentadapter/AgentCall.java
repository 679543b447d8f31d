package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.util.Protocol;

import java.util.Calendar;
import java.util.Date;

/**
 * Linha da tabela de Chamadas do SBR Flex
 * 
 */
public class AgentCall extends Record
{
    
    /* Tempo de inicio da chamada */
    private long startTime;
    
    /* Chave de identificacao da chamada */
    private String key = "";
    
    /**
     * Estado desconhecido
     */
    public static final int STT_UNKNOWN = 0;
    
    /**
     * Estado de chamada em fila de espera
     */
    public static final int STT_QUEUED = 1;
    
    /**
     * Estado da chamada tocando
     */
    public static final int STT_RINGING = 3;
    
    /**
     * Estado da chamada atendida
     */
    public static final int STT_ANSWERED = 7;
    
    /**
     * Estado de chamada em espera
     */
    public static final int STT_HOLD = 10;
    
    /**
     * Estado de chamada encerrada (ou disponivel)
     */
    public static final int STT_CLEARED = 25;
    
    /**
     * Estado de chamada originada
     */
    public static final int STT_ORIGINATED = 26;
    
    /**
     * Estado de chamada fora de gancho sem resultado
     */
    public static final int STT_OFFHOOK = 27;
    
    /**
     * Estado de chamada em falha
     */
    public static final int STT_FAILURE = 31;
    
    /**
     * Construtor padrao
     * 
     * @param table tabela de referencia
     */
    public AgentCall(final Table table)
    {
        super(table);
        // The clock starts when this record is created, so the total time runs from when the call
        // entered this table. It does not use any start time carried in the protocol.
        startTime = Calendar.getInstance().getTimeInMillis();
    }
    
    /**
     * Retorna o tempo total de utilizacao da chamada
     * 
     * @return tempo total da chamada como Date
     */
    public Date getTotalTime()
    {
        // The elapsed milliseconds are wrapped in a Date. For example, 90 seconds after creation
        // this returns new Date(90000), which is the epoch plus 90 s.
        final long dif = Calendar.getInstance().getTimeInMillis() - startTime;
        return new Date(dif);
    }
    
    /**
     * Retorna o codigo do ramal do Agente
     * 
     * @return Ramal do Agente ou null
     */
    public String getDevice()
    {
        return get("DEV");
    }
    
    /**
     * Retorna a ID da chamada
     * 
     * @return Codigo identificador da chamada
     */
    public String getCallId()
    {
        return get("CAL");
    }
    
    /**
     * Retorna o estado da chamada em relacao a outra parte envolvida
     * 
     * @return estado da chamada em relacao a outra parte envolvida
     */
    public int getStateTo()
    {
        try
        {
            // A missing or non-numeric STO value yields STT_UNKNOWN instead of throwing an
            // exception.
            return Integer.parseInt(get("STO"));
        }
        catch (Exception e)
        {
            return STT_UNKNOWN;
        }
    }
    
    /**
     * Obtem o estado atual da chamada
     * 
     * @return Estado atual da chamada
     */
    public int getState()
    {
        try
        {
            // Same rule as getStateTo: an absent or unparsable CST reads as STT_UNKNOWN (0).
            return Integer.parseInt(get("CST"));
        }
        catch (Exception e)
        {
            return STT_UNKNOWN;
        }
    }
    
    /**
     * Verifica se o estado atual eh igual ao estado especificado
     * 
     * @param state Estado a ser verificado
     * @return <i>true</i> estado eh igual<br>
     *         <i>false</i> estado eh diferente
     */
    public boolean isState(final int state)
    {
        if (getState() == state)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Verifica se o estado de Para eh igual ao especificado
     * 
     * @param state Estado de Para a ser verificado
     * @return <i>true</i> estado de Para eh igual<br>
     *         <i>false</i> estado de Para eh diferente
     */
    public boolean isStateTo(final int state)
    {
        if (getStateTo() == state)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Retorna o Ramal de Para da chamada ou null
     * 
     * @return Ramal de Para da chamada ou null
     */
    public String getDeviceTo()
    {
        return get("DTO");
    }
    
    /**
     * Retorna o codigo interno de identificador de conversa
     * 
     * @return Codigo interno do identificador de conversa
     */
    public String getInternalCallId()
    {
        return get("ICA");
    }
    
    /**
     * The fields and then the key are refreshed on every update, so string comparisons in equals
     * use the latest KEY.
     */
    public void setData(final Protocol protocol)
    {
        super.setData(protocol);
        key = protocol.get("KEY").getString();
    }
    
    /**
     * Verifica se a chamada é a ativa (em andamento)
     * 
     * @return <i>true</i> esta em andamento<br>
     *         <i>false</i> nao esta no estado conectado.
     */
    public boolean isActive()
    {
        // Each code is wrapped in brackets so the match is exact. State 2 searches for "[2]",
        // which does not hit "[26]". STT_UNKNOWN (0) is not in the list, so unreadable states
        // count as inactive.
        if ("[2][3][7][26][27][34]".indexOf("[" + getState() + "]") >= 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * A String argument is compared with the call key, so a key can stand in for the record. Any
     * other object matches only this same instance.
     */
    public synchronized boolean equals(final Object obj)
    {
        if (obj instanceof String)
        {
            return key.equals(obj);
        }
        if (this == obj)
        {
            return true;
        }
        return false;
    }
    
}
