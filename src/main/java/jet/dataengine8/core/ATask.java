/*
 * Drives one unit of work through a state machine that goes from created to processing, then to
 * success, error or canceled, and finally to closed. Each transition happens under a private lock,
 * and listeners are notified after it is released. Subclasses supply doTask, the result, the query
 * id and onClose, and may hook onComplete, onError and onCancel. A listener added after the end at
 * once receives the matching event, and error events also go to any registered EngineErrorListener
 * objects.
 */
package jet.dataengine8.core;

import com.mirevo.util.JRLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JCancelListener;
import jet.dataengine.listener.JListenerContainer;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine.util.DSLog;
import jet.util.EngineErrorListener;

/**
 * 
 * Description: abstract class about create a task. Will execute the task in
 * the calling thread or in a new thread
 */
public abstract class ATask implements JListenerContainer, JCancelListener
{

	protected final DSLog log = DSLog.getDSLog(getClass().getName());
	protected final String taskName;
	/**
	 * Volatile so the is* checks can read the latest state without taking the lock.
	 */
	protected volatile TaskState state = new TaskState();

	protected boolean isSingleThread;
	protected Thread thread = null;
	protected Vector errorListenerContainer;

	private final List listeners = new LinkedList();

	protected Throwable exception;
	private Object lock = new Object();

	protected QueryEvent queryEvent;
	protected CancelEvent cancelEvent;

	private int threadPriority = -1;


	/**
	 * State codes are 0 created, 1 ready, 2 processing, 3 success, 4 canceled, 5 error and 6
	 * closed.
	 */
	protected class TaskState
	{

		private volatile int value;

		protected TaskState()
		{
			value = 0;
		}

		boolean isCreated2()
		{
			return value == 0;
		}

		boolean isReady2()
		{
			return value == 1;
		}

		boolean isProcessing2()
		{
			return value == 2;
		}

		boolean isCanceled2()
		{
			return value == 4;
		}

		boolean isSuccess2()
		{
			return value == 3;
		}

		boolean isError2()
		{
			return value == 5;
		}

		boolean isClosed2()
		{
			return value == 6;
		}

		void setState(int value)
		{
			if (this.value != value)
			{
				this.value = value;
			}
		}

	}


	protected ATask(String taskName)
	{
		this.taskName = taskName;
	}


	public final void execute() throws DSException
	{
		synchronized (lock)
		{
			checkClose();
			// Only a created task starts. A second call, or a call after cancel, returns without
			// running anything, which lets dependents call execute on a task that has already
			// started.
			if (!isCreated())
				return;
			// processing
			state.setState(2);
			lock.notifyAll();
		}

		if (isSingleThread)
		{
			runTask();
		}
		else
		{
			thread = new Thread(new Runnable()
			{
				public void run()
				{
					runTask();
				}
			});
			thread.setName(taskName);
			// -1 means no priority was requested. A failure to apply the priority is logged, and
			// the thread still starts.
			if (this.threadPriority != -1)
			{
				try
				{
					this.thread.setPriority(threadPriority);
				
					if (JRLog.isTrace(5))
					{
						JRLog.trace( 5, (new StringBuffer()).append("Thread name in data engine:").append(this.thread.getName()).append(" set prioriy as: ").append(this.threadPriority).toString());
						
					}
				}
				catch (Throwable e)
				{
					if (log.isWarnEnabled())
						log.warn(1147, new Object[] { this.thread.getName()}, e);
				}
			}
			thread.start();
		}
		
	}
	
	
	public void setThreadPriority(int priority){
		
		this.threadPriority = priority;
	}

	/**
	 * JRStopEngineException counts as a normal end and is reported as completion. Any other
	 * throwable becomes an error event.
	 */
	private final void runTask()
	{
		try
		{
			try
			{		
				doTask();
			}
			catch (JRStopEngineException ignored)
			{
			}
			complete(new QueryEvent(this));
		}
		catch (Throwable exe)
		{
			error(new QueryEvent(this, exe));
		}
	}
	
	private final void complete(QueryEvent queryEvent)
	{
		synchronized (lock)
		{
			// Only a task still processing can succeed, so a task canceled or closed during doTask
			// does not later turn into success.
			if (!isProcessing())
				return;

			onComplete();
			// success
			state.setState(3);
			lock.notifyAll();
		}
		this.queryEvent = queryEvent;

		sendCompleteEvent();
	}
	
	/**
	 * Lets the subclass stop its own work through onCancel, with the dependency's error as the
	 * event source. It then records the dependency's failure as this task's error, which error()
	 * drops unless this task is processing.
	 */
	protected final void dependTaskError(QueryEvent event)
	{
		try
		{
			cancelEvent = new CancelEvent(event == null ? this : event
					.getError());
			onCancel(cancelEvent);
		}
		catch (DSException e)
		{
			log.debug("when the depend task fail, cancel current task fail.", e);
		}
		error(event);
	}

	private final void error(QueryEvent queryEvent)
	{
		synchronized (lock)
		{
			// The first terminal transition wins. Once the task is no longer processing, the error
			// and its event are dropped.
			if (!isProcessing())
				return;

			exception = queryEvent.getError();
			onError(exception);
			// error
			state.setState(5);
			lock.notifyAll();
		}

		this.queryEvent = queryEvent;

		sendErrorEvent();
	}
	
	public final void cancel(CancelEvent cancelEvent) throws DSException
	{

		synchronized (lock)
		{
			// A created task goes straight to canceled without onCancel, since nothing is running
			// yet. A processing task gets onCancel first. A task that has already ended or is
			// closed is left as it is, and no event is sent.
			if (!isCreated())
			{
				if (!isProcessing())
					return;

				onCancel(cancelEvent);
			}

			// canceled
			state.setState(4);
			lock.notifyAll();
		}

		this.cancelEvent = cancelEvent;
		queryEvent = new QueryEvent(this);

		sendCancelEvent();
	}

	protected abstract void doTask() throws DSException,
			JRStopEngineException;

	protected void onComplete()
	{
	}

	protected void onError(Throwable exception)
	{
	}

	protected void onCancel(CancelEvent cancelEvent) throws DSException
	{
	}

	protected abstract void onClose() throws DSException;

	/**
	 * A late listener at once receives the current terminal event, built from the stored
	 * queryEvent. A listener added while the task is created or processing waits for the send
	 * methods.
	 */
	public final void addListener(JQueryListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);

			if (isError())
			{
				listener.error(queryEvent);
			}
			else if (this.isSuccess())
			{
				listener.complete(queryEvent);
			}
			else if (isCanceled())
			{
				listener.cancel(queryEvent);
			}
		}
	}

	public final void removeListener(JQueryListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	protected void sendErrorEvent()
	{
		synchronized (listeners)
		{
			for (Iterator ite = listeners.iterator(); ite.hasNext();)
			{
				JQueryListener ql = (JQueryListener) ite.next();
				ql.error(queryEvent);
			}
			if (this.errorListenerContainer != null)
			{
				// Error listeners receive the worker thread, or the calling thread when no worker
				// was made, along with the error, the constant 1 and the query id as text. The id
				// is -1 when getQueryId fails.
				Thread thread = this.thread == null ? Thread.currentThread()
						: this.thread;
				Throwable ex = queryEvent.getError();
				for (Iterator iterator = this.errorListenerContainer.iterator(); iterator
						.hasNext();)
				{
					EngineErrorListener listener = (EngineErrorListener) iterator
							.next();
					listener.noteError(thread, ex, 1,
							getQueryIdOrDefault() + "");
				}
			}
		}
	}

	private int getQueryIdOrDefault()
	{
		try
		{
			return getQueryId();
		}
		catch (DSException e)
		{
			assert false : "not expect the exception " + e;
		}
		return -1;
	}

	protected abstract int getQueryId() throws DSException;

	protected void sendCompleteEvent()
	{
		synchronized (listeners)
		{
			for (Iterator ite = listeners.iterator(); ite.hasNext();)
			{
				JQueryListener ql = (JQueryListener) ite.next();
				ql.complete(queryEvent);
			}
		}
	}

	protected void sendCancelEvent()
	{
		synchronized (listeners)
		{
			for (Iterator ite = listeners.iterator(); ite.hasNext();)
			{
				JQueryListener ql = (JQueryListener) ite.next();
				ql.cancel(queryEvent);
			}
		}
	}

	public final Object getResult() throws DSException, JRStopEngineException
	{
		// Maps the end state to an exception: an error gives DSException 1085 with the cause's
		// message when one is known, a cancel gives JRStopEngineException, and a closed task gives
		// 1087. Any other state returns the subclass result. GroupQueryTask instances take this
		// path without holding the lock.
		if (this instanceof GroupQueryTask)
		{
			if (isError())
				throw exception == null 
						? new DSException(1085) 
						: new DSException(1085, new Object[]{ exception.getMessage() }, exception );
			if (isCanceled())
			{
				throw new JRStopEngineException();
			}
			if (isClosed())
				throw new DSException(1087);

			return getCrroectResult();
		}

		synchronized (lock)
		{
			if (isError())
				throw exception == null 
						? new DSException(1085) 
						: new DSException(1085, new Object[]{ exception.getMessage() }, exception );
			if (isCanceled())
			{
				throw new JRStopEngineException();
			}
			if (isClosed())
				throw new DSException(1087);

			return getCrroectResult();
		}
	}

	protected abstract Object getCrroectResult() throws DSException, JRStopEngineException;

	public final boolean isCreated()
	{
		return state.isCreated2();
	}

	public final boolean isReady()
	{
		return state.isReady2();
	}

	public final boolean isProcessing()
	{
		return state.isProcessing2();
	}

	public final boolean isEnd()
	{
		return isSuccess() || isCanceled() || isError();
	}

	public final boolean isSuccess()
	{
		return state.isSuccess2();
	}

	public final boolean isCanceled()
	{
		return state.isCanceled2();
	}

	public final boolean isError()
	{
		return state.isError2();
	}

	public final boolean isClosed()
	{
		return state.isClosed2();
	}

	public final void close() throws DSException
	{
		if (JRLog.isTrace(6))
			log.externalDebug(1021,
					new Object[]
			{ taskName, "[" + this.hashCode() + "]" });
		synchronized (lock)
		{
			if (isClosed())
				return;
			// Closing a running task calls onCancel but records closed rather than canceled. It
			// clears listeners without sending them a cancel event, and repeated calls return
			// early.
			if (isProcessing())
			{
				onCancel(new CancelEvent(this));
			}
			onClose();
			// closed
			state.setState(6);
			lock.notifyAll();
			listeners.clear();
		}
	}

	protected void checkClose() throws DSException
	{
		if (isClosed())
		{
			throw new DSException(1090);
		}
	}


	public Thread[] getThreadList()
	{
		// Empty in single-thread mode or before execute, because thread is set only when a worker
		// thread is created.
		if (thread == null)
		{
			return new Thread[0];
		}
		else
		{
			return new Thread[]
			{ thread};
		}

	}
	
}
