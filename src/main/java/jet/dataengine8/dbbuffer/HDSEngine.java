/*
 * Runs a hierarchical query as a query task. doTask opens the dataset, wraps it with the query in
 * a ParallelDbBuffer and records fetch times; the buffer is then the task's result, and its
 * records are read later. openDataset gives either an empty dataset or an XML one: it maps each
 * table to the catalog fields of its columns, and takes the document from the query's stream
 * factory or from the data source's URI with its parameters filled in. onClose closes the buffer,
 * and getFetchMessage reports an error, a cancel or a close before it returns the timing.
 */
package jet.dataengine8.dbbuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jet.JRStopEngineException;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.dbbuffer.ParallelRecordModel;
import jet.dataengine.api.query.JHDSQuery;
import jet.dataengine8.core.AQueryTask;
import jet.dataengine8.core.queryengine.FetchMessage;
import jet.datasource.JRHierarchicalDataset;
import jet.universe.JetUHDSField;
import jet.universe.JetUHierDataSource;
import jet.universe.JetUUniverse;
import jet.util.SQLTraveler;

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
	 * option's noRecord, as record-level security sets it); else the XML document of the query's
	 * stream factory, or of the hierarchical data source's URI with the parameters it names put in.
	 * Each table's columns are the catalog fields of the record model's columns at its position.
	 */
	protected JRHierarchicalDataset openDataset() throws DSException {
		if (query.getOption().isNoRecord())
			return new EmptyHierarchicalDataset();
		JetUUniverse catalog = query.getCatalog();
		String ds = query.getDataSourceName();
		Hashtable columns = new Hashtable();
		ParallelRecordModel model = query.getRecordModel();
		DbColDesc[] descs = model.getColDescs();
		// For each table, one slot per table column, filled by looking up the model column's name
		// in the catalog.
		for (Enumeration e = model.getTablePos().keys(); e.hasMoreElements();) {
			String table = (String) e.nextElement();
			int pos = ((Integer) model.getTablePos().get(table)).intValue();
			JetUHDSField[] fields = new JetUHDSField[((Integer) model.getTableLength().get(table)).intValue()];
			// the record model's column 0 is the group column: a table's column i sits at pos + i + 1
			for (int i = 0; i < fields.length && pos + i + 1 < descs.length; i++) {
				Object f = catalog.getResourceByName(ds, query.getQueryName(), descs[pos + i + 1].colName);
				// A resource that is not a JetUHDSField leaves a null slot.
				fields[i] = f instanceof JetUHDSField ? (JetUHDSField) f : null;
			}
			columns.put(table, fields);
		}
		InputStream in = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// A stream factory on the query takes precedence over the data source's URI.
			if (query.getInputStremFactory() != null) {
				in = query.getInputStremFactory().createInputStream();
				return new XmlHierarchicalDataset(builder.parse(in), columns);
			}
			JetUHierDataSource hds = (JetUHierDataSource) catalog.getQueriableByResourceName(ds, query.getQueryName());
			return new XmlHierarchicalDataset(builder.parse(resolveURI(hds.getURI())), columns);
		} catch (Exception e) {
			// as XMLDSTool reports an XML instance it cannot read
			throw new DSException(2140, new String[] { ds + "/" + query.getQueryName() + ": " + e }, e);
		} finally {
			// A failure to close the stream is ignored, so it cannot hide the result or the
			// exception.
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The URI with each parameter it names (@name, :name, quoted or not) replaced by its value. */
	private String resolveURI(String uri) throws DSException {
		Vector refs = SQLTraveler.find(uri);
		StringBuffer b = new StringBuffer(uri);
		// Working from the last reference back means each replacement leaves the offsets of the
		// earlier ones unchanged.
		for (int i = refs.size() - 1; i >= 0; i--) {
			SQLTraveler.Position p = (SQLTraveler.Position) refs.elementAt(i);
			DbValue v = query.getParameterValues() == null ? null
					: query.getParameterValues().getValue(uri.substring(p.start, p.end));
			// A parameter with no value leaves its reference in the URI as written.
			if (v != null)
				b.replace(p.start - p.leader.length(), p.leader.endsWith("\"") ? p.end + 1 : p.end, v.toString());
		}
		return b.toString();
	}

	protected void doTask() throws DSException, JRStopEngineException {
		long start = System.currentTimeMillis();
		fetchMessage.setBeginGetResultSet(true);
		fetchMessage.setFetchStartTime(start);
		// Only the dataset is opened here; no row is read yet.
		ParallelDbBuffer b = new ParallelDbBuffer(openDataset(), query, null);
		b.setID(query.getQueryId());
		fetchMessage.setHasGottenResultSet(true);
		// the group engine (DataBuffer.agg) reads the records through the buffer's next()
		fetchMessage.setFetchEndTime(System.currentTimeMillis());
		// Assigned only once the buffer is built, so after a failure the result stays null.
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
		// A hierarchical query has no constant formulas.
		return new DbValue[0];
	}

	protected void writeDmtFile(String file, String dsName) throws DSException {
		// Only records the names in the fetch message; no file is written.
		fetchMessage.setDmtFile(file);
		fetchMessage.setRptName(dsName);
	}

	public FetchMessage getFetchMessage() throws DSException, JRStopEngineException {
		// An error is reported first, then a cancel, then a close; only a task in none of these
		// states returns its message.
		if (isError())
			throw exception == null ? new DSException(1085) : new DSException(1085, exception);
		if (isCanceled())
			throw new JRStopEngineException();
		if (isClosed())
			throw new DSException(1087);
		return fetchMessage;
	}
}
