package jet.universe.psql;

import java.io.StringReader;

import jet.dataengine8.core.queryengine.sqltoolkit.CritNode;
import jet.dataengine8.core.queryengine.sqltoolkit.DataEngineV8NameFinder;
import jet.dataengine8.core.queryengine.sqltoolkit.ParseException;
import jet.dataengine8.core.queryengine.sqltoolkit.SQLSearchConditionParser;
import jet.dataengine8.core.queryengine.sqltoolkit.TokenMgrError;

/**
 * Parses the where condition of a catalog query into its condition tree, the mapping names in it
 * resolved in the query's data source. A condition that does not parse gives null, and the
 * reason is kept for getErrors.
 */
public class WhereClauseParser {

	/** How the universe the query belongs to is used: 0 by a single thread, else shared. */
	private final int threadMode;
	private String errors;

	public WhereClauseParser(int threadMode) {
		this.threadMode = threadMode;
	}

	/** The condition tree of the condition, or null when it does not parse. */
	public CritNode parse(RptPsqlQuery query, String condition) {
		errors = null;
		SQLSearchConditionParser p = new SQLSearchConditionParser(new StringReader(condition == null ? "" : condition));
		if (query != null) {
			p.nameFinder = new DataEngineV8NameFinder(new RptPsqlNameFinder(query));
		}
		try {
			return p.search_condition();
		} catch (ParseException e) {
			errors = condition + ": " + e.getMessage();
		} catch (TokenMgrError e) {
			errors = condition + ": " + e.getMessage();
		}
		return null;
	}

	/** The reason the last condition did not parse, or null. */
	public String getErrors() {
		return errors;
	}
}
