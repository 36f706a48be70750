/*
 * Builds a flat snapshot of a crosstab's layout from the crosstab's child objects. Header fields
 * go into vecCol (column axis) or vecRow (row axis) by depth, and aggregate infos go into vecSum
 * and aggInfos by aggregate index. refreshCrossTabState makes two passes over the children. The
 * first pass fills those slots, and the second attaches titles, measure labels and special
 * aggregates to the slots the first pass made, so the passes must run in that order. The static
 * check methods then scan the built vectors for non-empty text.
 */
package jet.reportLogic.objectLogic.crosstabLogic;

import java.util.Enumeration;
import java.util.Vector;

import jet.controls.JetProperty;
import jet.controls.JetString;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptObject;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.util.IntSet;

/**
 *
 *it is used for call value of cross table objct
 *
 *
 */
public class CrosstableStructureState
{

	/**
	* the count of column field structure
	*/
	public int columnSize=0;
	/**
	* the count of rwo field structure
	*/
	public int rowSize=0;

	/**
	* the count of agg field
	*/
	public int aggInfoSize=0;

	/**
	*store the column structure,it will be CTHdFldInfo
	*/
	public Vector vecCol=new Vector();	//CTHdFldInfo

	/**
	*
	*store the row structure,it will be CTHdFldInfo
	*/
	public Vector vecRow=new Vector();	//CTHdFldInfo

	/**
	*store the CTSumFldInfo
	*
	*/
	public Vector vecSum=new Vector();	//CTSumFldInfo

	/**
	*store the CTAggInfo
	*
	*/
	public Vector aggInfos = new Vector();		//it is used for save JetRptCTAggInfo

	/**
	* the value of boundary
	*/
	public int boundaryValue ;


	/**
	* it is used for whether row-field is laid out vertical

	*/
	public boolean isVertical;


	/**
	 * These two flags are set by the second pass as soon as a label object is seen, even if its
	 * text is empty; checkMeasureLabel and checkDimensionLabel test the actual text instead.
	 */
	public boolean has_M_Label = false; //Flag that there is measures label in crosstable.
	public boolean has_D_Label = false; //Flag that there is dimension label in crosstable.
	/**
	 * Set when any JetRptCTAggSpecialField child exists; the special info it drives replaces the
	 * plain sum info at that index in vecSum.
	 */
	public boolean hasSpecialAgg = false;
	public boolean isRepeatAgg = false;

	/**
	* construct function

	*/
	public CrosstableStructureState(JetRptCTCrossTab crossTable)
	{
		refreshCrossTabState(crossTable);
	}

	/**
	 * Resets every field so a refresh rebuilds from nothing; the vectors are cleared in place, so
	 * anyone holding a reference to them sees them emptied.
	 */
	private void init()
	{
		columnSize = 0;
		rowSize = 0;
		aggInfoSize = 0;
		vecCol.clear();
		vecRow.clear();
		vecSum.clear();
		aggInfos.clear();
		boundaryValue = 0;
		isVertical = false;
		has_M_Label = false;
		has_D_Label = false;
		hasSpecialAgg = false;
		isRepeatAgg = false;
	}

	public CrosstableStructureState refreshCrossTabState(JetRptCTCrossTab crossTable)
	{
		init();
		int temp = crossTable.boundaryValue.get();
		// Any non-positive boundary is normalised to -1: for example 0 or -5 both become -1, while
		// 3 stays 3.
		boundaryValue = (temp > 0) ? temp : -1;
		isVertical = crossTable.verticalLayout.get();
		isRepeatAgg = crossTable.repeatAgg.get();

		//************used for save property value************
		JetRptCTHdDBField fldObj;
		boolean _isX;
		int _depth;
		int idx;
		CTHdFldInfo info;
		CTSumFldInfo sumInfo;

		// First pass: only header DB fields and aggregate infos are handled here; titles, labels
		// and special fields wait for the second pass, which needs these slots.
		Vector v=crossTable.getChildren();
		for(int i=0; i<v.size(); i++)
		{
			Object obj = v.elementAt(i);
			if(obj instanceof JetRptCTHdDBField)
			{
				fldObj = (JetRptCTHdDBField)obj;
				_isX = fldObj.isXheader.get();

				info = new CTHdFldInfo(((JetString)fldObj.nameToProperty("ColumnName")).toUnitString(), _isX );
				info.sortOrder = fldObj.sortOrder.get();	//for dimension order
				info.bgColor = fldObj.bgColor.get();
				info.blColumnName = fldObj.blColumnName.get();
				info.dimensionName = fldObj.dimensionName.get();
				info.cthdfildInstname = fldObj.getInstName();	//saving instance name

				//**************Save all properties associate with each object**************
				Enumeration enumPro = fldObj.getProperties().keys();
				String key = null;
				JetProperty property = null;
				// Every property whose unit string is non-null is copied into the info by key, so
				// later code can read any property, not just the named fields above.
				while(enumPro.hasMoreElements())
				{
					key = (String) enumPro.nextElement();
					property = (JetProperty)fldObj.getProperties().get(key);
					String value = property.toUnitString();

					if(value != null)
					   info.setProperty(key, value);
				}
				//****************************************************************************************

				_depth = fldObj.depth.get();
				if(_isX)
				{
					// The vector grows to depth+1 so setElementAt can place the info at its depth.
					// If depths arrive as 2 then 0, the size becomes 3 with slots 0 and 1 null,
					// and then slot 0 is filled. A repeated depth overwrites the earlier entry.
					if(_depth>=columnSize)
					{
						columnSize = _depth+1;
						vecCol.setSize(columnSize);
					}
					vecCol.setElementAt(info, _depth);
				}
				else
				{
					if(_depth>=rowSize)
					{
						rowSize = _depth+1;
						vecRow.setSize(rowSize);
					}
					vecRow.setElementAt(info, _depth);
				}
			}
			else if(obj instanceof JetRptCTAggInfo)
			{
				JetRptCTAggInfo aggObj = (JetRptCTAggInfo)obj;
				sumInfo = new CTSumFldInfo(aggObj.field.toUnitString(), aggObj.aggFunc.get(), aggObj.label.get());
				sumInfo.blColumnName = aggObj.blColumnName.get();
				sumInfo.MDMName = aggObj.mDMName.get();
				sumInfo.indexInstName = aggObj.getInstName();


				//****************Copy all properties associate from agg field****************
				idx = aggObj.index.get();
				// vecSum and aggInfos grow together, so both always have aggInfoSize elements and
				// share one index per aggregate.
				if(idx>=aggInfoSize)
				{
					aggInfoSize = idx+1;
					vecSum.setSize(aggInfoSize);
					aggInfos.setSize(aggInfoSize);
				}
				vecSum.setElementAt(sumInfo, idx);
				aggInfos.setElementAt(aggObj, idx);
 				// Scans all children again for aggregate fields with the same index and copies
 				// their non-null properties into the sum info. If several fields match, a later
 				// one overwrites keys set by an earlier one.
 				for(int iChild = 0; iChild < v.size(); iChild++)
				{
					JetRptObject obj2 = (JetRptObject)v.elementAt(iChild);
					if(obj2 instanceof JetRptCTAggField)
					{
						if(((JetRptCTAggInfo)obj).index.intValue() == ((JetRptCTAggField)obj2).index.intValue())
						{
							Enumeration enumPro = obj2.getProperties().keys();
							String key = null;
							JetProperty property = null;
							while(enumPro.hasMoreElements())
							{
								key = (String) enumPro.nextElement();
								property = (JetProperty)obj2.getProperties().get(key);

								String value = property.toUnitString();
								if(value != null)
								{
									sumInfo.setProperty(key, value);
								}
							}
						}
					}
				}
			}
		}

		//*************alloc label value**************
		JetRptCTHdDBTitleField fldTObj;
		String title;
		JetRptCTAggSpecialField specialObj; //For JetRptCTAggSpecialField
		// Records the aggregate indexes already turned into special infos. Only the first special
		// field per index builds a CTSpecialFldInfo; later ones with that index only get their
		// indexInstName and set the flag.
		IntSet createdSpec = new IntSet();
		// Second pass: the elementAt lookups by depth and index rely on the first pass having
		// created a slot at that position.
		for(int i=0; i<v.size(); i++)
		{
			Object obj = v.elementAt(i);
			if(obj instanceof JetRptCTHdDBTitleField)
			{	
				has_D_Label = true;	//this crosstable has rows or columns labels.
				fldTObj = (JetRptCTHdDBTitleField)obj;
				_depth = fldTObj.depth.get();
				title = fldTObj.text.get();
				if(fldTObj.isXheader.get())
				{
					info = (CTHdFldInfo)vecCol.elementAt(_depth);
					info.title = title;
				}
				else
				{
					info = (CTHdFldInfo)vecRow.elementAt(_depth);
					info.title = title;
				}
			}
			else if(obj instanceof JetRptCTHdLabelField)
			{
				idx = ((JetRptCTHdLabelField)obj).index.get();
				sumInfo = (CTSumFldInfo)vecSum.elementAt(idx);
				// A label field's text is used only when the aggregate info gave no label of its
				// own.
				if (sumInfo.label == null || sumInfo.label.length() == 0)
					sumInfo.label = ((JetRptCTHdLabelField)obj).text.get();

				has_M_Label = true; // Set flag true for measures label in crosstable.
			}
			else if(obj instanceof JetRptCTAggSpecialField)
			{
				hasSpecialAgg = true; 	// Set flag true for special agg in crosstable.
				specialObj = (JetRptCTAggSpecialField)obj;
				// Stores the instance name of the aggregate info at the same index on the special
				// field object itself.
				specialObj.indexInstName = ((JetRptCTAggInfo)this.aggInfos.elementAt(specialObj.index.get())).getInstName();
				idx = specialObj.index.get();
				if (!createdSpec.contains(idx))
				{
					createdSpec.add(idx);
					sumInfo = (CTSumFldInfo)vecSum.elementAt(idx);
					CTSpecialFldInfo specialAgg = new CTSpecialFldInfo(sumInfo.relativeField, sumInfo.aggFunc,
						sumInfo.label, specialObj.type.get(), specialObj.breakBy.get(), specialObj.refer.get(),
						specialObj.function.get(), specialObj.isXheader.get(), specialObj.referIndex.get());
					// referIndex is resolved to an instance name only when it is inside aggInfos
					// and that slot is filled.
					if( (specialObj.referIndex.get() < this.aggInfos.size()) && (this.aggInfos.elementAt(specialObj.referIndex.get()) != null))
						specialAgg.referIndexInstName = ((JetRptCTAggInfo)this.aggInfos.elementAt(specialObj.referIndex.get())).getInstName();
					specialAgg.indexInstName = ((JetRptCTAggInfo)this.aggInfos.elementAt(specialObj.index.get())).getInstName();

					JetRptCTHdDBField dimension = null;

					// Type 0 resolves only refer, on the special field's own axis. Type 1 resolves
					// breakBy and refer on the column axis (true), and type 2 on the row axis
					// (false). A refer of -1 means no reference.
					if(specialObj.type.get() == 0)
					{
						if(specialObj.refer.get() != -1)	//it's optional
						{
							dimension = crossTable.getCTHdDBField(specialObj.isXheader.get(), specialObj.refer.get());
							if(dimension != null)
							{
								specialAgg.referInstName = dimension.getInstName();
							}
						}
					}
					
					else if(specialObj.type.get() == 1)
					{
						dimension = crossTable.getCTHdDBField(true, specialObj.breakBy.get());

						if(dimension != null)
						{
							specialAgg.breakByInstName = dimension.getInstName();
						}
						if(specialObj.refer.get() != -1)	//it's optional
						{
							dimension = crossTable.getCTHdDBField(true, specialObj.refer.get());
							if(dimension != null)
							{
								specialAgg.referInstName = dimension.getInstName();
							}
						}
					}
					else if(specialObj.type.get() == 2)
					{
						dimension = crossTable.getCTHdDBField(false, specialObj.breakBy.get());

						if(dimension != null)
						{
							specialAgg.breakByInstName = dimension.getInstName();
						}
						if(specialObj.refer.get() != -1)	//it's optional
						{
							dimension = crossTable.getCTHdDBField(false, specialObj.refer.get());
							if(dimension != null)
							{
								specialAgg.referInstName = dimension.getInstName();
							}
						}
					}

					// Replaces the plain sum info at this index, so consumers of vecSum see the
					// special form for it.
					vecSum.setElementAt(specialAgg, idx);
				}
			}
		}
		return this;
	}

	/**
	 * Returns true at the first non-empty label; an empty vector, or one where every label is null
	 * or empty, gives false.
	 */
	public static boolean checkMeasureLabel(Vector vecSum)
	{
		CTSumFldInfo sumInfo = null;
		String label = null;

		for(int i=0; i<vecSum.size(); i++)
		{
			sumInfo = (CTSumFldInfo)vecSum.elementAt(i);
			label = sumInfo.label;
			if(label != null && label.length() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Checks column titles first, then row titles, returning true at the first non-empty one. Both
	 * vectors empty gives false.
	 */
	public static boolean checkDimensionLabel(Vector fldX, Vector fldY)
	{
		CTHdFldInfo hdFldInfo = null;
		String titleDraw = null;

		for(int i=0; i<fldX.size(); i++)
		{
			hdFldInfo = (CTHdFldInfo)fldX.elementAt(i);
			titleDraw = hdFldInfo.title;
			if(titleDraw != null && titleDraw.length() > 0)
				return true;
		}
		
		for(int i=0; i<fldY.size(); i++)
		{
			hdFldInfo = (CTHdFldInfo)fldY.elementAt(i);
			titleDraw = hdFldInfo.title;
			if(titleDraw != null && titleDraw.length() > 0)
				return true;
		}

		return false;
	}
	//********************Help functions*********************

	public boolean checkMeasureLabel()
	{
		// Applies the static checks to this instance's vectors as built by the last refresh.
		return checkMeasureLabel(this.vecSum);	
	}

	public boolean checkDimensionLabel()
	{
		return checkDimensionLabel(this.vecCol, this.vecRow);	
	}
}
