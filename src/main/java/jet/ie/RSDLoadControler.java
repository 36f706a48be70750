/*
 * Reads a report result data file by random access: openFile checks the header, reads a directory
 * of named section offsets, and later calls seek to those sections to load report names, report
 * sets, result sets, the universe, parameters, images and related metadata. Behaviour splits on
 * the version read from the header: files below 0x00020001 keep report names inline, build every
 * report set during openFile and pass most getters to an upgrade helper, while newer files are
 * read section by section through the offset tables. Files below 0x00020101 also copy the data
 * after the directory into a temp file, which a separate RSTLoadControler opens and uses for NLS
 * and precision lookups. All readers share one file pointer, which is why most accessors are
 * synchronized. openFile must run before any getter, and clear releases caches, deletes the temp
 * file and closes the input.
 */
package jet.ie;

import com.mirevo.util.JRLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import jet.ie.io.PJFDataInput;
import jet.reportset.JetRptReportSet;
import jet.universe.JetUUniverse;
import jet.util.ImageLoader;
import jet.util.JFieldValueNLSManager;
import jet.util.RAFInputStream;
import jet.util.RAFile;
import jet.util.RandomInputable;

public class RSDLoadControler{
    /**
     * Names of entries in the top-level offset directory read by readOffsets; each maps to a Long
     * file position of that section.
     */
    public static final String REPORTNAME = "ReportNames";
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
    public static final String FmlImage = "FmlImage";
    public static final String REPORT_PANELS = "Report panel";
    public static final String DBBUFFERS = "DbBuffers";
    public static final String CQRS = "CQRS";
    
    private final String fileName;
    private RandomInputable input;
    private PJFDataInput dataInput;
    private RSDTools tools;
    private int version;
    private String[] reportNames;
    private Vector rptInfos;
    private JetUUniverse universe;
    /**
     * Top-level directory from readOffsets, mapping a section name to a Long position.
     */
    private Hashtable offsets;
    /**
     * Keyed by the value of tools.getKey(rptIndex, dataSetName), the same key form that
     * getBindInfo uses.
     */
    private Hashtable resultSetOffsets;
    /**
     * Keyed by the report index as a String, for example "2".
     */
    private Hashtable reportSetOffsets;
    /**
     * Panel and db buffer tables are keyed by Integer position and are filled only for files below
     * 0x00020001.
     */
    private Hashtable panelOffsets;
    private Hashtable dbBufferOffsets;
    /**
     * Filled only by the older-format branch of openFile, with each eagerly loaded report set
     * keyed by its Integer index.
     */
    private Hashtable reportSetMap;
    private JetRptReportSet[] reportSets;
    /**
     * File position just after the offset directory; writeTempFile copies from here to the end of
     * the file.
     */
    private long dataStart;
    /**
     * Stays empty until writeTempFile runs; clear deletes the file only when this is non-empty.
     */
    private String tempFileName = "";
	private boolean legacyFormat;
    
    private boolean  encrypted;
    private String userId;
    private RSDNlsManager nlsManager;
    private Hashtable precisionTable;
    private RSDCLSInfos clsInfos;
    private RSDPermissions permissions;
    
    private UpgradeToV8RsdUtil legacyUtil;
    private IV7ResultSetReader resultSetReader;
    private RSTLoadControler legacyLoader = null;
    private int bufferSize= 4096;
    
    //constructors
    public RSDLoadControler(String fileName){
        // At this point encrypted still holds its default of false, so openFile calls
        // setCompression again once the header has been read.
        this.fileName = fileName;
        reportSetMap = new Hashtable();
        File fl = new File(fileName);
        tools = new RSDTools(fl.getParent());
        tools.setCompression(encrypted, bufferSize);
    }
    
	public synchronized void openFile() throws VersionException{
		try {            
	    	input = new RAFile(fileName, "r");
	    	// The data input wraps the same RAFile, so a seek on input also moves where dataInput
	    	// reads next.
	    	dataInput = new PJFDataInput(new RAFInputStream(input));
	    	//read header information
	    	readHeader();
	        // The version has to be known before any section is parsed, because every branch below
	        // and every getter depends on it.
	        dataInput.setVersion(version);

			// set legacyFormat flag
			legacyFormat = (version < 0x00020001) ? true : false;

	        //create tools if needed and set compression
	        if(tools == null){
	            File fl = new File(fileName);
	            tools = new RSDTools(fl.getParent());
	        }	        			
			tools.setCompression(encrypted, bufferSize);
	        
	        // Older layout: a count of report names stored inline, each given a ".cls" suffix, and
	        // then a long that points to the offset directory.
	        if(version < 0x00020001){
		    	int len = input.readInt();
	        	reportNames = new String[len];
	        	for(int i = 0; i < len; i++) {
					reportNames[i] = input.readUTF() + ".cls";					
				}
				///read offsets
	            input.seek(input.readLong());
	            offsets = readOffsets();
	        	// Must be captured right after the directory is read, because getRSTLoadControler
	        	// copies the file from this position.
	        	dataStart = input.getPosition();
	        	//create instance of RSTLoadControler for emulation
	        	getRSTLoadControler();
	        	
		        // Both lookups go through readNestedOffsets and return null when the directory
		        // lacks the entry.
		        panelOffsets = readNestedOffsets(REPORT_PANELS);
		        dbBufferOffsets = readNestedOffsets(DBBUFFERS);
		        ArrayList al = new ArrayList();
		        int rptCount = reportNames.length;
		        reportSets = new JetRptReportSet[rptCount];
		        // Each report set is loaded with fromPanel true because legacyUtil does not exist
		        // yet; the index is used both as the list position and as the map key.
		        for(int i = 0; i < rptCount; i++){
		    		al.add(i, reportNames[i]);		    		
		    		reportSets[i] = loadReportSet(i, true);
		    		reportSetMap.put(new Integer(i), reportSets[i]);
		        }
		        // Above 0x1000D the reader gets the CQRS address table; otherwise it uses the db
		        // buffer offsets.
		        if(version > 0x1000D) {
		        	Hashtable cqrsTable = tools.readCQRsAddressTable(offsets, CQRS, input);
		            resultSetReader = new V7ResultSetReader(cqrsTable, al, tools, input, version);		     
		        } else {
		            resultSetReader = new V7ResultSetReader(dbBufferOffsets, al, tools, input, version);		     
		        }
		        
		        // getRptInfo, getDataSetInfo, getBindInfo and getResultSet all delegate to this
		        // helper for the older layout, so it has to be built before any of them are
		        // called.
		        legacyUtil = new UpgradeToV8RsdUtil(reportNames, reportSets, resultSetReader);
	        }
	        else {
	        	// read offsets
	        	input.seek(input.readLong());
	        	offsets = readOffsets();

				///if v7 need read panel data
				if(version < 0x00020101) {
					dataStart = input.getPosition();
					getRSTLoadControler();
				}

	        	// read RSDIndexInfo						
				reportNames = getReportNames();
				// Slots stay null here; getReportSet fills each one lazily on first request.
				reportSets = new JetRptReportSet[reportNames.length];
				
				rptInfos = getIndexInfo();
				//readOffsetTable, actually a kind of binary directory, for ReportSets and ResultSets
				reportSetOffsets = readOffsetTable(REPORTSETS);
				resultSetOffsets = readOffsetTable(RESULTSETS);

				//read extended information in v8
				if(version >= 0x00020101) {
					nlsManager = loadNlsManager();
					precisionTable = loadPrecision();
					clsInfos = loadClsInfos();
					permissions = loadPermissions();	
					loadFmlImage();
				}	                       
	        }   
		}
	    catch(FileNotFoundException e){
	    	// A missing file is reported with the file name attached; every other I/O failure maps
	    	// to the general read error.
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407315, e);
	    	throw new VersionException(407315, new Object[]{fileName}, e);
	    }
	    catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407303, e);
	    	throw new VersionException(407303, e);
	    }
	}

    /**
     * get the version number of result data file
     */  
    private void readHeader() throws VersionException{
    	try{
    	    // Header layout: the UTF marker, an int version, a long and a UTF string that are
    	    // skipped, and then, from 0x00020101 on, an encryption flag and a user id.
    	    String strHeader = input.readUTF();
    	    //check the file header
    	    if (!strHeader.equals("DHTML Result version")) {
    			if(JRLog.isError(2 ))			
    				JRLog.error(2, 2407301);
    			throw new VersionException(407301);
    		}
    		version = input.readInt();
    		
    		//skip unused header fields
    		input.readLong();
    		input.readUTF();
    		if(version >= 0x00020101) {
    			encrypted = input.readBoolean();    			
    			userId = input.readUTF();	
    		} else {
    			encrypted = false;
    		}
    	} 
    	catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407302, e);
    		throw new VersionException(407302, e);
    	}
    }
    
    public int getVersionNumber(){
        return version;
    }
    
    public String getUserID(){
    	return userId;
    }
 
    /**
     * get all the report definition names
     */  	
	public synchronized String[] getReportNames() throws VersionException {
        // For the older layout this returns the array built in openFile, and those names carry the
        // ".cls" suffix.
        if(version < 0x00020001)
            return reportNames;

		Long rnameOffset = (Long)offsets.get(REPORTNAME);
		try {			
			input.seek(rnameOffset);
			return tools.loadReportNames(input);           
        }
        catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407307, e);
	    	throw new VersionException(407307, e);
        }
	}
	
    /**
     * get report information 
     */  	
	public synchronized Map getRptInfo(int rptIndex) throws VersionException {
        if(version < 0x00020001){
            return legacyUtil.getReportInfo(rptIndex);
        }
        Long offset = (Long)offsets.get(REPORTINFOS);
        try{
            input.seek(offset);
            // The whole report info table is read again on every call and looked up by Integer
            // index; an index that is absent yields null.
            Hashtable rptInfos = tools.loadRptInfo(input);
            return (Map)rptInfos.get(new Integer(rptIndex));            
        }
        catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407309, e);
        	throw new VersionException(407309, e);
        }
	}
	
    /**
     * get dataset information 
     */  	
	public synchronized Vector getDataSetInfo(int rptIndex) throws VersionException {
        if(version < 0x00020001){
            return legacyUtil.getDataSetInfo(rptIndex);
        }
        Long offset = (Long)offsets.get(DATASETINFOS);
        try{
            input.seek(offset);
            Hashtable dsInfos = tools.loadDataSetInfo(input);
            return (Vector)dsInfos.get(new Integer(rptIndex));
        }
        catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407313, e);
	    	throw new VersionException(407313, e);
        }
	}
  
    /**
     * get the bind information
     */  	
	public synchronized String[][] getBindInfo(int rptIndex, String key) throws VersionException {
        if(version < 0x00020001){
            try {
				return legacyUtil.getBindInfo(rptIndex, key);
			} catch (SQLException e) {
		    	if(JRLog.isError(2 ))			
					JRLog.error(2, 2407314, e);
		    	throw new VersionException(407314, e);

			}
        }
        
        Long offset = (Long)offsets.get(BINDINFO);
        try{
            input.seek(offset);
            Hashtable bindInfos = tools.loadBindInfo(input);
            // The lookup key comes from tools.getKey, which combines the report index and the
            // binding name.
            return (String[][])bindInfos.get(tools.getKey(rptIndex, key));
        }
        catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407314, e);		        	
        	throw new VersionException(407314, e);
        }
	}
 
    /**
     * load the report set at the given index from the file
     */  		
	private JetRptReportSet loadReportSet(int rptIndex, boolean fromPanel) throws VersionException{
		JetRptReportSet reportSet = new JetRptReportSet();
        if(version < 0x00020001){
			try {
				// In the older layout, index 0 holds a self-contained panel whose vector has the
				// report set at position 0 and the universe at position 1, as getUniverse also
				// relies on.
				if(rptIndex == 0){
					//get the original AutoRegionset in v7 
					Long offset = (Long)panelOffsets.get(new Integer(0));
					input.seek(offset);
					// Reads the int stored before the panel so that reading continues after it;
					// the value itself is not used.
					int len = input.readInt();
					Vector vec = tools.loadSelfContainPanelToReportSet(dataInput);
					reportSet = (JetRptReportSet)vec.get(0);
				}
				else{
				    Long offset = (Long)panelOffsets.get(new Integer(rptIndex));
				    input.seek(offset);				
					// openFile passes true because legacyUtil has not been built yet; getReportSet
					// passes false, which hands the work to legacyUtil.
					if(fromPanel)
					    reportSet = tools.loadPanelToReportSet(dataInput);
					else
						reportSet = legacyUtil.getReportSet(rptIndex);
				}
			} 
			catch (Exception e) {
		    	if(JRLog.isError(2 ))			
					JRLog.error(2, 2407306, e);		        					
		    	throw new VersionException(407306, e);
			}
		} 
		else {
			Long reportSetOffset = (Long)reportSetOffsets.get(String.valueOf(rptIndex));
			try {
				input.seek(reportSetOffset);
				// older files store an extra int before the report set
				if(version < 0x00020101)
					dataInput.readInt();
				reportSet = (JetRptReportSet)tools.loadRptReportSet(dataInput);
				// as a report set file is read for a run: it knows its file
				reportSet.setFullFileName(fileName);
			} catch (Exception e) {
		    	if(JRLog.isError(2 ))			
					JRLog.error(2, 2407306, e);		        					
				throw new VersionException(407306, e);
			} 
			
		}
		return reportSet;
	}     
    
    /**
     * get the cached report set, loading it if needed
     */  		
	public synchronized JetRptReportSet getReportSet(int rptIndex) throws VersionException{
		// reportSets is null before openFile has run and after clear.
		if(reportSets == null) return null;
		
		// Only report sets loaded here are marked cached; refer() runs on every return, and clear
		// frees a set only when its getRefCount() is zero or less.
		if(reportSets[rptIndex] == null) {
			reportSets[rptIndex] = loadReportSet(rptIndex, false); 
    		reportSets[rptIndex].setCached(true);
		}
			
		reportSets[rptIndex].refer();
		
		return reportSets[rptIndex];
	}

    /**
     * get result sets
     */  	
	public synchronized ResultSet getResultSet(int rptIndex, String key) throws VersionException {
		JRLog.trace(5, "######  resultSet: index :: "+rptIndex+ "  dataSetName :: " + key);
		JRLog.trace(5, new Exception("#######"));
		long s_time = System.currentTimeMillis();
        if(version < 0x00020001){
            return legacyUtil.getResultSet(rptIndex, key);
        }
        
        Object resultKey = tools.getKey(rptIndex, key);
        Long offset = (Long)resultSetOffsets.get(resultKey);
		// An unknown report and dataset pair raises error 407311 rather than returning null.
		if(offset == null){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407311);
	    	throw new VersionException(407311);
		}
                
        try{
            input.seek(offset);
			ResultSet rs = (ResultSet)tools.loadResultSet(input, version);
			long e_time = System.currentTimeMillis();
			JRLog.trace(5, "######## load resultSet cast time :: " + (e_time - s_time) );
			return rs;            
        }
        catch(Exception e){
        	e.printStackTrace();
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407304, e);        
        	throw new VersionException(407304, e);
        }
	}
 		
    /**
     * get the parameter value  
     */  		
	public synchronized Map getParameters() throws VersionException {
		Long offset = (Long)offsets.get(PARAMETERS);
        try{
			input.seek(offset);
			// A leading true flag means no parameters were stored, so null is returned and nothing
			// more is read.
			boolean isNull = input.readBoolean();		        	
	        if(isNull)
	            return null;
	        
	        return tools.loadparameter(input, version);
        }
	    catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407312, e);
	    	throw new VersionException(407312, e);
        }
	}

	public synchronized JetUUniverse getUniverse() throws VersionException {
        // The universe is cached after the first successful load and stays cached until clear.
        if(universe != null)
            return universe;
        
        if(version < 0x00020001){
			try {
				// Reads the same self-contained panel as report set 0 and takes element 1 of the
				// vector.
				Long offset = (Long)panelOffsets.get(new Integer(0));
				input.seek(offset);
				int len = input.readInt();
				Vector vec = tools.loadSelfContainPanelToReportSet(dataInput);
				universe = (JetUUniverse)vec.get(1);    
			} catch (Exception e) {
				if(JRLog.isError(2 ))			
					JRLog.error(2, 2407305, e);		        	
				throw new VersionException(407305, e);
			}
        }
        else{
	        Long offset = (Long)offsets.get(UNIVERSE);
	        try {
				long s_time = System.currentTimeMillis();
	        	input.seek(offset);
	            universe = (JetUUniverse)tools.loadUniverse(dataInput);
				long e_time = System.currentTimeMillis();
				JRLog.trace(5, "#######  load Universe cast time :: " + (e_time - s_time));
	        }
	        catch(Exception e){
	        	e.printStackTrace();
		    	if(JRLog.isError(2 ))			
					JRLog.error(2, 2407305, e);				    
	        	throw new VersionException(407305, e);
	        }
        }
        return universe;
	}

    /**
     * get the images  
     */  		
	public synchronized Hashtable getImages() throws VersionException { 		
		//get pointer of the images
		Hashtable images = new Hashtable();
		// Files below 0x00020001 have no image section, so an empty table is returned.
		if(version < 0x00020001)
		    return images;
	
		Long offset = (Long)offsets.get(IMAGE);
		try{	
			input.seek(offset);
			// RSDImages needs the encryption flag and the version to decode the section.
			RSDObject is = new RSDImages(encrypted, version);
			is.load(input);
			images = (Hashtable)is.getSrc();			
		}		
		catch(Exception e){
			throw new VersionException(e);
		}
		return images;
	}
	
	
    /**
     * get the index information  
     */  			
	public synchronized Vector getIndexInfo() throws VersionException {

		//get pointer of index infos
		Long offset = (Long)offsets.get(INDEXINFO);
		try{	
			input.seek(offset);
			RSDObject indexs = new RSDIndexInfo();
			indexs.load(input);
			return (Vector)indexs.getSrc();			
		}		
		catch(Exception e){
			throw new VersionException(e);			
		}	
	}

	/**
	 * Throws when nothing matches, so -1 is never returned to the caller.
	 */
	public synchronized int getIndex(int index, String cubeName, String psName, String field, String jrName) throws VersionException{
		int ri = -1;
		if(version < 0x00020001){
		    String rn;
	        // The stored names end in ".cls", which openFile appended, so jrName must include that
	        // suffix to match.
	        for(int i = 0; i < reportNames.length; i++){
			    rn = reportNames[i];
			    if(rn.equals(jrName))
		    	    return i;
			}
		}
		else{
		    if(rptInfos != null){
		        int len = rptInfos.size();
				RSDRptInfo rf;
				// Returns the set index of the first report info whose mapping matches the index,
				// cube, ps name and field.
				for(int i = 0; i < len; i++){
				    rf = (RSDRptInfo)rptInfos.get(i);
		 		    if(rf.hasMappingRptSet(index, cubeName, psName, field))
			    	    return rf.getSIndex();
				}
			}    
		}
		
		if(ri == -1) {
			throw new VersionException(new Exception("Subreport set index not found!!!"));
		}
		return ri;
	}
	
	//get NLS Manager
	private RSDNlsManager loadNlsManager() throws VersionException{
		try{
			Long offset = (Long)offsets.get(NLSMANAGER);
			input.seek(offset);
			RSDObject nls = new RSDNlsManager();
			nls.load(input);
			return (RSDNlsManager)nls;		
		}		
		catch(Exception e){
			throw new VersionException(e);			
		}			
	}
	
	//getNLSManager according to user
	public synchronized JFieldValueNLSManager getNLSManager(String user, String locale) throws VersionException {
		// For older versions, openFile has created legacyLoader through getRSTLoadControler.
		if(version >= 0x00020101)
			return nlsManager.getNLSManager(user, locale);
		else
			return legacyLoader.getNLSManager(user, locale);		
	}

	//get Precision
	private Hashtable loadPrecision() throws VersionException{
		Hashtable map = null;
		try{
			map = new Hashtable();
			Long offset = (Long)offsets.get(PRECISION); 
			input.seek(offset);
			map = tools.readPrecision(input);						
					
		}		
		catch(Exception e){
			throw new VersionException(e);
		}
		return map;		
	}	


	//get precision flag
	public boolean getPrecision(String resultName, String dataBase) throws VersionException, IOException {
		if(version >= 0x00020101) {
			// Length-prefixed key, the same scheme RSDNlsManager uses: resultName "rs" and
			// dataBase "db1" become "2rs" + "3db1" = "2rs3db1". The prefixes keep pairs such as
			// ("ab","c") and ("a","bc") apart: "2ab1c" versus "1a2bc".
			resultName = resultName.length() + resultName;
			dataBase = dataBase.length() + dataBase;
			Object key = resultName + dataBase;		
			Boolean ret = (Boolean)precisionTable.get(key);
			return ret.booleanValue();
		} else {
			return legacyLoader.getCommunicator(resultName, dataBase).isHighPrecision();
		}
	}

	//get CLS Information 
	private RSDCLSInfos loadClsInfos() throws VersionException{
		try{
			Long offset = (Long)offsets.get(CLSINFOS);
			input.seek(offset);
			RSDCLSInfos clsInfos = new RSDCLSInfos();
			clsInfos.load(input);
			return clsInfos;					
		}		
		catch(Exception e){
			throw new VersionException(e);
		}		
	}

	public synchronized CLSInfo getCLSInfos(int rptIndex, String subRptName) {
		// clsInfos is loaded only for 0x00020101 and above, so other files return null here.
		if(clsInfos == null)
			return null;
		return clsInfos.getClsInfo(rptIndex, subRptName);		
	}
	
	//load permissions
	private synchronized RSDPermissions loadPermissions()  throws VersionException{
		try{
			Long offset = (Long)offsets.get(PERMISSION);
			input.seek(offset);
			RSDPermissions permissions = new RSDPermissions();
			permissions.load(input);
			return permissions;					
		}		
		catch(Exception e){
			throw new VersionException(e);
		}		
	}
	
	/**
	 * Not synchronized; it reads only the permissions already loaded in openFile and returns null
	 * when there are none.
	 */
	public String[] getBCRCPermissionNames(int index) {
		if(permissions==null)
			return null;
		else
			return permissions.getPermissionNames(index);
	}
	
	public synchronized RSTLoadControler getRSTLoadControler() throws VersionException, IOException {
		// Each call for an older file writes a new temp file and opens a new loader; for newer
		// files the field that openFile left null is returned.
		if(version < 0x00020101){
		    legacyLoader = new RSTLoadControler(writeTempFile());
			legacyLoader.openFile();
		}
		return legacyLoader;
	}
	
	/**
	 * Copies every byte from dataStart to the end of the file into a new temp file, in 4096-byte
	 * chunks followed by a remainder. For example, 10000 bytes give 2 full chunks (8192) and a
	 * last write of 1808.
	 */
	private String writeTempFile() throws VersionException{
		try {			
			tempFileName = tools.createTempFileName();
			File tmpFile = new File(tempFileName);
			FileOutputStream fos = new FileOutputStream(tmpFile);
			
			input.seek(dataStart);
			int buf_size = 4096;
			byte[] buffer = new byte[buf_size];
			long length = input.length() - dataStart;
			long k=0;
			for(k=0; k<length/buf_size; k++) {				
				input.readFully(buffer);				
				fos.write(buffer);				
			}
			
			int remain= (int)(length%buf_size);
			k=input.read(buffer, 0, remain);
			fos.write(buffer, 0, remain);
			fos.close();
			// Deletion happens in clear, and also when the JVM exits if clear never runs.
			tmpFile.deleteOnExit();  
			return tempFileName ;
		}
		catch(IOException e){
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407308, e);
	    	throw new VersionException(407308, e);
		}
		
	}
    
    
    /**
     * Releases everything openFile built. tools is set to null so that openFile can rebuild it,
     * and the input is closed last, so this needs a prior successful openFile.
     */
    public synchronized void clear() throws IOException{
    	tools = null;
    	reportNames = null;
    	universe = null;
    	// Report sets are only marked uncached; any set that callers still reference through
    	// getReportSet is left for them to free.
    	if(reportSets != null) {
    		for(int i = 0; i < reportSets.length; i++){
    			if(reportSets[i] != null){
    				reportSets[i].setCached(false);
    				if(reportSets[i].getRefCount() <= 0){
        				reportSets[i].free();	
    				}
    			}
    		}
    		reportSets = null;    		
    	}
    	
    	if(offsets != null){
    	    offsets.clear();
    	    offsets = null;
    	}
    	
    	if(panelOffsets != null){
    	    panelOffsets.clear();
    	    panelOffsets = null;
    	}
    	
    	if(dbBufferOffsets != null){
    	    dbBufferOffsets.clear();
    	    dbBufferOffsets = null;
    	}
    	
    	if(reportSetOffsets != null){
    	    reportSetOffsets.clear();
    	    reportSetOffsets = null;
    	}
    	
    	if(resultSetOffsets != null){
    	    resultSetOffsets.clear();
    	    resultSetOffsets = null;
    	}
    	
    	if(rptInfos != null){
    	    rptInfos.clear();
    	    rptInfos = null;
    	}
    	
    	// These four holders are cleared in place, but the fields keep their objects.
    	if(permissions != null){
    	    permissions.clear();
    	}
    	
    	if(nlsManager != null){
    	    nlsManager.clear();
    	}
    	
    	if(precisionTable != null){
    	    precisionTable.clear();
    	}
    	
    	if(clsInfos != null){
    	    clsInfos.clear();
    	}
    	    	    	
    	//delete the temp file
    	if(tempFileName != null && !tempFileName.equals("")){
    		File tmpFile = new File(tempFileName);
    		if(tmpFile.exists())
    		    tmpFile.delete();
    	}
    	
    	//removed emulated v7Loader
    	if(legacyLoader != null)
    	    try{
    	        legacyLoader.clear();
    	    }
    	    catch(VersionException e){
    	    	if(JRLog.isError(2 ))			
    				JRLog.error(2, 2407316, e);        	    	
    	    }
    	
    	try {
			// Undoes the mapping that loadFmlImage registered under this file name.
			ImageLoader.releaseChgByMapping(fileName);
		} catch (IOException e) {
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407317, e);
		}
		input.close();
    }
     
    /**
     * Directory format: an int count, then that many pairs of a UTF name and a long position. If a
     * name appears twice, the later offset wins.
     */
    private Hashtable readOffsets() throws VersionException{
		Hashtable offsets = new Hashtable();
		try{
			int count = input.readInt();
			for(int i = 0; i < count; i++){				
				String name = input.readUTF();				
				Long offset = new Long(input.readLong());
				offsets.put(name, offset);        					
			}
			return offsets;
        }
		catch (IOException e) {
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407303, e);

		    throw new VersionException(407303, e);
        }
        
	}
    
    /**
     * Two-level lookup: the directory entry points to a long, which points to a table made of an
     * int count followed by that many longs, keyed by Integer position starting at 0. Returns null
     * when the directory has no such entry.
     */
    private Hashtable readNestedOffsets(String key) throws VersionException{
    	try {
    	    Long rsOffset = (Long)offsets.get(key);
    	    if(rsOffset == null)
    	        return null;
    	    
	        input.seek(rsOffset.longValue());
			long offset = input.readLong();			
			input.seek(offset);
			
			int count = input.readInt();
			Hashtable rsOffsets = new Hashtable(count);
			for(int i = 0;i < count; i++){
		        Long poff = new Long(input.readLong());				
				rsOffsets.put(new Integer(i), poff);
			}
			return rsOffsets;
 		} 
    	catch (IOException e) {
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407303, e);

	    	throw new VersionException(407303, e);
		}
	}
    
    /**
     * Same indirection as readNestedOffsets, except that each table entry is a UTF key followed by
     * a long position.
     */
    private Hashtable readOffsetTable(String tableName) throws VersionException{
    	try {    	   
    	    Long rsOffset = (Long)offsets.get(tableName);
    	    if(rsOffset == null)
    	        return null;
    	    
	        input.seek(rsOffset.longValue());
			long offset = input.readLong();			
			input.seek(offset);
			
			int count = input.readInt();
			Hashtable rsOffsets = new Hashtable(count);
			for(int i = 0;i < count; i++){			    
				String key = input.readUTF();
		        Long poff = new Long(input.readLong());				
				rsOffsets.put(key, poff);				
			}
			return rsOffsets;
 		} 
    	catch (IOException e) {
	    	if(JRLog.isError(2 ))			
				JRLog.error(2, 2407304, e);

	    	throw new VersionException(407304, e);

		}
	}
    
	/**
	 * Reads the section through dataInput and registers it under this file's name, and clear later
	 * releases it through releaseChgByMapping.
	 */
	private void loadFmlImage() throws VersionException {
		//get offset of fml image
		Long fmlImageOffset = (Long)offsets.get(FmlImage);
					
		try{
			input.seek(fmlImageOffset);
			ImageLoader.loadChgByMapping(dataInput, fileName);
		}
		catch(IOException e){
			if(JRLog.isError(2 ))			
				JRLog.error(2, 2407318, e);
			throw new VersionException(407318, e);
		}	
	}
}
