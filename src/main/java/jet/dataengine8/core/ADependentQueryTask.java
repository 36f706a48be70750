/*
 * Base for query tasks whose output comes from another task. The constructor starts the
 * dependency, subscribes to its events and keeps its constant formula values. DMT writing and
 * fetch messages are passed on to the dependency. A failure or cancel of the dependency reaches
 * this task through one listener, which onClose detaches.
 */
package jet.dataengine8.core;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.listener.JQueryListener;
import jet.dataengine.listener.QueryEvent;
import jet.dataengine8.core.queryengine.FetchMessage;

public abstract class ADependentQueryTask extends AQueryTask
{

	protected AQueryTask dependTask;
	private final DbValue[] constantFormulaValues;

	/**
	 * Completion is ignored because subclasses read the dependency's result themselves. Errors go
	 * through dependTaskError. A cancel cancels this task using the event's source, or this
	 * listener when the event is null.
	 */
	protected JQueryListener dependentTaskListener = new JQueryListener()
	{
		public void error(QueryEvent event)
		{
			dependTaskError(event);
		}

		public void cancel(QueryEvent event)
		{
			try
			{
				log.debug(new StringBuffer().append("Depended task was canceled, so cancel current task(").append(taskName).append(").").toString());
				ADependentQueryTask.this
						.cancel(new CancelEvent(event == null ? this : event.getSource()));
			}
			catch (DSException e)
			{
				log.debug("cancel task fail.", e);
			}
		}

		public void complete(QueryEvent event)
		{

		}
	};

	protected ADependentQueryTask(String taskName, JQuery query,
			DataEngineOption option, AQueryTask dependTask) throws DSException
	{
		super(taskName, query, option);
		this.dependTask = dependTask;
		// Execution comes before subscription, and addListener replays an error, success or cancel
		// that has already happened to the new listener, so an early end is still seen here.
		dependTask.execute();
		this.dependTask.addListener(dependentTaskListener);
		// Captured once here, so it is still returned after onClose clears dependTask.
		constantFormulaValues = dependTask.getConstantFormulaValues();
	}
	
	protected AQueryTask getDependTask()
	{
		return dependTask ;
	}

	public DbValue[] getConstantFormulaValues()
	{
		return constantFormulaValues;
	}

	protected void writeDmtFile(String tempDir, String tempFileIdentify)
			throws DSException
	{
		dependTask.writeDmtFile(tempDir, tempFileIdentify);
	}

	public FetchMessage getFetchMessage() throws DSException,
			JRStopEngineException
	{
		return dependTask.getFetchMessage();
	}

	protected void onClose() throws DSException
	{
		if (dependTask != null)
		{
			dependTask.removeListener(dependentTaskListener);
			dependTask = null;
		}
	}

}
