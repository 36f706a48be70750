/*
 * Records the last engine error, logs it, and forwards it to every registered listener, but
 * forwards each JRException error key only once until reset. ThreadException only logs and
 * records, without forwarding.
 */
package jet.rptservice.listener;

import com.mirevo.util.JRLog;

import java.util.Vector;

import jet.JRException;
import jet.util.EngineErrorListener;
import jet.util.IntVector;

public class ReportViewListener implements EngineErrorListener {
    private Throwable lastError;
    private Thread thread;
    private int errorType;
    private String errorMsg;

    Vector error = new Vector();
    IntVector errorKeys = new IntVector();

    public ReportViewListener() {

    }

    public void noteError(Thread thread, Throwable e, int errorType, String errorMsg) {
        lastError = e;
        this.thread = thread;
        this.errorType = errorType;
        this.errorMsg = errorMsg;
        JRLog.error(2, e);
        // Example: if e wraps JRException X with key 5, which wraps JRException Y with key 7, key
        // 7 is used. A second error carrying key 7 is still stored and logged but not forwarded.
        Throwable t = getOriginalJRException(e);
        if (t != null) {
            int k = ((JRException) t).getErrorKey();
            if (!errorKeys.contains(k))
                errorKeys.addElement(k);
            else
                return;
        }
        if(null == error || error.isEmpty())
        {
            return;
        }
        for (int j = 0; j < error.size(); j++) {
            // Forwarding goes through notifyReceiver, which sends the fields just stored above.
            notifyReceiver((EngineErrorListener) error.elementAt(j));
        }
    }

    public void notifyReceiver(EngineErrorListener receiver) {
        receiver.noteError(thread, lastError, errorType, errorMsg);
    }

    public void ThreadException(Thread thread, Throwable e) {
        JRLog.error(2, e);
        lastError = e;
        this.thread = thread;
    }

    public Thread getThread() {
        return thread;
    }

    public Throwable getError() {
        return lastError;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void addListener(EngineErrorListener listener) {
        if (error == null) error = new Vector();
        // A listener already present by equals is not added twice.
        if (!error.contains(listener))
            error.addElement(listener);
    }

    /**
     * errorType and the registered listeners survive a reset.
     */
    public void reset() {
        lastError = null;
        thread = null;
        errorMsg = null;
        errorKeys.removeAllElements();
    }

    public static Throwable getOriginalJRException(Throwable throwable)
    {
        Throwable ret = null;
        // The search starts at the cause, so the given throwable itself is never returned. Because
        // ret is overwritten on each match, the innermost JRException in the chain is the result.
        Throwable t = throwable == null ? null : throwable.getCause();
        while(t != null)
        {
            if(t instanceof JRException)
            {
                ret = t;
            }
            t =   t.getCause();
        }
        return ret;
    }


}
