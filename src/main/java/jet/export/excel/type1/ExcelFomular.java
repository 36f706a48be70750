/*
 * Turns a report's group and subreport summaries into Excel formulas that point at the detail
 * cells they aggregate. searchFormula and searchContainer walk the page objects. While doing so,
 * updateGroupSums and addSubGroupSums keep the tables of open groups current, and
 * applyFieldSummary either records a summary cell in sumsPerPg or adds a detail cell's key to the
 * matching FormulaInfo. storePageSums files sumsPerPg under a sheet index in sums.
 * makeFormularArea then turns single cell keys into sheet/column row lists and records each
 * summary cell's format, and makeFormularRecord writes the Formula or BNumber records.
 */
package jet.export.excel.type1;

import com.mirevo.util.JRLog;

import guitools.toolkit.Offset;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbValue;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSGroup;
import jet.datastream.DSPage;
import jet.datastream.DSSubReport;
import jet.datastream.DSTableObject;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.export.excel.ExcelToolkit;
import jet.export.util.CCUtil;
import jet.export.util.ExportUtil;
import jet.util.LongKeyHashtable;
import jet.report.xls.BNumber;
import jet.report.xls.Formula;
import jet.report.xls.FormulaInfo;
import jet.report.xls.GlobalWorksheet;
import jet.report.xls.Workbook;
import jet.report.xls.Xf;
import jet.util.ReportFormat;

public class ExcelFomular {
	protected Hashtable summaries;// store summary info for excel formular
	protected Hashtable fldsOnsum;// field column name -> names of the groups
									// summarizing that field
	protected Hashtable sums;// store summary in formular format, per sheet

	protected Hashtable groups;// group name -> (field column name -> summary
								// function names)
	protected Hashtable subGps;// subreport group name -> (field column name ->
								// summary function names)
	protected Hashtable subreport;// for store subreport summary info

	/**
	 * Summary cells of the page being searched: Long area key -> FormulaInfo; storePageSums moves
	 * it into sums under a sheet index.
	 */
	protected Hashtable sumsPerPg;// record page summary info
	String sheetName;// the sheet of the page being searched; a cell's area key is mapped to it

	/**
	 * Subreport field table: field column name -> (group name -> Vector of FormulaInfo, one per
	 * summary function), built by addSubGroupSums.
	 */
	protected Hashtable subSumOns;
	protected Hashtable _parameter;
	Hashtable cellFormulas;// sheet index -> (cell key -> xf index)
	/**
	 * Holds a base Offset(0, 0) so that peek() in searchContainer always finds a parent; each
	 * searchContainer call pushes one entry and pops it before returning.
	 */
	private Stack offsetStack;
	private Communicator communicator;

	private int counter = 0;
	private Hashtable cellAreas;
	private final ExportToXlsType1 exporter;
	private String encoding = "UTF-8";

	/**
	 * Integer keys into the per-field summary table that the communicator returns;
	 * applyFieldSummary reads entries 0 to 3 with them.
	 */
	private Integer functionIndex = new Integer(0);
	private Integer columnIndex = new Integer(1);
	private Integer typeIndex = new Integer(2);
	private Integer suffixIndex = new Integer(3);

	public ExcelFomular(Hashtable parameters, ExportToXlsType1 exporter) {
		this.summaries = new Hashtable();
		this.groups = new Hashtable();
		this.fldsOnsum = new Hashtable();
		this.subGps = new Hashtable();
		this.subSumOns = new Hashtable();
		this.sumsPerPg = new Hashtable();
		this.subreport = new Hashtable();
		this._parameter = parameters;
		this.offsetStack = new Stack();
		offsetStack.push(new Offset(0, 0));
		this.cellFormulas = new Hashtable();
		this.cellAreas = new Hashtable();
		this.exporter = exporter;
	}

	public Hashtable getFldsOnsum() {
		return fldsOnsum;
	}

	public void setFldsOnsum(Hashtable fldSummaryLocation) {
		this.fldsOnsum = fldSummaryLocation;
	}

	public Hashtable getGroups() {
		return this.groups;
	}

	public void setGroups(Hashtable groupsInfo) {
		this.groups = groupsInfo;
	}

	public Hashtable getSubGps() {
		return this.subGps;
	}

	public void setSubGps(Hashtable subGps) {
		this.subGps = subGps;
	}

	public Hashtable getSubSumOns() {
		return this.subSumOns;
	}

	public void setSubSumOns(Hashtable subSum) {
		this.subSumOns = subSum;
	}

	public Hashtable getSummaries() {
		return this.summaries;
	}

	public void setSummaries(Hashtable sums) {
		this.summaries = sums;
	}

	public Hashtable get_parameter() {
		return _parameter;
	}

	public void set_parameter(Hashtable parameters) {
		this._parameter = parameters;
	}

	/**
	 * Gates almost every method: formula tracking runs only when the group table or the subreport
	 * group table has at least one entry.
	 */
	public boolean getHasSum() {
		if (groups.size() == 0 && subGps.size() == 0) {
			return false;
		}
		return true;
	}

	public Hashtable getSumsPerPg() {
		return this.sumsPerPg;
	}

	public void setSumsPerPg(Hashtable sumsPerPg) {
		this.sumsPerPg = sumsPerPg;
	}

	public void setCommunicator(Communicator commun) {
		this.communicator = commun;
	}

	/** The key of a subreport's summary tables in subreport: "templateIndex*X*Y". */
	static String subReportKey(DSContainer subReport) {
		return "" + subReport.getTemplateIndex() + '*' + CCUtil.getIntPropertyByName(subReport, "X") + '*'
				+ CCUtil.getIntPropertyByName(subReport, "Y");
	}

	public Hashtable getSubreport() {
		return this.subreport;
	}

	public void setSubreport(Hashtable subreport2) {
		this.subreport = subreport2;
	}

	/**
	 * Walks the top-level objects of one page. Group markers go to updateGroupSums, split
	 * containers go to the exporter for a new sheet, and every other exportable container is
	 * searched recursively from Y 0.
	 */
	public void searchFormula(DSPage page, LongKeyHashtable rowKeyHash, LongKeyHashtable colKeyHash, ArrayList dbfields, int locationKey)
			throws JRStopEngineException, IOException {
		// Build this sheet's formulas
		JRObjectResult object;
		// Stays -1 until the first table or subreport, then carries the last index seen into the
		// containers that follow.
		int pageSubIdx = -1;

		for (int i = 0; i < page.size(); i++) {
			object = page.getObject(i);
			object = ExportUtil.getRealObject(object);
			// Group markers must be handled in page order even when the object is not exported,
			// because begin and end markers open and close entries in fldsOnsum.
			if (getHasSum()) {
				updateGroupSums(object);
			}
			if (ExcelToolkit.isExport(object, true)) {

				if (object instanceof DSContainer) {

					if (object instanceof DSTableObject) {
						pageSubIdx = ((DSTableObject) object).getSubIdx();
					} else if (object instanceof DSSubReport) {
						pageSubIdx = ((DSSubReport) object).getSubIdx();
					}
					// A split container goes through processContainer with the flags 0x2, 0x3 and
					// 0x4, in that order, on the sheet index reserved for it; the casts mean a
					// split container must be a DSSubReport.
					if (ExcelToolkit.isSplit((DSContainer) object)) {
						int newSheetIndex = exporter.nextSheetIndex((DSContainer) object);
						exporter.setPendingContainer((DSContainer) object);
						exporter.processContainer((DSSubReport) object, 0x2, newSheetIndex);
						exporter.processContainer((DSSubReport) object, 0x3, newSheetIndex);
						exporter.processContainer((DSSubReport) object, 0x4, newSheetIndex);
					} else {
						// Not split: the container's fields are searched on the current sheet,
						// with the subreport flag off at page level.
						searchContainer((DSContainer) object, 0, rowKeyHash, colKeyHash, dbfields, locationKey, false,
								pageSubIdx);
					}
				}
			}
		}
	}

	/**
	 * Recursively visits a container's children. For each exported database field it computes the
	 * cell's area key and passes it to applyFieldSummary. Nested containers are either handed to
	 * the exporter when split or searched with the parent's start Y as their base.
	 */
	public void searchContainer(DSContainer container, int baseY, LongKeyHashtable rowKeyHash, LongKeyHashtable colKeyHash, ArrayList dbfields,
			int locationKey, boolean subReport, int pageSubIndex) throws JRStopEngineException, IOException {
		boolean isSubReport = subReport;
		int containerSubIdx = pageSubIndex;
		boolean isSubSums = false;
		DSSubReport subrep = null;
		String subReportName = "";
		Vector children = container.getChildren();
		JRObjectResult child;
		int objectX, objectY, i, key;
		int startSection = container.getStartYPos();
		// The new offset combines the parent's offset with this container's X and its Y relative
		// to baseY; the matching pop at the end keeps the stack balanced across the recursion.
		offsetStack.push(new Offset((Offset) offsetStack.peek(), container.getX(), ExcelToolkit.getY(container, baseY)));
		if (ExcelToolkit.isProcessedAsSubReport(container)) {
			subrep = (DSSubReport) container;
			subReportName = subReportKey(subrep);
			// A subreport's tables are taken out of subreport for the time it is searched. An
			// entry must exist under its key, or subSum[0] fails.
			Hashtable[] subSum = (Hashtable[]) subreport.remove(subReportName);
			// Only a non-empty group table replaces the current subGps and subSumOns; otherwise
			// the tables already in use stay in place and isSubSums stays false.
			if (subSum[0].size() != 0) {
				isSubSums = true;
				subGps = subSum[0];
				subSumOns = subSum[1];
			}
			isSubReport = true;
		}

		for (i = 0; i < children.size(); i++) {
			child = (JRObjectResult) children.elementAt(i);
			child = ExportUtil.getRealObject(child);
			key = child.getObjectType();
			// At report level, group markers update the group tables. Inside a subreport they
			// update the subreport tables only when it has summaries.
			if (!isSubReport) {
				if (getHasSum()) {
					updateGroupSums(child);
				}
			} else if (isSubSums) {
				addSubGroupSums(child);
			}
			if (ExcelToolkit.isExport(child, true)) {

				// Type bit 0x100 marks a field object. A start line of -1 is skipped because such
				// a field has no printed line.
				if ((key & 0x100) == 256 && ((DSField) child).getStartLine() != -1) {
					DSField field = (DSField) child;
					if (field instanceof DSDBField) {
						String value = field.toString();
						if (!value.trim().equals("")) {
							// Each dbfields entry is an Object[] of the field and a long[] of
							// {column key, row key}. The loop does not stop at a match, so every
							// entry equal to this field is applied.
							int count = dbfields.size();
							for (int k = 0; k < count; k++) {
								if (field.equals(((Object[]) dbfields.get(k))[0])) {
									long[] area = ((long[]) ((Object[]) dbfields.get(k))[1]);
									long colKey = area[0];
									long rowKey = area[1];
									long fx = 0, fy = 0;
									int rowTemplateIndex = 0;
									// The column starts at locationKey and the row at 0. Each is
									// raised by the first factor of its mapped key when the key
									// hash holds one; e.g. locationKey 2 and a column key with
									// factor 3 give column 5.
									objectX = locationKey;

									if (rowKeyHash.get(rowKey) != null) {
										fy = (Long) rowKeyHash.get(rowKey);
										rowTemplateIndex = ExcelToolkit
												.getFactor1FromKey(fy);

									}
									if (colKeyHash.get(colKey) != null) {
										fx = (Long) colKeyHash.get(colKey);
										objectX += ExcelToolkit
												.getFactor1FromKey(fx);

									}
									// The area key packs the column value first and the row value
									// second. With no match in either hash, it is
									// createKey(locationKey, 0).
									long area_key = ExcelToolkit
											.createKey(objectX,
													rowTemplateIndex);
									applyFieldSummary(field, isSubReport,
											area_key, containerSubIdx);
								}
							}
						}
					}
				} else {
					if (child instanceof DSContainer) {
						if (child instanceof DSTableObject) {
							containerSubIdx = ((DSTableObject) child).getSubIdx();
						} else if (child instanceof DSSubReport) {
							containerSubIdx = ((DSSubReport) child)
									.getSubIdx();
						}
						if (ExcelToolkit.isSplit((DSContainer) child)) {

							int newSheetIndex = exporter.nextSheetIndex((DSContainer) child);

							exporter.setPendingContainer((DSContainer) child);

							exporter.processContainer((DSSubReport) child, 0x2, newSheetIndex);
							exporter.processContainer((DSSubReport) child, 0x3, newSheetIndex);
							exporter.processContainer((DSSubReport) child, 0x4, newSheetIndex);
						} else {

							// The child inherits the current subreport flag and sub index, and
							// uses this container's start Y as its base.
							searchContainer((DSContainer) child, startSection,
									rowKeyHash, colKeyHash, dbfields,
									locationKey, isSubReport, containerSubIdx);
						}
					}
				}
			}
		}
		// The tables are put back under the same key so that a later placement, or the next
		// search, finds them again.
		if (ExcelToolkit.isProcessedAsSubReport(container)) {
			subreport.put(subReportName, new Hashtable[] { subGps, subSumOns });
		}
		offsetStack.pop();

	}

	/**
	 * Decides what a database field's cell means for the formulas. If the communicator has summary
	 * info for the field, the cell is itself a summary and is recorded in sumsPerPg with its
	 * FormulaInfo. Otherwise the cell is a detail value and is added to the areas of the summaries
	 * that are open for its column.
	 */
	private void applyFieldSummary(DSField field, boolean isSubReport,
			long area_key, int pageSubIdx) {

		if (getHasSum() && field instanceof DSDBField) {
			Hashtable summaryInfo = communicator.getFldSummaryInfo(pageSubIdx, field.getTemplateIndex());
			if (summaryInfo != null && !summaryInfo.isEmpty()) {
				String columnName = (String) summaryInfo.get(columnIndex);
				// Entries 0 and 2 are upper-cased; entry 2, with the optional suffix appended as
				// "_SUFFIX", forms the aggregate key.
				String subFuncKey = ((String) summaryInfo.get(functionIndex)).toUpperCase();
				String aggregateKey = ((String) summaryInfo.get(typeIndex)).toUpperCase();
				String suffix = (String) summaryInfo.get(suffixIndex);
				if (suffix != null && suffix.length() > 0) {
					aggregateKey = aggregateKey + '_' + suffix.toUpperCase();
				}

				// A parameter whose name equals the aggregate key replaces it with the parameter's
				// value.
				if (_parameter != null && _parameter.get(aggregateKey) != null) {
					aggregateKey = (String) _parameter.get(aggregateKey);
				}

				if (isSubReport) {
					// In a subreport, entry 0 selects the field in subSumOns and the aggregate key
					// selects the group. Among that group's FormulaInfos, the ones whose function
					// equals entry 1 (ignoring case) are tied to this cell.
					Hashtable perFuncHash = (Hashtable) (subSumOns.get(subFuncKey));
					if (perFuncHash != null) {
						Vector vec = (Vector) (perFuncHash.get(aggregateKey));

						if (vec != null) {
							for (int m = 0; m < vec.size(); m++) {
								FormulaInfo info = (FormulaInfo) vec.elementAt(m);
								// need add to each page sum
								if (columnName.equalsIgnoreCase(info.getFunction()) && sumsPerPg != null) {
									// Several matches for one cell overwrite one another, so the
									// last match in the vector is kept.
									sumsPerPg.put(new Long(area_key), info);
								}
							}
							return;
						}
					}
				} else {
					// The report-level key joins entries 0, 2 and 1 with '*', the same three-part
					// shape as the keys that updateGroupSums stores in summaries. With no
					// FormulaInfo under it, the cell is left out.
					String sumKey = subFuncKey + '*' + aggregateKey + '*' + columnName;
					FormulaInfo info = (FormulaInfo) summaries.get(sumKey);
					if (info != null) {
						sumsPerPg.put(new Long(area_key), info);
					}
				}
			} else {
				// This field doesn't have summary info of its own.
				boolean isFunction = false;
				// Detail cell: subreport cells go to the subreport function areas, and
				// report-level cells go to the open group summaries.
				if (isSubReport) {
					addFieldArea(field, area_key);
				} else if (!isSubReport || isFunction == false) {
					addGroupArea(field, area_key);
				}
			}
		}
	}

	/**
	 * Add this cell to the area references of applicable subreport summary
	 * functions associated with the passed in field object, if any
	 * 
	 * @param elem
	 */
	private boolean addFieldArea(DSField elem, long key) {
		String tmpKey = CCUtil.getStringPropertyByName(elem, "ColumnName")
				.toUpperCase();
		// The column name is upper-cased to match the field keys that addSubGroupSums stores.
		// Every FormulaInfo of every open group for that field gets this cell, mapped to
		// sheetName.
		if (subSumOns.get(tmpKey) != null) {
			Hashtable hashTable = (Hashtable) subSumOns.get(tmpKey);

			for (Enumeration enums = hashTable.keys(); enums
					.hasMoreElements();) {
				String sums = (String) enums.nextElement();
				Vector vector = (Vector) hashTable.get(sums);

				for (int i = 0; i < vector.size(); i++) {
					FormulaInfo info = (FormulaInfo) vector.elementAt(i);
					// The first cell creates the areas table. Later cells add to it, so repeating
					// a key only rewrites its sheet name.
					if (info.getAreas() == null) {
						Hashtable areas = new Hashtable();
						areas.put(new Long(key), sheetName);
						info.setAreas(areas);
					} else {
						Hashtable areas = info.getAreas();
						areas.put(new Long(key), sheetName);
						info.setAreas(areas);
					}
					hashTable.put(sums, vector);
					subSumOns.put(tmpKey, hashTable);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Add this cell to the area references of applicable group summary
	 * functions associated with the passed in field object, if any
	 * 
	 * @param elem
	 */
	private void addGroupArea(DSField elem, long key) {
		String tmpKey = CCUtil.getStringPropertyByName(elem, "ColumnName")
				.toUpperCase();
		// fldsOnsum lists only groups that are open now, so a detail cell is added only to the
		// summaries of the groups that enclose it.
		if (fldsOnsum.get(tmpKey) != null) {// fldsOnsum(field, group list)
			Vector groups = (Vector) fldsOnsum.get(tmpKey);

			for (int k = 0; k < groups.size(); k++) {
				String group_key = (String) groups.elementAt(k);// group
																// name
				Vector aggregates = (Vector) ((Hashtable) this.groups
						.get(group_key)).get(tmpKey);

				for (int m = 0; m < aggregates.size(); m++) {
					String aggregate_key = (String) aggregates.elementAt(m);

					// Same "field*group*function" key that updateGroupSums used when it created
					// the FormulaInfo for this group occurrence.
					String sumKey = tmpKey + '*' + group_key + '*'
							+ aggregate_key;
					// FormulaInfo means each single summary
					FormulaInfo info = (FormulaInfo) this.summaries.get(sumKey);
					if (info != null) {
						if (info.getAreas() == null) {
							Hashtable areas = new Hashtable();// cell key ->
																// sheet name
							areas.put(new Long(key), sheetName);
							info.setAreas(areas);
						} else {
							Hashtable areas = info.getAreas();
							areas.put(new Long(key), sheetName);
							info.setAreas(areas);
						}
						this.summaries.put(sumKey, info);
					}
				}
			}
		}
	}

	// Begin-group info of the open groups, one stack per template
	private Stack groupNames = new Stack();

	/**
	 * Group-name stack for each template object; switchTemplate stores the current stack here
	 * before moving to another template.
	 */
	private Hashtable templateStacks = new Hashtable();

	/**
	 * Template of the container whose group was tracked last; null until the first group marker.
	 */
	private Object currentTemplate;
	/**
	 * Keeps the report-level tables in step with group markers. A begin marker (flag -1) makes a
	 * fresh FormulaInfo for each field and function of the group and lists the group in fldsOnsum
	 * for those fields. An end marker (flag 1) takes the group out of those lists again.
	 */
	private void updateGroupSums(JRObjectResult object) {
		String name;// this is group name

		if (object instanceof DSGroup) {
			name = ((DSGroup) object).getName();
			// The begin marker's extra info gives the group an upper-cased suffix, e.g. group "G1"
			// with info "a" becomes "G1_A", which must match the keys of groups.
			if (((DSGroup) object).getFlag() == -1) {// group beginning
				String tmpName = ((DSGroup) object)
						.getBeginSpecialFInfo();
				if (tmpName != null && tmpName.length() > 0) {
					name = name + '_' + tmpName.toUpperCase();
				}
				// set up summaryInfo for each group
				if (groups.get(name) != null) {// (name,(Hashtable(field,
												// Vector(sum type))))
					Hashtable perGroup = (Hashtable) groups.get(name);
					for (Enumeration enums = perGroup.keys(); enums
							.hasMoreElements();) {
						String fld = (String) enums.nextElement();
						// the groups this field is summarized on
						Vector sumtype;
						// A field summarized by nested groups lists each open group once, so an
						// inner detail cell can feed several group summaries.
						if ((sumtype = (Vector) fldsOnsum.get(fld)) == null) {
							sumtype = new Vector();
							sumtype.addElement(name);
							fldsOnsum.put(fld, sumtype);// put associate
														// relationship of
														// group to each single
														// field
						} else {
							if (sumtype.contains(name) == false) {
								sumtype.addElement(name);
								fldsOnsum.put(fld, sumtype);
							}
						}

						Vector funtypes = (Vector) perGroup.get(fld);
						for (int n = 0; n < funtypes.size(); n++) {
							String funtypeStr = (String) funtypes.elementAt(n);

							// Putting a new FormulaInfo (value 15.0, no areas) under
							// "field*group*function" at each begin makes every group occurrence
							// start with no cell references.
							String key = fld + '*' + name + '*' + funtypeStr;
							FormulaInfo info = new FormulaInfo(-1, -1, -1, 0, 15.0, funtypeStr);
							summaries.put(key, info);
						}
					}
				}
			} else if (((DSGroup) object).getFlag() == 1) {// group ending
				String tmpName = null;
				// The end marker takes its suffix from the top of groupNames, the info that
				// trackGroup pushed at the matching begin. trackGroup runs only after this, so the
				// entry has not been popped yet.
				if (groupNames.isEmpty() == false) {
					tmpName = (String) groupNames.peek();
				}
				if (tmpName != null && tmpName.length() > 0) {
					name = name + '_' + tmpName.toUpperCase();
				}
				if (groups.get(name) != null) {
					Enumeration enums = ((Hashtable) groups.get(name)).keys();
					while (enums.hasMoreElements()) {
						String field = (String) enums.nextElement();
						Vector vector = (Vector) fldsOnsum.get(field);

						// Once the field is no longer summarized by any open group it is removed,
						// so addGroupArea stops adding its later cells.
						if (vector != null && vector.contains(name)) {
							vector.remove(name);// while the group end is
												// reached, remove group name
							if (vector.size() == 0) {
								fldsOnsum.remove(field);
							} else {
								fldsOnsum.put(field, vector);
							}
						}
					}
				}
			}
			// Runs after the end handling above so that the begin info can still be peeked.
			this.trackGroup((DSGroup) object);
		} else {
			return;
		}
	}

	/**
	 * Counterpart of updateGroupSums for a subreport's group tables. A begin marker makes sure
	 * subSumOns has a FormulaInfo for each function of the group's fields, and an end marker
	 * removes the group from those fields.
	 */
	private void addSubGroupSums(
			JRObjectResult object) {
		String name;

		if (object instanceof DSGroup) {
			name = ((DSGroup) object).getName();
			if (((DSGroup) object).getFlag() == -1) {
				String tmpName = ((DSGroup) object)
						.getBeginSpecialFInfo();
				if (tmpName != null && tmpName.length() > 0) {
					// Unlike the report-level version, the suffix keeps its case here.
					name = name + '_' + tmpName;
				}

				if (name != null && subGps != null
						&& subGps.get(name) != null) {
					Hashtable perGroup = (Hashtable) subGps.get(name);
					for (Enumeration enums = perGroup.keys(); enums
							.hasMoreElements();) {
						String fld = (String) enums.nextElement();
						Vector funcType = (Vector) perGroup.get(fld);
						// Three cases: a new field gets a new group table, a known field gets a
						// new group entry, and a known group entry gets only the functions that
						// contains() does not find in it.
						if (subSumOns.get(fld) == null) {
							Hashtable perName = new Hashtable();
							Vector vector = new Vector();
							for (int m = 0; m < funcType.size(); m++) {
								String func = (String) funcType
										.elementAt(m);
								vector.addElement(new FormulaInfo(-1, -1, -1, 0, 15.0, func));
							}
							perName.put(name, vector);
							subSumOns.put(fld, perName);
						} else {
							Hashtable perName = (Hashtable) subSumOns
									.get(fld);
							if (perName.containsKey(name) == false) {

								Vector vector = new Vector();
								for (int m = 0; m < funcType.size(); m++) {
									String func = (String) funcType
											.elementAt(m);
									vector.addElement(new FormulaInfo(-1, -1, -1, 0, 15.0, func));

								}
								perName.put(name, vector);
								subSumOns.put(fld, perName);
							} else {
								Vector vector = (Vector) perName
										.get(name);
								for (int m = 0; m < funcType.size(); m++) {
									String subFunNm = (String) funcType
											.elementAt(m);
									FormulaInfo info = new FormulaInfo(-1, -1, -1, 0, 15.0, subFunNm);
									if (vector.contains(info) == false) {
										vector.addElement(info);
										perName.put(name, vector);
										subSumOns.put(fld, perName);
									}
								}
							}

						}
					}
				}

			} else if (((DSGroup) object).getFlag() == 1) {
				// As with report groups, the end marker takes its suffix from the begin info still
				// on top of groupNames.
				String tmpName = null;
				if (groupNames.isEmpty() == false) {
					tmpName = (String) groupNames.peek();
				}
				if (tmpName != null && tmpName.length() > 0) {
					name = name + '_' + tmpName;
				}
				if (name != null && subGps != null
						&& subGps.get(name) != null) {
					Enumeration enums = ((Hashtable) subGps.get(name)).keys();
					while (enums.hasMoreElements()) {
						String field = (String) enums.nextElement();
						Hashtable vector = (Hashtable) subSumOns
								.get(field);

						// A field whose last open group ends is removed, so addFieldArea skips its
						// later cells.
						if (vector != null && vector.containsKey(name)) {
							vector.remove(name);
							if (vector.size() == 0) {
								subSumOns.remove(field);
							} else {
								subSumOns.put(field, vector);
							}
						}
					}
				}
			}
			// Must run after the end handling so that the peek above still sees the begin info.
			this.trackGroup((DSGroup) object);
		} else {
			return;
		}
	}

	/**
	 * Writes the collected summaries into the workbook, one sheet index at a time. Only cells that
	 * makeFormularArea gave an xf index are written. Afterwards the sheet's entries in sums and
	 * cellFormulas are dropped.
	 */
	public void makeFormularRecord(ExcelSheetMaker maker, GlobalWorksheet gws,
			String relativePath) throws IOException {

		// sums must have been created by storePageSums before this runs while any summaries exist.
		if (getHasSum()) {
			Workbook wb = maker.getWorkBook();
			Enumeration enums = sums.keys();
			while (enums.hasMoreElements()) {// each sheet
				// Sheet indexes are 1-based; the workbook is addressed with idx - 1.
				Integer idx = ((Integer) enums.nextElement());
				Hashtable sum = (Hashtable) sums.get(idx);// key Long(rows, col),
															// value FormulaInfo
				Hashtable formulas = (Hashtable) this.cellFormulas.get(idx);// key
																			// Long(rows,
																			// col),
																			// value
																			// xf
																			// index
				if (formulas == null) {
					// A sheet without recorded formats is skipped and its summaries stay in sums.
					if (JRLog.isTrace(6)) {
						JRLog.trace(6, "SUM is overrap");
					}
					continue;
				}

				Enumeration cells = sum.keys();
				while (cells.hasMoreElements()) {
					Long key = (Long) cells.nextElement();
					// Cell keys here pack the row first and the column second.
					int rows = ExcelToolkit.getFactor1FromKey(key);
					int col = ExcelToolkit.getFactor2FromKey(key);

					if (getHasSum() && formulas.containsKey(key)) {
						int xfindex = (Integer) formulas.get(key);
						FormulaInfo info = (FormulaInfo) sum.get(key);
						// A null formula means there was no usable reference list or function. A
						// cell whose value was parsed as numeric then gets that number as a plain
						// BNumber.
						String content = this.buildCellFormula(info, maker);

						if (content == null && info.getIsSupoortedByExcel() == true) {
							// no formula: write the computed value
							wb.getWorksheet(idx - 1).addCell(
									new BNumber(rows, col, xfindex, info.getVale()));
						} else {
							if (wb.getWorksheet(idx - 1) != null) {
								try {
									wb.getWorksheet(idx - 1).addFormula(
											new Formula(rows, col, xfindex, 0.0, (short) 1,
													content), gws);// index
									// from
									// 0
								} catch (Error e) {
									if (JRLog.isTrace(6))
										JRLog.trace(6,
                                                5405101, e);
								}
							}
							// Only cells written as formulas are removed here; the whole sheet
							// table goes right after.
							sum.remove(key);
						}

					}
				}
				// Removing both tables for the sheet keeps a later call from writing the same
				// cells twice.
				this.sums.remove(idx);// remove a whole sheet key-value item
				this.cellFormulas.remove(idx);
			}
		}
	}

	/**
	 * Builds the Excel formula text for one summary from its areas. An area key is either a Long
	 * cell key not yet grouped, mapped to the sheet it was found on, or a "Sheet!COL" string mapped
	 * to 1-based rows. Null comes back when there are no areas, a key of another type, more than 30
	 * references, or a function not in summaryNames; makeFormularRecord then falls back to the
	 * stored value.
	 */
	private String buildCellFormula(FormulaInfo info, ExcelSheetMaker maker) {
		// Long keys come from addGroupArea or addFieldArea. String keys come from addCellReference
		// once makeFormularArea has seen the cell.
		Hashtable refs = info.getAreas();
		String ref = "(";
		int cellnum = 0;
		if (refs == null) {
			return null;
		}
		for (Enumeration enums = refs.keys(); enums.hasMoreElements();) {
			Object key = enums.nextElement();
			if (key instanceof String) {
				String field = (String) key;
				// c2 is the column letters after '!', e.g. "Sheet1!C" gives "C"; it repeats the
				// column for the end of a range.
				String c2 = field.substring(field.indexOf('!') + 1);

				Vector tmp = (Vector) refs.get(field);
				// Consecutive rows are merged, e.g. rows 2, 3, 4 and 7 of "Sheet1!C" give
				// "Sheet1!C2:C4,Sheet1!C7,".
				tmp = this.mergeRanges(tmp);
				int countRang = tmp.size();
				cellnum += countRang;
				// Each merged range counts as one reference toward the limit of 30.
				if (cellnum > 30) {
					return null;
				} else {

					for (int m = 0; m <= countRang - 1; m++) {
						int[] num = (int[]) tmp.elementAt(m);

						if (num[0] != num[1]) {
							ref += field + num[0] + ':' + c2 + num[1] + ',';
						} else {
							ref += field + num[0] + ',';
						}
					}
				}
			} else if (key instanceof Long) {
				Long tmp = (Long) key;
				long num = Long.parseLong(tmp.toString());
				// The packed row is 0-based; Excel rows are 1-based, so 1 is added.
				int row = ExcelToolkit.getFactor1FromKey(num) + 1;
				int col = ExcelToolkit.getFactor2FromKey(num);// column
				// index
				cellnum += 1;
				// The check adds one to the count, so a single-cell key already returns null when
				// the count reaches 30.
				if (cellnum + 1 > 30) {
					return null;
				}
				String field = refs.get(key) + "!" + columnName(col);
				ref += field + row + ',';
			}else{
                return null;
            }

		}

		// Removes the trailing comma left by the last reference.
		ref = ref.substring(0, ref.length() - 1);
		String funcForm = ref + ")";
		// summaryNames maps report function names to Excel names or to the DEVSQ markers; a
		// function not in the table gives null.
		String aggregateType = (String) summaryNames.get(info.getFunction());// handle
																			// to
																			// different
																			// function
																			// type
		if (aggregateType != null && aggregateType.length() > 0) {
			aggregateType = aggregateType.toUpperCase();
			// The standard deviations are written as square roots of DEVSQ over the count, e.g.
			// "SQRT(DEVSQ(Sheet1!C2:C4)/Count(Sheet1!C2:C4))". The sample forms divide by count -
			// 1.
			if (aggregateType.equalsIgnoreCase(DEVSQ1)) {
				aggregateType = "SQRT(" + DEVSQ + funcForm + '/' + "Count"
						+ funcForm + ')';
			}

			else if (aggregateType.equalsIgnoreCase(DEVSQ2)) {
				aggregateType = "SQRT(" + DEVSQ + funcForm + '/' + '(' + "Count"
						+ funcForm + "-1))";
			}

			else if (aggregateType.equalsIgnoreCase(DEVSQ3)) {
				aggregateType = DEVSQ + funcForm + '/' + "Count" + funcForm;
			}

			else if (aggregateType.equalsIgnoreCase(DEVSQ4)) {
				aggregateType = DEVSQ + funcForm + '/' + '(' + "Count" + funcForm
						+ "-1)";
			}

			else if (aggregateType.equalsIgnoreCase(COUNT)) {
				// COUNTA counts every non-empty cell, not only numeric ones.
				aggregateType = "COUNTA" + funcForm;
			} else {
				aggregateType = aggregateType + funcForm;
			}
		} else {
			return null;
		}
		return aggregateType;
	}

	/**
	 * Moves the passed in cell from the summary's single cell references to
	 * its row list grouped by sheet and column.
	 */
	private void addCellReference(FormulaInfo func, long key, String pgWs) {
		// Rows are stored 1-based as Integers without duplicates. E.g. the key for row 4, column 2
		// on "Sheet1" becomes row 5 under "Sheet1!C". Nothing changes unless the Long key is in
		// the areas table.
		Hashtable cells = func.getAreas();
		if (cells != null && cells.get(new Long(key)) != null) {
			int row = ExcelToolkit.getFactor1FromKey(key);
			int col = ExcelToolkit.getFactor2FromKey(key);
			cells.remove(new Long(key));
			// Using the sheet and column as the key lets mergeRanges later build ranges within one
			// column.
			String temp = pgWs + '!' + columnName(col);
			Vector rows;
			Hashtable areas;
			if (func.getAreas() == null) {
				areas = new Hashtable();
				rows = new Vector();
				rows.add(new Integer(row + 1));

			} else {
				areas = func.getAreas();
				if (areas.get(temp) == null) {
					rows = new Vector();
					rows.add(new Integer(row + 1));
				} else {
					rows = (Vector) areas.get(temp);
					if (rows.contains(new Integer(row + 1)) == false) {
						rows.add(new Integer(row + 1));
					}
				}
			}
			areas.put(temp, rows);
			func.setAreas(areas);
		}
	}

	/**
	 * Turns a 0-based column index into letters: 0 gives "A", 25 gives "Z", 26 gives "AA" and 27
	 * gives "AB". It covers at most two letters.
	 */
	private String columnName(int colIndex) {

		char[] cc = new char[1];
		int a = colIndex / 26;
		if (a == 0) {
			cc[0] = (char) (colIndex % 26 + 65);
		} else {
			cc = new char[2];
			cc[0] = (char) (a + 64);
			cc[1] = (char) (colIndex % 26 + 65);
		}
		return (new String(cc));
	}

	/**
	 * Returns the xf index for a summary cell. It starts from the field's own style, and for
	 * numeric and date/time columns it also applies the field's Format property as an Excel number
	 * format. Errors are logged and passed to the exporter's listeners, and the base style is
	 * still used.
	 */
	private int applyCellFormat(DSDBField cc,

	GlobalWorksheet gws, ExcelSheetMaker maker, String relativePath)
			throws IOException
    {
        // The excel format.
        Xf styleRecord;
        
        
        String text=cc.toString().trim();            
        int formatIndex=0;
        // Blank text skips the format step, so the cell keeps the base style.
        styleRecord = maker.createFormat(cc);
        
        if(!text.equalsIgnoreCase(""))
        {
            try
            {
                String excelformat ;
                excelformat = CCUtil.getStringPropertyByName(cc, "Format");
                // BIT columns keep the base style, and SQL types not listed fall to default and
                // keep it too.
                switch(cc.getValue().getColDesc().getSqlType())
                {
                    case java.sql.Types.BIT:
                        formatIndex = gws.getXfIndex(styleRecord);
                    break;
                    case java.sql.Types.TINYINT:
                    case java.sql.Types.BIGINT:
                    case java.sql.Types.NUMERIC:
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.INTEGER:
                    case java.sql.Types.SMALLINT:
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.REAL:
                    case java.sql.Types.DOUBLE:
                    // An empty format, or the text "null", means the base style is kept.
                    if(excelformat!=null && !excelformat.equals("")
                    &&!excelformat.equalsIgnoreCase("null")){
                        ExcelToolkit.trimSpace(text);
                        styleRecord.setFormatIndex(gws.getFormatIndex(excelformat,relativePath));
                        formatIndex = gws.getXfIndex(styleRecord);                                        
                    }
                    break;
                    case java.sql.Types.DATE:
                    case java.sql.Types.TIME:
                    case java.sql.Types.TIMESTAMP:
                    if(excelformat!=null && !excelformat.equals("")
                    &&!excelformat.equalsIgnoreCase("null"))
					{
                        String fmt="";
                        String tmp="";
                        int posflag = excelformat.length();
                        // A run of five Ms is cut to four, e.g. "MMMMM yyyy" becomes "MMMM yyyy".
                        // When the run is not at the start, the text up to the character before it
                        // is kept.
                        int pos = excelformat.indexOf("MMMMM");
                        if(pos>=0)
                        {
                            if(pos!=0)
                            {
                                fmt = excelformat.substring(0,pos-1);
                            }
                            // reduce the month pattern to "MMMM"
                            fmt = fmt + "MMMM";
                            pos = excelformat.lastIndexOf((int)'M');                                
                            fmt = fmt + excelformat.substring(pos+1,posflag);
                            tmp = fmt;
                        }
                        else
                        {
                            fmt=excelformat;
                        }
                        
                        // A trailing " a" marker is turned into Excel's AM/PM suffix, e.g. "hh:mm
                        // a" becomes "hh:mm\ AM/PM".
                        if(fmt.substring(fmt.length()-2,fmt.length()).equals(" a") )
                        {
                            tmp = fmt.substring(0,fmt.length()-2);                                
                            styleRecord.setFormatIndex(
                            gws.getFormatIndex(tmp+"\\ AM/PM",relativePath));
                        
                        }
                        else if(fmt.indexOf((int)'z') !=-1 || fmt.indexOf((int)'Z') != -1)
                        {
                            // time zone patterns keep the default format
                        }    
                        else
                        {
                            styleRecord.setFormatIndex(
                            gws.getFormatIndex(fmt,relativePath));
                        }
                        formatIndex = gws.getXfIndex(styleRecord);
                    }
                    break;
                default:
                break;
               }
   
            }
        catch(Exception e)
        {
                if(JRLog.isError(2))
                {
                    JRLog.error(2, 5405101, e);
                }

            // Each registered listener gets the exception, in addition to the log entry.
            if(exporter.getListeners() != null)
            {
                for(int m=0;m < exporter.getListeners().length; m++)
                {
                    exporter.getListeners()[m].noteError(Thread.currentThread(), e, 0,"");
                }
            }
        }
        }
    
        // Taken again after the switch so that the returned index always matches the style record
        // in its final state, including after an exception.
        formatIndex = gws.getXfIndex(styleRecord);
    
    return formatIndex;
}

	/**
	 * Trace this cell if its formular needs processing in order to be used in
	 * further cell calculation by summary function.
	 */
	protected boolean makeFormularArea(ExcelCell cell, String pgWs,
 ExcelSheetMaker maker,
			GlobalWorksheet gws, String relativePath) throws IOException {
		// Called for each cell being written. Every FormulaInfo that still refers to the cell by
		// Long key has the reference moved to its sheet/column row list. When the cell is itself a
		// summary cell of a sheet, its displayed number is parsed as the fallback value and its xf
		// index is stored in cellFormulas. Returns true when such a numeric summary cell was
		// found.
		boolean isValidPgSum = false;
		if (getHasSum()) {
			Object o = cell.object;
			if (o instanceof DSDBField) {

				// Row first, then column, the same packing that addCellReference and
				// makeFormularRecord read back.
				long key = ExcelToolkit.createKey(cell.row, cell.col);
				if (cell != null) {
					// Both the report-level summaries and every sheet's summary cells are updated,
					// since either kind can refer to this detail cell.
					for (Enumeration summary = summaries.elements(); summary
							.hasMoreElements();) {
						addCellReference((FormulaInfo) summary.nextElement(), key, pgWs);
					}

					// for each sheet level
					for (Enumeration pageEnums = sums.keys(); pageEnums
							.hasMoreElements();) {
						// The same detail cell is processed for each sheet index; addCellReference
						// does nothing once the Long key has been removed.
						Integer idx = (Integer) pageEnums.nextElement();
						Hashtable perpageSum = (Hashtable) sums.get(idx);

						for (Enumeration summary = perpageSum.keys(); summary
								.hasMoreElements();) {
							Long key1 = (Long) summary.nextElement();

							FormulaInfo info = (FormulaInfo) perpageSum.get(key1);
							addCellReference(info, key, pgWs);
							perpageSum.put(key1, info);
						}
						sums.put(idx, perpageSum);
						// does the current cell hold a summary?
						if (perpageSum.containsKey(new Long(key))) {
							FormulaInfo info = (FormulaInfo) perpageSum.get(new Long(
									key));
							// 15 matches the initial value given to each FormulaInfo and stays
							// when the value cannot be parsed.
							double val = 15;
							String excelFmt = CCUtil.getStringPropertyByName(
									(DSDBField) o, "Format");
							String text = o.toString();
							DbValue value = ((DSDBField) o).getValue();
							int sqlType = value
									.getColDesc().getSqlType();
							// Null or blank values skip parsing, and isValidPgSum stays false for
							// this cell.
							if (value == null || value.isNull()
									|| text.equalsIgnoreCase("")) {
								;
							} else {

								switch (sqlType) {
								case java.sql.Types.TINYINT:
								case java.sql.Types.BIGINT:
								case java.sql.Types.NUMERIC:
								case java.sql.Types.DECIMAL:
								case java.sql.Types.INTEGER:
								case java.sql.Types.SMALLINT:
								case java.sql.Types.FLOAT:
								case java.sql.Types.REAL:
								case java.sql.Types.DOUBLE:

									if (excelFmt != null
											&& excelFmt.length() != 0
											&& !excelFmt
													.equalsIgnoreCase("null")) {

										// The field's format pattern, looked up for this SQL type
										// and the exporter's locale, parses the displayed text.
										// E.g. with a grouping pattern, "1,234.5" parses to
										// 1234.5.
										String suffix = ExcelToolkit.trimSpace(excelFmt);
										text = ExcelToolkit
												.trimSpace(text);
										DecimalFormat df = new DecimalFormat(ReportFormat
												.getOneFormat(sqlType, suffix,exporter.getLocale())
												.getPattern(),new DecimalFormatSymbols(exporter.getLocale()));
										try {
											// On a parse failure the stack trace is printed and
											// val stays at 15.
											val = df.parse(text).doubleValue();
										} catch (ParseException e) {
                                            e.printStackTrace();
										}

									}
									// Any numeric SQL type marks the summary as supported even
									// without a format, so makeFormularRecord can fall back to
									// val.
									isValidPgSum = true;
									info.setIsSupportedByExcel(isValidPgSum);
									info.setValue(val);
									break;
								default:
									break;
								}
							}
							Hashtable formulas;
							// Every summary cell gets an xf index, whatever its type, so
							// makeFormularRecord writes it.
							if (cellFormulas.containsKey(idx) == false) {
								formulas = new Hashtable();
							} else {
								formulas = (Hashtable) cellFormulas.get(idx);// key
																						// Long(
																						// rows,
																						// col)
							}
							int index = applyCellFormat(
									(DSDBField) o,
									gws, maker, relativePath);
							formulas.put(new Long(key), new Integer(index));
							cellFormulas.put(idx, formulas);

						}
					}
					return isValidPgSum;
				}
			}
		}
		return isValidPgSum;
	}

	/**
	 * Markers that summaryNames gives the standard deviation and variance functions;
	 * buildCellFormula expands them into DEVSQ expressions.
	 */
	private static final String DEVSQ = "DEVSQ", DEVSQ1 = "DEVSQ1",
			DEVSQ2 = "DEVSQ2", DEVSQ3 = "DEVSQ3", DEVSQ4 = "DEVSQ4",
			COUNT = "COUNT";

	/**
	 * Report function name -> Excel function name or DEVSQ marker. Lookup is by exact name, so
	 * case matters.
	 */
	static Hashtable summaryNames = new Hashtable();

	static {
		summaryNames.put("Sum", "Sum");
		summaryNames.put("Count", "Count");
		summaryNames.put("Average", "Average");
		summaryNames.put("Maximum", "Max");
		summaryNames.put("Minimum", "Min");
		summaryNames.put("PopulationStdDev", DEVSQ1);
		summaryNames.put("StdDev", DEVSQ2);
		summaryNames.put("PopulationVariance", DEVSQ3);
		summaryNames.put("Variance", DEVSQ4);
	}

	/**
	 * Sorts the 1-based row numbers in place and folds runs of consecutive rows into {first, last}
	 * pairs, e.g. 7, 2, 3, 4 gives {2,4} and {7,7}. Zero marks an empty run, which is safe because
	 * rows start at 1.
	 */
	private Vector mergeRanges(Vector af) {

		Collections.sort(af);

		int rangeNum = af.size();
		int[] tmp = { 0, 0 };
		Vector result = new Vector();
		int key;

		for (int m = 0; m < rangeNum; m++) {
			key = ((Integer) af.get(m)).intValue();
			// The first row starts a run, each next consecutive row extends it, and a gap closes
			// it and starts a new one.
			if (tmp[0] == 0 && tmp[1] == 0) {
				tmp[0] = key;
				tmp[1] = key;
			} else if (tmp[1] == (key - 1)) {
				tmp[1] = key;
			} else {
				int a = tmp[0];
				int b = tmp[1];
				int[] num = { a, b };
				result.add(num);
				tmp[0] = key;
				tmp[1] = key;
			}
		}

		// add temp
		if ((tmp[0] != 0 && tmp[1] != 0)) {
			result.add(tmp);
		}

		return result;

	}

	/**
	 * Files the summary cells collected for the current page under sheet index tier1. A sheet seen
	 * for the first time stores the sumsPerPg object itself, so later puts into sumsPerPg also
	 * land in that sheet's table.
	 */
	void storePageSums(int tier1) {
		if (getHasSum()) {
			if (sums == null) {
				sums = new Hashtable();
			}
			// Nothing is stored when the page found no summary cells.
			if (sumsPerPg != null && sumsPerPg.size() != 0) {
				Integer key = new Integer(tier1);
				if (sums == null) {
					sums = new Hashtable();// (Integer, Hashtable(cell key,
											// FormulaInfo))
					sums.put(new Integer(tier1), sumsPerPg);
				} else if (!sums.containsKey(key)) {// each sheet has a
													// Hashtable
					sums.put(key, sumsPerPg);
				} else {
					// A sheet already present gets the page's cells merged into its table.
					// sumsPerPg is then set to null, and a new table must be supplied before the
					// next page records into it.
					Hashtable poped = (Hashtable) sums.get(key);// merge with
																// existing
																// summary info
					poped.putAll(sumsPerPg);
					sums.put(key, poped);
					sumsPerPg = null;
				}
			}
		}
	}

	/**
	 * Gives each template its own stack of open-group info. Groups in different templates can then
	 * begin and end independently without popping each other's entries.
	 */
	private void switchTemplate(DSContainer cont) {
		DSTemplatible objetmp = cont.getTemplate();

		if (currentTemplate == null) {
			currentTemplate = objetmp;
		}
		if (currentTemplate != objetmp) {

			// The outgoing stack is saved before another one is restored or created, so returning
			// to a template continues with its open groups.
			templateStacks.put(currentTemplate, groupNames);

			if (templateStacks.containsKey(objetmp)) {
				groupNames = (Stack) templateStacks.get(objetmp);// group stack
																	// for
																	// each
																	// template
			} else {
				groupNames = new Stack();
			}
			currentTemplate = objetmp;
		}
	}

	/**
	 * Pushes the begin info of each begin marker, null included, and pops at each end marker. The
	 * begin and end handlers use the top entry to rebuild the suffixed group name.
	 */
	private void trackGroup(DSGroup newGroup) {
		DSGroup group = newGroup;
		switchTemplate((DSContainer) group.getParent());

		// An end marker with an empty stack is ignored, so a stray end never fails.
		if (group.getFlag() == -1) {
			String tmpName = group
					.getBeginSpecialFInfo();
			groupNames.push(tmpName);
		} else if (group.getFlag() == 1) {
			if (groupNames.isEmpty() == false) {
				groupNames.pop();
			} else {
				return;
			}
		}
	}
}
