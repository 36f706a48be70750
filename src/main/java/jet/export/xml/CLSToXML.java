/*
 * Reads one serialized report from a file and, when it is a report panel or a report set, passes
 * it with an output directory to the ObjectToXML base, returning that converter's output list.
 * clsToXML resolves the input and output locations and hands the open stream to convert, which
 * logs its failures rather than throwing them.
 */
package jet.export.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import jet.controls.JetObject;
import jet.jetc.JetCReader;
import jet.jetc.ReadFailureException;
import jet.jetc.WriteFailureException;
import jet.log.JRLogger;
import jet.report.JetRptReportPanel;
import jet.reportset.JetRptReportSet;

public class CLSToXML extends ObjectToXML {

	static String reportTag = "ReportToXML";
	
	private static JRLogger logger = JRLogger.getLogger(CLSToXML.class.getName());
	
	public CLSToXML(JetObject report, String outputDir) throws IOException, WriteFailureException, LoadXSDException {

		super(report, outputDir);
	}
	
	/**
	 * Only a JetRptReportPanel or a JetRptReportSet yields outputs. Any other object, or a logged
	 * read, write or schema failure, returns null.
	 */
	private static Vector convert(InputStream is, String outputDir) {
		Vector results = null;
		
		JetCReader jReader = new JetCReader();
		// The XML holds the report's properties, as XMLToObject gives them back: the objects are
		// read editable, so that their texts and fonts stand as properties.
		jReader.setEditable();
		
		try {
			JetObject obj = jReader.read(is);
			
			// The stream is closed only after a successful read, and before the conversion runs.
			is.close();
			
			if(obj instanceof JetRptReportPanel || obj instanceof JetRptReportSet)
				results = new CLSToXML(obj, outputDir).getOutputs();
		}
		catch (ReadFailureException rfe) {
			if(logger.isErrorEnabled())
				logger.error("", rfe);
		}
		catch (IOException ioe) {
			if(logger.isErrorEnabled())
				logger.error("", ioe);
		}
		catch (WriteFailureException wfe) {
			if(logger.isErrorEnabled())
				logger.error("", wfe);
		}
		catch (LoadXSDException e) {
			if(logger.isErrorEnabled())
				logger.error("", e);
		}
		
		return results;
	}
	
	public static Vector clsToXML(String cls, String path) throws IOException {
		
		String dir = null;
		File catCls = null;
		// A name without a separator is resolved against user.dir, e.g. "r.cls" becomes
		// user.dir/r.cls; otherwise the given path is used and its parent serves as the default
		// output directory.
		if(cls.lastIndexOf(File.separator) == -1){
			dir = System.getProperty("user.dir");
			catCls = new File(dir, cls);
		}
		else{
			catCls = new File(cls);
			dir = catCls.getParent();
		}
		
		// An input file that cannot be opened throws FileNotFoundException to the caller, unlike
		// the failures inside convert.
		FileInputStream fis = new FileInputStream(catCls);
		
		@SuppressWarnings("unused")
		String fileExt = null;
		int index = cls.lastIndexOf('.');
		if(index > -1)
			fileExt = cls.substring(index+1);
		
		File file = new File(path);
		String outputDir = path;
		// When path is not an existing directory only its parent is used, so "/out/r.xml" gives
		// "/out" and a bare "r.xml" falls back to the input file's directory.
		if (!file.isDirectory()) {
			if (path.lastIndexOf(File.separator) == -1)
				outputDir = dir;
			else
				outputDir = file.getParent();
		}
		
		return convert(fis, outputDir);
	}
	
	/**
	 * Resolves a class by name and rethrows a missing class as NoClassDefFoundError carrying the
	 * same message.
	 */
	static Class class$(String className) {
		
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
