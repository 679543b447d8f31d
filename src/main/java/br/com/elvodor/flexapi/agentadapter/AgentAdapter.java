package br.com.elvodor.flexapi.agentadapter;

import br.com.elvodor.flexapi.ApplicationType;
import br.com.elvodor.flexapi.FlexAPI;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAgentLogoff;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAgentLogon;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAgentNotReady;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAgentReady;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAgentWorkReady;
import br.com.elvodor.flexapi.agentadapter.executable.CommandAnswer;
import br.com.elvodor.flexapi.agentadapter.executable.CommandConference;
import br.com.elvodor.flexapi.agentadapter.executable.CommandConnectionClear;
import br.com.elvodor.flexapi.agentadapter.executable.CommandConsultation;
import br.com.elvodor.flexapi.agentadapter.executable.CommandDeflect;
import br.com.elvodor.flexapi.agentadapter.executable.CommandGetData;
import br.com.elvodor.flexapi.agentadapter.executable.CommandHold;
import br.com.elvodor.flexapi.agentadapter.executable.CommandLogonAPI;
import br.com.elvodor.flexapi.agentadapter.executable.CommandMakeCall;
import br.com.elvodor.flexapi.agentadapter.executable.CommandMakePredictiveCall;
import br.com.elvodor.flexapi.agentadapter.executable.CommandReconnect;
import br.com.elvodor.flexapi.agentadapter.executable.CommandRetrieve;
import br.com.elvodor.flexapi.agentadapter.executable.CommandSnapshotDevice;
import br.com.elvodor.flexapi.agentadapter.executable.CommandTransfer;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.collection.CollectionObject;
import br.com.elvodor.flexapi.executable.Command;
import br.com.elvodor.flexapi.executable.CommandListener;
import br.com.elvodor.flexapi.stream.FlexStream;
import br.com.elvodor.flexapi.tables.Filter;
import br.com.elvodor.flexapi.tables.FilteredTable;
import br.com.elvodor.flexapi.tables.Record;
import br.com.elvodor.flexapi.tables.Table;
import br.com.elvodor.protocols.ProtocolProcessor;
import br.com.elvodor.util.Protocol;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * Agent Adapter
 * 
 * Classe para utiliza&ccedil;&atilde;o do Adapter para aplicativos de estacoes
 * agente do SBR Flex
 * 
 */
public class AgentAdapter extends FlexAPI implements CollectionListener
{

    /**
     * Versao do adapter
     */
    public static final String VERSION = "1.5.0";

    /* Contador de ciclos de recebimento de eventos sem sincronizar as tabelas */
    private static final int SYNC_TABLE_COUNT = 5;

    /* Colecao de tabelas */
    private CollectionObject tableCollection;

    /* Lista de comandos habilitados */
    private CallCommandEnabled callCommandEnabled;

    private AgentCommandEnabled agentCommandEnabled;

    /* Informacoes da aplicacao para o logon */
    private ApplicationInfo applicationInfo;

    /* Processador dos eventos de atualizacao de tabelas */
    private EventTableChanged eventTableChanged;

    /* Contador de ciclos sem sincronismo das tabelas */
    private int syncTableCount;

    /* Indica se tabelas devem ser sincronizadas */
    private boolean syncTableEnable;

    /* Processador para sincronizacao das tabelas */
    private class SyncTable implements Runnable, CommandListener
    {

        /* Nome da tabela para resincronizacao */
        private String tableName;

        public SyncTable(final String tableName)
        {
            this.tableName = tableName;
        }

        public void run()
        {
            final CommandGetData cmd = new CommandGetData();
            cmd.setTable(this.tableName);
            cmd.addListener(this);
            try
            {
                FlexAPI.getLogger().log(Level.FINE, new StringBuffer(
                        "Enviando comando de sincronismo da tabela:")
                        .append(this.tableName).toString());
                execute(cmd);
            }
            catch (final Exception e)
            {
                FlexAPI.getLogger().log(Level.SEVERE,
                        "Erro no comando de sincronismo", e);
            }
        }

        public void onCommandResponse(final Command command)
        {
            // A response code of 0 means the GetData succeeded. Calls and Informations are emptied
            // first, so rows the server no longer sends do not survive the rebuild. The reply is
            // then fed through the same path as an event of type 55, as a full snapshot. Both
            // getters create their table if it is missing.
            if (command.getResponse().getResponse() == 0)
            {
                getCalls().clear();
                getInformations().clear();
                eventTableChanged.process(55, command.getResponse()
                        .getResponseProtocol());
            }
        }

        /**
         * A timed-out resync is dropped without retry. Another one starts only after a later count
         * mismatch passes the throttle in syncTable.
         */
        public void onCommandTimeout(final Command command)
        {
        }

    }

    /*
     * Processador do evento de alteracao de tabelas
     */
    private class EventTableChanged implements ProtocolProcessor
    {

        /**
         * Handles a table-changed notification. Every top-level field with key "TBL" carries a
         * nested protocol for one table: "TBN" is the table name and "TRN" is the row count the
         * server expects. Fields with other keys are skipped.
         */
        public void process(final int type, final Protocol protocol)
        {
            Table tbl;
            String tableName;
            /* Processa cada tabela recebida */
            for (int r = 0; r < protocol.getFieldCount(); r++)
            {
                if (protocol.get(r).getKey().equals("TBL"))
                {
                    final Protocol vpTable = (Protocol) protocol.get(r)
                            .getValue();
                    tableName = vpTable.get("TBN").getString();
                    /* Obtem a tabela */
                    tbl = getTable(tableName);
                    if (tbl == null)
                    {
                        /* Cria uma tabela */
                        if (tableName.equals("Calls"))
                        {
                            tbl = new AgentCalls();
                            tbl.addListener(AgentAdapter.this);
                        }
                        else
                        {
                            if (tableName.equals("Agents"))
                            {
                                tbl = new AgentStates();
                                tbl.addListener(AgentAdapter.this);
                            }
                            else
                            {
                                tbl = new AgentTable();
                            }
                        }
                        tbl.setName(tableName);
                        tbl.setData(vpTable);
                        tableCollection.add(tbl);
                    }
                    else
                    {
                        /* Atualiza */
                        tbl.setData(vpTable);
                        tableCollection.updated(tbl);
                    }
                    /* Verifica a sincronia da tabela */
                    try
                    {
                        // A missing or unreadable "TRN" throws and is caught below, which skips
                        // the count check for this table only. When the received count differs
                        // from the local row count, the table is logged and a throttled resync is
                        // requested.
                        final int tableRowNumber = vpTable.get("TRN").getInt();
                        if (tableRowNumber != tbl.size())
                        {
                            FlexAPI.getLogger().log(
                                    Level.SEVERE,
                                    new StringBuffer(
                                            "Contador de registros de chamadas com erro. Tabela=")
                                            .append(tbl.getName())
                                            .append(" Recebido=")
                                            .append(tableRowNumber)
                                            .append(" Local=")
                                            .append(tbl.size()).toString());
                            syncTable(tableName);
                        }
                        else
                        {
                            FlexAPI.getLogger().log(Level.FINE,
                                    "Contador de registros de chamadas Ok.");
                        }
                    }
                    catch (final Exception e)
                    {
                        // Ignora a verificacao de numero de registros
                    }
                }
            }
            /* Notifica todas as tabelas */
            tableCollection.notifyListeners();
            // These getters create Informations, Calls, Agents and Sessions if they are absent, so
            // after any table event all four exist in the collection.
            getInformations().notifyListeners();
            getCalls().notifyListeners();
            getAgents().notifyListeners();
            getSessions().notifyListeners();
            /* Atualiza botoes */
            updateButtons();
        }

    }

    /**
     * Construtor padrao
     */
    public AgentAdapter()
    {
        create();
    }

    /**
     * Construtor
     * 
     * @param flexStream Interface Stream do FlexServer com o Adapter
     */
    public AgentAdapter(final FlexStream flexStream)
    {
        // create() runs only after the superclass constructor returns. Any callback reached inside
        // that constructor sees tableCollection as null, which onDisconnect guards against.
        super(flexStream);
        create();
    }

    /* Inicializa estruturas de dados */
    private void create()
    {
        // The counter starts full, so the first five mismatches after creation never trigger a
        // resync.
        this.syncTableEnable = true;
        this.syncTableCount = SYNC_TABLE_COUNT;
        applicationInfo = new ApplicationInfo();
        tableCollection = new CollectionObject("Tables");
        callCommandEnabled = new CallCommandEnabled();
        // Both enabled lists start empty, so no command is offered until the first table event or
        // disconnect updates them.
        callCommandEnabled.setEnabled(new int[0]);
        agentCommandEnabled = new AgentCommandEnabled();
        agentCommandEnabled.setEnabled(new int[0]);
        eventTableChanged = new EventTableChanged();
        // Events of type 55 carry table updates. This registration is removed again in release().
        getProtocolNotify(NOTIFY_EVENT).addListener(55, eventTableChanged);
    }

    /**
     * Throttles resyncs. The counter starts at SYNC_TABLE_COUNT (5), so the first five mismatches
     * only count down 5→4→3→2→1→0. The sixth starts a GetData and resets the counter to 5, so at
     * most one resync is sent per six mismatches. Disabling sync leaves the counter where it is.
     */
    private void syncTable(final String tableName)
    {
        if (!this.syncTableEnable)
        {
            return;
        }
        if (this.syncTableCount > 0)
        {
            FlexAPI.getLogger().log(Level.FINE,
                    new StringBuffer("Não sincronizou, contador em:").append(
                            this.syncTableCount).toString());
            this.syncTableCount--;
            return;
        }
        this.syncTableCount = SYNC_TABLE_COUNT;
        // The GetData runs on its own thread, so the event processing that found the mismatch does
        // not wait for the server reply.
        new Thread(new SyncTable(tableName), "CTIFlexAgentAdapter.ResyncTable")
                .start();
    }

    /* Libera as tabelas */
    private void releaseTables()
    {
        // Each table is detached from this adapter before it is released, so its callbacks stop
        // reaching the adapter. The collection is emptied afterwards, so every getter recreates
        // its table on demand.
        final Iterator i = tableCollection.iterator();
        Table tbl;
        while (i.hasNext())
        {
            tbl = (Table) i.next();
            tbl.removeListener(this);
            tbl.release();
        }
        tableCollection.clear();
    }

    public void release()
    {
        // The superclass is released first, then the tables. The event listener is removed last.
        super.release();
        releaseTables();
        getProtocolNotify(NOTIFY_EVENT).removeListener(55, eventTableChanged);
    }

    /**
     * Verifica se o sincronismo de tabelas esta habilitado
     * 
     * @return <i>true</i> o sincronismo esta ativado<br>
     *         <i>false</i> o sincronismo nao esta ativado
     */
    public boolean getSyncTableEnable()
    {
        return this.syncTableEnable;
    }

    /**
     * Define se devem ser sincronizadas as tabelas no caso de contadores
     * divergentes para tabelas de chamadas (padrao: habilitado)
     * 
     * @param syncTableEnable <i>true</i> deve sincronizar<br>
     *            <i>false</i> nao deve sincronizar
     */
    public void setSyncTableEnable(final boolean syncTableEnable)
    {
        this.syncTableEnable = syncTableEnable;
    }

    /**
     * Colecao de tabelas do adapter
     * 
     * @return colecao de tabelas
     */
    public CollectionObject getTables()
    {
        return tableCollection;
    }

    /**
     * Colecao de Comandos habilitados na tabela de chamadas
     * 
     * @return colecao de comandos habilitados
     */
    public CallCommandEnabled getCallCommandEnabled()
    {
        return callCommandEnabled;
    }

    /**
     * Colecao de comandos habilitados na tabela de agentes
     * 
     * @return colecao de comandos habilitados
     */
    public AgentCommandEnabled getAgentCommandEnabled()
    {
        return agentCommandEnabled;
    }

    /**
     * Retorna uma tabela pelo nome
     * 
     * @param tableName nome da tabela a ser retornada
     * @return tabela (ou <i>null</i> caso a tabela nao tenha sido encontrada)
     */
    public Table getTable(final String tableName)
    {
        // Linear search with exact, case-sensitive name matching. The first match wins. Returns
        // null if no table has the name.
        final Iterator i = tableCollection.iterator();
        Table tbl;
        while (i.hasNext())
        {
            tbl = (Table) i.next();
            if (tbl.getName().equals(tableName))
            {
                return tbl;
            }
        }
        return null;
    }

    /**
     * Retorna o objeto AgentCall ativo
     * 
     * @return Chamada ativa
     */
    public AgentCall getActiveCall()
    {
        // Returns the first active call in table order. getCalls() creates the Calls table if it
        // does not exist.
        final AgentCalls acs = getCalls();
        if (acs == null)
        {
            return null;
        }
        final Iterator i = acs.iterator();
        AgentCall ac;
        while (i.hasNext())
        {
            ac = (AgentCall) i.next();
            if (ac.isActive())
            {
                return ac;
            }
        }
        return null;
    }

    /**
     * Retorna o objeto AgentCall com a chamada em espera
     * 
     * @return chamada em espera
     */
    public AgentCall getHoldCall()
    {
        final AgentCalls acs = getCalls();
        if (acs == null)
        {
            return null;
        }
        final Iterator i = acs.iterator();
        AgentCall ac;
        while (i.hasNext())
        {
            ac = (AgentCall) i.next();
            // Returns the first call in STT_HOLD, in table order.
            if (ac.isState(AgentCall.STT_HOLD))
            {
                return ac;
            }
        }
        return null;
    }

    /**
     * Retorna o objeto AgentCall que possui estado diferente da chamada ativa.
     * 
     * @return chamada em outro estado que nao eh a ativa
     */
    public AgentCall getOtherCall()
    {
        final AgentCalls acs = getCalls();
        if (acs == null)
        {
            return null;
        }
        final Iterator i = acs.iterator();
        AgentCall ac;
        while (i.hasNext())
        {
            ac = (AgentCall) i.next();
            // Returns the first call that is not active. This can be the held call itself.
            if (!ac.isActive())
            {
                return ac;
            }
        }
        return null;
    }

    /**
     * Retorna a tabela de Chamadas, criando-a caso nao exista
     * 
     * @return tabela de chamadas
     */
    public AgentCalls getCalls()
    {
        // The cast holds because the name "Calls" is only ever given to an AgentCalls instance,
        // both here and in EventTableChanged.
        AgentCalls tbl = (AgentCalls) getTable("Calls");
        if (tbl == null)
        {
            tbl = new AgentCalls();
            tbl.setName("Calls");
            tableCollection.add(tbl);
            tbl.addListener(this);
            // Collection listeners are told about the new table immediately, even when it is
            // created during a lookup.
            tableCollection.notifyListeners();
        }
        return tbl;
    }

    /**
     * Retorna a tabela de Informacoes, criando-a caso nao exista
     * 
     * @return tabela de informacoes
     */
    public Table getInformations()
    {
        Table tbl = getTable("Informations");
        if (tbl == null)
        {
            tbl = new AgentTable();
            tbl.setName("Informations");
            tableCollection.add(tbl);
            tableCollection.notifyListeners();
        }
        return tbl;
    }

    /**
     * Retorna informacoes de acordo com a chamada
     * 
     * @param agentCall chamada relacionada as informacoes
     * @return tabela com informações da chamada
     */
    public FilteredTable getInformations(final AgentCall agentCall)
    {
        // Builds a new filtered view over Informations on every call. It keeps only rows whose
        // "ICA" matches the call's internal id.
        final String ica = agentCall.getInternalCallId();

        final Filter filter = new Filter();
        filter.set("ICA", ica);

        final FilteredTable ret = new FilteredTable();
        ret.setFilter(filter);
        ret.setSourceTable(getInformations());

        return ret;
    }

    /**
     * Retorna a tabela de Agentes, criando-a caso nao exista
     * 
     * @return tabela de agentes
     */
    public Table getAgents()
    {
        Table tbl = getTable("Agents");
        if (tbl == null)
        {
            tbl = new AgentStates();
            tbl.setName("Agents");
            tableCollection.add(tbl);
            tableCollection.notifyListeners();
        }
        return tbl;
    }

    /**
     * Retorna a tabela de Sessoes, criando-a caso nao exista
     * 
     * @return tabela de sessoes
     */

    public Table getSessions()
    {
        Table tbl = getTable("Sessions");
        if (tbl == null)
        {
            tbl = new AgentTable();
            tbl.setName("Sessions");
            tableCollection.add(tbl);
            tableCollection.notifyListeners();
        }
        return tbl;
    }

    /**
     * Retorna um comando de logoff de agente
     * 
     * @param agentId codigo do agente atual
     * @param password senha
     * @param acdGroup grupo ACD logado
     * 
     * @return Comando de logoff de agente.
     */
    public Command getCommandAgentLogoff(final String agentId,
            final String password, final String acdGroup)
    {
        final CommandAgentLogoff ret = new CommandAgentLogoff();
        // The device comes from applicationInfo's device extension. Only makeCall and
        // makePredictiveCall take the device from their arguments.
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        ret.setAgentId(agentId);
        ret.setPassword(password);
        ret.setGroup(acdGroup);
        return ret;
    }

    /**
     * Retorna um comando de logon de agente
     * 
     * @param agentId codigo do agente atual
     * @param password senha
     * @param acdGroup grupo ACD logado
     * 
     * @return Comando de logon de agente.
     */
    public Command getCommandAgentLogon(final String agentId,
            final String password, final String acdGroup)
    {
        final CommandAgentLogon ret = new CommandAgentLogon();
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        ret.setAgentId(agentId);
        ret.setPassword(password);
        ret.setGroup(acdGroup);
        return ret;
    }

    /**
     * Retorna o comando mensagem de agente "Pronto para atendimento"
     * 
     * @return Comando de agente pronto.
     */
    public Command getCommandAgentReady()
    {
        final CommandAgentReady ret = new CommandAgentReady();
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        return ret;
    }

    /**
     * Retorn o comando de mensagem de agente "Nao pronto para atendimento"
     * 
     * @param reasonCode - Razao pela qual o agente nao esta pronto para o
     *            atendimento
     * 
     * @return Comando de agente nao pronto.
     */
    public Command getCommandAgentNotReady(final int reasonCode)
    {
        final CommandAgentNotReady ret = new CommandAgentNotReady();
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        ret.setReasonCode(reasonCode);
        return ret;
    }

    /**
     * Retorn o comando de mensagem de agente "Pronto para pos atendimento"
     * 
     * @param reasonCode - Razao pela qual o agente esta apto para pos
     *            atendimento
     * 
     * @return Comando de agente em pos atendimento.
     */
    public Command getCommandAgentWorkReady(final int reasonCode)
    {
        final CommandAgentWorkReady ret = new CommandAgentWorkReady();
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        ret.setReasonCode(reasonCode);
        return ret;
    }

    /**
     * Retorna o comando de atendimento de chamada
     * 
     * @return Comando de atendimento. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandAnswer()
    {
        // The commands below return null when a call they need is missing. Callers must check
        // before executing.
        final AgentCall ac = getActiveCall();
        if (ac == null)
        {
            return null;
        }
        final CommandAnswer ret = new CommandAnswer();
        ret.setToCall(ac);
        return ret;
    }

    /**
     * Retorna o comando de conferencia de chamada
     * 
     * @return Comando de conferencia. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandConference()
    {
        final AgentCall ac = getActiveCall();
        final AgentCall hc = getHoldCall();
        // Conference, reconnect and transfer need both an active call and a held call.
        if ((ac == null) || (hc == null))
        {
            return null;
        }
        final CommandConference ret = new CommandConference();
        ret.setToCall(ac, hc);
        return ret;
    }

    /**
     * Retorna o comando de finalizacao de chamada
     * 
     * @return Comando de finalizacao. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandConnectionClear()
    {
        final AgentCall ac = getActiveCall();
        if (ac == null)
        {
            return null;
        }
        final CommandConnectionClear ret = new CommandConnectionClear();
        ret.setToCall(ac);
        return ret;
    }

    /**
     * Retorna o comando de consulta de outro ramal
     * 
     * @param deviceTo ramal para consulta
     * 
     * @return Comando de consulta. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandConsultation(final String deviceTo)
    {
        final AgentCall ac = getActiveCall();
        if (ac == null)
        {
            return null;
        }
        final CommandConsultation ret = new CommandConsultation();
        ret.setToCall(ac);
        ret.setDeviceTo(deviceTo);
        return ret;
    }

    /**
     * Retorna o comando de desvia chamada
     * 
     * @param deviceTo ramal
     * 
     * @return Comando de desvia chamada. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandDeflect(final String deviceTo)
    {
        final AgentCall ac = getActiveCall();
        if (ac == null)
        {
            return null;
        }
        final CommandDeflect ret = new CommandDeflect();
        ret.setToCall(ac);
        ret.setDeviceTo(deviceTo);
        return ret;
    }

    /**
     * Retorna o comando de hold
     * 
     * @return Comando de hold. Caso algum problema ocorra null será retornado.
     */
    public Command getCommandHold()
    {
        final AgentCall ac = getActiveCall();
        if (ac == null)
        {
            return null;
        }
        final CommandHold ret = new CommandHold();
        ret.setToCall(ac);
        return ret;
    }

    /**
     * Retorna o comando de disparo de uma chamada
     * 
     * @param device ramal origem
     * @param deviceTo ramal destino
     * 
     * @return Comando de disparo de chamada.
     */
    public Command getCommandMakeCall(final String device, final String deviceTo)
    {
        final CommandMakeCall ret = new CommandMakeCall();
        ret.setDevice(device);
        ret.setDeviceTo(deviceTo);
        return ret;
    }

    /**
     * Retorna o comando de disparo de uma chamada preditiva
     * 
     * @param device ramal origem
     * @param deviceTo ramal destino
     * 
     * @return Comando de disparo de chamada preditiva.
     */
    public Command getCommandMakePredictiveCall(final String device,
            final String deviceTo)
    {
        final CommandMakePredictiveCall ret = new CommandMakePredictiveCall();
        ret.setDevice(device);
        ret.setDeviceTo(deviceTo);
        return ret;
    }

    /**
     * Retorna o comando de reconexao com as duas chamadas
     * 
     * @return Comando de Reconexao. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandReconnect()
    {
        final AgentCall ac = getActiveCall();
        final AgentCall hc = getHoldCall();
        if ((ac == null) || (hc == null))
        {
            return null;
        }
        final CommandReconnect ret = new CommandReconnect();
        ret.setToCall(ac, hc);
        return ret;
    }

    /**
     * Retorna o comando de retirar a chamada da espera
     * 
     * @return Comando de retirar a chamada. Caso algum problema ocorra <i>null</i> será
     *         retornado.
     */
    public Command getCommandRetrieve()
    {
        // Retrieve works on the held call, not the active one.
        final AgentCall ac = getHoldCall();
        if (ac == null)
        {
            return null;
        }
        final CommandRetrieve ret = new CommandRetrieve();
        ret.setToCall(ac);
        return ret;
    }

    /**
     * Retorna um comando solicitando a foto do ramal
     * 
     * @return Comando de obtencao da foto de um dispositivo.
     */
    public Command getCommandSnapshotDevice()
    {
        final CommandSnapshotDevice ret = new CommandSnapshotDevice();
        ret.setDevice(this.getApplicationInfo().getDevice().getRamal());
        return ret;
    }

    /**
     * Retorna o comando de efetuar transferencia das chamadas
     * 
     * @return Comando de Transferencia. Caso algum problema ocorra null será
     *         retornado.
     */
    public Command getCommandTransfer()
    {
        final AgentCall ac = getActiveCall();
        final AgentCall hc = getHoldCall();
        if ((ac == null) || (hc == null))
        {
            return null;
        }
        final CommandTransfer ret = new CommandTransfer();
        ret.setToCall(ac, hc);
        return ret;
    }

    public void onConnect()
    {
        super.onConnect();

        // After connecting, the API logs on as an agent application. If execute throws, the error
        // is only logged and the stream stays open. A rejected logon or a timeout closes it in the
        // handlers below.
        final CommandLogonAPI cmd = new CommandLogonAPI();
        cmd.setAppNumber(this.applicationInfo.getNumber());
        cmd.setAppType(ApplicationType.ATP_Agent);
        cmd.setDevice(this.applicationInfo.getDevice().getRamal());
        cmd.setVersion(this.applicationInfo.getVersion());
        try
        {
            execute(cmd);
        }
        catch (Exception e)
        {
            FlexAPI.getLogger().log(Level.SEVERE,
                    new StringBuffer("Erro no comando:").append(cmd).toString(), e);
        }
    }

    public void onDisconnect()
    {
        super.onDisconnect();
        // tableCollection is null when this runs before create() has finished.
        if (tableCollection == null)
        {
            return;
        }
        releaseTables();
        // Listeners see the now-empty collection. Then updateButtons finds no tables and sets both
        // enabled lists to null.
        tableCollection.notifyListeners();
        updateButtons();
    }

    public void onError()
    {
        super.onError();
        // An error is handled as a disconnect, so tables are released the same way.
        onDisconnect();
    }

    public void onCommandResponse(final Command command)
    {
        super.onCommandResponse(command);
        if (command instanceof CommandLogonAPI)
        {
            // Any non-zero logon response closes the stream, which ends the session.
            if (command.getResponse().getResponse() == 0)
            {
                FlexAPI.getLogger().log(Level.FINE, "Sucesso no logon da API");
            }
            else
            {
                FlexAPI.getLogger().log(Level.WARNING, "ERRO no logon da API");
                getStream().close();
            }
        }
    }

    public void onCommandTimeout(final Command command)
    {
        super.onCommandTimeout(command);
        if (command instanceof CommandLogonAPI)
        {
            FlexAPI.getLogger().log(Level.WARNING, "Timeout no Logon da API");
            getStream().close();
        }
    }

    /* Atualiza os botoes da tabela de agentes */
    private void updateAgentButtons()
    {
        // With no tables, the enabled list is set to null, which differs from the empty array used
        // at creation.
        if (tableCollection.size() == 0)
        {
            agentCommandEnabled.setEnabled(null);
            return;
        }
        // The first agent in LOGON, READY or NOTREADY decides the buttons. Agents in any other
        // state are skipped. If none match, only LOGON is offered.
        final Iterator i = getAgents().iterator();
        AgentState as;
        while (i.hasNext())
        {
            as = (AgentState) i.next();
            switch (as.getState())
            {
                case AgentState.LOGON:
                case AgentState.READY:
                {
                    final int[] c =
                    {
                            AgentCommandEnabled.LOGOFF,
                            AgentCommandEnabled.NOTREADY,
                            AgentCommandEnabled.WORKREADY
                    };
                    agentCommandEnabled.setEnabled(c);
                    return;
                }
                case AgentState.NOTREADY:
                {
                    final int[] c =
                    {
                            AgentCommandEnabled.LOGOFF,
                            AgentCommandEnabled.READY
                    };
                    agentCommandEnabled.setEnabled(c);
                    return;
                }
            }
        }
        final int[] c =
        {
            AgentCommandEnabled.LOGON
        };
        agentCommandEnabled.setEnabled(c);
    }

    /* Atualiza os botoes de chamadas conforme o estado da chamada atual */
    private void updateCallsButtons()
    {
        // The check happens before getActiveCall, which would otherwise create the Calls table.
        if (tableCollection.size() == 0)
        {
            callCommandEnabled.setEnabled(null);
            return;
        }
        AgentCall ac = getActiveCall();
        // The "other" call is the held call when there is one. If not, it is any call that is not
        // active.
        AgentCall oc = getHoldCall();
        final int[] c;
        if (oc == null)
        {
            oc = getOtherCall();
        }
        // With no active call, the other call's state decides. If there is no call at all, only
        // MAKECALL is offered.
        if (ac == null)
        {
            if (oc == null)
            {
                c = new int[]
                {
                    CallCommandEnabled.MAKECALL
                };
                callCommandEnabled.setEnabled(c);
                return;
            }
            ac = oc;
        }
        switch (ac.getState())
        {
            case AgentCall.STT_QUEUED:
            {
                c = new int[]
                {
                        CallCommandEnabled.CLEARCONNECTION,
                        CallCommandEnabled.DEFLECT
                };
                break;
            }
            // States 2 and 34 allow only clearing the connection.
            case 2:
            case 34:
            {
                c = new int[]
                {
                    CallCommandEnabled.CLEARCONNECTION
                };
                break;
            }
            case AgentCall.STT_RINGING:
            {
                c = new int[]
                {
                        CallCommandEnabled.CLEARCONNECTION,
                        CallCommandEnabled.DEFLECT,
                        CallCommandEnabled.ANSWER
                };
                break;
            }
            case AgentCall.STT_ANSWERED:
            case AgentCall.STT_ORIGINATED:
            {
                // RETRIEVE and TRANSFER are added only when a second call exists besides this one.
                if (oc == null)
                {
                    c = new int[]
                    {
                            CallCommandEnabled.CLEARCONNECTION,
                            CallCommandEnabled.HOLD,
                            CallCommandEnabled.CONSULTATION
                    };
                }
                else
                {
                    c = new int[]
                    {
                            CallCommandEnabled.CLEARCONNECTION,
                            CallCommandEnabled.HOLD,
                            CallCommandEnabled.CONSULTATION,
                            CallCommandEnabled.RETRIEVE,
                            CallCommandEnabled.TRANSFER
                    };
                }
                break;
            }
            case AgentCall.STT_HOLD:
            {
                c = new int[]
                {
                    CallCommandEnabled.RETRIEVE
                };
                break;
            }
            case AgentCall.STT_OFFHOOK:
            {
                if (oc == null)
                {
                    c = new int[]
                    {
                            CallCommandEnabled.CLEARCONNECTION,
                            CallCommandEnabled.MAKECALL
                    };
                }
                else
                {
                    c = new int[]
                    {
                            CallCommandEnabled.CLEARCONNECTION,
                            CallCommandEnabled.MAKECALL,
                            CallCommandEnabled.RETRIEVE
                    };
                }
                break;
            }
            case AgentCall.STT_FAILURE:
            {
                c = new int[]
                {
                    CallCommandEnabled.CLEARCONNECTION
                };
                break;
            }
            // Any state not listed enables no call command.
            default:
            {
                c = new int[0];
            }
        }
        callCommandEnabled.setEnabled(c);
    }

    /* Atualiza o estado dos botoes */
    private void updateButtons()
    {
        // Calls are updated before agents. Both read the current table contents, so they must run
        // after the tables are updated.
        updateCallsButtons();
        updateAgentButtons();
    }

    /**
     * Retorna o objeto de informacoes da aplicacao
     * 
     * @return objeto com informacoes da aplicacao
     */
    public ApplicationInfo getApplicationInfo()
    {
        return this.applicationInfo;
    }

    /**
     * Additions and updates need no action. Only deletions clean up related rows.
     */
    public void added(final Object owner, final Object item, final int index)
    {
    }

    public void deleted(final Object owner, final Object item, final int index)
    {
        // Only call rows are handled. Rows from the Agents table also reach this listener and are
        // ignored.
        if (item instanceof AgentCall)
        {
            // getTable is used instead of getInformations so that deleting a call never creates an
            // empty Informations table.
            final Table info = getTable("Informations");
            if (info != null)
            {
                final AgentCall ac = (AgentCall) item;
                final String ica = ac.getInternalCallId();
                AgentCall other;
                final Iterator i = ac.getTable().iterator();
                // Informations rows are shared by internal call id. They are kept while any other
                // call row still has the same "ICA".
                while (i.hasNext())
                {
                    other = (AgentCall) i.next();
                    if ((other != ac) && other.get("ICA").equals(ica))
                    {
                        // Tem outra chamada com esse ICA, nao apaga as infos
                        return;
                    }
                }
                // The rows are iterated through an array copy, so removing them does not change
                // the sequence being walked.
                final Object[] aux = info.toArray();
                for (int c = 0; c < aux.length; c++)
                {
                    if (((Record) aux[c]).get("ICA").equals(ica))
                    {
                        info.remove(aux[c]);
                    }
                }
                info.notifyListeners();
            }
        }
    }

    public void updated(final Object owner, final Object item, final int index)
    {
    }

}
