/*
 * Base for exporters. Subclasses share its error listeners and the protected communicator, which
 * they fill in themselves. It also gives them checks on an output file's directory and on an
 * output stream. treatIOException maps an I/O failure to an ExpException code and never returns
 * normally.
 */
package jet.export;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.channels.FileLockInterruptionException;

import com.mirevo.util.JRLog;
import jet.datastream.Communicator;
import jet.util.EngineErrorListener;

/**
 * The base of the exporters: keeps the communicator of the result to export and the listeners
 * that hear of errors met during an export, and holds the checks and error mapping they share.
 */
public abstract class AbstractExporter implements Exporter
{
	protected EngineErrorListener[] listeners;

	protected Communicator _commu;

	public void setListeners(EngineErrorListener[] listeners)
	{
		this.listeners = listeners;
	}

	/**
	 * Waits until the engine has made every page of the result.
	 */
	protected void waitCommunicator()
	{
		// While no communicator is set, the wait is skipped.
		if (_commu != null)
			_commu.waitFinished();
	}

	/**
	 * The parent directory of the file must exist and be a directory; else 406003.
	 */
	protected void checkFilePathExist(String fileName) throws ExpException
	{
		// A relative name resolves against the working directory, so "out.pdf" checks the current
		// directory; a root path has no parent and fails.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		if (parent != null && parent.exists() && parent.isDirectory())
			return;
		if (JRLog.isError(2))
			JRLog.error(2, 4406004, parent == null ? fileName : parent.getPath());
		throw new ExpException(406003);
	}

	/**
	 * A null stream is rejected with 406004.
	 */
	protected void checkOutputStream(OutputStream out) throws ExpException
	{
		if (out == null)
			throw new ExpException(406004);
	}

	/**
	 * Turns an I/O failure into an ExpException: stream-mode errors all map to 406009, file-mode
	 * errors are told apart by exception type.
	 */
	protected void treatIOException(IOException e, String fileName, boolean toFile) throws ExpException
	{
		// In stream mode every failure becomes 406009 whatever its type. The file name is attached
		// only in file mode, and only for a missing file or an interrupted lock.
		if (!toFile)
			throw new ExpException(406009, e);
		if (e instanceof FileNotFoundException)
			throw new ExpException(406005, new Object[] {fileName}, e);
		else if (e instanceof FileLockInterruptionException)
			throw new ExpException(406006, new Object[] {fileName}, e);
		else if (e instanceof InterruptedIOException)
			throw new ExpException(406007, e);
		else
			throw new ExpException(406008, e);
	}
}
