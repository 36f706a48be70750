/*
 * Collects the settings of one crosstab into a plain holder: filter expression, data set, the
 * column, row and summary field lists, size and gap values, layout flags, total placement and
 * suppression flags, style settings and a string property table. The list methods work directly on
 * the Vector objects passed in, so the caller and this holder share them. getCrosstableInfo builds
 * a holder from a report crosstab by reading its structure, filter, data set, flags and properties
 * through the logic factory. The remaining methods are plain accessors.
 */
package jet.reportLogic.objectInfo;

import com.mirevo.util.JRLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.dataengine.api.expression.ConditionException;
import jet.dataengine.api.expression.IExpression;
import jet.report.JetRptCTCrossTab;
import jet.reportLogic.objectLogic.CrosstabLogic;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableStructureState;
import jet.reportset.JetRptDataSet;

public class CrosstableInfo
{
	private int width;

	private int height;

	private IExpression filter;

	private boolean inheritDataSet = true;

	private JetRptDataSet dataSet;

	/**
	 * Column header entries, read back as CTHdFldInfo; the getters cast each element, so any other
	 * type throws ClassCastException when read.
	 */
	private Vector columnFldInfos;

	private Vector rowFldInfos;

	/**
	 * Summary entries, cast to CTSumFldInfo when read.
	 */
	private Vector summaryFldInfos;

	private boolean horizontal;

	private int boundary;

	private boolean repeatAgg;

	private boolean columnTotalOnLeft = false;

	private boolean repeatColumnHeader = false;

	private boolean rowTotalOnTop = false;

	private String style;

	private boolean styleInherit = true;

	private boolean clearCurStyle = false;

	private boolean tableStyle;

	/**
	 * hGap and vGap hold the gap units taken from the crosstab's getUnit values.
	 */
	private int hGap;

	private boolean outSetTitle;

	private int vGap;

	private boolean suppressXHeaderGroundTotal;

	private boolean suppressXHeaderSubTotal;

	private boolean suppressYHeaderGroundTotal;

	private boolean suppressYHeaderSubTotal;

	private Hashtable properties;

	public CrosstableInfo(IExpression filter, JetRptDataSet dataSet, Vector columnFldInfos, Vector rowFldInfos, Vector summaryFldInfos)
	{
		// Same as the next constructor with horizontal true; width, height and boundary stay 0.
		this(filter, dataSet, columnFldInfos, rowFldInfos, summaryFldInfos, true);
	}

	public CrosstableInfo(IExpression filter, JetRptDataSet dataSet, Vector columnFldInfos, Vector rowFldInfos, Vector summaryFldInfos, boolean horizontal)
	{
		this.filter = filter;
		this.dataSet = dataSet;
		// The three Vectors are kept by reference, not copied, so the add, remove and clear
		// methods below change the caller's lists, and a null list makes them throw
		// NullPointerException.
		this.columnFldInfos = columnFldInfos;
		this.rowFldInfos = rowFldInfos;
		this.summaryFldInfos = summaryFldInfos;
		this.horizontal = horizontal;
		properties = new Hashtable();
	}

	public CrosstableInfo(IExpression filter, JetRptDataSet dataSet, Vector columnFldInfos, Vector rowFldInfos, Vector summaryFldInfos, int width, int height, int boundary, boolean horizontal)
	{
		this.filter = filter;
		this.dataSet = dataSet;
		this.columnFldInfos = columnFldInfos;
		this.rowFldInfos = rowFldInfos;
		this.summaryFldInfos = summaryFldInfos;
		this.width = width;
		this.height = height;
		this.boundary = boundary;
		this.horizontal = horizontal;
		properties = new Hashtable();
	}
	
	public boolean isColumnTotalOnLeft()
	{
		return columnTotalOnLeft;
	}

	public void setColumnTotalOnLeft(boolean columnTotalOnLeft)
	{
		this.columnTotalOnLeft = columnTotalOnLeft;
	}

	public boolean isRepeatColumnHeader()
	{
		return repeatColumnHeader;
	}

	public void setRepeatColumnHeader(boolean repeatColumnHeader)
	{
		this.repeatColumnHeader = repeatColumnHeader;
	}

	public boolean isRowTotalOnTop()
	{
		return rowTotalOnTop;
	}

	public void setRowTotalOnTop(boolean rowTotalOnTop)
	{
		this.rowTotalOnTop = rowTotalOnTop;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public boolean isTableStyle()
	{
		return tableStyle;
	}

	public void setTableStyle(boolean tableStyle)
	{
		this.tableStyle = tableStyle;
	}

	public int getHGap()
	{
		return hGap;
	}

	public void setHGap(int hGap)
	{
		this.hGap = hGap;
	}

	public boolean isOutSetTitle()
	{
		return outSetTitle;
	}

	public void setOutSetTitle(boolean outSetTitle)
	{
		this.outSetTitle = outSetTitle;
	}

	public boolean isRepeatAgg()
	{
		return repeatAgg;
	}

	public void setRepeatAgg(boolean repeatAgg)
	{
		this.repeatAgg = repeatAgg;
	}

	public int getVGap()
	{
		return vGap;
	}

	public void setVGap(int gap)
	{
		vGap = gap;
	}

	public JetRptDataSet getDataSet()
	{
		return dataSet;
	}

	public void setDataSet(JetRptDataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	public IExpression getFilter()
	{
		return filter;
	}

	public void setFilter(IExpression filter)
	{
		this.filter = filter;
	}

	public Vector getColumnFldInfos()
	{
		return columnFldInfos;
	}

	public void setColumnFldInfos(Vector columnFldInfos)
	{
		this.columnFldInfos = columnFldInfos;
	}

	public void addColumnFldInfo(int index, CTHdFldInfo aColumnFldInfo)
	{
		// index follows Vector.add(int, Object): it must lie between 0 and the current size, or
		// ArrayIndexOutOfBoundsException is thrown.
		columnFldInfos.add(index, aColumnFldInfo);
	}

	public boolean addColumnFldInfo(CTHdFldInfo aColumnFldInfo)
	{
		return columnFldInfos.add(aColumnFldInfo);
	}

	public void clearColumnFldInfos()
	{
		columnFldInfos.clear();
	}

	public CTHdFldInfo getColumnFldInfo(int index)
	{
		return (CTHdFldInfo) columnFldInfos.get(index);
	}

	public CTHdFldInfo removeColumnFldInfo(int index)
	{
		return (CTHdFldInfo) columnFldInfos.remove(index);
	}

	public boolean removeColumnFldInfo(CTHdFldInfo columnFldInfo)
	{
		// Vector.remove(Object) uses CTHdFldInfo.equals, so this removes the first entry with the
		// same instance name, which need not be the same object.
		return columnFldInfos.remove(columnFldInfo);
	}

	public Vector getSummaryFldInfos()
	{
		return summaryFldInfos;
	}

	public void setsmrFldInfos(Vector summaryFldInfos)
	{
		this.summaryFldInfos = summaryFldInfos;
	}

	public void addSummaryFldInfo(int index, CTSumFldInfo asummaryFldInfo)
	{
		summaryFldInfos.add(index, asummaryFldInfo);
	}

	public boolean addSummaryFldInfo(CTSumFldInfo asummaryFldInfo)
	{
		return summaryFldInfos.add(asummaryFldInfo);
	}

	public void clearsmrFldInfos()
	{
		summaryFldInfos.clear();
	}

	public CTSumFldInfo getSummaryFldInfo(int index)
	{
		return (CTSumFldInfo) summaryFldInfos.get(index);
	}

	public CTSumFldInfo removeSummaryFldInfo(int index)
	{
		return (CTSumFldInfo) summaryFldInfos.remove(index);
	}

	public boolean removeSummaryFldInfo(CTSumFldInfo asummaryFldInfo)
	{
		// Matches by index instance name through CTSumFldInfo.equals and removes only the first
		// match.
		return summaryFldInfos.remove(asummaryFldInfo);
	}

	public Vector getRowFldInfos()
	{
		return rowFldInfos;
	}

	public void setRowFldInfos(Vector rowFldInfos)
	{
		this.rowFldInfos = rowFldInfos;
	}

	public void addRowFldInfo(int index, CTHdFldInfo arowFldInfo)
	{
		rowFldInfos.add(index, arowFldInfo);
	}

	public boolean addRowFldInfo(CTHdFldInfo arowFldInfo)
	{
		return rowFldInfos.add(arowFldInfo);
	}

	public void clearRowFldInfos()
	{
		rowFldInfos.clear();
	}

	public CTHdFldInfo getRowFldInfo(int index)
	{
		return (CTHdFldInfo) rowFldInfos.get(index);
	}

	public CTHdFldInfo removeRowFldInfo(int index)
	{
		return (CTHdFldInfo) rowFldInfos.remove(index);
	}

	public boolean removeRowFldInfo(CTHdFldInfo arowFldInfo)
	{
		return rowFldInfos.remove(arowFldInfo);
	}

	public int getBoundary()
	{
		return boundary;
	}

	public void setBoundary(int boundary)
	{
		this.boundary = boundary;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public boolean isInheritDataSet()
	{
		return inheritDataSet;
	}

	public void setInheritDataSet(boolean inheritDataSet)
	{
		this.inheritDataSet = inheritDataSet;
	}

	public boolean isSuppressXHeaderGroundTotal()
	{
		return suppressXHeaderGroundTotal;
	}

	public void setSuppressXHeaderGroundTotal(boolean showXHeaderGroundTotal)
	{
		// The argument is stored as the suppress flag unchanged, so true suppresses the grand
		// total.
		suppressXHeaderGroundTotal = showXHeaderGroundTotal;
	}

	public boolean isSuppressXHeaderSubTotal()
	{
		return suppressXHeaderSubTotal;
	}

	public void setSuppressXHeaderSubTotal(boolean showXHeaderSubTotal)
	{
		suppressXHeaderSubTotal = showXHeaderSubTotal;
	}

	public boolean isSuppressYHeaderGroundTotal()
	{
		return suppressYHeaderGroundTotal;
	}

	public void setSuppressYHeaderGroundTotal(boolean showYHeaderGroundTotal)
	{
		suppressYHeaderGroundTotal = showYHeaderGroundTotal;
	}

	public boolean isSuppressYHeaderSubTotal()
	{
		return suppressYHeaderSubTotal;
	}

	public void setSuppressYHeaderSubTotal(boolean showYHeaderSubTotal)
	{
		suppressYHeaderSubTotal = showYHeaderSubTotal;
	}

	public Hashtable getProperties()
	{
		// Returns a copy; edits to the returned table do not change this holder, so use
		// setProperty for that.
		Hashtable result = new Hashtable();
		if (properties == null)
			properties = result;
		else
			result.putAll(properties);
		return result;
	}

	public void setProperties(Hashtable prop)
	{
		// Replaces the table with a copy of prop, so later changes to prop are not seen here.
		properties = new Hashtable();
		properties.putAll(prop);
	}

	public Object setProperty(String key, String value)
	{
		// Relies on the table each constructor creates; returns the value previously stored under
		// key, or null.
		return properties.put(key, value);
	}

	public Object getProperty(String key)
	{
		return properties.get(key);
	}
	
	public static CrosstableInfo getCrosstableInfo(JetRptCTCrossTab crosstab)
	{
		// Works in this order: the structure state supplies the three field lists, the data
		// container logic supplies the filter and data set, then each layout, total and style flag
		// is copied across.
		CrosstabLogic crosstabLogic = ObjectLogicFactory.getCrosstabLogic();
		DataContainerLogic dataContainerLogic = ObjectLogicFactory.getDataContainerLogic();
		CrosstableStructureState structure = new CrosstableStructureState(crosstab);
		
		IExpression filter = null;
		try
		{
			filter = dataContainerLogic.getIExpression(crosstab);
		}
		catch (ConditionException e)
		{
			// If the filter cannot be built, the ConditionException is logged and the holder is
			// made with a null filter.
			JRLog.error(3, e);
		}
		CrosstableInfo info = new CrosstableInfo(filter, 
						(JetRptDataSet)dataContainerLogic.getUsedDataSet(crosstab),
						structure.vecCol,
						structure.vecRow,
						structure.vecSum);
		info.setInheritDataSet(crosstab.dataInherit.get());
		info.setBoundary(crosstab.boundaryValue.get());
		info.setHGap(crosstab.hGap.getUnit());
		// The crosstab stores a vertical flag, so horizontal is its negation.
		info.setHorizontal(!crosstab.verticalLayout.get());
		info.setOutSetTitle(crosstab.isOutSideAggTitle.get());
		info.setRepeatAgg(crosstab.repeatAgg.get());
		info.setRepeatColumnHeader(crosstab.repeatRowHeader.get());
		info.setRowTotalOnTop(crosstab.rowTotalOnTop.get());
		info.setColumnTotalOnLeft(crosstab.columnTotalOnLeft.get());
		info.setStyle(crosstab.styleFile.get());
		info.setStyleInherit(crosstab.styleInherit.get());
		// The boolean argument picks the header: true for the X header totals, false for the Y
		// header totals.
		info.setSuppressXHeaderGroundTotal(crosstabLogic.isSuppressGroundTotal(crosstab, true));
		info.setSuppressXHeaderSubTotal(crosstabLogic.isSuppressAllSubTotal(crosstab, true));
		info.setSuppressYHeaderGroundTotal(crosstabLogic.isSuppressGroundTotal(crosstab, false));
		info.setSuppressYHeaderSubTotal(crosstabLogic.isSuppressAllSubTotal(crosstab, false));
		info.setTableStyle(crosstab.isTableStyle.get());
		info.setVGap(crosstab.vGap.getUnit());
		
		// Each property value is cast to JetProperty under a String key and stored in its
		// unit-string form; properties whose unit string is null are skipped.
		Hashtable prop = crosstab.getProperties();
		Enumeration keys = prop.keys();
		String curKey = null;
		Object tmp = null;
		while(keys.hasMoreElements())
		{
			curKey = (String)keys.nextElement();
			tmp = ((JetProperty)prop.get(curKey)).toUnitString();
			if(tmp != null)
				info.setProperty(curKey, (String)tmp);
		}
		
		return info;
	}

	public boolean isStyleInherit()
	{
		return styleInherit;
	}

	public void setStyleInherit(boolean styleInherit)
	{
		this.styleInherit = styleInherit;
	}

	public boolean isClearCurStyle()
	{
		return clearCurStyle;
	}

	/**
	 * getCrosstableInfo never sets this flag, so it stays false unless a caller sets it here.
	 */
	public void setClearCurStyle(boolean clearCurStyle)
	{
		this.clearCurStyle = clearCurStyle;
	}

}
