/*
 * Only static helpers and constants; nothing here keeps state.
 */
package jet.cs;

/**
 * Helpers of the client programs.
 */
public class CSUtil {

	/** The image formats that a chart can be exported to in HTML, by index. */
	public static final String[] CHART_FORMAT_TYPE = { "GIF", "JPEG", "PNG" };

	/**
	 * The file name with the extension ext, added when the name does not end with it already, in
	 * any case: ("a", "pdf") gives "a.pdf", ("a.PDF", "pdf") stays. A null or blank name is given
	 * back as it is.
	 */
	public static String checkExt(String fileName, String ext) {
		if (fileName == null || fileName.trim().length() == 0) {
			return fileName;
		}
		// The result is trimmed, so surrounding blanks are dropped even when the extension is
		// already present.
		String name = fileName.trim();
		// The test includes the dot, so a name like "mypdf" still gets ".pdf" added.
		if (name.toLowerCase().endsWith("." + ext.toLowerCase())) {
			return name;
		}
		return name + "." + ext;
	}
}
