/*
 * Writes a two-dimensional Object array as an HTML page holding one bordered table. The file
 * overload opens a stream and hands it to the PrintStream overload, which wraps the output of
 * renderTable in html and body tags; renderTable writes one tr per outer element and one td per
 * inner element.
 */
package jet.dataengine8.util;

import java.io.FileOutputStream;
import java.io.PrintStream;

import jet.dataengine.api.DSException;

public class TwoDimObjectArrayDisplayer {
	
	/**
	 * 将dbBuffer像表格一样输出，以html方式输出，生成包含一个表格的html文件。<br>
	 * 表格内容是dbBuffer的所有数据。
	 * @param fileName html文件的物理路径。
	 * @throws Exception
	 */
	public static void layoutDbBuffer(Object[][] dbBuffer, String fileName) throws Exception {
		// The stream is opened before the try, so if the file cannot be created the exception
		// leaves with nothing to close.
		PrintStream ps = new PrintStream(new FileOutputStream(fileName));
		try {
			layoutDbBuffer(dbBuffer, ps);
		} finally {
			// Closing in finally releases the file even when rendering throws.
			ps.close();
		}
	}
	
	/**
	 * 将dbBuffer像表格一样输出，以html方式输出，生成包含一个表格的html文件。<br>
	 * 表格内容是dbBuffer的所有数据。
	 * @param ps 用于输出html文件的PrintStream
	 * @throws DSException
	 */	
	public static void layoutDbBuffer(Object[][] dbBuffer, PrintStream ps) throws DSException {
		ps.println("<html>");
		ps.println("<body>");
		renderTable(dbBuffer, ps);
		ps.println("</body>");
		ps.println("</html>");
	}
	
	/**
	 * Each row takes its own inner length, so ragged rows are allowed: {{1,"a"},{2}} gives a first
	 * row with two cells and a second with one. Cells use string concatenation, so a null element
	 * prints as "null".
	 */
	static void renderTable(Object[][] dbBuffer, PrintStream ps) throws DSException {
		ps.println("<table border='1'>");
		int rowCount = dbBuffer.length;
		int columnCount;
		for (int i=0; i<rowCount; i++) {
			ps.println("<tr>");
			columnCount = dbBuffer[i].length;
			for (int j=0; j<columnCount; j++) 
				ps.println("<td>"+dbBuffer[i][j]+"</td>");
			ps.println("</tr>");
		}
		ps.println("</table>");
	}
}
