/*
 * Opens the file, writes a header row of column names from the relation's metadata, rewinds the
 * relation and writes every row's values read as strings, then closes the stream whether or not
 * reading failed.
 */
package jet.dataengine8.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import com.mirevo.dataservice.api.schema.relational.JRelationMetaData;
import com.mirevo.dataservice.relational.ARelation;

import jet.dataengine.api.DSException;

/**
 * Writes the rows of a relation as an HTML table, in the manner of ResultSetDisplayer: a header
 * row of column names, then one row per tuple, SQL NULL printed as the word null.
 */
public class RelationDisplayer {

    /**
     * Creates or overwrites the file at filePath, reading the relation from its first row.
     */
    public static void layoutRelation(ARelation relation, String filePath) throws DSException {
        PrintStream ps;
        try {
            ps = new PrintStream(new FileOutputStream(filePath));
        } catch (FileNotFoundException e) {
            // A file that cannot be opened or created becomes a DSException with code 0, carrying
            // the message and the cause.
            throw new DSException(0, new Object[] { e.getMessage() }, e);
        }
        try {
            JRelationMetaData md = relation.getMetaData();
            int count = md.getColumnCount();
            ps.println("<html>");
            ps.println("<body>");
            ps.println("<table border='1'>");
            ps.println("<tr>");
            // Columns are numbered from 1 to count, as in JDBC.
            for (int i = 1; i <= count; i++) {
                ps.println("<td>" + md.getColumnName(i) + "</td>");
            }
            ps.println("</tr>");
            // Rewinds first, so rows the relation had already passed are written as well.
            relation.beforeFirst();
            while (relation.next()) {
                ps.println("<tr>");
                for (int i = 1; i <= count; i++) {
                    // The value is read before wasNull, which reports on the column read last.
                    String s = relation.getString(i);
                    ps.println("<td valign='top' align='center'>" + (relation.wasNull() ? "null" : s) + "</td>");
                }
                ps.println("</tr>");
            }
            ps.println("</table>");
            ps.println("</body>");
            ps.println("</html>");
        } finally {
            // Runs even when the relation throws, so the file is still released.
            ps.close();
        }
    }
}
