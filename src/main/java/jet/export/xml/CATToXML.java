/*
 * Reads one serialized object from a file and, when it is a JetUUniverse, passes it with an output
 * directory to the ObjectToXML base, returning that converter's output list. catToXML resolves the
 * input file and the output directory, then hands the open stream to convert.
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
import jet.universe.JetUUniverse;

public class CATToXML extends ObjectToXML {

	static String catalogTag = "CatalogToXML";
	
	private static JRLogger logger = JRLogger.getLogger(CATToXML.class.getName());
	
	public CATToXML(JetUUniverse universe, String outputDir) throws IOException, WriteFailureException, LoadXSDException {
		
		super(universe, outputDir);
	}
	
	/**
	 * Returns null for any object other than a JetUUniverse and after a logged read, write or
	 * schema failure.
	 */
	private static Vector convert(InputStream is, String outputDir, String fileExt) {
		
		Vector results = null;
		
		JetCReader jReader = new JetCReader();
		
		try {
			JetObject obj = jReader.read(is);
			
			// The stream is closed as soon as the read succeeds, before any conversion starts.
			is.close();
			
			if(obj instanceof JetUUniverse) {
				CATToXML catToXML = new CATToXML((JetUUniverse)obj, outputDir);
				results = catToXML.getOutputs();
			}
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
	
	public static Vector catToXML(String cat, String path) throws IOException {
		
		String dir = null;
		File catCls = null;
		// A bare name is looked up in user.dir, so "a.cat" becomes user.dir/a.cat; a name with a
		// separator is used as given, and its parent becomes the fallback output directory.
		if(cat.lastIndexOf(File.separator) == -1){
			dir = System.getProperty("user.dir");
			catCls = new File(dir, cat);
		}
		else{
			catCls = new File(cat);
			dir = catCls.getParent();
		}
		
		FileInputStream fis = new FileInputStream(catCls);
		
		String fileExt = null;
		int index = cat.lastIndexOf('.');
		if(index > -1)
			fileExt = cat.substring(index+1);
		
		File file = new File(path);
		String outputDir = path;
		// A path that is not an existing directory counts as a file name whose directory is kept:
		// "/tmp/x/out.xml" gives "/tmp/x", while "out.xml" gives the input file's directory.
		if (!file.isDirectory()) {
			if (path.lastIndexOf(File.separator) == -1)
				outputDir = dir;
			else
				outputDir = file.getParent();
		}
		
		return convert(fis, outputDir, fileExt);
	}
	
	static Class class$(String className) {
		
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
