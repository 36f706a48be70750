/*
 * Loads binary report files through a byte cache held by JetCManager, and saves object trees back
 * to files. loadNoInit hands XML files and paths that are not regular files to LoaderNoCache.
 * Otherwise it asks the cache for the file's bytes, reads the file on a miss and stores the bytes
 * with its modification time, then parses a fresh tree from those bytes. save writes a tree with
 * JetCWriter and then drops the file's cache entry, so the next load reads what was written.
 */
package jet.jetc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import jet.controls.JetObject;
import jet.jetc.util.JetCManager;

/**
 * A LoaderNoCache that keeps the bytes of the binary files it read in JetCManager's cache, so a
 * file that has not changed since is not read from disk again; every load still builds a new
 * object tree. It also saves object trees to files.
 */
public class ReportLoader extends LoaderNoCache
{
	public ReportLoader(String fileName)
	{
		super(fileName);
	}

	public ReportLoader(String path, String fileName)
	{
		super(path, fileName);
	}

	/**
	 * Passed to JetCReader only on the binary path of loadNoInit; the XML path goes to
	 * LoaderNoCache, which always asks for an editable tree.
	 */
	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public JetObject loadNoInit() throws ReadFailureException
	{
		String name = file.getPath();
		// A path that does not name a regular file, such as a missing one, is left to
		// LoaderNoCache to read and report.
		if (name.endsWith(".xml") || !file.isFile())
			return super.loadNoInit();
		byte[] content = JetCManager.get(file);
		if (content == null)
		{
			// The time is taken before the bytes are read and is stored with them as the stamp of
			// the cache entry.
			long modified = file.lastModified();
			try
			{
				content = Files.readAllBytes(file.toPath());
			}
			catch (IOException e)
			{
				// The file name is the only argument of the error, with the I/O failure as its
				// cause.
				throw new ReadFailureException(200030, new String[] {name}, e);
			}
			JetCManager.put(file, modified, content);
		}
		JetCReader reader = new JetCReader(name, editable);
		// A new reader and a new stream on every call, so each load builds its own tree even from
		// cached bytes.
		return reader.read(new DataInputStream(new ByteArrayInputStream(content)));
	}

	/** Loads without initialisation; the locale is not used to read the file. */
	public JetObject loadNoInit(Locale locale) throws ReadFailureException
	{
		return loadNoInit();
	}

	/**
	 * Writes the tree to the file in the binary form, its root named name (the root's own
	 * instance name when name is empty), and forgets any cached bytes of the file.
	 */
	public static void save(JetObject obj, String name, String fileName) throws WriteFailureException
	{
		if (name == null || name.length() == 0)
			name = obj.getInstName();
		new JetCWriter().write(obj, fileName, name);
		// Removed after the write so that a later load does not parse the bytes cached before it.
		JetCManager.remove(new java.io.File(fileName));
	}
}
