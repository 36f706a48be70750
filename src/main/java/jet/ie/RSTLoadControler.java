/*
 * Reads the archive that RSTExporter writes. openFile checks the header, loads the info tables and
 * collects the two names of each result, and it leaves the ZipFile open. getCommunicator builds a
 * PJFCommunicator from that open file for one result when it is first asked for, and caches it by
 * result number. openFile must run before the getters. After clear has closed the file,
 * getCommunicator returns null.
 */
package jet.ie;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.mirevo.util.JRLog;
import jet.util.JFieldValueNLSManager;

/**
 * Opens a result file that RSTExporter saved, and gives back its report infos and, for a report
 * (set) and view, the result as a communicator.
 */
public class RSTLoadControler
{
	private String fileName;
	private ZipFile zip;
	private String catalogPath;
	private Hashtable reportInfos = new Hashtable();
	private Hashtable attachInfos = new Hashtable();
	/** Per result: {report set name, view name}. */
	private Vector names = new Vector();
	/**
	 * Maps a result number to its PJFCommunicator and is filled lazily by getCommunicator.
	 */
	private Hashtable communicators = new Hashtable();

	public RSTLoadControler(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Reads the header and infos of the file: 407315 when it can't be found, 407301 when it is
	 * no result file or its content can't be made out; an IOException when it can't be read.
	 */
	public synchronized void openFile() throws VersionException, IOException
	{
		if (!new File(fileName).isFile())
		{
			if (JRLog.isError(2))
				JRLog.error(2, 2407315, fileName);
			throw new VersionException(407315, new Object[] {fileName}, null);
		}
		try
		{
			zip = new ZipFile(fileName);
			ZipEntry header = zip.getEntry("header");
			if (header == null)
				throw new VersionException(407301);
			DataInputStream in = new DataInputStream(zip.getInputStream(header));
			int count;
			try
			{
				// A different magic text, or a version above RSTExporter.VERSION, is refused;
				// equal or lower versions pass.
				if (!RSTExporter.MAGIC.equals(in.readUTF()) || in.readInt() > RSTExporter.VERSION)
					throw new VersionException(407301);
				catalogPath = in.readUTF();
				count = in.readInt();
			}
			finally
			{
				in.close();
			}
			// If the infos or an r entry is missing, getEntry returns null and opening the stream
			// then throws. The last catch turns that exception into 407301.
			ObjectInputStream infos = new ObjectInputStream(zip.getInputStream(zip.getEntry("infos")));
			try
			{
				reportInfos = (Hashtable) infos.readObject();
				attachInfos = (Hashtable) infos.readObject();
			}
			finally
			{
				infos.close();
			}
			for (int i = 0; i < count; i++)
			{
				DataInputStream r = new DataInputStream(zip.getInputStream(zip.getEntry("r" + i)));
				try
				{
					// Only the two names are read here; the rest of each entry is not read by
					// openFile.
					names.addElement(new String[] {r.readUTF(), r.readUTF()});
				}
				finally
				{
					r.close();
				}
			}
		}
		catch (VersionException e)
		{
			closeZip();
			throw e;
		}
		catch (java.util.zip.ZipException e)
		{
			// Not a zip archive: no result file.
			closeZip();
			throw new VersionException(407301, e);
		}
		catch (IOException e)
		{
			closeZip();
			if (JRLog.isError(2))
				JRLog.error(2, 2407303, e);
			throw e;
		}
		catch (Exception e)
		{
			closeZip();
			if (JRLog.isError(2))
				JRLog.error(2, 2407301, e);
			throw new VersionException(407301, e);
		}
	}

	/**
	 * The views of each report set: report set name to a Vector of {view name, description,
	 * display name}.
	 */
	public Map getReportInfos()
	{
		return reportInfos;
	}

	/**
	 * What is shown of each report set: report set name to a Vector of {display name}.
	 */
	public Map getReportAttachInfo()
	{
		return attachInfos;
	}

	public String getCatalogPath()
	{
		return catalogPath;
	}

	/**
	 * The number of the result of the report set and view; a null view takes the first result
	 * of the report set. -1 when the file has none.
	 */
	private int indexOf(String reportSetId, String reportId)
	{
		for (int i = 0; i < names.size(); i++)
		{
			String[] n = (String[]) names.elementAt(i);
			// The exporter saved a null report set name as "", so a null name here matches it.
			// With saved names ("", v1) and ("", v2), indexOf(null, null) gives 0 and
			// indexOf(null, "v2") gives 1.
			if (n[0].equals(reportSetId == null ? "" : reportSetId)
					&& (reportId == null || n[1].equals(reportId)))
				return i;
		}
		return -1;
	}

	/**
	 * The result of the report set and view; null when the file has none.
	 */
	public synchronized PJFCommunicator getCommunicator(String reportSetId, String reportId) throws VersionException
	{
		int index = indexOf(reportSetId, reportId);
		// zip is null before openFile succeeds and after clear or a failed open.
		if (index < 0 || zip == null)
			return null;
		Integer key = new Integer(index);
		PJFCommunicator comm = (PJFCommunicator) communicators.get(key);
		if (comm == null)
		{
			try
			{
				comm = new PJFCommunicator(zip, index);
			}
			catch (IOException e)
			{
				if (JRLog.isError(2))
					JRLog.error(2, 2407303, e);
				throw new VersionException(407303, e);
			}
			// The communicator is cached, so later calls with the same names share it until clear.
			communicators.put(key, comm);
		}
		return comm;
	}

	/**
	 * The NLS manager saved with the result of the report set and view; null when none was.
	 */
	public JFieldValueNLSManager getNLSManager(String reportSetId, String reportId) throws VersionException
	{
		// This builds and caches the communicator if it has not been made yet.
		PJFCommunicator comm = getCommunicator(reportSetId, reportId);
		return comm == null ? null : comm.getFieldNLSManager();
	}

	/**
	 * Lets go of the results and closes the file.
	 */
	public synchronized void clear() throws VersionException
	{
		communicators.clear();
		names.removeAllElements();
		try
		{
			if (zip != null)
				zip.close();
		}
		catch (IOException e)
		{
			throw new VersionException(407303, e);
		}
		finally
		{
			// zip is set to null in finally, so even after a failed close getCommunicator returns
			// null.
			zip = null;
		}
	}

	private void closeZip()
	{
		// Used when opening fails: a close error is only logged, so the caller sees the exception
		// from the open instead.
		try
		{
			if (zip != null)
				zip.close();
		}
		catch (IOException e)
		{
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
		zip = null;
	}
}
