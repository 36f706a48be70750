/*
 * Applies a record-level filter and sort expression to the relational data of a raw data query
 * task, running in the caller's thread. The constructor re-encodes constants in the expression for
 * the query's database and builds a condition tool from the dependency's attribute container.
 * doTask reads the dependency's data and passes it through the tool, and the filtered data becomes
 * the result. Cancels are forwarded to the tool, and closing releases the filtered data.
 */
package jet.dataengine8.core;

import com.mirevo.dataservice.expression.executor.conditiontools.RelationConditionTool;
import com.mirevo.dataservice.relational.IRelationData;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.expression.ExpressionToolKit;
import jet.dataengine.api.expression.IExpression;
import jet.dataengine.api.query.DataDescription;
import jet.dataengine.api.query.JDataSourceQuery;
import jet.dataengine.api.query.JDemandQuery;
import jet.dataengine.api.query.JDynamicQuery;
import jet.dataengine.api.query.JRawDataQuery;
import jet.dataengine.listener.CancelEvent;
import jet.universe.JetUDatabase;

public class FilterSortTask extends ADependentQueryTask
{
	private RelationConditionTool conditionTool;
	private IRelationData filteredData = null;
	private IExpression recordLevelFilterSort;

	public FilterSortTask(JRawDataQuery query, DataEngineOption option,
			IExpression recordLevelFilterSort, RawDataQueryTask dependTask)
			throws DSException
	{
		super(new StringBuffer().append("LocalSort").append(query.getQueryId()).toString(), query, option, dependTask);

		// Single-thread mode makes execute run doTask directly in the caller's thread.
		this.isSingleThread = true;
		assert recordLevelFilterSort != null : "filter sort task, expression is null";
		// Stays null for a dynamic query whose description type lacks bit 0x100, and the
		// expression is then re-encoded with a null database.
		JetUDatabase database = null;
		if (query instanceof JDataSourceQuery)
		{
			JDataSourceQuery dsQuery = (JDataSourceQuery) query;
			database = dsQuery.getCatalog().getDatabase(
					dsQuery.getDataSourceName());
		}
		else if (query instanceof JDemandQuery)
		{
			JDemandQuery demandQuery = (JDemandQuery) query;
			database = demandQuery.getCatalog().getDatabase(
					demandQuery.getDataSourceName());
		}
		else if (query instanceof JDynamicQuery)
		{
			DataDescription dsDesc = ((JDynamicQuery) query)
					.getDataDescription();
			// Tests whether bit 0x100 is set: type 0x101 passes and type 0x001 does not.
			if ((dsDesc.getType() & 0x100) == 256)
			{
				database = dsDesc.getCatalog().getDatabase(
						dsDesc.getDataSourceName());
			}
		}
		else
		{
			assert false : "unknow raw data query " + query.getQueryType();
		}
		this.recordLevelFilterSort = ExpressionToolKit.changeConstantEncoding(
				recordLevelFilterSort, database);

		conditionTool = RelationConditionTool.getInstance(
				this.recordLevelFilterSort, dependTask.getQueryinfo()
						.getAttributeContainer(), query.getJavaFormula(),
				query.getSpecialFields());
	}

	protected void doTask() throws DSException, JRStopEngineException
	{
		long start = System.currentTimeMillis();
		log.externalDebug(1005,
				new Object[] {recordLevelFilterSort.toString()});
		// Normally does nothing, because the base constructor has already started the dependency.
		dependTask.execute();
		// Checked before and after fetching, so a cancel that arrives in between skips the
		// filtering and leaves the result null.
		if (isCanceled()) return;
		IRelationData data = (IRelationData) dependTask.getResult();
		if (isCanceled()) return;
		filteredData = conditionTool.doAction(data);
		log.info(1006,
				new Object[] {recordLevelFilterSort.toString(),
						String.valueOf((System.currentTimeMillis() - start))});
	}

	public Object getCrroectResult() throws DSException
	{
		return filteredData;
	}

	public void onCancel(CancelEvent cancelEvent) throws DSException
	{
		super.onCancel(cancelEvent);
		// conditionTool is null once onClose has run, so the check avoids a call on a closed task.
		if (conditionTool != null)
			conditionTool.cancel(cancelEvent);
	}

	public IExpression getRecordLevelFilterSort()
	{
		return recordLevelFilterSort;
	}

	protected void onClose() throws DSException
	{
		super.onClose();
		if (filteredData != null)
		{
			filteredData.close();
			filteredData = null;
		}
		conditionTool = null;
		recordLevelFilterSort = null;
	}

	protected int getQueryId() throws DSException
	{
		// Returns -1, the same value error listeners receive when no query id is available.
		return -1;
	}
}
