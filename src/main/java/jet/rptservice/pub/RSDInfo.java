/*
 * Holds what is known about a report-set document and the report sets it references, keyed by an
 * int index where 0 is the main report set. Much of this data is fetched on demand from the
 * RSDLoadControler given to setLoader rather than served from the stored arrays. That covers
 * report sets, report infos, data set lists, result sets and bind infos for an index. A
 * VersionException from the loader is logged and turned into null, -1 or a partial result. The
 * per-index arrays must be sized, either by setRptSetSize or by the array setters, before the
 * indexed setters are used. Side tables for high-precision flags, NLS managers, picture names and
 * denied names are created lazily. clearMem releases memory differently for load and save
 * instances.
 */
package jet.rptservice.pub;

import com.mirevo.util.JRLog;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jet.ie.CLSInfo;
import jet.ie.RSDLoadControler;
import jet.ie.RSDRptInfo;
import jet.ie.VersionException;
import jet.reportset.JetRptReportSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.rptservice.util.Tools;
import jet.universe.JetUUniverse;
import jet.util.IntKeyHashtable;
import jet.util.JFieldValueNLSManager;

public class RSDInfo
{
	public static final int PERMISSION_VISIBLE = 1;
	
	/**
	 * Source for most index-based getters; while it is null those getters throw
	 * NullPointerException.
	 */
	private RSDLoadControler loader = null;
	private String[] rptSetNames;
	private JetRptReportSet[] rptSets;
	private JetUUniverse universe;
	/**
	 * Per-index arrays with one slot per referenced report set, all allocated together by
	 * setRptSetSize.
	 */
	private Map[] reportInfos;
	private Vector[] dataSetInfoVectors;
	private Map parameter;
	/**
	 * Maps from data set name to result set. In save mode clearMem closes every value, so each
	 * value must be a java.sql.ResultSet.
	 */
	private Map[] resultSets;
	private Map[] bindInfos;
	
	private String mainRptSetName;
	private JetRptReportSet mainReportSet;
	private Map mainRptInfo;
	
	/**
	 * Created by the first addIndexOfParentIndex call; null means no entries were added.
	 */
	private Vector indexOfParentIndexes = null;
	
	private HashMap pictureNames = null;
	
	/**
	 * Chooses the clearMem path. True, the default of the no-argument constructor, frees the
	 * universe and the loader; false closes the result sets.
	 */
	private final boolean forLoad;
	
	private Hashtable imgMappingTable;
	
	private String userId;
	
	/**
	 * Maps rptSetName to an inner map from dataSetName to a Boolean; built up by setHighPrecision.
	 */
	private HashMap highPrecisionInfos;
	
	/**
	 * Maps rptSetName to an inner map from dataSetName to a JFieldValueNLSManager.
	 */
	private HashMap nlsManagers;
	
	/**
	 * Per-index maps from report set name to CLSInfo.
	 */
	private Map[] clsInfos;
	
	/**
	 * KEY: 引用到的报表文件的索引值；
	 * VALUE: 该文件被禁止的BLName
	 */
	private IntKeyHashtable deniedBLNames;
	
	public RSDInfo()
	{
		this(true);
	}
	
	public RSDInfo(boolean forLoad)
	{
		this.forLoad = forLoad;
	}
	
	/**
	 * Replaces every per-index array, rptSetNames included, with a new array of the given length
	 * and drops earlier contents. The main report set and main info fields are left untouched.
	 */
	public void setRptSetSize(int size)
	{
		this.rptSetNames = new String[size];
		this.rptSets = new JetRptReportSet[size];
		this.reportInfos = new Map[size];
		this.dataSetInfoVectors = new Vector[size];
		this.resultSets = new Map[size];
		this.bindInfos = new Map[size];
		
		this.clsInfos = new Map[size];
	}
	
	public void setLoader(RSDLoadControler loader)
	{
		this.loader = loader;
	}
	
	public RSDLoadControler getLoader()
	{
		return this.loader;
	}
	
	public void setMainRptSetName(String mainRptSetName)
	{
		this.mainRptSetName = mainRptSetName;
	}
	
	public String getMainRptSetName()
	{
		return this.mainRptSetName;
	}
	
	public void setMainReportSet(JetRptReportSet mainRptSet)
	{
		this.mainReportSet = mainRptSet;
	}
	
	/**
	 * Goes through getRptSet(0), which returns mainReportSet after binding it and its data sets to
	 * the current universe. It is therefore not the same as reading the field directly.
	 */
	public JetRptReportSet getMainReportset()
	{
		return this.getRptSet(0);
	}
	
	public void setMainRptInfo(Map mainRptInfo)
	{
		this.mainRptInfo = mainRptInfo;
	}
	
	public Map getMainRptInfo()
	{
		return this.mainRptInfo;
	}
	
	public void addRptSetName(String rptSetName)
	{}
	
	public void setRptSetNames(String[] rptSetName)
	{
		this.rptSetNames = rptSetName;
	}
	
	public String[] getRptSetNames()
	{
		return this.rptSetNames;
	}
	
	public void setRptSets(JetRptReportSet[] rptSets)
	{
		this.rptSets = rptSets;
	}
	
	public JetRptReportSet[] getRptSets()
	{
		return this.rptSets;
	}
	
	/**
	 * Index 0 always yields mainReportSet. Other indexes use the preloaded rptSets slot and fall
	 * back to the loader when the array or the slot is null. A non-null result is bound to the
	 * current universe, together with each data set listed for that index, so a universe change
	 * takes effect on the next call. A VersionException is logged and null is returned.
	 */
	public JetRptReportSet getRptSet(int index)
	{
		JetRptReportSet rptSet = null;
		
		try
		{
			rptSet = index == 0
				? this.mainReportSet
				: this.rptSets == null || this.rptSets[index] == null
					? this.loader.getReportSet(index) : this.rptSets[index];
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
		}
		
		if (rptSet != null)
		{
			rptSet.setUniverse(this.universe);
			
			Vector dataSetInfo = this.getDataSetInfos(index);
			
			for (int i = 0; dataSetInfo != null && i < dataSetInfo.size(); i++)
			{
				String dataSetName = (String) dataSetInfo.elementAt(i);
				
				rptSet.getDataSet(dataSetName).setCurrentUniverse(this.universe);
			}
		}
		
		return rptSet;
	}
	
	public void setUniverse(JetUUniverse universe)
	{
		this.universe = universe;
	}
	
	public JetUUniverse getUniverse()
	{
		return this.universe;
	}
	
	public void setReportInfos(Map[] reportInfos)
	{
		this.reportInfos = reportInfos;
	}
	
	public Map[] getReportInfos()
	{
		return this.reportInfos;
	}
	
	/**
	 * Asks the loader on every call instead of reading reportInfos; returns null when the loader
	 * reports a VersionException.
	 */
	public Map getReportInfos(int index)
	{
		Map rptInfo = null;
		
		try
		{
			rptInfo = index == 0 ? this.loader.getRptInfo(index) : this.loader.getRptInfo(index);
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
		}
		
		return rptInfo;
	}
	
	public Map getMainReportInfos()
	{
		return this.mainRptInfo;
	}
	
	public void setDataSetInfos(Vector[] dataSetInfos)
	{
		this.dataSetInfoVectors = dataSetInfos;
	}
	
	public Vector[] getDataSetInfos()
	{
		return this.dataSetInfoVectors;
	}
	
	/**
	 * Also read from the loader rather than from dataSetInfoVectors; the list holds data set names
	 * as Strings.
	 */
	public Vector getDataSetInfos(int index)
	{
		Vector dataSetInfo = null;
		
		try
		{
			dataSetInfo = index == 0 ? this.loader.getDataSetInfo(index) : this.loader.getDataSetInfo(index);
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
		}
		
		return dataSetInfo;
	}
	
	public void setParameter(Map parameter)
	{
		this.parameter = parameter;
	}
	
	public Map getParameter()
	{
		return this.parameter;
	}
	
	public void setResultSets(Map[] resultSets)
	{
		this.resultSets = resultSets;
	}
	
	public Map[] getResultSet()
	{
		return this.resultSets;
	}
	
	/**
	 * Builds a new map on each call with one RSDResultSet per data set name of the index, and
	 * returns an empty map when the index has no data sets. The map is not stored in resultSets,
	 * so clearMem does not reach these objects.
	 */
	public Map getResultSet(int index)
	{
		Vector dataSetInfo = this.getDataSetInfos(index);
		
		Map rsMap = new HashMap();
		
		for (int i = 0; dataSetInfo != null && i < dataSetInfo.size(); i++)
		{
			String dataSetName = (String) dataSetInfo.elementAt(i);
			
			rsMap.put(dataSetName, new RSDResultSet(this.loader, index, dataSetName));
		}
		
		return rsMap;
	}
	
	public void setBindInfos(Map[] bindInfos)
	{
		this.bindInfos = bindInfos;
	}
	
	public Map[] getBindInfos()
	{
		return this.bindInfos;
	}
	
	public void setRptSetName(String rptSetName, int index)
	{
		this.rptSetNames[index] = rptSetName;
	}
	
	public void setRptSet(JetRptReportSet rptSet, int index)
	{
		this.rptSets[index] = rptSet;
	}
	
	public void setReportInfo(Map reportInfo, int index)
	{
		this.reportInfos[index] = reportInfo;
	}
	
	public void setDataSetInfo(Vector dataSetInfo, int index)
	{
		this.dataSetInfoVectors[index] = dataSetInfo;
	}
	
	public void setResultSet(Map resultSet, int index)
	{
		this.resultSets[index] = resultSet;
	}
	
	public void setBindInfo(Map bindInfo, int index)
	{
		this.bindInfos[index] = bindInfo;
	}
	
	/**
	 * Returns a map from data set name to the String[][] bind info from the loader. A
	 * VersionException stops the loop, and the entries collected so far are returned.
	 */
	public Map getBindInfos(int index)
	{
		Vector dataSetInfo = this.getDataSetInfos(index);
		
		Map map = new HashMap();
		
		try
		{
			for (int i = 0; i < dataSetInfo.size(); i++)
			{
				String dataSetName = (String) dataSetInfo.elementAt(i);
				
				String[][] bindInfo = index == 0
					? this.loader.getBindInfo(index, dataSetName)
					: this.loader.getBindInfo(index, dataSetName);
				
				map.put(dataSetName, bindInfo);
			}
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
		}
		
		return map;
	}
	
	/**
	 * Gathers the loader's data for one index into an RSDInfoForSingleRptSet. When the index uses
	 * no data sets, the result set and bind maps stay null rather than empty. After a
	 * VersionException, every value not yet loaded stays null and the object is still returned.
	 */
	public RSDInfoForSingleRptSet getRSDInfoForRptSet(int index)
	{
		JRLog.trace(6,
				"RSDInfo.getRSDInfoForRptSet..., index: " + index);
		
		JetRptReportSet rptSet = null;
		Map rptInfos = null;
		Vector dataSetInfos = null;
		HashMap resultSets = null;
		HashMap bindInfos = null;
		
		try
		{
			rptSet = this.loader.getReportSet(index);
			rptInfos = this.loader.getRptInfo(index);
			
			dataSetInfos = this.loader.getDataSetInfo(index);
			if (dataSetInfos == null || dataSetInfos.isEmpty())
			{
				//didn't use any data set.
			}
			else
			{
				resultSets = new HashMap();
				bindInfos = new HashMap();
				
				for (int i = 0; i < dataSetInfos.size(); i++)
				{
					String dataSetName = (String) dataSetInfos.elementAt(i);
					
					resultSets.put(dataSetName, new RSDResultSet(this.loader, index, dataSetName));
					bindInfos.put(dataSetName, this.loader.getBindInfo(index, dataSetName));
				}
			}
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
		}
		
		JRLog.trace(6,
				"rptSetNames: " + Tools.toString(this.rptSetNames)
				+ " rptSets: " + Tools.toString(this.rptSets)
				+ " rptInfos: " + Tools.toString(this.reportInfos)
				+ " dataSetInfo: " + Tools.toString(dataSetInfos)
				+ " resultSets: " + Tools.toString(this.resultSets)
				+ " bindInfo: " + Tools.toString(this.bindInfos));
		
		return new RSDInfoForSingleRptSet(null, rptSet, rptInfos, dataSetInfos, resultSets, bindInfos);
	}
	
	public void setImgMappingTable(Hashtable imgMappingTable)
	{
		this.imgMappingTable = imgMappingTable;
	}
	
	public Hashtable getImgMappingTable()
	{
		return this.imgMappingTable;
	}
	
	/**
	 * Entries are appended in call order, and getIndexInfo returns them in that same order.
	 */
	public void addIndexOfParentIndex(
			int index2,
			String rptSetName,
			String rptName,
			String viewName,
			int parentIndex)
	{
		if (this.indexOfParentIndexes == null)
		{
			this.indexOfParentIndexes = new Vector();
		}
		
		this.indexOfParentIndexes.addElement(new IndexOfParentIndex(
				index2, rptSetName, rptName, viewName, parentIndex));
	}
	
	/**
	 * A result of -1 means the loader could not resolve the index because of a VersionException.
	 */
	public int getIndex(
			int type,
			String rptSetName,
			String rptName,
			String viewName,
			String userId)
	{
		try
		{
			return this.loader.getIndex(type, rptSetName, rptName, viewName, userId);
		}
		catch (VersionException e)
		{
			JRLog.error(2, e);
			
			return -1;
		}
	}
	
	/**
	 * Copies each recorded entry into an RSDRptInfo. Returns null, not an empty Vector, when no
	 * entries were added.
	 */
	public Vector getIndexInfo()
	{
		if (this.indexOfParentIndexes == null)
		{
			return null;
		}
		
		Vector infos = new Vector(this.indexOfParentIndexes.size());
		
		for (int i = 0; i < this.indexOfParentIndexes.size(); i++)
		{
			IndexOfParentIndex iopi = (IndexOfParentIndex)
				this.indexOfParentIndexes.elementAt(i);
			
			RSDRptInfo rptInfo = new RSDRptInfo(
					iopi.getIndex(),
					iopi.getRptSetName(),
					iopi.getRptName(),
					iopi.getViewName(),
					iopi.getParentIndex());
			
			infos.addElement(rptInfo);
		}
		
		return infos;
	}
	
	/**
	 * Value holder for the arguments of one addIndexOfParentIndex call; its fields are set only in
	 * the constructor.
	 */
	private class IndexOfParentIndex
	{
		private int index = -1;
		private String rptSetName = null;
		private String rptName = null;
		private String viewName = null;
		private int parentIndex = -1;
		
		private IndexOfParentIndex(
				int index,
				String rptSetName,
				String rptName,
				String viewName,
				int parentIndex)
		{
			this.index = index;
			this.rptSetName = rptSetName;
			this.rptName = rptName;
			this.viewName = viewName;
			this.parentIndex = parentIndex;
		}
		
		private int getIndex()
		{
			return this.index;
		}
		
		private String getRptSetName()
		{
			return this.rptSetName;
		}
		
		private String getRptName()
		{
			return this.rptName;
		}
		
		private String getViewName()
		{
			return this.viewName;
		}
		
		private int getParentIndex()
		{
			return this.parentIndex;
		}
	}
	
	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public String getUserId()
	{
		return this.userId;
	}
	
	/**
	 * The flag is autoboxed to Boolean, and a later call for the same report set and data set pair
	 * overwrites the earlier one.
	 */
	public void setHighPrecision(String rptSetName, String dataSetName, boolean highPrecision)
	{
		if (this.highPrecisionInfos == null)
		{
			this.highPrecisionInfos = new HashMap();
		}
		
		Map map = (Map) this.highPrecisionInfos.get(rptSetName);
		
		if (map == null)
		{
			map = new HashMap();
			this.highPrecisionInfos.put(rptSetName, map);
		}
		
		map.put(dataSetName, highPrecision);
	}
	
	/**
	 * Unlike getNLSManager, a missing table, report set or data set counts as an error. It throws
	 * JRScheduleException without a code instead of defaulting to false.
	 */
	public boolean isHighPrecision(String rptSetName, String dataSetName)
		throws JRScheduleException
	{
		if (this.highPrecisionInfos == null)
		{
			throw new JRScheduleException();
		}
		
		Map map = (Map) this.highPrecisionInfos.get(rptSetName);
		
		if (map == null)
		{
			throw new JRScheduleException();
		}
		
		Boolean hp = (Boolean) map.get(dataSetName);
		
		if (hp == null)
		{
			throw new JRScheduleException();
		}
		
		return hp.booleanValue();
	}
	
	public void setNLSManager(String rptSetName, String dataSetName, JFieldValueNLSManager nlsm)
	{
		if (this.nlsManagers == null)
		{
			this.nlsManagers = new HashMap();
		}
		
		Map map = (Map) this.nlsManagers.get(rptSetName);
		
		if (map == null)
		{
			map = new HashMap();
			this.nlsManagers.put(rptSetName, map);
		}
		
		map.put(dataSetName, nlsm);
	}
	
	/**
	 * Returns null when any level of the lookup is missing.
	 */
	public JFieldValueNLSManager getNLSManager(String rptSetName, String dataSetName)
	{
		if (this.nlsManagers == null)
		{
			return null;
		}
		
		Map map = (Map) this.nlsManagers.get(rptSetName);
		
		if (map == null)
		{
			return null;
		}
		
		return (JFieldValueNLSManager) map.get(dataSetName);
	}
	
	public void setCLSInfos(Map[] infos)
	{
		this.clsInfos = infos;
	}
	
	public Map[] getCLSInfo()
	{
		return this.clsInfos;
	}
	
	public void setCLSInfo(Map info, int index)
	{
		this.clsInfos[index] = info;
	}
	
	/**
	 * The clsInfos array must be allocated and the index in range. A null slot returns null;
	 * otherwise the slot's map is looked up by report set name.
	 */
	public CLSInfo getCLSInfo(int index, String rptSetName)
	{
		Map mainInfo = this.clsInfos[index];
		
		if (mainInfo == null)
		{
			return null;
		}
		else
		{
			return (CLSInfo) mainInfo.get(rptSetName);
		}
	}
	
	/**
	 * The table is created on first use, and a later call with the same file index replaces the
	 * earlier names.
	 */
	public void setDeniedBLNames(int fileIndex, String[] newDeniedBLNames)
	{
		if (this.deniedBLNames == null)
		{
			this.deniedBLNames = new IntKeyHashtable();
		}
		this.deniedBLNames.put(fileIndex, newDeniedBLNames);
	}
	
	public String[] getDeniedBLNames(int fileIndex)
	{
		return this.deniedBLNames == null ? null : (String[]) this.deniedBLNames.get(fileIndex);
	}
	
	/**
	 * 设置报表中所有图片
	 * @param rptSetName
	 * @param dataSetName
	 * @param fileNames
	 */
	public void setPictureNames(String rptSetName, String dataSetName, List fileNames)
	{
		// A null list is ignored and leaves any earlier list for the pair in place.
		if (fileNames == null)return;
		if (this.pictureNames == null)
		{
			this.pictureNames = new HashMap();
		}
		
		Map map = (Map) this.pictureNames.get(rptSetName);
		
		if (map == null)
		{
			map = new HashMap();
			this.pictureNames.put(rptSetName, map);
		}
		
		map.put(dataSetName, fileNames);
	}
	
	/**
	 * 获取报表中所有图片
	 * @param rptSetName
	 * @param dataSetName
	 * @return
	 */
	public List getPictureNames(String rptSetName, String dataSetName)
	{
		if (this.pictureNames == null)
		{
			return null;
		}
		
		Map map = (Map) this.pictureNames.get(rptSetName);
		
		if (map == null)
		{
			return null;
		}
		
		return (List) map.get(dataSetName);
	}
	
	/**
	 * First drops the parameter map, the main report set, the main info, the parent-index entries
	 * and the picture names. In load mode it then frees the universe, which therefore must be set,
	 * and clears the loader, logging any IOException. In save mode it instead closes every value
	 * in every non-null resultSets slot, logging each SQLException and moving on to the next
	 * value. The per-index arrays, the loader reference and the other side tables stay in place.
	 */
	public void clearMem()
	{
		JRLog.trace(6, "RSDInfo.clearMem()...");
		//free memory.
		if (this.parameter != null)
		{
			this.parameter.clear();
			this.parameter = null;
		}
		
		if (this.mainReportSet != null)
		{
			this.mainReportSet = null;
		}
		
		if (this.mainRptInfo != null)
		{
			this.mainRptInfo.clear();
			this.mainRptInfo = null;
		}
		
		if (this.indexOfParentIndexes != null)
		{
			this.indexOfParentIndexes.clear();
			this.indexOfParentIndexes = null;
		}
		
		if (this.pictureNames != null)
		{
			this.pictureNames.clear();
			this.pictureNames = null;
		}
		
		if (this.forLoad)
		{
			//for load, free catalog and rsd loader.
			JRLog.trace(6, "for load, free catalog and rsd loader.");
			this.universe.free();
			
			if(this.loader != null)
			{
				JRLog.trace(6,
						"clear rsd loader: " + this.loader);
				
				try
				{
					this.loader.clear();
				}
				catch (IOException e)
				{
					JRLog.trace(5, e);
				}
			}
		}
		else
		{
			//for save, free resultSet.
			JRLog.trace(6, "for save, free resultSet");
			if (this.resultSets != null)
			{
				for (int i = 0; i < this.resultSets.length; i++)
				{
					if (this.resultSets[i] != null)
					{
						for (Iterator iter = this.resultSets[i].values().iterator();
							iter.hasNext();)
						{
							ResultSet rs = (ResultSet) iter.next();
							
							try
							{
								rs.close();
							}
							catch (SQLException e)
							{
								JRLog.trace(5, e);
							}
						}
					}
				}
			}
		}
		
		JRLog.trace(6, "End of RSDInfo.clearMem().");
	}
}
