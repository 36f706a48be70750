/*
 * Reads a report, report set or catalog file into a JetObject tree on every call, with no caching.
 * loadNoInit builds the tree through JetCReader from the file's path, and load then runs
 * JetObject.afterNewTree on the root. Callers that set up the tree themselves call loadNoInit
 * instead.
 */
package jet.jetc;

import java.io.File;

import jet.controls.JetObject;

/**
 * Loads a report, report set or catalog file (binary, or .cls.xml/.cat.xml) into its object
 * tree, reading the file each time. load also runs the tree's initialisation (afterInit of every
 * object); loadNoInit leaves that to the caller.
 */
public class LoaderNoCache
{
	protected File file;
	protected boolean editable;

	public LoaderNoCache(String fileName)
	{
		// A relative name resolves against the working directory when the file is read.
		this.file = new File(fileName);
	}

	public LoaderNoCache(String path, String fileName)
	{
		this.file = new File(path, fileName);
	}

	/** The directory of the file, ending with a separator. */
	public String getFilePath()
	{
		// The absolute form gives a parent even for a bare name such as rpt.cls, and that parent
		// is the working directory; a root parent that already ends in the separator gets none
		// added.
		String parent = file.getAbsoluteFile().getParent();
		return parent.endsWith(File.separator) ? parent : parent + File.separator;
	}

	/**
	 * The tree is editable: the engine bean loads through here in HTML mode, whose run reads the
	 * objects' properties and browses them through the report logic.
	 */
	public JetObject loadNoInit() throws ReadFailureException
	{
		// Always asks JetCReader for an editable tree, whatever the editable field holds.
		return new JetCReader(file.getPath(), true).read(file.getPath());
	}

	public JetObject load() throws ReadFailureException
	{
		JetObject o = loadNoInit();
		JetObject.afterNewTree(o);
		return o;
	}
}
