package com.mirevo.jdbc.obj;

import java.sql.Connection;
import java.util.Vector;

/**
 * A connection of the object driver (com.mirevo.jdbc.obj.ObjectDriver), whose tables are
 * objects that can take parameters.
 */
public interface ObjectConnection extends Connection {

	/**
	 * The parameters of the table, a jet.formula ParameterDesc each; null or empty when it has
	 * none.
	 */
	Vector getTableParameters(String tableName);
}
