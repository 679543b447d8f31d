/*
 * Contract for packet views: getDetail returns a multi-line dump of the fields.
 */
package br.com.elvodor.flexapi.debugadapter.protocolview;

public interface PacketView
{
	String getDetail();
}
