/*
 * Holds what every query shares: its manager, its id, a JavaFormula and the closed flag that
 * getters check first. The constructor registers the query with its manager before any subclass
 * field is set. close unregisters it, marks it closed and calls clearMemory, which subclasses
 * extend to drop their own fields.
 */
package jet.dataengine8.query;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.dataengine.api.DataEngineOption;
import jet.dataengine.api.query.ACanBeChange;
import jet.dataengine.api.query.AQueryOption;
import jet.dataengine.api.query.JQuery;
import jet.dataengine.listener.CancelEvent;
import jet.dataengine.util.DSLog;
import jet.formula.JavaFormula;

/**
 * Base of the queries of the data engine 8. A query takes its id in its manager when it is made
 * (DSException 1063 when the id is in use) and leaves it on close, which also closes its tasks.
 * Getters refuse a closed query; setters also refuse one frozen by setCannotBeChange.
 */
public abstract class AQuery extends ACanBeChange implements JQuery {

	protected final DSLog log = DSLog.getDSLog(getClass().getName());

	protected final QueryManager manager;

	protected final Integer id;

	private final String queryType;

	protected boolean isClose = false;

	protected JavaFormula javaFormula;

	protected AQuery(String queryType, QueryManager manager, int id) throws DSException {
		this.queryType = queryType;
		this.manager = manager;
		this.id = new Integer(id);
		// The id is checked before registration, so an id in use throws before this query reaches
		// the manager.
		manager.checkQueryIdUnused(id);
		manager.registerQuery(this);
	}

	public int getQueryId() throws DSException {
		checkClose();
		return id.intValue();
	}

	public String getQueryType() {
		return queryType;
	}

	public boolean isClosed() {
		return isClose;
	}

	/** DSException 1005 once the query is closed. */
	protected void checkClose() throws DSException {
		if (isClose)
			throw new DSException(1005, new Object[] { id.toString() });
	}

	public void check() throws DSException, JRStopEngineException {
		checkClose();
	}

	public void dump() throws DSException {
		log.debug("query id: " + id);
		log.debug("query type: " + queryType);
		log.debug("can be change: " + canBeChange());
		log.debug("javaFormula: " + javaFormula);
	}

	/** Closes the tasks of the query, takes it out of its manager and frees what it holds. */
	public void close() throws DSException {
		// A second close returns at once, so removeQuery and clearMemory run only once.
		if (isClose)
			return;
		manager.removeQuery(this);
		isClose = true;
		clearMemory();
	}

	public void cancel(CancelEvent event) throws DSException {
		checkClose();
		manager.cancelQuery(id, event);
	}

	public JavaFormula getJavaFormula() throws DSException {
		checkClose();
		return javaFormula;
	}

	public void setJavaFormula(JavaFormula javaFormula) throws DSException {
		checkClose();
		checkCanBeChange();
		this.javaFormula = javaFormula;
	}

	/** The query's option takes the engine's cache zip setting and driver settings. */
	protected void setCacheZip() throws DSException {
		// Runs only when both the query's option and the engine's option exist; otherwise the
		// option keeps its own settings. Subclasses call this from setOption after storing the new
		// option.
		AQueryOption option = getQueryOption();
		DataEngineOption engineOption = manager.getEngineOption();
		if (option != null && engineOption != null) {
			option.setCacheZip(engineOption.isCacheZip());
			option.setJdbcDriversConfig(engineOption.getJdbcDriversConfig());
		}
	}

	protected void clearMemory() {
		javaFormula = null;
	}
}
