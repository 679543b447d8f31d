/*
 * Integer application-type codes, prefixed ATP_ like the protocol field that
 * DefaultLogonAPI.setAppType writes. They are compared as plain ints.
 */
package br.com.elvodor.flexapi;

public class ApplicationType {
	public static final int		ATP_IVRLine						= 0x0001;
	public static final int		ATP_CTILink						= 0x0002;
	public static final int		ATP_ScreenTransferModule		= 0x0003;
	public static final int		ATP_Agent						= 0x0004;
	public static final int		ATP_Administrator				= 0x0005;
	public static final int		ATP_ExternalApplication			= 0x0006;
	public static final int		ATP_CallControlSystem			= 0x0007;
	public static final int		ATP_CTIRun						= 0x0008;
	public static final int		ATP_CommunicationConnector		= 0x0009;
	public static final int		ATP_Dialer						= 0x000a;
	public static final int		ATP_TransactionDB				= 0x000b;
	/**
	 * 0x000c is unassigned: the codes jump from 0x000b to 0x000d, so they do not form a contiguous
	 * range.
	 */
	public static final int		ATP_HBI							= 0x000d;
	public static final int		ATP_HMS							= 0x000e;
	public static final int		ATP_ApplicationServer			= 0x000f;
	public static final int		ATP_ApplicationServerChannel	= 0x0010;
}
