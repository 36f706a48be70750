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
 * Runs a hierarchical (HDS) query: opens the hierarchical dataset of its data source in a
 * ParallelDbBuffer, one data buffer per branch; the buffer, still to be read, is the task's result.
 */
public class HDSEngine extends AQueryTask {

	private final JHDSQuery query;

	private ParallelDbBuffer buffer;

	private final FetchMessage fetchMessage = new FetchMessage();

	public HDSEngine(JHDSQuery query, DataEngineOption engineOption) throws DSException {
		super("HDSEngine" + query.getQueryId(), query, engineOption);
		// HDSQueryTask takes the buffer as soon as execute returns
		isSingleThread = true;
		this.query = query;
	}

	/**
	 * The dataset of the query's data source: an empty one when the query may give no record (its
	 * option's noRecord, as record-level security sets it). The project has no reader of
	 * hierarchical data sources yet, so any other query fails, naming the data source and query.
	 */
	protected JRHierarchicalDataset openDataset() throws DSException {
		if (query.getOption().isNoRecord())
			return new EmptyHierarchicalDataset();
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
		// the group engine (DataBuffer.agg) reads the records through the buffer's next()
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
