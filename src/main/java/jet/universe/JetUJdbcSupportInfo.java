/*
 * Fills a connection's SQL support information from a JDBC driver. The constructor seeds general
 * defaults from DbTools, then fetchJDBCSupportInfo overwrites each value the driver reports, so an
 * item the driver cannot give keeps its default.
 */
package jet.universe;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import toolkit.db.DbTools;

/** Support information of a JDBC database, read from the driver's database metadata. */
public class JetUJdbcSupportInfo extends JetUSupportInfo {

	/**
	 * Seeds the defaults before any connection is read, so an item whose metadata call fails later
	 * still has a usable value.
	 */
	public JetUJdbcSupportInfo() {
		super();
		extraNameChar.set(DbTools.sExtraNameChar);
		quoteChar.set(DbTools.sQuoteChar);
		extraKeywords.set(DbTools.strExtraKeywords);
	}

	/**
	 * Takes product name, extra name characters, identifier quote and keywords from the
	 * connection's metadata. A driver that cannot tell one of them leaves it as it was; one that
	 * quotes nothing gives a blank quote.
	 */
	public void fetchJDBCSupportInfo(Connection conn) {
		if (conn == null) {
			return;
		}
		DatabaseMetaData md;
		try {
			md = conn.getMetaData();
		} catch (SQLException e) {
			return;
		}
		// Each item is read in its own try block, so one failing metadata call does not stop the
		// ones after it.
		try {
			databaseName.set(md.getDatabaseProductName());
		} catch (SQLException e) {
			// keeps the name it had
		}
		try {
			String s = md.getExtraNameCharacters();
			extraNameChar.set(s == null ? "" : s);
		} catch (SQLException e) {
			// keeps the characters it had
		}
		try {
			String s = md.getIdentifierQuoteString();
			quoteChar.set(s == null ? " " : s);
		} catch (SQLException e) {
			// keeps the quote it had
		}
		try {
			String s = md.getSQLKeywords();
			extraKeywords.set(s == null ? "" : s);
		} catch (SQLException e) {
			// keeps the keywords it had
		}
	}
}
