/*
 * Stores a connection's SQL dialect facts as four string properties, so they are kept with the
 * catalog; JetUJdbcSupportInfo fills them from a JDBC driver, and callers read them through the
 * getters.
 */
package jet.universe;

import jet.controls.JetString;

/**
 * What a connection's database accepts in SQL: its product name, the characters beside letters,
 * digits and '_' it allows in plain names, the quote around other names, and its own reserved
 * words. Kept in the catalog with the connection, so SQL can be written without connecting.
 */
public class JetUSupportInfo extends JetUDBTreeNode {

	public JetString databaseName;
	public JetString extraNameChar;
	/**
	 * A single blank when the driver reported that the database quotes nothing.
	 */
	public JetString quoteChar;
	public JetString extraKeywords;

	public JetUSupportInfo() {
		super();
	}

	void init() {
		super.init();
		databaseName = new JetString(this, "DatabaseName");
		extraNameChar = new JetString(this, "ExtraNameChar");
		quoteChar = new JetString(this, "QuoteChar");
		extraKeywords = new JetString(this, "ExtraKeywords");
	}

	public String getDatabaseName() {
		return databaseName.get();
	}

	public String getExtraNameChar() {
		return extraNameChar.get();
	}

	public String getQuoteChar() {
		return quoteChar.get();
	}

	public String getExtraKeywords() {
		return extraKeywords.get();
	}

	public String getInstancePrefix() {
		return "SupportInfo";
	}
}
