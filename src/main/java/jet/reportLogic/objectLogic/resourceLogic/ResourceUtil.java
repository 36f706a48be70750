/*
 * Builds a tree of DataContainerInfo records for the data containers of a report and collects, for
 * each one, the mapping field names and business-logic column names its objects use, then builds a
 * ParseResource engine per container from those names. Call initialize() first, because the
 * instance-name map is null until then. parseContainer registers a container's info in that map
 * and links it under its parent's info. It then calls collectNames, which walks the container's
 * object tree and pushes nested containers onto a stack. Each stacked container is parsed
 * afterwards with the current container as its parent. Java formulas are loaded at most once per
 * data source name for the life of the instance.
 */
package jet.reportLogic.objectLogic.resourceLogic;

import com.mirevo.util.JRLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.acl.JetPolicy;
import jet.acl.PermissionManager;
import jet.controls.JetBLColumnName;
import jet.controls.JetBLColumnVector;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnName;
import jet.controls.JetColumnable;
import jet.controls.JetContainable;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.controls.JetQualifyReference;
import jet.controls.JetVector;
import jet.jetc.ReadFailureException;
import jet.naming.PropertyNameConstant;
import jet.report.ChartDefine;
import jet.report.JetChartProperty;
import jet.report.JetLink;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptDBField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptGroupFilter;
import jet.report.JetRptGroupPanel;
import jet.report.JetRptMap;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptObject;
import jet.report.JetRptPageEnd;
import jet.report.JetRptPagePanel;
import jet.report.JetRptPageStart;
import jet.report.JetRptParamLink;
import jet.report.JetRptParameterField;
import jet.report.JetRptQueryComponent;
import jet.report.JetRptReportBody;
import jet.report.JetRptReportPanel;
import jet.report.JetRptSectionObject;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubReport;
import jet.report.JetRptSubReturnValue;
import jet.report.JetRptSystemVariable;
import jet.report.JetRptTextBox;
import jet.report.SubReportLinks;
import jet.report.chart.JetRptChartPlatform;
import jet.report.paragraph.build.JetRptParagraph;
import jet.report.table.JetRptNewTable;
import jet.report.tabular.JetRptTabular;
import jet.report.tabular.JetRptTabularCell;
import jet.reportLogic.objectLogic.DataContainerLogic;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.DataSet;
import jet.reportset.JCannotFindCatalogException;
import jet.reportset.JetRptDataSet;
import jet.reportset.JetRptHDSDataSet;
import jet.reportset.JetRptReport;
import jet.universe.JetUDatabase;
import jet.universe.JetUResourceEntity;
import jet.universe.JetUUniverse;
import jet.universe.exception.GenerateFormulasCodeException;
import jet.universe.exception.LoadJavaFormulaException;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.RLSTools;
import jet.util.StringTools;
import jet.util.TreeIterater;

/**
 * Holds per-parse state: the instance-name map and root info are reset by initialize(), while the
 * list of loaded data source names is kept across resets.
 */
class ResourceUtil {

	/**
	 * Maps container instance name to its DataContainerInfo. collectNames and parseContainer read
	 * it without a null check, so it must be created by initialize() before any parse.
	 */
	private Hashtable infoByInstName = null;

	/**
	 * Set to the first info created after initialize(), even when that parse stops early because
	 * the data set has no universe.
	 */
	private DataContainerInfo rootInfo = null;

	/** The data source names that has loaded the java formula files */
	private Vector loadedDataSourceNames = new Vector();

	public ResourceUtil() {

	}

	/**
	 * Parses cont from itself downward, recursing into nested containers without stopping at
	 * non-inheriting ones, and builds parse engines.
	 */
	protected void parseContainer(JetRptDataContainer parent, JetRptDataContainer cont) {
		parseContainer(parent, cont, true, false);
	}

	/**
	 * Starts the object walk at dc itself and builds parse engines.
	 */
	protected void parseContainer(JetRptDataContainer parent, JetRptDataContainer dc, boolean loop, boolean interruptByNonInherit) {

		parseContainer(parent, dc, dc, loop, interruptByNonInherit);

	}

	protected void parseContainer(JetRptDataContainer parent, JetRptDataContainer cont, JetRptObject start, boolean loop, boolean interruptByNonInherit) {
		parseContainer(parent, cont, start, loop, interruptByNonInherit, true);
	}

	/**
	 * Registers the info before collectNames runs, because collectNames looks it up again by
	 * instance name. The parse engine is built only after all names are gathered, including those
	 * from nested containers parsed during collectNames.
	 */
	protected void parseContainer(JetRptDataContainer parent, JetRptDataContainer cont, JetRptObject start, boolean loop, boolean interruptByNonInherit, boolean withData) {

		DataContainerInfo info = new DataContainerInfo(cont);
		if (rootInfo == null) {
			rootInfo = info;
		}		

		// The data set is null when nothing is bound to the container; the universe check and
		// formula loading are then skipped.
		DataSet ds = ObjectLogicFactory.getDataContainerLogic().getUsedDataSet(cont);

		// Check whether uUniverse exists unless nothing is bound with a dataset.
		if (ds != null && ds.getCurrentUniverse() == null) {
			// The container is not registered and not walked, so any container that names it as
			// parent gets a null parent info.
			JRLog.error(3, 3215012, new JCannotFindCatalogException());
			return;
		}

		/** Load the java formula */
		if (withData && ds != null && (!loadedDataSourceNames.contains(ds.getDataSourceName())))
			try {
				// The name is recorded before loading, so a data source whose load fails is not
				// tried again on later parses. Every listed failure is logged with the same code,
				// and parsing goes on.
				loadedDataSourceNames.add(ds.getDataSourceName());
				ds.getCurrentUniverse().loadJavaFormula(ds.getDataSourceName());
			} catch (ReadFailureException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (FileNotFoundException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (GenerateFormulasCodeException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (ClassNotFoundException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (IOException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (InstantiationException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (IllegalAccessException ex) {
				JRLog.error(3, 3215008, ex);
			} catch (LoadJavaFormulaException ex) {
				JRLog.error(3, 3215008, ex);
			}

		// A later parse of the same instance name replaces the earlier map entry.
		if (infoByInstName.containsKey(cont.getInstName())) {
			infoByInstName.remove(cont.getInstName());
		}

		infoByInstName.put(cont.getInstName(), info); // assumes instName is unique

		DataContainerInfo parentInfo = null;

		if (parent != null) {
			// The parent's info is found only if the parent was registered first; otherwise the
			// new info has no parent and is not added as anyone's child.
			parentInfo = (DataContainerInfo) infoByInstName.get(parent.getInstName());
		}

		info.setParent(parentInfo);
		if (parentInfo != null) {
			parentInfo.addChild(info);
		}
        // datasetType, inherit, dataSourceName and uQueryName are filled only when a data set
        // exists; otherwise they keep the DataContainerInfo defaults.
        info.setDataSet((JetRptDataSet) ds);
		if (ds != null) {
			info.datasetType = ds.getMappingListSrc();
			info.inherit = cont.dataInherit.get();
			info.dataSourceName = ds.getDataSourceName();
			info.uQueryName = ds.getQueryName();
		}

		collectNames(parent, cont, start, loop, interruptByNonInherit, withData);

		// Without data, names are still collected but no ParseResource is built.
		if (withData) {
			buildParseEngine(info);
		}

	}

	/**
	 * Walks the tree from start, which may be a page panel rather than cont, and adds names to
	 * cont's info. Some link and change-by names go to the parent's info instead.
	 */
	private void collectNames(JetRptDataContainer parent, JetRptDataContainer cont, JetRptObject start, boolean loop, boolean interruptByNonInherit, boolean withData) {

		Vector ignoreParams = new Vector();

		JetRptReport rpt = JetRptReport.getReport(start);
		JetUUniverse uUniverse = rpt.getReportset().getUniverse();

		DataContainerInfo brotherInfo = (DataContainerInfo) infoByInstName.get(cont.getInstName());
		DataContainerInfo info = (DataContainerInfo) infoByInstName.get(cont.getInstName());

		DataContainerInfo parentInfo = (parent == null) ? null : (DataContainerInfo) infoByInstName.get(parent.getInstName());
		JetRptDataSet ds = info.getDataSet();
		// A container that does not inherit data gets every resource name of its own data set up
		// front, whatever its objects use.
		if (!info.inherit) {
			if (ds != null) {
				Vector values = ObjectLogicFactory.getDataSetLogic().getResourceNamesInDataset(ds);
				for (int i = 0; i < values.size(); i++) {
					addMappingField(info, ((String) values.elementAt(i)));
				}
			}
		}

		Stack scs = new Stack();
		TreeIterater it = new TreeIterater(start, false);
		JetObject jo;

		// For an editable report, the change-by-field tables of objects are not read.
		boolean isPageTemplate = rpt.isEditable();

		addLoop: while ((jo = (JetObject) it.next()) != null) {

			if (jo instanceof JetRptDataContainer) {

				// cont itself matches the nested types too, but it is not stacked, so the walk
				// continues into its children; its expression names are added here.
				if (jo == cont) {
					List exps = ObjectLogicFactory.getDataContainerLogic().getUsedMappingNamesInIExpression(cont);
					for (int i = 0; i < exps.size(); i++) {
						addMappingField(info, (String) exps.get(i));
					}

					if (cont instanceof JetRptSectionObject) {
						List names = ObjectLogicFactory.getSectionObjectLogic().getUsedMappingNamesInBrowserIExpression((JetRptSectionObject) cont);
						for (int i = 0; i < names.size(); i++) {
							addMappingField(info, (String) names.get(i));
						}
					}
				} else {

					// Nested containers of the types accepted by isNestedContainer() are stacked and their
					// branch skipped. Their names go to their own info when parsed after the walk,
					// not to this container.
					if (isNestedContainer((JetRptDataContainer) jo)) {
						scs.push(jo);
						it.skipBranch();
						continue addLoop; // it contains itself and goes to
					}
					// the next child
				}
			}

			if (!isPageTemplate) {
				/** Dealing ChangeByFlds */
				IntKeyHashtable ht = jo.getChangByF();

				/** Changed By Fields */
				if (ht != null) {
					// Every value in the change-by-field table is upper-cased and added as a
					// mapping field.
					IntVector v = ht.keys();
					if (v != null) {
						String valVal;
						int valLen = v.size();
						Integer valColName = null;
						if (jo instanceof JetRptDBField) {
							valColName = (Integer) ((JetRptDBField) jo).getPrimProp().get("ColumnName");
						}

						for (int valI = 0; valI < valLen; valI++) {
							valVal = (String) ht.get(v.elementAt(valI));
							addMappingField(info, valVal.toUpperCase());
						}
					}
				}
			}

			if (jo instanceof JetRptSubReturnValue) {
				// Main-column names of return values are kept separately and passed to the parse
				// engine through setNamesInReturnValue.
				info.namesInReturnValue.addElement(((JetRptSubReturnValue) jo).mainColumn.toString().toUpperCase());
			}

			Hashtable table = jo.getProperties();
			Enumeration enumAllProps = table.keys();

			while (enumAllProps.hasMoreElements()) {

				JetProperty p = (JetProperty) table.get(enumAllProps.nextElement());

				// Query components contribute only properties that are changed by another object.
				if ((jo instanceof JetRptQueryComponent) && !p.isChangeByOther()) {
					continue;
				}

				if (p.isChangeByOther()) {
					DataContainerInfo i = info;

					// A property of cont whose data control type is 0 names a field of the
					// enclosing container, so it goes to the parent info. For a root container
					// that info is null and addMappingField ignores the name.
					if ((jo instanceof JetRptDataContainer) && (ObjectLogicFactory.getDataContainerLogic().getDataControlType((JetRptObject) jo, p.getName()) == 0) && (jo == cont)) {
						i = parentInfo;
					}
					addMappingField(i, ((String) p.getChangeByObject()).toUpperCase());
					continue;
				}

				if (p instanceof JetColumnable) {

					// The column property at index 584 is skipped when the same object's property
					// at index 490 holds a non-blank string.
					if (p.getName().equals(PropertyNameConstant.PROPERTY_NAMES[584])) {
						JetProperty fn = (JetProperty) table.get(PropertyNameConstant.PROPERTY_NAMES[490]);
						String fNString = null;

						if (fn != null) {
							fNString = (String) fn.getValue();
						}

						if ((fn != null) && (fNString != null) && (fNString.trim().length() != 0)) {
							continue;
						}
					}

					if (p instanceof JetColumnName) {
						// add mapping field
						boolean addToInfo = true;
						String val = p.toString();
						if ((val == null) || (val.length() == 0)) {
							continue;
						}

						JetContainable parent2 = jo.getParent();

						// For parameter links inside a subreport, addToInfo stays true, so the
						// column name is added to this container's info like any other column.
						if ((jo instanceof JetRptParamLink) && parent2 instanceof JetRptSubReport) {
							String reportName = ((JetRptSubReport) parent2).report.get();
							boolean isColumn = ((JetRptParamLink) jo).isColumn.get();
						} else if ((jo instanceof JetRptSubLink) && (parent2 instanceof JetRptDataContainer)) {
							// A sub link joins two levels. For a link main column A to sub column
							// B, A is added to the parent's info and B to this info; the plain add
							// below is skipped.
							addToInfo = false;

							/** 'col=col' linking */
							addMappingField(parentInfo, val);

							val = ((JetRptSubLink) jo).sNSubColumn;
							addMappingField(info, val);
						}

						if (addToInfo) {
							addMappingField(info, val);

						}

					} else if (p instanceof JetVector) {

						Vector values = ((JetVector) p).get();
						for (int i = 0; i < values.size(); i++) {
							// Values of vector properties are upper-cased, unlike single column
							// names, which are added as they are.
							String val = (values.elementAt(i)).toString().toUpperCase();

							if ((val == null) || (val.length() == 0)) {
								continue;
							}
							addMappingField(info, val);
							// SortBy entries are also kept as group parameters for the parse
							// engine.
							if (p.getName().equals("SortBy")) {
								// save group params
								info.groupParams.addElement(val);
							}
						}
					} else if (p instanceof JetLink) {

						// A link to a report adds the main column of each of its sub links to this
						// container's info.
						if (((JetLink) p).linkReport()) {
							SubReportLinks links = ((JetLink) p).getLink();

							if ((links != null) && (links.links != null)) {

								for (int i = 0; i < links.links.size(); i++) {
									addMappingField(info, ((JetRptSubLink) links.links.elementAt(i)).sNMainColumn);
								}
								String name = new String(rpt.getInstName() + ",");

								Vector links1 = getLinkedSubLinks(links.rptName);

								for (int i = 0; i < links1.size(); i++) {
									addMappingField(info, ((JetRptSubLink) links1.elementAt(i)).sNMainColumn);
								}

							}

						} else {

							// Any other link adds its single column name when that name is
							// non-empty.
							String val = ((JetLink) p).getColumnName();
							if (val.length() > 0) {
								addMappingField(info, val);
							}
						}

					} else if (p instanceof JetChartProperty) {

						// Chart definitions add the x and y fields, and the z field only for 3D. A
						// missing definition or x field adds nothing.
						ChartDefine def = (ChartDefine) ((JetChartProperty) p).getObject();

						if ((def == null) || (def.x == null)) {
							continue;
						}
						addMappingField(info, def.x);
						addMappingField(info, def.y);
						if (def.b3D) {
							addMappingField(info, def.z);
						}
					}

					// The JetBLColumnName may be contained in various types,
					// eg, description for columnName.
				} else if (p instanceof JetBLColumnable) {
					// Business-logic columns go to blColumnNames, not mappingFlds.
					if (p instanceof JetBLColumnName) {
						addBlColumnName(info, p.toString());
					} else if (p instanceof JetBLColumnVector) {
						Vector values = ((JetVector) p).get();
						for (int i = 0; i < values.size(); i++) {
							String val = (values.elementAt(i)).toString();
							if ((val == null) || (val.length() == 0)) {
								continue;
							}
							addBlColumnName(info, val);
						}
					}
				}

				else if (p instanceof JetQualifyReference) { // subpage
					// Page start and end objects make collectNames walk their page panel with the
					// same cont, so those names land in this info. When loop is set, that call
					// also parses the nested containers it stacked.
					if ((jo instanceof JetRptPageStart) || (jo instanceof JetRptPageEnd)) {
						JetRptPagePanel panel = null;
						if (jo instanceof JetRptPageStart) {
							panel = ((JetRptPageStart) jo).getPagePanel();

						} else {
							panel = ((JetRptPageEnd) jo).getPagePanel();

						}
						collectNames(parent, cont, panel, loop, interruptByNonInherit, withData);
					}
				}
			}

			// Field objects already contributed through their properties above.
			if ((jo instanceof JetRptDBField) || (jo instanceof JetRptParameterField)) {
				// already done
			} else if (jo instanceof JetRptGroupFilter) {

				String ss = ((JetRptGroupFilter) jo).exp2.get();
				// One leading '@' or ':' is stripped, so "@Total" becomes "Total". The name is
				// added only if the data set resolves it to a resource entity.
				if (ss.startsWith("@") || ss.startsWith(":")) {
					ss = ss.substring(1);
				}

				JetUResourceEntity re = null;
				Object ree = ds.getResourceByName(ss);
				if (ree != null && (ree instanceof JetUResourceEntity)) {
					re = (JetUResourceEntity) ree;
				}
				if (re != null) {
					addMappingField(info, ss);
				}
			}

			else if (jo instanceof JetRptGroupPanel) {
				JetRptGroupPanel hdr = (JetRptGroupPanel) jo;
				// Group panels add their group-by name to groupParams, except report panels. A
				// non-blank business-logic column is also recorded.
				if (!(hdr instanceof JetRptReportPanel)) {
					info.groupParams.addElement(hdr.sNGroupBy);

				}

				if ((hdr.blColumnName.get() != null) && (hdr.blColumnName.get().trim().length() != 0)) {
					addBlColumnName(info, hdr.blColumnName.get());
				}

			} else if (jo instanceof JetRptSubReport) {

				JetRptSystemVariable jrsv = new JetRptSystemVariable();
				JetRptSubReport subRpt = (JetRptSubReport) jo;

				// A blank source name selects the universe's default database; otherwise that
				// named database is used.
				String uniName = subRpt.sourceName.get();
				String catalogName = subRpt.queryName.get();
				String reportPath = subRpt.security.get();

				String rlsName = jrsv.getUserName();

				JetUDatabase dbName = null;
				if (StringTools.nullOrAllSpaces(uniName)) {
					dbName = uUniverse.getDatabase();
				} else {
					dbName = uUniverse.getDatabase(uniName);
				}

				JetPolicy policy = null;
				PermissionManager pm = null;
				try {
					// The permission manager is built only when user name, security path and
					// database are all present. Any exception is logged and leaves policy null, so
					// the subreport adds no names.
					if (!StringTools.nullOrAllSpaces(rlsName) && (reportPath != null) && (dbName != null)) {
						pm = new PermissionManager(dbName, rlsName, reportPath);
					}
					if ((pm != null) && pm.isValidRLS()) {
						policy = pm.getRLSPolicy();
					}
				} catch (Exception ex) {
					JRLog.error(2, ex);
				}
				if (policy != null) {
					// When a valid row-level security policy exists, the parameters it uses are
					// added as mapping fields.
					Vector vector = RLSTools.getParamsInPolicy(dbName, catalogName, policy);

					int size = vector.size();

					for (int x = 0; x < size; x++) {
						addMappingField(info, ((String) vector.elementAt(x)));
					}
				}

			} else if (jo instanceof JetRptChartPlatform) {
				String[] fieldNames = ((JetRptChartPlatform) jo).getMappingNames();
				if (fieldNames != null) {
					// Chart platforms with business-logic data add their names as business-logic
					// columns as they are; otherwise the names are upper-cased mapping fields.
					if (((JetRptChartPlatform) jo).isBVData.get()) {
						for (int i = 0; i < fieldNames.length; i++) {
							addBlColumnName(info, fieldNames[i]);
						}
					} else {
						for (int i = 0; i < fieldNames.length; i++) {
							addMappingField(info, fieldNames[i].toUpperCase());
						}
					}
				}
			}
		}

		// Stacked containers are parsed last-found first, each with cont as parent and itself as
		// start.
		if (loop) {
			while (!scs.empty()) {
				JetRptDataContainer child = (JetRptDataContainer) scs.pop();
				// With interruptByNonInherit, containers that do not inherit data are popped and
				// skipped. For a stack [A inherits, B does not], B is dropped and A is parsed. If
				// only non-inheriting containers remain, the loop ends.
				if (interruptByNonInherit) {

					while (!scs.empty() && child != null && !child.dataInherit.get()) {
						child = (JetRptDataContainer) scs.pop();
					}

					if ((child == null || (child != null && !child.dataInherit.get()))) {
						break;
					}
				}

				// Guards against parsing cont as its own child.
				if (child != cont) {
					parseContainer(cont, child, child, loop, interruptByNonInherit, withData);
				}

			}
		}
	}

	/**
	 * Ignores blank names and a null info, and keeps the first occurrence of a name. The
	 * comparison is case-sensitive, so "Name" and "NAME" are both kept.
	 */
	private final void addMappingField(DataContainerInfo info, String fName) {
		if (fName == null || fName.trim().length() == 0 || info == null) {
			return;
		}

		if (!info.mappingFlds.contains(fName)) {
			info.mappingFlds.addElement(fName);
		}
	}

	/**
	 * Same rules as addMappingField, applied to the business-logic column list.
	 */
	private final void addBlColumnName(DataContainerInfo info, String colName) {
		if (colName == null || colName.trim().length() == 0 || info == null) {
			return;
		}

		if (!info.blColumnNames.contains(colName)) {
			info.blColumnNames.addElement(colName);
		}
	}

	private Vector getLinkedSubLinks(String reportName) {
		Vector ret = new Vector();

		return ret;
	}

	/**
	 * A container with no mapping fields and no business-logic columns gets no engine, but its
	 * query parameters are still parsed.
	 */
	private void buildParseEngine(DataContainerInfo info) {
		if (info == null) {
			return;
		}

		JetRptDataContainer cont = info.container;
		JetUUniverse uUniverse = JetRptReport.getReport(cont).getReportset().getUniverse();

		if ((info.mappingFlds.size() == 0) && (info.blColumnNames.size() == 0)) {
		} else {
			boolean isHdsFileDB=false;
			// Business-logic data containers are flagged to ParseResource as HDS file databases.
			if(ObjectLogicFactory.getDataContainerLogic().getDataContainerType(info.container) == DataContainerLogic.TYPE_BL_DATACONTAINER)
			{
				isHdsFileDB=true;

			}
			
			ParseResource pe = new ParseResource(uUniverse, info.dataSourceName, info.uQueryName, info.mappingFlds, info.blColumnNames, info.groupParams, isHdsFileDB, info.datasetType);
			pe.setNamesInReturnValue(info.namesInReturnValue);

			if (cont instanceof JetRptChartPlatform) {
				Vector v = ((JetRptChartPlatform) cont).getUserDefinedSummary();
				if ((v != null) && (v.size() > 0)) {

				}
			}

			info.parseEngine = pe;
			// When datasetType equals 3, the data set is cast to JetRptHDSDataSet. Its fields are
			// copied into resolvedParams with upper-cased keys, and the table is created on first
			// use.
			if (info.datasetType == 3) {
				JetRptHDSDataSet jrhds = (JetRptHDSDataSet) info.getDataSet();
				Hashtable fieldsV = jrhds.getFields();

				if (fieldsV != null && fieldsV.size() > 0) {
					Hashtable hash = new Hashtable();
					Enumeration keys = fieldsV.keys();
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						Object value = fieldsV.get(key);
						if (info.resolvedParams == null) {
							info.resolvedParams = new Hashtable();
						}
						info.resolvedParams.put(key.toUpperCase(), value);
					}
				}
			}
			// The engine is initialized before its parameter buffer is read into extraParams.
			info.parseEngine.initialize();

			boolean containsUnnamedParameterField = false;
			info.extraParams = pe.getParamsBuff();
			if (info.extraParams.size() != 0) {
				containsUnnamedParameterField = true;
			}

		}

		/** Dealing Query full SQL Query Parameters */
		info.parseQueryParameters(null, null, null);

	}

	/**
	 * Returns true only for the listed container types, and false for null. Containers of any
	 * other type are walked as part of the current container.
	 */
	private boolean isNestedContainer(JetRptDataContainer dc) {

		if ((dc == null) || !((dc instanceof JetRptReportBody) || (dc instanceof JetRptSectionObject) || (dc instanceof JetRptNewTable) || (dc instanceof JetRptCTCrossTab) || (dc instanceof JetRptChartPlatform) || (dc instanceof JetRptParagraph) || (dc instanceof JetRptTabular) || (dc instanceof JetRptTabularCell) || (dc instanceof JetRptTextBox) || (dc instanceof JetRptMap) || (dc instanceof JetRptMultiValueContainer))) {
			return false;
		}

		return true;
	}

	/**
	 * Starts a fresh parse tree; the record of loaded data sources is kept, so formulas are not
	 * loaded again.
	 */
	protected void initialize() {
		infoByInstName = new Hashtable();
		rootInfo = null;
	}

	/**
	 * Drops the map, so parseContainer needs another initialize() before use. rootInfo is left as
	 * it was.
	 */
	protected void clear() {
		infoByInstName = null;
	}

	/**
	 * Returns the info of the first container parsed since initialize(), or null if none was
	 * parsed.
	 */
	protected DataContainerInfo getRootInfo() {
		return rootInfo;
	}

}
