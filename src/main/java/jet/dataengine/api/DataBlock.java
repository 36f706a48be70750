/*
 * Holds one named data set, either as a DataInputStream supplied by the caller or as a file that
 * ResultSetTool writes from a JDBC ResultSet. getStream hands out the raw stream, which is opened
 * lazily from the file path. createResultSet loads relation data from that same stream object
 * once, caches it and wraps it in a ResultSet adapter. close releases the stream, deletes the
 * backing file and closes the cached relation data.
 */
package jet.dataengine.api;

import com.mirevo.dataservice.relational.IRelationData;
import com.mirevo.dataservice.relational.ResultSetAdapterRelationData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import jet.dataengine.util.DSLog;
import jet.universe.resultfile.ResultSetTool;
import jet.util.TempFile;

public class DataBlock {
	DSLog log = DSLog.getDSLog(DataBlockSet.class.getName());
	private static String fileExtension = "dat";

	private static String filePrefix = "Share";
	private String dataSetName;
	private DataInputStream inputStream;
	private String filePath;
	private IRelationData relationData;
	/**
	 * Three separate monitors: close, relation loading and stream opening each synchronize on
	 * their own lock rather than on the instance.
	 */
	private Object closeLock = new Object();
	private Object relationLock = new Object();
	private Object streamLock = new Object();
	public DataBlock() {

	}

	public DataBlock(DataInputStream inputStream, String dataSetName) {
		this.inputStream = inputStream;
		this.dataSetName = dataSetName;
	}

	public DataBlock(ResultSet rs, String dataSetName) throws DSException {
		this(rs, dataSetName, null);
	}

	/**
	 * With no output file, a temp file named with the "Share" prefix and "dat" extension is
	 * created under the environment's temporary path and marked deleteOnExit. The whole result set
	 * is then written to the file, and IO or SQL failures are wrapped in a DSException with code
	 * 0.
	 */
	public DataBlock(ResultSet rs, String dataSetName, File outputFile) throws DSException {
		if (outputFile == null) {
			String tmpPath = EnvironmentPropertiesFactory.getEnviromentProperties().getTemporaryPath();
			TempFile f = new TempFile(tmpPath, filePrefix, fileExtension);
			outputFile = f.createTempFile();
			outputFile.deleteOnExit();
		}

		String fileName = outputFile.getAbsolutePath();
			try {
			DataOutputStream outputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
			ResultSetTool.writeResultSet(outputStream, rs);
			outputStream.close();
			} catch (IOException e) {
			throw new DSException(0, new Object[] { e.getMessage() }, e);
			} catch (SQLException e) {
			throw new DSException(0, new Object[] { e.getMessage() }, e);
			}
		// filePath is assigned only after a successful write, so openInputStream never opens a
		// partly written file from this constructor.
		this.filePath = fileName;
		log.debug("Create temp file for DataBlock fileName = [" + filePath + "]");
		this.dataSetName = dataSetName;
	}

	/**
	 * Fields are nulled after closing, so a second call skips the stream and the relation data;
	 * only the file delete is attempted again.
	 */
	public void close() {

		synchronized (closeLock) {
			if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			inputStream = null;
		}

		if (filePath != null) {
			log.debug("delete temp file fileName = [" + filePath + "]");
			File f = new File(filePath);
			if (f != null) {
				f.delete();
			}
		}
		if (relationData != null) {
			try {
				relationData.close();
			} catch (DSException ex) {
			}
			relationData = null;
		}
		}
	}

	public InputStream getStream() throws IOException {
		openInputStream();
		return inputStream;
	}

	/**
	 * Each call wraps the same cached relation data in a new adapter, so the stream is parsed only
	 * on the first call.
	 */
	public ResultSet createResultSet() throws DSException {
		ensureRelationData();
		return new ResultSetAdapterRelationData(relationData);
	}

	private void ensureRelationData() throws DSException {
		synchronized (relationLock) {
			if (relationData != null) {
				return;
			}
			try {
				openInputStream();
				relationData = ResultSetTool.loadIRelationData(inputStream);
			} catch (IOException e) {
				throw new DSException(0, new Object[] { e.getMessage() }, e);
			}
		}

	}

	/**
	 * When there is neither a stream nor a file path, as after the no-argument constructor,
	 * nothing is opened and getStream returns null; the assertion fires only when assertions are
	 * enabled.
	 */
	private void openInputStream() throws FileNotFoundException {
		synchronized (streamLock) {
			if (inputStream != null) {
				return;
			}

			if (inputStream == null && filePath != null) {
				inputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(filePath)));

			} else {
				assert (false) : "the inputStream is null and the insistFileName also null";
			}
		}
	}

	public String getDataSetName() {
		return dataSetName;
	}

}
