/*
 * Keeps the file name as a property and the statement read from it in a plain field set by
 * setFileQuery. Its columns are its file-query-field children.
 */
package jet.universe;

import java.util.Vector;

import jet.controls.JetString;
import jet.universe.psql.FileQuery;

/**
 * A query whose SQL statement is kept in a file; the statement may refer to parameters (":name")
 * and fields ("@name"). Its result columns are its children.
 */
public class JetUFileQuery extends JetUQueriable {

	public JetString fileName;

	/** The statement read from the file. */
	public FileQuery fileQuery;

	public JetUFileQuery() {
		super();
	}

	void init() {
		super.init();
		fileName = new JetString(this, "FileName");
	}

	public void setFileQuery(FileQuery q) {
		// Only the statement changes; FileName is not updated and the child columns are left as
		// they are.
		fileQuery = q;
	}

	public Vector getFields() {
		return getChildren(JetUFileQueryField.class);
	}

	/** The SQL statement of the file; "" when it has none. */
	public String getSQLString() {
		// Before setFileQuery has been called, or after it was given null, the statement is empty
		// rather than null.
		return fileQuery == null ? "" : fileQuery.getStatement();
	}

	public String getInstancePrefix() {
		return "FileQuery";
	}
}
