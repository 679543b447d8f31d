/*
 * Get-table command that also carries a connection in DSN and query text in DSC. Its table name is
 * forced to "Query".
 */
package br.com.elvodor.flexapi.debugadapter.commands;

public class CommandQuery extends CommandGetTable
{
	public CommandQuery()
	{
		super();
	}

	public String getConnection()
	{
		return protocol.get("DSN").toString();
	}

	public void setConnection(String connection)
	{
		protocol.replace("DSN", connection);
	}

	public String getQuery()
	{
		return protocol.get("DSC").toString();
	}

	public void setQuery(String query)
	{
		protocol.replace("DSC", query);
	}

	public void fillProtocol()
	{
		super.fillProtocol();
		// Overrides any name given earlier through setTableName.
		setTableName("Query");
	}
}
