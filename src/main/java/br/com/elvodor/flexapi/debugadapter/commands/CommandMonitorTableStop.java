/*
 * Command that carries a table name in TBN. fillProtocol sets command type 26 in CTP and leaves
 * TBN as setTableName left it.
 */
package br.com.elvodor.flexapi.debugadapter.commands;

import br.com.elvodor.flexapi.executable.Command;

public class CommandMonitorTableStop extends Command
{
	public CommandMonitorTableStop()
	{
		super();
	}

	public void setTableName(String tableName)
	{
		protocol.replace("TBN", tableName);
	}

	public String getTableName()
	{
		return protocol.get("TBN").getString();
	}

	public void fillProtocol()
	{
		protocol.replace("CTP", 26);
	}
}
