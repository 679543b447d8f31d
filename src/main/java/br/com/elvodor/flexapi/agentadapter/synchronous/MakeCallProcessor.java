/*
 * Places a call from one device to another and blocks until the outcome is known, returning one of
 * the RESULT_ codes. execute sends the make-call command through DefaultProcessor and then waits
 * on waitResponse. Meanwhile this object listens to the adapter's call collection and tracks the
 * call whose "KEY" was last seen in added. processCall records state, stateTo and cause for that
 * call, and wakes the waiter once the call is answered, failed or cleared.
 */
package br.com.elvodor.flexapi.agentadapter.synchronous;

import br.com.elvodor.flexapi.agentadapter.AgentAdapter;
import br.com.elvodor.flexapi.agentadapter.AgentCall;
import br.com.elvodor.flexapi.collection.CollectionListener;
import br.com.elvodor.flexapi.executable.Command;

public class MakeCallProcessor extends DefaultProcessor implements CollectionListener
{
	public final static int RESULT_Answered = 1;
	public final static int RESULT_NoAnswered = 2;
	public final static int RESULT_Busy = 3;
	public final static int RESULT_InvalidNumber = 10;
	public final static int RESULT_OperationError = 17;
	public final static int RESULT_Unknown = 16;

	private String key = null;
	private String dev = null;
	private String dto = null;
	private Object waitResponse = new Object();
	/**
	 * Reset to RESULT_OperationError by execute, so a send that does not return 0, or an
	 * interrupted wait, reports this value.
	 */
	private int callResult = RESULT_OperationError;
	/**
	 * Timeout in milliseconds; 30000 unless setNoAnswerTimeout changes it.
	 */
	private int noAnswerTimeout;
	
	private int state;
	private int stateTo;
	private int cause;
	
	public MakeCallProcessor(AgentAdapter agentAdapter, String device, String deviceTo)
	{
		super(agentAdapter);
		this.key = "";
		this.dev = device;
		this.dto = deviceTo;
		this.noAnswerTimeout = 30*1000;
	}

	/**
	 * Seconds are converted to milliseconds, so 45 becomes 45000. The product must stay
	 * non-negative, because Object.wait rejects a negative timeout, and 0 makes the wait
	 * unbounded.
	 */
	public void setNoAnswerTimeout(int secondsTimeout)
	{
		this.noAnswerTimeout = secondsTimeout*1000;
	}

	public int getState()
	{
		return this.state;
	}

	public int getStateTo()
	{
		return this.stateTo;
	}

	public int getCause()
	{
		return this.cause;
	}

	public int execute()
	{
		this.callResult = RESULT_OperationError;
		Command cmd = this.agentAdapter.getCommandMakeCall(this.dev, this.dto);
		// A null key means no call is tracked yet, so processCall ignores every event until added
		// stores a key.
		this.key = null;
		this.agentAdapter.getCalls().addListener(this);
		// waitResponse is held from before the command is sent until wait releases it.
		// processCall's notifyAll needs that same monitor, so it runs only after the wait has
		// begun or ended.
		synchronized (this.waitResponse)
		{
			// Only response 0 leads to waiting for the call's outcome; any other code returns
			// RESULT_OperationError.
			int res = super.execute(cmd);
			if (res==0)
			{
				try
				{
					this.callResult = RESULT_NoAnswered;
					// If nothing wakes the waiter, the result stays RESULT_NoAnswered once
					// noAnswerTimeout elapses.
					this.waitResponse.wait(this.noAnswerTimeout);
				}
				catch (InterruptedException e)
				{
					this.callResult = RESULT_OperationError;
				}
			}
		}
		this.agentAdapter.getCalls().removeListener(this);
		return this.callResult;
	}

	private void processCall(AgentCall call)
	{
		if (this.key==null)
		{
			return;
		}
		if (!call.get("KEY").equals(this.key))
		{
			return;
		}
		
		this.stateTo = call.getStateTo();
		this.state = call.getState();
		try
		{
			// A missing or non-numeric cause falls back to 0, which the failure branches map to
			// RESULT_Unknown.
			this.cause = Integer.parseInt(call.get("CAU"));
		}
		catch (Exception e)
		{
			this.cause = 0;
		}
		
		// raw cause codes of the call protocol
		switch (this.stateTo)
		{
			case AgentCall.STT_ANSWERED:
			{
				this.callResult = RESULT_Answered;
				synchronized (this.waitResponse)
				{
					this.waitResponse.notifyAll();
				}
				break;
			}

			case AgentCall.STT_FAILURE:
			{
				switch (this.cause)
				{
					case 3:
					{
						this.callResult = RESULT_Busy;
						synchronized (this.waitResponse)
						{
							this.waitResponse.notifyAll();
						}
						break;
					}
					case 13:
					{
						this.callResult = RESULT_InvalidNumber;
						synchronized (this.waitResponse)
						{
							this.waitResponse.notifyAll();
						}
						break;
					}
					default:
					{
						this.callResult = RESULT_Unknown;
						synchronized (this.waitResponse)
						{
							this.waitResponse.notifyAll();
						}
						break;
					}
				}
				break;
			}
			// When stateTo is neither answered nor failure, state decides. Cleared wakes the
			// waiter without changing callResult, so the value already set is returned, normally
			// RESULT_NoAnswered from execute. Any other state keeps waiting.
			default:
			{
				switch (this.state)
				{
					case AgentCall.STT_CLEARED:
					{
						synchronized (this.waitResponse)
						{
							this.waitResponse.notifyAll();
						}
						break;
					}
					// Same cause mapping as a failed stateTo: 3 gives RESULT_Busy, 13 gives
					// RESULT_InvalidNumber, and anything else gives RESULT_Unknown.
					case AgentCall.STT_FAILURE:
					{
						switch (this.cause)
						{
							case 3:
							{
								this.callResult = RESULT_Busy;
								synchronized (this.waitResponse)
								{
									this.waitResponse.notifyAll();
								}
								break;
							}
							case 13:
							{
								this.callResult = RESULT_InvalidNumber;
								synchronized (this.waitResponse)
								{
									this.waitResponse.notifyAll();
								}
								break;
							}
							default:
							{
								this.callResult = RESULT_Unknown;
								synchronized (this.waitResponse)
								{
									this.waitResponse.notifyAll();
								}
								break;
							}
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * Each added call becomes the tracked one, because its "KEY" is stored before processing and
	 * replaces any earlier key.
	 */
	public void added(Object owner, Object item, int index)
	{
		this.key = ((AgentCall)item).get("KEY");
		this.processCall((AgentCall)item);
	}

	public void deleted(Object owner, Object item, int index)
	{
		this.processCall((AgentCall)item);
	}

	public void updated(Object owner, Object item, int index)
	{
		this.processCall((AgentCall)item);
	}
}
