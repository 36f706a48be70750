package jet.dataengine8.dbbuffer;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine8.core.AQueryTask;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.datasource.JRHierarchicalDataset;

/**
 * Runs a hierarchical (HDS) query: reads the hierarchical dataset of its data source through a
 * ParallelDbBuffer, one data buffer per branch; the buffer is the task's result.
 */
public class HDSEngine extends AQueryTask {

	private final JHDSQuery query;

	private ParallelDbBuffer buffer;

	private final FetchMessage fetchMessage = new FetchMessage();

	public HDSEngine(JHDSQuery query, DataEngineOption engineOption) throws DSException {
		super("HDSEngine" + query.getQueryId(), query, engineOption);
		this.query = query;
	}

	/**
	 * The dataset of the query's data source. The project has no reader of hierarchical data
	 * sources yet, so this fails, naming the data source and query.
	 */
	protected JRHierarchicalDataset openDataset() throws DSException {
		throw new DSException("no reader of hierarchical data sources for " + query.getDataSourceName() + "/"
				+ query.getQueryName());
	}

	protected void doTask() throws DSException, JRStopEngineException {
		long start = System.currentTimeMillis();
		fetchMessage.setBeginGetResultSet(true);
		fetchMessage.setFetchStartTime(start);
		ParallelDbBuffer b = new ParallelDbBuffer(openDataset(), query, null);
		b.setID(query.getQueryId());
		fetchMessage.setHasGottenResultSet(true);
		long count = 0;
		while (!isCanceled() && b.next())
			count++;
		b.finish();
		fetchMessage.setTotalFetchedRecord(count);
		fetchMessage.setFetchEndTime(System.currentTimeMillis());
		buffer = b;
	}

	protected Object getCrroectResult() throws DSException {
		return buffer;
	}

	protected void onClose() throws DSException {
		if (buffer != null) {
			buffer.close();
			buffer = null;
		}
	}

	protected int getQueryId() throws DSException {
		return query.getQueryId();
	}

	protected DbValue[] getConstantFormulaValues() {
		return new DbValue[0];
	}

	protected void writeDmtFile(String file, String dsName) throws DSException {
		fetchMessage.setDmtFile(file);
		fetchMessage.setRptName(dsName);
	}

	public FetchMessage getFetchMessage() throws DSException, JRStopEngineException {
		if (isError())
			throw exception == null ? new DSException(1085) : new DSException(1085, exception);
		if (isCanceled())
			throw new JRStopEngineException();
		if (isClosed())
			throw new DSException(1087);
		return fetchMessage;
	}
}
