/*
 * Both getDMTPath forms join their names with '_' and pass them to dmtFile, which turns the result
 * into one file name in java.io.tmpdir.
 */
package toolkit.db;

import java.io.File;

/**
 * Files that record, for a query whose runs are limited (rows or duration), that its result was
 * cut short: one file per catalog and query, in the temporary folder.
 */
public class DM {

	/** The DMT file of the query of the data source of the catalog. */
	public static String getDMTPath(String catalog, String dataSource, String query) {
		return dmtFile(catalog + "_" + dataSource + "_" + query);
	}

	/** The DMT file of the query of the catalog. */
	public static String getDMTPath(String catalog, String query) {
		return dmtFile(catalog + "_" + query);
	}

	private static String dmtFile(String name) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// E.g. catalog "c" and query "a/b" give c_a_b.dmt; names that differ only in replaced
			// characters, such as "a b" and "a_b", share one file.
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' ? c : '_');
		}
		return new File(System.getProperty("java.io.tmpdir"), sb.append(".dmt").toString()).getPath();
	}
}
