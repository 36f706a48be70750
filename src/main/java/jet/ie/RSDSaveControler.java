package jet.ie;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.dataengine.api.DSException;
import jet.ie.io.FileBlockOutputStream;
import jet.ie.io.PJFDataOutput;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.util.ImageLoader;
import jet.util.JFieldValueNLSManager;
import jet.util.RAFile;

/**
 * Controls the contents in the RSDFile.
 */
public class RSDSaveControler {

	/**
	 * FLAG, the format number and COMPANY_CLAIM are written in that order at the start of every
	 * file. Changing any of them changes every header written from then on.
	 */
	public static final String FLAG = "DHTML Result version";
	public static final String SUF_STRING = ".rsd";
	public static final String COMPANY_CLAIM = "Copyright (c) 1998, Mirevo Software, Inc.  All rights reserved.";

	/**
	 * These strings are the keys of the top-level index at the end of the file. Each one maps to
	 * the offset where its section starts, so a reader must use the same strings to find a
	 * section.
	 */
	public static final String REPORTNAMES = "ReportNames";
	public static final String REPORTINFOS = "ReportInfos";
	public static final String DATASETINFOS = "DatasetInfos";
	public static final String RESULTSETS = "ResultSets";
	public static final String REPORTSETS = "ReportSets";
	public static final String PARAMETERS = "Parameters";
	public static final String UNIVERSE = "Universe";
	public static final String BINDINFO = "BindInfo";
	public static final String IMAGE = "Image";
	public static final String INDEXINFO = "IndexInfo";
	public static final String NLSMANAGER = "NlsManager";
	public static final String PRECISION = "Precision";
	public static final String PERMISSION = "Permission";
	public static final String CLSINFOS = "CLSInfo";
	public static final String FMLIMAGE = "FmlImage";

	private String fileName;
	private String[] reportNames;//report names
	private Hashtable rptInfos;
	private Hashtable dataSetInfos;
	private Hashtable resultSets;
	private JetUUniverse universe;
	private Hashtable reportSets;
	
	private Map parameters;
	
	private Hashtable bindInfos;
	private Hashtable images;
	private Vector indexInfo;
	private Hashtable clsInfos;
	private Hashtable permissions;
	private Hashtable nlsManagers;
	private Hashtable precisions;	
	private Hashtable fmlImages;
	/**
	 * Fixed at 4096 in the constructor and handed to tools together with the compression flag at
	 * write time.
	 */
	private int bufferSize;
	private boolean compressed;
	private String userId;

	private RSDTools tools;

	private PJFDataOutput output;
	private RAFile raFile;

	/**
	 * Only the name is stored and nothing is opened until write(). RSDTools gets the parent
	 * directory of the name as passed, which is null for a bare file name. universe, parameters,
	 * images and indexInfo start null.
	 */
	public RSDSaveControler(String fileName) {
		this.setFileName(fileName);
		File f = new File(fileName);
		this.bufferSize = 4096;
		this.tools = new RSDTools(f.getParent());
		this.resultSets = new Hashtable();
		this.rptInfos = new Hashtable();
		this.reportSets = new Hashtable();
		this.bindInfos = new Hashtable();
		this.dataSetInfos = new Hashtable();
		this.clsInfos = new Hashtable();
		this.permissions = new Hashtable();
		this.nlsManagers = new Hashtable();
		this.precisions = new Hashtable();
		this.fmlImages = new Hashtable();
	}

	/**
	 * sets the full file name, automatically add suffix
	 * of <code>.rsd</code> if there's no suffix.
	 * @param file full file name
	 */
	private void setFileName(String file) {
		// "out" becomes "out.rsd" and "out.rsd" is kept. The test is case-sensitive, so "out.RSD"
		// becomes "out.RSD.rsd".
		this.fileName = file.endsWith(SUF_STRING) ? file : file + SUF_STRING;
	}

	/**
	 * sets the report names, necessary for e.layout
	 * @param reportNames the report names to be put to rsd file
	 */
	public void setReportNames(String[] reportNames) {
		this.reportNames = reportNames;
	}

	/**
	 * sets the report information, necessary
	 * @param index the index of the report in rsd file
	 * @param spareParams the resource infos
	 */
	public void setRptInfos(int index, Map spareParams) {
		// Hashtable rejects null values, so spareParams must not be null. A second call with the
		// same index replaces the earlier map.
		this.rptInfos.put(new Integer(index), spareParams);
	}

	/**
	 * sets the dataset information, necessary
	 * @param index the index of the report in rsd file
	 * @param infos the meta data of dataset, necessary for dataService
	 */
	public void setDataSetinfos(int index, Vector infos) {
		this.dataSetInfos.put(new Integer(index), infos);
	}

	/**
	 * sets the Universe, necessary for e.layout
	 * @param universe JetUUniverse
	 * @see JetUUniverse
	 */
	public void setUniverse(JetUUniverse universe) {
		this.universe = universe;
	}

	/**
	 * sets the images used in groups, designbar, header and 
	 * footer, optional
	 * @param images the images
	 */
	public void setImages(Hashtable images) {
		this.images = images;
	}

	/**
	 * stores a ResultSet in map
	 * @param index the index of the ResultSet, indicates which report
	 * it belongs to
	 * @param pagelet the page name of the ResultSet
	 * @param resultSet ResultSet
	 * @see ResultSet
	 */
	public void setResultSet(int index, String pagelet, ResultSet resultSet) {
		// Keys come from tools.getKey, so the same index and pagelet pair replaces the earlier
		// ResultSet. The ResultSet is only held here; it is read during write().
		String key = tools.getKey(index, pagelet);
		this.resultSets.put(key, resultSet);
	}

	/**
	 * stores a ReportSet in map, necessary in e.layout.
	 * @param index the index of the ReportSet, indicates which
	 * report it belongs to
	 * @param reportset ReportSet
	 * @see JetRptReportSet
	 */
	public void setRptSet(int index, JetRptReportSet reportset) {
		this.reportSets.put(new Integer(index), reportset);
	}

	/**
	 * sets the parameters in map, optional.
	 * keep <code>null</code> while you don't
	 * want to store parameters.
	 * @param parameters map
	 */
	public void setParameter(Map parameters) {
		this.parameters = parameters;
	}

	/**
	 * sets DataServiceBindInfo to hashtable
	 * @param index the index of DataSetBindInfo,
	 * indicates which report this info relates to.
	 * @param pagename the page name of this info
	 * @param infos the DataSetBindInfo
	 * @see Hashtable
	 */
	public void setBindInfo(int index, String pagename, String[][] infos) {
		String key = tools.getKey(index, pagename);
		this.bindInfos.put(key, infos);
	}

	/**
	 * sets index information in vector, for 
	 * searching key words
	 * @param info index information
	 */
	public void setIndexInfo(Vector info) {
		this.indexInfo = info;
	}

	/**
	 * sets the user id, optional.
	 * @param id the user id
	 */
	public void setUserID(String id) {
		this.userId = id;
	}
        
	public void setCLSInfos(int reportIndex, String pagename, CLSInfo clsinfo){
		String code = tools.getKey(reportIndex, pagename);		
		clsInfos.put(code, clsinfo);
	}
	
	public void setBCRCPermissions(int reportIndex, String[] permissions) {
		this.permissions.put(new Integer(reportIndex), permissions);
	}
	
	public void setNLSManager(String id, String qualified, JFieldValueNLSManager nls) {
		// build the index
		StringBuffer buf = new StringBuffer();
		// The key is length-prefixed. Id "ab" with qualified "c" gives "2ab1c", which cannot
		// collide with "a" plus "bc" ("1a2bc"). A null id or qualified throws. setPrecision and
		// setChangeByFMLImgList build keys the same way.
		buf.append(id.length()).append(id).append(qualified.length()).append(qualified);
		
		nlsManagers.put(buf.toString(), nls);
	}	

	public void setPrecision(String id, String qualified, boolean change) {
		// build the index
		StringBuffer buf = new StringBuffer();
		buf.append(id.length()).append(id).append(qualified.length()).append(qualified);
		
		precisions.put(buf.toString(), new Boolean(change));
	}        
	public void setChangeByFMLImgList(String id, String qualified, List list){
		// build the index
		StringBuffer buf = new StringBuffer();
		buf.append(id.length()).append(id).append(qualified.length()).append(qualified);
		
		// A null list is skipped, which leaves any earlier list under the same key in place.
		if (list != null)
			fmlImages.put(buf.toString(), list);
	}
	
    public void hasToZip(boolean zip)
    {
        // Must be set before write(). The flag goes into the header and is passed to tools and to
        // the image section.
        this.compressed = zip;
    }

    /**
	 * writes the contents to file
	 * @throws VersionException if an error is thrown
	 * @throws JRStopEngineException 
	 */
	public void write() throws VersionException, JRStopEngineException {
		long begin = System.currentTimeMillis();
		// checks
		if (this.reportNames == null || this.universe == null
				|| this.rptInfos == null || this.dataSetInfos == null
				|| this.reportSets == null || this.resultSets == null) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407201);
			}
			// Thrown before the file is touched, so an existing file survives a failed check.
			// After clear(), reportNames is null, so a cleared controller always ends here.
			throw new VersionException(407201);
		}

		// sets RSD file
		File file = new File(this.fileName);
		// Deleting first makes the new file start empty. The result of delete() is ignored.
		if (file.exists())
			file.delete();

		if (this.tools == null) {
			this.tools = new RSDTools(file.getParent());
		}
		
		// Compression settings must reach tools before any section is written.
		tools.setCompression(compressed, bufferSize);

		try {
			// raFile and output stay open in these fields after write() returns. Only clear()
			// closes them.
			raFile = new RAFile(file, "rw");
			output = new PJFDataOutput(new FileBlockOutputStream(raFile));

            long startPosition = output.getPosition();
            // Header layout: UTF flag, int format number, long write time in milliseconds, UTF
            // claim, boolean compressed, UTF userId.
            output.writeUTF(FLAG);
            output.writeInt(131329);
            output.writeLong(System.currentTimeMillis());
            output.writeUTF(COMPANY_CLAIM);

			// compression flag
            output.writeBoolean(compressed);

			// userid
			output.writeUTF(userId == null ? "" : userId);

			Hashtable index = new Hashtable();
			// leaves space for index
			long indexPos = output.getPosition();
			// Placeholder for the offset of the top-level index, which is known only after every
			// section is written. indexPos is taken just before it so the back-patch below lands
			// exactly on it.
			output.writeLong(0);

			// store the contents of file
			index.put(REPORTNAMES, new Long(this.saveReportNames()));
			index.put(UNIVERSE, new Long(this.saveUniverse()));
			index.put(REPORTINFOS, new Long(this.saveRptInfos()));
			index.put(DATASETINFOS, new Long(this.saveDataSetInfos()));
			index.put(BINDINFO, new Long(this.saveBindInfo()));
			index.put(REPORTSETS, new Long(this.saveReportSets()));
			index.put(RESULTSETS, new Long(this.saveResultSets()));
			index.put(PARAMETERS, new Long(this.saveParameters()));
			index.put(IMAGE, new Long(this.saveImages()));
			index.put(INDEXINFO, new Long(this.saveIndexInfo()));
			index.put(NLSMANAGER, new Long(this.saveNlsManager()));
			index.put(PRECISION, new Long(this.savePrecision()));
			index.put(PERMISSION, new Long(this.savePermissions()));
			index.put(CLSINFOS, new Long(this.saveCLSInfos()));
			index.put(FMLIMAGE, new Long(this.saveFmlImages()));
			
			
			// The top-level index goes after all sections. final_pos is where it starts.
			long final_pos = this.writeIndex(index);
			JRLog.trace(5, "@@@@@@@The RSD size is "
					+ (output.getPosition() - startPosition));

			// writes the index
			output.seek(indexPos);
			// Patches the header slot. The stream is left at indexPos, not at the end, because
			// nothing is written afterwards.
			output.writeLong(final_pos);

			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save RSD File cast time :: "
					+ (end - begin));
			
		} catch (IOException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407202, e);
			}
			throw new VersionException(407202, e);
		}
	}

	/**
	 * writes BindInfo to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveBindInfo() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long infoPos = output.getPosition();
			tools.writeBindInfo(output, bindInfos);
			JRLog.trace(5, "@@@@@@@The BindInfo's size is "
					+ (output.getPosition() - infoPos));
			long end = System.currentTimeMillis();
			JRLog.trace(5,
					"%%%%%%%%%save Universe cast time :: " + (end - begin));
			return infoPos;
		} catch (IOException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407207, e);
			}
			throw new VersionException(407207, e);
		}
	}

	/**
	 * writes parameters to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveParameters() throws VersionException {
		try {
			long infoPos = output.getPosition();
			if (parameters == null) {
				// A leading boolean marks absence. true means nothing follows; false means the map
				// follows. An empty map still writes false and then the map.
				output.writeBoolean(true);
			} else {
				output.writeBoolean(false);
				tools.writeParameter(output, parameters);
			}
			return infoPos;
		} catch (IOException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407212, e);
			}
			throw new VersionException(407212, e);
		}
	}

	/**
	 * writes dataset info to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveDataSetInfos() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long name_pos = output.getPosition();

			tools.writeDataSetInfo(output, dataSetInfos);

			JRLog.trace(5, "@@@@@@@The dataSetInfos's size is "
					+ (output.getPosition() - name_pos));

			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save DataSetInfo cast time :: "
					+ (end - begin));
			return name_pos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407206, e);
			}
			throw new VersionException(407206, e);
		}
	}

	/**
	 * writes report info to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveRptInfos() throws VersionException {
		try {
			long name_pos = output.getPosition();
			tools.writeRptInfo(output, rptInfos);
			return name_pos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407205, e);
			}
			throw new VersionException(407205, e);
		}		
	}

	/**
	 * writes report names to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveReportNames() throws VersionException {
		try {
			long name_pos = output.getPosition();
			tools.writeReportNames(output, reportNames);
			return name_pos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407203, e);
			}
			throw new VersionException(407203, e);
		}
	}

	/**
	 * writes universe to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveUniverse() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long universe_pos = output.getPosition();
			tools.writeUniverse(output, this.universe);
			JRLog.trace(5, "@@@@@@@The Universe Size is "
					+ (output.getPosition() - universe_pos));
			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save Universe cast time :: "
					+ (end - begin));
			return universe_pos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407204, e);
			}
			throw new VersionException(407204, e);
		}
	}

	/**
	 * writes result set to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveResultSets() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long infoPos = this.output.getPosition();

			// writes index
			Hashtable index = new Hashtable();

			// space for index info
			this.output.writeLong(0);

			// writes resultsets one by one
			String key;
			ResultSet rs;
			// Hashtable enumeration order is unspecified, so the order of ResultSets in the file
			// can vary. Only the sub-index ties keys to offsets.
			for (Enumeration e = this.resultSets.keys(); e.hasMoreElements();) {
				key = (String) e.nextElement();
				rs = (ResultSet) this.resultSets.get(key);
				// stores the index
				index.put(key, new Long(output.getPosition()));
				tools.writeResultSet(this.output, rs);
			}

			// writes the final index
			long final_pos = this.writeIndex(index);

			// resets the index info pos
			long endPostion = this.output.getPosition();
			this.output.seek(infoPos);
			output.writeLong(final_pos);
			// Returning to the end makes the next section append instead of overwriting the
			// sub-index.
			this.output.seek(endPostion);

			JRLog.trace(5, "@@@@@@@The ResultSets's size is "
					+ (output.getPosition() - infoPos));

			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save ResultSets cast time :: "
					+ (end - begin));
			return infoPos;
		} catch (SQLException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407211, e);
			}
			throw new VersionException(407211, e);
		} catch (DSException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407210, e);
			}
			throw new VersionException(407210, e);
		} catch (IOException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407209, e);
			}
			throw new VersionException(407209, e);
		}
	}

	/**
	 * writes report set to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveReportSets() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long infoPos = output.getPosition();

			Hashtable index = new Hashtable();

			// space for index info
			output.writeLong(0);

			// writes report sets one by one
			Integer key;
			JetRptReportSet rs;
			for (Enumeration e = reportSets.keys(); e.hasMoreElements();) {
				key = (Integer) e.nextElement();
				// Integer keys are stored as decimal strings because writeIndex casts every key to
				// String. Report 3 is indexed under "3".
				index.put(String.valueOf(key.intValue()), new Long(output.getPosition()));
				rs = (JetRptReportSet) reportSets.get(key);
				tools.writeReportSet(output, rs);
			}

			// writes final index
			long final_pos = this.writeIndex(index);

			// resets the index info pos
			long endPosition = output.getPosition();
			output.seek(infoPos);
			output.writeLong(final_pos);
			output.seek(endPosition);

			JRLog.trace(5, "@@@@@@@The ReportSets's size is "
					+ (output.getPosition() - infoPos));
			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save ReportSets cast time :: "
					+ (end - begin));
			return infoPos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407208, e);
			}
			throw new VersionException(407208, e);
		}
	}

	/**
	 * writes all used images to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveImages() throws VersionException {
		try {
			long begin = System.currentTimeMillis();
			long infoPos = output.getPosition();
			
			// Receives the same compression flag and format number that the header carries.
			RSDObject rsdImages = new RSDImages(compressed, 131329);
			rsdImages.setSrc(images);
			rsdImages.manage();
			rsdImages.save(output);

			JRLog.trace(5, "@@@@@@@The Images's size is "
					+ (output.getPosition() - infoPos));
			long end = System.currentTimeMillis();
			JRLog.trace(5, "%%%%%%%%%save Images cast time :: "
					+ (end - begin));
			return infoPos;
		} catch (Exception e) {
			// This section, like index info, NLS, precision, permission and CLS, wraps the failure
			// without a message code and logs nothing.
			throw new VersionException(e);
		}
	}

	/**
	 * writes index info to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveIndexInfo() throws VersionException {
		try {
			long infoPos = output.getPosition();

			RSDObject rsdIndex = new RSDIndexInfo();
			rsdIndex.setSrc(indexInfo);
			rsdIndex.save(output);
			return infoPos;
		} catch (Exception e) {
			throw new VersionException(e);
		}
	}

	/**
	 * writes NLS mangager to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveNlsManager() throws VersionException {
		try {
			long infoPos = output.getPosition();

			RSDObject rsdNlsManager = new RSDNlsManager();
			rsdNlsManager.setSrc(nlsManagers);
			rsdNlsManager.save(output);
			
			return infoPos;
		} catch (Exception e) {
			throw new VersionException(e);
		}
	}

	/**
	 * writes if the precision changed to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long savePrecision() throws VersionException {
		try {
			long infoPos = output.getPosition();
			tools.writePrecision(output, precisions);
			return infoPos;
		} catch (Exception e) {
			throw new VersionException(e);
		}
	}
	
	/**
	 * writes permissions to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long savePermissions() throws VersionException {
		try {
			long infoPos = output.getPosition();

			RSDObject rsdPermissions = new RSDPermissions();
			rsdPermissions.setSrc(permissions);
			rsdPermissions.save(output);
			
			return infoPos;
		} catch (Exception e) {
			throw new VersionException(e);
		}
	}
	
	/**
	 * writes CLSInfo to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveCLSInfos() throws VersionException {
		try {
			long infoPos = output.getPosition();

			RSDObject rsdCLSInfos = new RSDCLSInfos();
			rsdCLSInfos.setSrc(clsInfos);
			rsdCLSInfos.save(output);
			
			return infoPos;
		} catch (Exception e) {
			throw new VersionException(e);
		}
	}

	/**
	 * writes all FML images to file
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long saveFmlImages() throws VersionException {
		try {
			long infoPos = output.getPosition();
			
			List list = new Vector();
			// All lists are merged into one in the hashtable's unspecified order, and the key each
			// list came from is not written.
			for (Iterator i = this.fmlImages.values().iterator(); i.hasNext();){
				list.addAll((List)i.next());
			}
			// universe is non-null here because write() checked it before opening the file.
			ImageLoader.saveChgByMapping(output, universe.getFilePath(), list);
			return infoPos;
		} catch (Exception e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407214, e);
			}
			throw new VersionException(407214, e);
		}
	}

	/**
	 * writes the index
	 * @param index the index to be written
	 * @return long the return value is the offset of the start position to 
	 * write, and will be treated as the value of the index
	 * @throws VersionException if an error is thrown
	 */
	private long writeIndex(Hashtable index) throws VersionException {
		try {
			long final_pos = output.getPosition();

			// writes final index
			String key;
			Long value;
			Enumeration keys = index.keys();
			// Layout: int entry count, then for each entry a UTF key and a long offset. An empty
			// map writes only the count 0. Keys must be Strings and values Longs, or the casts
			// throw ClassCastException.
			output.writeInt(index.size());
			while (keys.hasMoreElements()) {
				key = (String) keys.nextElement();
				value = (Long) index.get(key);
				output.writeUTF(key);
				output.writeLong(value.longValue());
			}

			return final_pos;
		} catch (IOException e) {
			if (JRLog.isError(2)) {
				JRLog.error(2, 2407202, e);
			}
			throw new VersionException(407202, e);
		}
	}

	/**
	 * clear resources
	 * @throws IOException when IO Exception or underlying stream is already 
	 * closed, this exception can be thrown out.
	 */
	public void clear() throws IOException {

		// Only drops references; universe, images and indexInfo are kept. Afterwards write()
		// always fails its null check, so a controller cannot be reused.
		if (reportSets != null) {
			reportSets = null;
		}
		if (resultSets != null) {
			resultSets.clear();
			resultSets = null;
		}
		if (reportNames != null) {
			reportNames = null;
		}
		if (parameters != null) {
			// This empties the caller's own map passed to setParameter, not a copy.
			parameters.clear();
			parameters = null;
		}
		if (rptInfos != null) {
			rptInfos = null;
		}
		if (reportSets != null) {
			reportSets = null;
		}
		if (bindInfos != null) {
			bindInfos = null;
		}
		if (tools != null) {
			tools = null;
		}
		if (dataSetInfos != null) {
			dataSetInfos = null;
		}

		if (permissions != null) {
			permissions = null;
		}
		
		if (precisions != null) {
			precisions = null;
		}

		if (clsInfos != null)
			clsInfos = null;
		if (nlsManagers != null) {
			nlsManagers = null;
		}
                if(fmlImages != null){
                        fmlImages = null;
                }
        
        // Requires a prior write(), because raFile and output are assigned only there.
        raFile.close();
        output.close();
	}
}
