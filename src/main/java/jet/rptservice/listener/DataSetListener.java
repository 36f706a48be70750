/*
 * Keeps the last error reported by an engine, logging it, so the owner can read it back or replay
 * it to another EngineErrorListener through notifyReceiver. While disabled, both noteError and
 * ThreadException ignore incoming errors until enable() is called.
 */
package jet.rptservice.listener;

import com.mirevo.util.JRLog;

import jet.util.EngineErrorListener;

public class DataSetListener implements EngineErrorListener
{

	private boolean enabled = true;  // set to false by disable()
	private Throwable noteError;
	private Thread thread;
	private int errorType;
	private String errorMsg;
    public DataSetListener()
    {
    	enabled = true;
    }

    public void noteError(Thread thread, Throwable e, int errorType, String errorMsg)
    {
    	if(!enabled) return;
    	JRLog.error(2, e);
    	noteError = e;
        this.thread = thread;
        this.errorType = errorType;
        this.errorMsg = errorMsg;
    }
    
    public void notifyReceiver(EngineErrorListener receiver)
    {
    	// Passes the stored values as they are; before any error is recorded these are null, null,
    	// 0 and null.
    	receiver.noteError(thread, noteError, errorType, errorMsg);
    }
    /**
     * Leaves errorType and errorMsg untouched, so they keep values from an earlier noteError.
     */
    public void ThreadException(Thread thread, Throwable e)
    {
		if(!enabled) return;
    	JRLog.error(2, e);
		noteError = e;
		this.thread = thread;
	}
	public void enable()
	{
		enabled = true;
	}
	public void disable()
	{
		enabled = false;
	}
	
	public Thread getThread()
    {
    	return thread;
    }

    public Throwable getError()
    {
    	return noteError;
    }
    
    public int getErrorType()
    {
    	return errorType;
    }

    public String getErrorMsg()
    {
    	return errorMsg;
    }
	
}
