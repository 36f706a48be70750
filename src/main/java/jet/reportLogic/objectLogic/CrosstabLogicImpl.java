/*
 * Builds and edits crosstab report objects. createCrossTable lays out header, text, title, label,
 * aggregation-info and aggregation cells from a CrosstableInfo, and the insert, remove, move and
 * reset methods keep those children consistent when one row, column or measure changes. Every
 * child carries a depth (or xdepth/ydepth) and, for measures, an index, so each edit walks the
 * children and shifts these numbers before adding or removing cells. Sizes come from a
 * CrosstableGeometryState that refreshCrosstabGeometryInfo pushes onto the children.
 * formatCrosstab chains these edits to match a new CrosstableInfo, with the formatting flag
 * keeping refreshSpecailAggregation idle until it ends.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import jet.Env;
import jet.controls.JetBLColumnable;
import jet.controls.JetColumnable;
import jet.controls.JetProperty;
import jet.naming.PropertyNameConstant;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggInfo;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptDataContainer;
import jet.report.JetRptField;
import jet.report.JetRptObject;
import jet.report.filter.JetRptTypedFilterExpression;
import jet.reportLogic.objectInfo.CTHdFldInfo;
import jet.reportLogic.objectInfo.CTSpecialFldInfo;
import jet.reportLogic.objectInfo.CTSumFldInfo;
import jet.reportLogic.objectInfo.CrosstableInfo;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableGeometryState;
import jet.reportLogic.objectLogic.crosstabLogic.CrosstableStructureState;
import jet.reportset.DataSet;
import jet.reportset.JetRptDataSet;
import jet.universe.businesslogic.DataElementInfo;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;

/**
 * Holds one piece of mutable state, the formatting flag; every other method works only on the
 * crosstab passed in. basicComponentLogic, setIExpression, isInheritDataSet and getDataContainer
 * are inherited members, used to add and remove children, set filters and walk parent containers.
 */
class CrosstabLogicImpl extends DataContainerLogicImpl implements CrosstabLogic {
	// Set while formatCrosstab runs; refreshSpecailAggregation does nothing meanwhile.
	private boolean formatting ;
        
    /**
     * Builds a fresh crosstab in one pass. An outer loop over column levels 0..size_x and an inner
     * loop over row levels 0..size_y add the header fields for each level and one aggregation cell
     * per measure at every (xdepth, ydepth) pair. Titles and labels are appended next, then
     * blank-measure sizes are applied, geometry is computed and the four suppression switches are
     * set. The vectors of the passed info are used directly, not copied.
     */
    public JetRptCTCrossTab createCrossTable(CrosstableInfo crosstableInformation) {
        Vector vecColumn = crosstableInformation.getColumnFldInfos();
        Vector vecRow = crosstableInformation.getRowFldInfos();
        Vector vecSum = crosstableInformation.getSummaryFldInfos();

        // Add a default, empty aggregation.
        if (vecSum.size() == 0) {
            // Changes the caller's summary vector. A measure built from two empty strings is added
            // so the loops below still produce one aggregation info and a cell at every level,
            // which isBlankMeasure later reports as blank.
            vecSum.add(new CTSumFldInfo("", ""));
        }

        // The info stores a horizontal flag while the crosstab stores the opposite, vertical,
        // flag. Vertical layout places aggregation labels along the row levels.
        boolean isVetical = !crosstableInformation.isHorizontal();
        // has_D_Label is true when at least one column or row header carries a title, and
        // has_M_Label when at least one measure carries a label, as judged by
        // CrosstableStructureState.
        boolean has_D_Label = CrosstableStructureState.checkDimensionLabel(crosstableInformation.getColumnFldInfos(), crosstableInformation.getRowFldInfos());
        boolean has_M_Label = CrosstableStructureState.checkMeasureLabel(crosstableInformation.getSummaryFldInfos());

        // Dimension titles force labels on: a crosstab with any header title also gets a label for
        // every measure at every level, even if all label texts are empty.
        if (has_D_Label) {
            has_M_Label = true;
        }

        JetRptCTCrossTab crosstab = new JetRptCTCrossTab();
        crosstab.setEditable();
        // Gaps, layout and boundary are copied before any child is added.
        crosstab.vGap.setUnitValue(crosstableInformation.getVGap());
        crosstab.hGap.setUnitValue(crosstableInformation.getHGap());
        crosstab.verticalLayout.set(isVetical);

        // Init crosstab boundary
        crosstab.boundaryValue.set(crosstableInformation.getBoundary());
        crosstab.repeatAgg.set(crosstableInformation.isRepeatAgg());
        crosstab.isOutSideAggTitle.set(crosstableInformation.isOutSetTitle());

        // Table style and style inheritance are stored exactly as given in the info.
        crosstab.isTableStyle.set(crosstableInformation.isTableStyle());
        crosstab.styleInherit.set(crosstableInformation.isStyleInherit());
        String cssFile = getStyleFileName(crosstableInformation.getStyle());
        // Three outcomes. A non-blank name not containing "None*.css" is stored. A non-null name
        // that is empty or only spaces leaves the property untouched. A null name, or one
        // containing "None*.css", stores the "None*.css" marker, which applyStyle treats as having
        // no style.
        if (cssFile != null && cssFile.trim().length() > 0 && cssFile.indexOf("None*.css") < 0) {
            crosstab.styleFile.set(cssFile);
        } else if (cssFile != null && cssFile.trim().length() == 0) {
        } else {
            crosstab.styleFile.set("None*.css");
        }

        // Init dataset(container/self)
        crosstab.dataInherit.set(crosstableInformation.isInheritDataSet());
        // A null data set leaves the crosstab's data set property as created, and the filter is
        // applied only when one is given.
        if (crosstableInformation.getDataSet() != null) {
            crosstab.dataSet.setObject(crosstableInformation.getDataSet());
        }
        // Init filter
        if (crosstableInformation.getFilter() != null) {
            setIExpression(crosstab, crosstableInformation.getFilter());
        }

        // Sizes are taken after the default measure may have been added, so size_z is at least 1.
        int size_x = vecColumn.size();
        int size_y = vecRow.size();
        int size_z = vecSum.size();

        int depth_x, depth_y, index_z;

        // The loop is inclusive because aggregation cells exist at one more level than headers.
        // With two column headers, cells are made at xdepth 0, 1 and 2, while header fields are
        // made only at depth 0 and 1.
        for (depth_x = 0; depth_x <= size_x; depth_x++) {
            // Add x header
            if (depth_x != size_x) {
                // Each real column level gets a text field and a DB field at the same depth. The
                // DB field is bound to the header info at that position and scoped to "Column".
                basicComponentLogic.add(crosstab, createHdTextField(depth_x, true));

                JetRptCTHdDBField dbField = createHdDBField(depth_x, (CTHdFldInfo) vecColumn.elementAt(depth_x));
                dbField.height.setUnitValue(1037);
                dbField.scope.set("Column");
                basicComponentLogic.add(crosstab, dbField);
            } else if (depth_x == 0) // X unnamed.
            {
                JetRptCTHdTextField textField = createHdTextField(depth_x, true);
                textField.height.setUnitValue(1037);
                textField.scope.set("Column");
                basicComponentLogic.add(crosstab, textField);
            }

            for (depth_y = 0; depth_y <= size_y; depth_y++) {
                // Row header fields are added only on the first column pass, so each row level
                // gets its fields once rather than once per column level.
                if (depth_x == 0) // Add y header on the first "X".
                {
                    if (depth_y != size_y) {
                        basicComponentLogic.add(crosstab, createHdTextField(depth_y, false));

                        JetRptCTHdDBField dbField = createHdDBField(depth_y, (CTHdFldInfo) vecRow.elementAt(depth_y));
                        // Row DB fields start 4800 wide and column ones 1037 tall.
                        // refreshCrosstabGeometryInfo later recalculates both from the geometry
                        // state.
                        dbField.width.setUnitValue(4800);
                        dbField.scope.set("Row");
                        basicComponentLogic.add(crosstab, dbField);
                    } else if (depth_y == 0) // Y unnamed.
                    {
                        JetRptCTHdTextField textField = createHdTextField(depth_y, false);
                        textField.width.setUnitValue(4800);
                        textField.scope.set("Row");
                        basicComponentLogic.add(crosstab, textField);
                    }
                }

                // Search aggregation field satisfy condition.
                boolean hasSpecialField = false;
                for (index_z = 0; index_z < size_z; index_z++) {
                    if (vecSum.elementAt(index_z) instanceof CTSpecialFldInfo) {
                        CTSpecialFldInfo specialFldInfo = (CTSpecialFldInfo) vecSum.elementAt(index_z);

                        // Aggregation field "Total".
                        if (specialFldInfo.type == 0) {
                            if (-1 == specialFldInfo.refer) // Default value is -1
                            {
                                hasSpecialField = true;
                            } else if (specialFldInfo.isX) {
                                if (depth_x >= specialFldInfo.refer) {
                                    hasSpecialField = true;
                                }
                            } else {
                                if (depth_y >= specialFldInfo.refer) {
                                    hasSpecialField = true;
                                }
                            }
                        } // Aggregation field "rate of column".
                        else if (specialFldInfo.type == 1) {
                            if (-1 == specialFldInfo.refer) // Default value is -1
                            {
                                if (depth_x <= specialFldInfo.breakBy) {
                                    hasSpecialField = true;
                                }
                            } else {
                                if (depth_x <= specialFldInfo.breakBy && depth_x >= specialFldInfo.refer) {
                                    hasSpecialField = true;
                                }
                            }
                        } // Aggregation field "rate of row".
                        else if (specialFldInfo.type == 2) {
                            if (-1 == specialFldInfo.refer) // Default value is -1
                            {
                                if (depth_y <= specialFldInfo.breakBy) {
                                    hasSpecialField = true;
                                }
                            } else {
                                if (depth_y <= specialFldInfo.breakBy && depth_y >= specialFldInfo.refer) {
                                    hasSpecialField = true;
                                }
                            }
                        }

                        if (hasSpecialField) {
                            // Special cells get the same fixed default size as plain ones;
                            // refreshCrosstabGeometryInfo sets the real sizes at the end.
                            JetRptCTAggSpecialField aggSpecialField = createAggSpecialField(depth_x, depth_y, index_z, specialFldInfo);
                            aggSpecialField.width.setUnitValue(4800);
                            aggSpecialField.height.setUnitValue(1037);
                            basicComponentLogic.add(crosstab, aggSpecialField);
                        }

                        // One aggregation info per measure is added, at the first cell only, so
                        // the crosstab has as many infos as vecSum has entries, whether or not the
                        // special measure got a cell at (0, 0).
                        if (depth_x == 0 && depth_y == 0) {
                            basicComponentLogic.add(crosstab, createAggInfo(index_z, specialFldInfo));
                        }

                        // Cleared because the flag is declared outside the measure loop and would
                        // otherwise carry into the next measure.
                        hasSpecialField = false;
                    } // Normal aggregation.
                    else {
                        // Any measure that is not a CTSpecialFldInfo is treated as a plain
                        // CTSumFldInfo.
                        CTSumFldInfo sumFldInfo = (CTSumFldInfo) vecSum.elementAt(index_z);
                        JetRptCTAggField aggField = createAggField(depth_x, depth_y, index_z, sumFldInfo);
                        aggField.width.setUnitValue(4800);
                        aggField.height.setUnitValue(1037);

                        // Default alignment comes from the data set. The measure's business column
                        // name is resolved to a data element, whose mapping name, together with
                        // the aggregation function, selects the horizontal and vertical defaults.
                        // With no column name or no data set, the cell keeps its own alignment.
                        JetRptDataSet dataSet = crosstableInformation.getDataSet();
                        String mappingName = "";
                        if (sumFldInfo.blColumnName != null && !sumFldInfo.blColumnName.equals("")) {
                            mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, sumFldInfo.blColumnName)).getRefMappingName();
                        }

                        if (dataSet != null && !mappingName.equals("")) {
                            aggField.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, sumFldInfo.aggFunc));
                            aggField.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, sumFldInfo.aggFunc));
                        }
                        // Plain measures get a cell at every level pair, unlike special ones,
                        // which depend on the checks above.
                        basicComponentLogic.add(crosstab, aggField);
                        if (depth_x == 0 && depth_y == 0) {
                            basicComponentLogic.add(crosstab, createAggInfo(index_z, sumFldInfo));
                        }
                    }
                } // add aggregation field.
            } // add aggregation field(Y).
        } // add x header.

        // Add the dimension titles.
        if (has_D_Label) {
            // Titles are numbered by their position in each header vector, so the title at depth i
            // belongs to header i on its axis.
            addTitleFields(vecColumn, crosstab);
            addTitleFields(vecRow, crosstab);
        }

        // Add the aggregation labels.
        int max_depth = isVetical ? size_y : size_x;
        boolean hasLabel = false;
        for (int depth = 0; depth <= max_depth; depth++) {
            for (index_z = 0; index_z < size_z; index_z++) {
                if (vecSum.elementAt(index_z) instanceof CTSpecialFldInfo) {
                    CTSpecialFldInfo specialFldInfo = (CTSpecialFldInfo) vecSum.elementAt(index_z);

                    // The label test follows the axis that carries labels: a condition on the
                    // other axis always gets a label, because some cell at that level can show the
                    // measure. For example, in vertical layout a type 1 measure gets a label at
                    // every row level, while a type 2 measure gets one only at row levels between
                    // refer and breakBy. With refer -1 that lower bound holds for every level.
                    if (specialFldInfo.type == 0) {
                        if (-1 == specialFldInfo.refer) // Default value is -1
                        {
                            hasLabel = true;
                        } else if (isVetical) {
                            if (specialFldInfo.isX) {
                                hasLabel = true;
                            } else if (depth >= specialFldInfo.refer) {
                                hasLabel = true;
                            }
                        } else if (specialFldInfo.isX) {
                            if (depth >= specialFldInfo.refer) {
                                hasLabel = true;
                            }
                        } else {
                            hasLabel = true;
                        }
                    } else if (specialFldInfo.type == 1) {
                        if (!isVetical) {
                            if (depth <= specialFldInfo.breakBy && depth >= specialFldInfo.refer) {
                                hasLabel = true;
                            }
                        } else {
                            hasLabel = true;
                        }
                    } else if (specialFldInfo.type == 2) {
                        if (isVetical) {
                            if (depth <= specialFldInfo.breakBy && depth >= specialFldInfo.refer) {
                                hasLabel = true;
                            }
                        } else {
                            hasLabel = true;
                        }
                    }

                    // Special labels are added only when labels are on and the measure appears at
                    // this level.
                    if (has_M_Label && hasLabel) {
                        basicComponentLogic.add(crosstab, createLabelField(depth, !isVetical, index_z, specialFldInfo.label));
                    }

                    // Reset for the next measure, as with hasSpecialField above.
                    hasLabel = false;
                } else if (has_M_Label) {
                    CTSumFldInfo sumFldInfo = (CTSumFldInfo) vecSum.elementAt(index_z);
                    // Plain measures get a label at every level whenever labels are on.
                    basicComponentLogic.add(crosstab, createLabelField(depth, !isVetical, index_z, sumFldInfo.label));
                }
            }
        }

        // Check if blank structure crosstab
        if (isBlankStructureCrosstab(crosstab)) {
            Vector c = crosstab.getChildren();
            Object child = null;
            for (index_z = 0; index_z < c.size(); index_z++) {
                child = c.get(index_z);
                if (child instanceof JetRptCTAggField) {
                    ((JetRptCTAggField) child).width.setUnitValue(5100);
                    ((JetRptCTAggField) child).height.setUnitValue(1680);
                }
                if (child instanceof JetRptCTHdTextField) {
                    if (((JetRptCTHdTextField) child).isXheader.get()) {
                        ((JetRptCTHdTextField) child).height.setUnitValue(1680);
                    } else {
                        ((JetRptCTHdTextField) child).width.setUnitValue(5100);
                    }
                }
            }
        }

        // Add crosstable information
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        // Suppression is set last, on the text fields just created. Ground total toggles the
        // depth-0 text field of the axis; subtotal toggles every other text field on it.
        if (crosstableInformation.isSuppressXHeaderGroundTotal()) {
            setSuppressGroundTotal(crosstab, true, true);
        }
        if (crosstableInformation.isSuppressYHeaderGroundTotal()) {
            setSuppressGroundTotal(crosstab, false, true);
        }
        if (crosstableInformation.isSuppressXHeaderSubTotal()) {
            setSuppressAllSubTotal(crosstab, true, true);
        }
        if (crosstableInformation.isSuppressYHeaderSubTotal()) {
            setSuppressAllSubTotal(crosstab, false, true);
        }
        return crosstab;
    }

    /**
     * Returns the css file name relative to the style path, or the bare file name.
     */
    private String getStyleFileName(String cssFile) {
        // A null name stays null, which createCrossTable turns into the "None*.css" marker. A path
        // starting with Env.stylePath keeps the remainder after that prefix, so any sub-folder
        // below the style path is kept; any other path keeps only its final name element.
        if (cssFile == null) {
            return null;
        }

        if (cssFile.startsWith(Env.stylePath)) {
            return cssFile.substring(Env.stylePath.length());
        } else {
            return new File(cssFile).getName();
        }
    }

    /**
     *Crosstable creation.
     *
     *@param vecColumn  vector of CTHdFldInfo
     *@param vecRow  vector of CTHdFldInfo
     *@param vecSum   vector of CTSumFldInfo
     *@param vertical_Layout
     *@param boundaryValue
     *@return
     */
    public JetRptCTCrossTab createCrossTable(Vector vecColumn, Vector vecRow, Vector vecSum, boolean vertical_Layout, int boundaryValue) {
        // Only the three vectors, the boundary and the layout are set. Every other setting, such
        // as style, data set, filter and suppression, keeps the CrosstableInfo default, and the
        // first two constructor arguments are null.
        CrosstableInfo crosstableInformation = new CrosstableInfo(null, null, vecColumn, vecRow, vecSum);
        crosstableInformation.setBoundary(boundaryValue);
        crosstableInformation.setHorizontal(!vertical_Layout);

        return createCrossTable(crosstableInformation);
    }

    // Insert a row-header and row-header-field
    public JetRptCTCrossTab insertRow(JetRptCTCrossTab crosstab, CTHdFldInfo ctHeader, int level) {
        // insertRow adds a row header at level. Existing row-side children at and after that level
        // move one level down; then the new DB field, text field, title, labels and a cell per
        // column level and measure are added, styled, and checked against special measures. The
        // style list is captured first so it can be reapplied to new children, and the deep copy
        // records the crosstab before the insert for refreshSpecailAggregation.
        Vector styleList = crosstab.styleList.get();
        Vector affectedChildren = new Vector();

        // Built before any change, so new cells and labels can copy the sizes of existing ones at
        // the same column level and measure index.
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        JetRptCTCrossTab oldCrosstab = (JetRptCTCrossTab) crosstab.deepDupWithName();

        // rowSize, columnSize and the measure list here describe the crosstab before the insert;
        // the depth rules below rely on rowSize being the old count.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

        // Append the title and label fields
        boolean has_D_Label = ctHeader.title != null && ctHeader.title.length() > 0;
        // Titles and labels are created for the existing headers only when the new header has a
        // title. With neither present, both are added; with labels already present, only titles
        // are added. The returned children seed affectedChildren so they get styled with the rest.
        if (has_D_Label) //ctHeader has at least one title
        {
            if (!crosstabStructureState.has_D_Label && !crosstabStructureState.has_M_Label) {
                crosstabStructureState.has_D_Label = true;
                crosstabStructureState.has_M_Label = true;

                affectedChildren = addTitlesAndLabels(crosstab, crosstabStructureState);
            } else if (!crosstabStructureState.has_D_Label) {
                crosstabStructureState.has_D_Label = true;

                affectedChildren = addDimensionTitles(crosstab, crosstabStructureState);
            }
        }

        Vector children = crosstab.getChildren();
        JetRptObject c = null;
        int j = 0;

        // Adjust level of current existing children after new header is inserted
        for (j = 0; j < children.size(); j++) {
            c = (JetRptObject) children.elementAt(j);
            if (c instanceof JetRptCTHdLabelField) {
                // Labels follow row levels only in vertical layout, so in horizontal layout a row
                // insert leaves them alone.
                if (crosstab.verticalLayout.get() == false) {
                    continue;
                }
                JetRptCTHdLabelField lb = (JetRptCTHdLabelField) c;
                int depth = lb.depth.get();
                if (depth > level + 1) {
                    lb.depth.set(depth + 1);
                }

            } else if (c instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) c;
                if (dbTitle.isXheader.get() == true) {
                    continue;
                }

                int depth = dbTitle.depth.get();
                if (depth >= level) {
                    dbTitle.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) c;
                if (dbField.isXheader.get() == true) {
                    continue;
                }

                int depth = dbField.depth.get();
                if (depth >= level) {
                    dbField.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) c;
                int depth = textField.depth.get();
                if (textField.isXheader.get() == true) // Only apply to rows
                {
                    continue;
                }

                if (depth > level) {
                    textField.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) c;
                int depth = aggField.ydepth.get();
                if (depth > level) {
                    aggField.ydepth.set(depth + 1);
                }
            }
        }

        // Insert CTHdDBField
        JetRptCTHdDBField ctHeaderDBField = createHdDBField(level, ctHeader);
        ctHeaderDBField.width.setUnitValue(4800);
        basicComponentLogic.add(crosstab, ctHeaderDBField);
        ctHeaderDBField.scope.set("Row");
        ctHeader.cthdfildInstname = ctHeaderDBField.getInstName();
        affectedChildren.add(ctHeaderDBField);

        // Insert CTHdTextField if needed
        if (crosstabStructureState.rowSize != 0) {
            // Skipped for an empty row axis, which already has its depth-0 text field. When
            // appending (level equals the old rowSize), the text field takes depth level;
            // otherwise it takes level + 1. For example, with an old rowSize of 2, level 2 gives
            // depth 2 and level 0 gives depth 1.
            int depth = (level == crosstabStructureState.rowSize) ? level : level + 1;
            JetRptCTHdTextField ctHeaderTextField = createHdTextField(depth, false);
            basicComponentLogic.add(crosstab, ctHeaderTextField);
            ctHeaderTextField.scope.set("Row");
            affectedChildren.add(ctHeaderTextField);
        }

        // Insert CTHdDBTitleField if needed
        if (crosstabStructureState.has_D_Label) {
            // has_D_Label may have just been turned on above. In that case titles for the old
            // headers were added there, and this adds the new header's own title.
            JetRptCTHdDBTitleField titleField = createDBTitleField(level, ctHeader.isXheader, ctHeader.title);
            basicComponentLogic.add(crosstab, titleField);
            affectedChildren.add(titleField);
        }

        // Insert Aggregation and Special Aggregation with the newly added Header
        if (crosstabStructureState.has_M_Label && crosstab.verticalLayout.get() == true) {
            for (int v = 0; v < crosstabStructureState.aggInfoSize; v++) {
                CTSumFldInfo tempField = (CTSumFldInfo) crosstabStructureState.vecSum.elementAt(v);
                int depth = (level == crosstabStructureState.rowSize) ? (level + 1) : (level + 2);
                JetRptCTHdLabelField headerLabel = createLabelField(depth, false, v, tempField.label);
                headerLabel.width.setUnitValue(state.getVerticalAggTitleWidth(v));
                basicComponentLogic.add(crosstab, headerLabel);
                affectedChildren.add(headerLabel);
            }
        }
        int j_x;
        // One new cell per column level 0..columnSize and measure, all at ydepth level + 1.
        // Special measures use the same tests as createCrossTable, with the row position fixed at
        // level + 1.
        for (j_x = 0; j_x <= crosstabStructureState.columnSize; j_x++) {
            for (int a = 0; a < crosstabStructureState.aggInfoSize; a++) {
                CTSumFldInfo tempField = (CTSumFldInfo) crosstabStructureState.vecSum.elementAt(a);

                if (tempField instanceof CTSpecialFldInfo) {
                    // Process special aggregation
                    CTSpecialFldInfo ctSpecialAgg = (CTSpecialFldInfo) tempField;

                    // Example: a type 2 measure with breakBy 1 and refer -1 gets cells only when
                    // the new row sits at level 0, since level + 1 must not exceed breakBy.
                    boolean shouldAddedBeyondThisPoint = false;
                    // Check if ctSpecial Aggregation is valid to be added
                    if (ctSpecialAgg.type == 0) {
                        if (-1 == ctSpecialAgg.refer) // Default value is -1
                        {
                            shouldAddedBeyondThisPoint = true;
                        } else if (ctSpecialAgg.isX == true) {
                            if (j_x >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        } else {
                            if (level + 1 >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        }
                    } // Aggregation field "rate of column".
                    else if (ctSpecialAgg.type == 1) {
                        if (-1 == ctSpecialAgg.refer) {
                            if (j_x <= ctSpecialAgg.breakBy) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        } else {
                            if (j_x <= ctSpecialAgg.breakBy && j_x >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        }
                    } // Aggregation field "rate of row".
                    else if (ctSpecialAgg.type == 2) {
                        if (-1 == ctSpecialAgg.refer) // Default value is -1
                        {
                            if (level + 1 <= ctSpecialAgg.breakBy) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        } else {
                            if (level + 1 <= ctSpecialAgg.breakBy && level + 1 >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }

                        }
                    }

                    // Insert new Special Aggregation if shouldAddedBeyondThisPoint is TRUE
                    if (shouldAddedBeyondThisPoint) {
                        JetRptCTAggSpecialField aggSpecial = createAggSpecialField(j_x, level + 1, a, ctSpecialAgg);
                        // The data set is looked up through the parent chain, because the crosstab
                        // may inherit it.
                        DataSet dataSet = getUsedDataSet(crosstab);
                        String mappingName = "";
                        if (tempField.blColumnName != null && !tempField.blColumnName.equals("")) {
                            mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, tempField.blColumnName)).getRefMappingName();
                        }

                        if (dataSet != null && !mappingName.equals("")) {
                            aggSpecial.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, ctSpecialAgg.aggFunc));
                            aggSpecial.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, ctSpecialAgg.aggFunc));
                        }

                        aggSpecial.height.setUnitValue(1037);
                        // Height is fixed; width comes from the pre-insert geometry for this
                        // column level and measure, so the new row lines up with the cells above
                        // it.
                        aggSpecial.width.setUnitValue(state.getAggFieldWidth(j_x, a));
                        basicComponentLogic.add(crosstab, aggSpecial);
                        affectedChildren.add(aggSpecial);
                    }
                    //Set shouldAddedBeyondThisPoint back to FALSE for next iteration.
                    shouldAddedBeyondThisPoint = false;
                } // Normal Aggregation
                else {
                    // Plain measures always get a cell in the new row.
                    JetRptCTAggField aggField = createAggField(j_x, level + 1, a, tempField);
                    DataSet dataSet = getUsedDataSet(crosstab);
                    String mappingName = "";
                    if (tempField.blColumnName != null && !tempField.blColumnName.equals("")) {
                        mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, tempField.blColumnName)).getRefMappingName();
                    }

                    if (dataSet != null && !mappingName.equals("")) {
                        aggField.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, tempField.aggFunc));
                        aggField.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, tempField.aggFunc));
                    }

                    aggField.height.setUnitValue(1037);
                    aggField.width.setUnitValue(state.getAggFieldWidth(j_x, a));
                    basicComponentLogic.add(crosstab, aggField);
                    affectedChildren.add(aggField);
                }
            } // Aggregation/SpecialAgg adding for loop
        } // Aggregation/SpecialAgg adding for loop

        //set style for the newly added header.
        applyStyle(crosstab, affectedChildren, styleList);

        // Adjust crosstab/aggregation special refer/breakBy value if needed
        refreshSpecailAggregation(oldCrosstab, crosstab);

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        // The copy is needed only for the comparison above. Its data set reference and each
        // field's refMode are cleared once it has been used.
        clearDataSetRefs(oldCrosstab); // clear dataset refs

        return crosstab;
    }

    // Insert a column-header and column-header-field
    public JetRptCTCrossTab insertColumn(JetRptCTCrossTab crosstab, CTHdFldInfo ctHeader, int level) {
        // Mirror of insertRow for the column axis. Column DB fields, titles and text fields shift
        // instead of row ones, cells shift by xdepth, and labels move only in horizontal layout.
        // The new cells sit at xdepth level + 1, with heights copied per row level and a fixed
        // width.
        Vector styleList = crosstab.styleList.get();
        Vector affectedChildren = new Vector();

        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        JetRptCTCrossTab oldCrosstab = (JetRptCTCrossTab) crosstab.deepDupWithName();

        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

        // Append the title and label fields
        boolean has_D_Label = ctHeader.title != null && ctHeader.title.length() > 0;
        if (has_D_Label) //ctHeader has at least one title
        {
            if (!crosstabStructureState.has_D_Label && !crosstabStructureState.has_M_Label) {
                crosstabStructureState.has_D_Label = true;
                crosstabStructureState.has_M_Label = true;

                affectedChildren = addTitlesAndLabels(crosstab, crosstabStructureState);
            } else if (!crosstabStructureState.has_D_Label) {
                crosstabStructureState.has_D_Label = true;

                affectedChildren = addDimensionTitles(crosstab, crosstabStructureState);
            }
        }

        Vector children = crosstab.getChildren();
        JetRptObject c = null;
        int j = 0;

        // Adjust level of current existing children after new header is inserted
        for (j = 0; j < children.size(); j++) {
            c = (JetRptObject) children.elementAt(j);
            // Labels follow column levels only in horizontal layout, so in vertical layout they
            // keep their depth.
            if (c instanceof JetRptCTHdLabelField) {
                if (crosstab.verticalLayout.get() == true) {
                    continue;
                }
                JetRptCTHdLabelField lb = (JetRptCTHdLabelField) c;
                int depth = lb.depth.get();
                if (depth > level + 1) {
                    lb.depth.set(depth + 1);
                }

            } else if (c instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) c;
                if (dbTitle.isXheader.get() == false) {
                    continue;
                }

                int depth = dbTitle.depth.get();
                if (depth >= level) {
                    dbTitle.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) c;
                if (dbField.isXheader.get() == false) {
                    continue;
                }

                int depth = dbField.depth.get();
                if (depth >= level) {
                    dbField.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) c;
                int depth = textField.depth.get();
                if (textField.isXheader.get() == false) // Only apply to columns
                {
                    continue;
                }

                if (depth > level) {
                    textField.depth.set(depth + 1);
                }
            } else if (c instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) c;
                int depth = aggField.xdepth.get();
                if (depth > level) {
                    aggField.xdepth.set(depth + 1);
                }
            }
        }

        // Insert CTHdDBField
        JetRptCTHdDBField ctHeaderDBField = createHdDBField(level, ctHeader);
        ctHeaderDBField.height.setUnitValue(1037);
        basicComponentLogic.add(crosstab, ctHeaderDBField);
        ctHeaderDBField.scope.set("Column");
        ctHeader.cthdfildInstname = ctHeaderDBField.getInstName();
        affectedChildren.add(ctHeaderDBField);

        // Insert CTHdTextField if needed
        if (crosstabStructureState.columnSize != 0) {
            // Same depth rule as for rows: depth level when appending after the last column,
            // otherwise level + 1.
            int depth = (level == crosstabStructureState.columnSize) ? level : level + 1;
            JetRptCTHdTextField ctHeaderTextField = createHdTextField(depth, true);
            basicComponentLogic.add(crosstab, ctHeaderTextField);
            ctHeaderDBField.scope.set("Column");
            affectedChildren.add(ctHeaderTextField);
        }

        // Insert CTHdDBTitleField if needed
        if (crosstabStructureState.has_D_Label) {
            JetRptCTHdDBTitleField titleField = createDBTitleField(level, ctHeader.isXheader, ctHeader.title);
            basicComponentLogic.add(crosstab, titleField);

            affectedChildren.add(titleField);
        }

        // Insert Aggregation and Special Aggregation with the newly added Header
        if (crosstabStructureState.has_M_Label && crosstab.verticalLayout.get() == false) {
            for (int v = 0; v < crosstabStructureState.aggInfoSize; v++) {
                CTSumFldInfo tempField = (CTSumFldInfo) crosstabStructureState.vecSum.elementAt(v);
                int depth = (level == crosstabStructureState.columnSize) ? (level + 1) : (level + 2);
                JetRptCTHdLabelField headerLabel = createLabelField(depth, true, v, tempField.label);
                basicComponentLogic.add(crosstab, headerLabel);
                affectedChildren.add(headerLabel);
            }
        }
        int k_y;
        // One new cell per row level 0..rowSize and measure, at xdepth level + 1. The
        // special-measure tests fix the column position at level + 1.
        for (k_y = 0; k_y <= crosstabStructureState.rowSize; k_y++) {
            for (int a = 0; a < crosstabStructureState.aggInfoSize; a++) {
                CTSumFldInfo tempField = (CTSumFldInfo) crosstabStructureState.vecSum.elementAt(a);

                if (tempField instanceof CTSpecialFldInfo) {
                    // Process special aggregation
                    CTSpecialFldInfo ctSpecialAgg = (CTSpecialFldInfo) tempField;

                    boolean shouldAddedBeyondThisPoint = false;
                    // Check if ctSpecial Aggregation is valid to be added
                    if (ctSpecialAgg.type == 0) {
                        if (-1 == ctSpecialAgg.refer) // Default value is -1
                        {
                            shouldAddedBeyondThisPoint = true;
                        } else if (ctSpecialAgg.isX == true) {
                            if (level + 1 >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }

                        } else {
                            if (k_y >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        }
                    } // Aggregation field "rate of column".
                    else if (ctSpecialAgg.type == 1) {
                        if (-1 == ctSpecialAgg.refer) {
                            if (level + 1 <= ctSpecialAgg.breakBy) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        } else {
                            if (level + 1 <= ctSpecialAgg.breakBy && level + 1 >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        }
                    } // Aggregation field "rate of row".
                    else if (ctSpecialAgg.type == 2) {
                        if (-1 == ctSpecialAgg.refer) // Default value is -1
                        {
                            if (k_y <= ctSpecialAgg.breakBy) {
                                shouldAddedBeyondThisPoint = true;
                            }
                        } else {
                            if (k_y <= ctSpecialAgg.breakBy && k_y >= ctSpecialAgg.refer) {
                                shouldAddedBeyondThisPoint = true;
                            }

                        }
                    }

                    // Insert new Special Aggregation if shouldAddedBeyondThisPoint is TRUE
                    if (shouldAddedBeyondThisPoint) {
                        JetRptCTAggSpecialField aggSpecial = createAggSpecialField(level + 1, k_y, a, ctSpecialAgg);

                        DataSet dataSet = getUsedDataSet(crosstab);
                        String mappingName = "";
                        if (tempField.blColumnName != null && !tempField.blColumnName.equals("")) {
                            mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, tempField.blColumnName)).getRefMappingName();
                        }

                        if (dataSet != null && !mappingName.equals("")) {
                            aggSpecial.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, tempField.aggFunc));
                            aggSpecial.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, tempField.aggFunc));
                        }

                        aggSpecial.width.setUnitValue(4800);
                        // Width is fixed; height comes from the pre-insert geometry for this row
                        // level and measure, so the new column lines up with its neighbours.
                        aggSpecial.height.setUnitValue(state.getAggFieldHeight(k_y, a));
                        basicComponentLogic.add(crosstab, aggSpecial);
                        affectedChildren.add(aggSpecial);
                    }
                    //Set shouldAddedBeyondThisPoint back to FALSE for next iteration.
                    shouldAddedBeyondThisPoint = false;
                } // Normal Aggregation
                else {
                    JetRptCTAggField aggField = createAggField(level + 1, k_y, a, tempField);

                    DataSet dataSet = getUsedDataSet(crosstab);
                    String mappingName = "";
                    if (tempField.blColumnName != null && !tempField.blColumnName.equals("")) {
                        mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, tempField.blColumnName)).getRefMappingName();
                    }

                    if (dataSet != null && !mappingName.equals("")) {
                        aggField.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, tempField.aggFunc));
                        aggField.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, tempField.aggFunc));
                    }

                    aggField.width.setUnitValue(4800);
                    aggField.height.setUnitValue(state.getAggFieldHeight(k_y, a));
                    basicComponentLogic.add(crosstab, aggField);
                    affectedChildren.add(aggField);
                }
            } // Aggregation/SpecialAgg adding for loop
        } // Aggregation/SpecialAgg adding for loop

        //set style for the newly added header.
        applyStyle(crosstab, affectedChildren, styleList);

        // Adjust crosstab/aggregation special refer/breakBy value if needed
        refreshSpecailAggregation(oldCrosstab, crosstab);

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        clearDataSetRefs(oldCrosstab); // clean dataset refs

        return crosstab;
    }

    /*
     * Restore the header to it's original style of the list
     */
    private void applyStyle(JetRptCTCrossTab crosstab, Vector children, Vector styleList) {
        // Decides how new children are styled. An inheriting crosstab applies its parent's style
        // names. A crosstab with no CSS file, or with the "None*.css" marker, leaves them
        // unstyled. Otherwise the captured style list is applied if it has entries, and an empty
        // or null list leaves the children as created.
        String cssFile = ObjectLogicFactory.getViewLogic().getCSSFileName(crosstab);
        if (ObjectLogicFactory.getViewLogic().isStyleInherit(crosstab)) // inherit styles from it's parent
        {
            Vector vecStyle = ObjectLogicFactory.getViewLogic().getStyleNameList((JetRptObject) crosstab.getParent());
            for (int k = 0; k < children.size(); k++) {
                Object obj = children.elementAt(k);
                ObjectLogicFactory.getViewLogic().applyStyle(obj, vecStyle, true);
            }
        } else if (cssFile == null || cssFile.trim().length() == 0 || cssFile.equals("None*.css")) //no styles
        {
        } else if (styleList != null && styleList.size() > 0) //restore it to its original style
        {
            for (int k = 0; k < children.size(); k++) {
                Object obj = children.elementAt(k);
                ObjectLogicFactory.getViewLogic().applyStyle(obj, styleList, true);
            }
        } else //default style
        {
        }
    }

    // Insert a aggregation and aggregation-field
    public JetRptCTCrossTab insertAggregation(JetRptCTCrossTab crosstab, CTSumFldInfo sumField, int aggIndex) {
        // insertAggregation adds a measure at aggIndex. For a crosstab that already has a bound
        // measure, infos, cells and labels at or after aggIndex shift up one and new ones are
        // made. For a blank crosstab, the existing blank info and cells are rebound instead, so
        // the first real measure replaces the placeholder rather than sitting beside it.
        Vector styleList = crosstab.styleList.get();
        Vector affectedChildren = new Vector();

        // Taken before the insert, so width and height lookups use the sizes of the existing
        // measures.
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        JetRptObject child = null;
        if (!isBlankStructureCrosstab(crosstab)) {
            JetRptCTCrossTab oldCrosstab = (JetRptCTCrossTab) crosstab.deepDupWithName();
            CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

            // Add the aggregation labels if the new aggregation has a label.
            boolean has_M_Label = sumField.label != null && sumField.label.length() > 0;
            // Labels are added for all existing measures only when the new measure has a label and
            // none existed before.
            if (has_M_Label && !crosstabStructureState.has_M_Label) {
                crosstabStructureState.has_M_Label = true;
                affectedChildren.addAll(addMeasureLabels(crosstabStructureState, crosstab));
            }

            // Renumbers infos from aggIndex upward, relying on aggInfos being ordered by index.
            // For example, inserting at 1 among three infos turns indexes 1 and 2 into 2 and 3,
            // freeing 1.
            for (int agg_index = aggIndex; agg_index < crosstabStructureState.aggInfoSize; agg_index++) {
                ((JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(agg_index)).index.set(agg_index + 1);
            }

            JetRptCTAggInfo aggInfo = createAggInfo(aggIndex, sumField);
            basicComponentLogic.add(crosstab, aggInfo);
            // The info's instance name is stored on the summary info; refreshSpecailAggregation
            // uses it to find the info again by name.
            sumField.indexInstName = aggInfo.getInstName();

            //loop for field.
            Vector children_v = crosstab.getChildren();
            // Cells and labels follow the same renumbering as the infos, so index values stay in
            // step.
            for (int i = 0; i < children_v.size(); i++) {
                child = (JetRptObject) children_v.elementAt(i);
                if (child instanceof JetRptCTAggField) {
                    JetRptCTAggField aggField = (JetRptCTAggField) child;
                    int tmp_index = aggField.index.get();
                    if (tmp_index >= aggIndex) {
                        aggField.index.set(tmp_index + 1);
                    }
                } else if (child instanceof JetRptCTHdLabelField) {
                    JetRptCTHdLabelField lblField = (JetRptCTHdLabelField) child;
                    int tmp_index = lblField.index.get();
                    if (tmp_index >= aggIndex) {
                        lblField.index.set(tmp_index + 1);
                    }
                }
            }

            // Plain measures get a cell at every level pair here. Special ones go through
            // addSpecialAggregation, which applies their visibility rules.
            if (!(sumField instanceof CTSpecialFldInfo)) {
                // Add the new Aggregation
                int x, y;
                for (x = 0; x <= crosstabStructureState.columnSize; x++) {
                    for (y = 0; y <= crosstabStructureState.rowSize; y++) {
                        JetRptCTAggField aggField = createAggField(x, y, aggIndex, sumField);

                        // In horizontal layout the height is copied per row level and measure; in
                        // vertical layout the width is copied per column level and measure. The
                        // other side gets a fixed size.
                        if (crosstab.verticalLayout.get() == false) {
                            aggField.height.setUnitValue(state.getAggFieldHeight(y, aggIndex));
                            aggField.width.setUnitValue(4800);
                        } else {
                            aggField.height.setUnitValue(1037);
                            aggField.width.setUnitValue(state.getAggFieldWidth(x, aggIndex));
                        }

                        DataSet dataSet = getUsedDataSet(crosstab);
                        String mappingName = "";
                        if (sumField.blColumnName != null && !sumField.blColumnName.equals("")) {
                            mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, sumField.blColumnName)).getRefMappingName();
                        }

                        if (dataSet != null && !mappingName.equals("")) {
                            aggField.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, sumField.aggFunc));
                            aggField.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, sumField.aggFunc));
                        }
                        basicComponentLogic.add(crosstab, aggField);
                        affectedChildren.add(aggField);
                    }
                }

                // Add the label
                if (crosstabStructureState.has_M_Label) {
                    if (crosstab.verticalLayout.get()) {
                        // Add the new label
                        for (y = 0; y <= crosstabStructureState.rowSize; y++) {
                            child = createLabelField(y, false, aggIndex, sumField.label);
                            ((JetRptCTHdLabelField) child).width.setUnitValue(state.getVerticalAggTitleWidth(aggIndex));
                            // A zero width from the geometry falls back to 4800 units; the same
                            // fallback applies to heights below with 1037.
                            if (((JetRptCTHdLabelField) child).width.get() == 0) {
                                ((JetRptCTHdLabelField) child).width.setUnitValue(4800);
                            }
                            basicComponentLogic.add(crosstab, child);
                            affectedChildren.add(child);
                        }
                    } else {
                        // Add the new label
                        for (x = 0; x <= crosstabStructureState.columnSize; x++) {
                            child = createLabelField(x, true, aggIndex, sumField.label);
                            ((JetRptCTHdLabelField) child).height.setUnitValue(state.getHorizontalAggTitleHeight(aggIndex));
                            if (((JetRptCTHdLabelField) child).height.get() == 0) {
                                ((JetRptCTHdLabelField) child).height.setUnitValue(1037);
                            }

                            basicComponentLogic.add(crosstab, child);
                            affectedChildren.add(child);
                        }
                    }
                }
            } else {
                // addSpecialAggregation builds its own structure state from the crosstab as it is
                // now, after the renumbering above.
                addSpecialAggregation(crosstab, (CTSpecialFldInfo) sumField, aggIndex);
            }

            // Check if any special aggregations are affected by inserting the current aggregation
            refreshSpecailAggregation(oldCrosstab, crosstab);
            // refreshSpecailAggregation may remove or rebuild special measures whose references
            // moved. After that, the old copy is stripped of its data set references.
            clearDataSetRefs(oldCrosstab);
        } else {
            // Blank crosstab situation
            Vector vec = crosstab.getChildren();
            // Blank crosstab: the single blank info is rebound to the new measure, and its cells
            // are either replaced by special cells or given the measure's properties.
            JetRptObject ct_obj = null;

            if (sumField instanceof CTSpecialFldInfo) {
                for (int i = 0; i < vec.size(); i++) {
                    ct_obj = (JetRptObject) vec.get(i);
                    // The blank info is rebound rather than replaced, so its instance name is kept
                    // and recorded on sumField.
                    if (ct_obj instanceof JetRptCTAggInfo) {
                        ((JetRptCTAggInfo) ct_obj).field.set(sumField.relativeField);
                        ((JetRptCTAggInfo) ct_obj).blColumnName.set(sumField.blColumnName);
                        ((JetRptCTAggInfo) ct_obj).aggFunc.set(sumField.aggFunc);
                        ((JetRptCTAggInfo) ct_obj).mDMName.set(sumField.MDMName);
                        sumField.indexInstName = ((JetRptCTAggInfo) ct_obj).getInstName();
                    }

                    if (ct_obj instanceof JetRptCTAggField) {
                        int xdepth = ((JetRptCTAggField) ct_obj).xdepth.get();
                        int ydepth = ((JetRptCTAggField) ct_obj).ydepth.get();
                        int index = ((JetRptCTAggField) ct_obj).index.get();
                        if (ct_obj instanceof JetRptCTAggSpecialField) {
                            JRLog.error(2, "ERROR: V8.2 SHOULD NEVER REACH HERE!!! (CrosstabLogicImpl.java Line 898)");

                            ((JetRptCTAggField) ct_obj).width.setUnitValue(4800);
                            ((JetRptCTAggField) ct_obj).height.setUnitValue(1037);
                            applyProperties((JetRptCTAggField) ct_obj, sumField.getProperties());
                            ((JetRptCTAggField) ct_obj).xdepth.set(xdepth);
                            ((JetRptCTAggField) ct_obj).ydepth.set(ydepth);
                            ((JetRptCTAggField) ct_obj).index.set(index);
                        } else {// replace the blank aggregation field with a special one
                            // The special cell is added at the blank cell's position i before the
                            // blank cell is removed, so the replacement takes its place in the
                            // child order.
                            JetRptCTAggSpecialField specialAggField = createAggSpecialField(xdepth, ydepth, index, (CTSpecialFldInfo) sumField);
                            specialAggField.width.setUnitValue(4800);
                            specialAggField.height.setUnitValue(1037);
                            basicComponentLogic.add(crosstab, specialAggField, i);
                            basicComponentLogic.remove(ct_obj);
                            ct_obj = specialAggField;

                            DataSet dataSet = getUsedDataSet(crosstab);
                            String mappingName = "";
                            if (sumField.blColumnName != null && !sumField.blColumnName.equals("")) {
                                mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, sumField.blColumnName)).getRefMappingName();
                            }

                            if (dataSet != null && !mappingName.equals("")) {
                                specialAggField.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, sumField.aggFunc));
                                specialAggField.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, sumField.aggFunc));
                            }
                            affectedChildren.add(ct_obj);
                        }
                    }
                }
            } else {
                for (int i = 0; i < vec.size(); i++) {
                    ct_obj = (JetRptObject) vec.get(i);
                    if (ct_obj instanceof JetRptCTAggInfo) {
                        ((JetRptCTAggInfo) ct_obj).field.set(sumField.relativeField);
                        ((JetRptCTAggInfo) ct_obj).blColumnName.set(sumField.blColumnName);
                        ((JetRptCTAggInfo) ct_obj).aggFunc.set(sumField.aggFunc);
                        ((JetRptCTAggInfo) ct_obj).mDMName.set(sumField.MDMName);
                        sumField.indexInstName = ((JetRptCTAggInfo) ct_obj).getInstName();
                    }

                    // Plain measure: each blank cell keeps its object and position, and takes the
                    // measure's properties and the default size.
                    if (ct_obj instanceof JetRptCTAggField) {
                        ((JetRptCTAggField) ct_obj).width.setUnitValue(4800);
                        ((JetRptCTAggField) ct_obj).height.setUnitValue(1037);
                        // Positions are read before applyProperties and written back afterwards,
                        // so whatever the measure's properties hold, the cell keeps its xdepth,
                        // ydepth and index.
                        int xdepth = ((JetRptCTAggField) ct_obj).xdepth.get();
                        int ydepth = ((JetRptCTAggField) ct_obj).ydepth.get();
                        int index = ((JetRptCTAggField) ct_obj).index.get();
                        applyProperties((JetRptCTAggField) ct_obj, sumField.getProperties());
                        ((JetRptCTAggField) ct_obj).xdepth.set(xdepth);
                        ((JetRptCTAggField) ct_obj).ydepth.set(ydepth);
                        ((JetRptCTAggField) ct_obj).index.set(index);
                        affectedChildren.add(ct_obj);
                    }
                }
            }
            // A fresh structure state is built because the info was just rebound.
            CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

            // Add the aggregation labels if the new aggregation has a label.
            boolean has_M_Label = sumField.label != null && !sumField.label.equals("");
            if (has_M_Label) {
                crosstabStructureState.has_M_Label = true;
                Vector c = addMeasureLabels(crosstabStructureState, crosstab);
                for (int i = 0; i < c.size(); i++) {
                    ct_obj = (JetRptObject) c.get(i);
                    // Every returned label is given the new label text, since this branch rebinds
                    // the info's field, column, function and MDM name but not its label.
                    if (ct_obj instanceof JetRptCTHdLabelField) {
                        ((JetRptCTHdLabelField) ct_obj).text.set(sumField.label);
                    }
                }

                affectedChildren.addAll(c);
            }
        }

        //Apply original style
        applyStyle(crosstab, affectedChildren, styleList);

        //Recalculate the crosstab geo info
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    /**
     * Description: Returns the dataset of the nearest container that does not inherit its dataset.
     *
     */
    public DataSet getUsedDataSet(JetRptDataContainer container) {
        // traverse through visual dataset parent containers..
        DataSet result = null;
        // Walks up from the crosstab through its data containers and returns the data set of the
        // first one that does not inherit. Returns null when every container up the chain
        // inherits.
        JetRptDataContainer dc = container;
        while (dc != null) {
            if (!isInheritDataSet(dc)) {
                result = (DataSet) dc.dataSet.getObject();
                break;
            }
            dc = getDataContainer(dc, true);
        }
        return result;
    }

    /**
     * removeRow deletes the row header at level and everything tied to it: its DB field and title,
     * the label and cells at level + 1, and one text field. It then shifts deeper row-side
     * children up one and recomputes geometry.
     */
    public JetRptCTCrossTab removeRow(JetRptCTCrossTab crosstab, int level) {
        JetRptObject child = null;
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);
        // Removing from the state's copy of the row list lets checkDimensionLabel see whether any
        // remaining header still has a title. If none does, all titles go.
        crosstabStructureState.vecRow.removeElementAt(level);

        if (!CrosstableStructureState.checkDimensionLabel(crosstabStructureState.vecCol, crosstabStructureState.vecRow)) { // remove title fields.
            removeTitleFields(crosstab);

            crosstabStructureState.has_D_Label = false;
        }

        // Create a copy of the children Vector
        // (To avoid Enumeration exception due to removing objects from the original Vector)
        Vector children = (Vector) crosstab.getChildren().clone();
        // Iterates a clone because children are removed during the loop.
        for (int i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
                // Only row-side DB fields are affected; column headers keep their depths.
                if (dbField.isXheader.get() == true) {
                    continue;
                }

                int depth = dbField.depth.get();
                if (depth == level) {
                    basicComponentLogic.remove(child);
                } else if (depth > level) {
                    dbField.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) child;
                if (dbTitle.isXheader.get() == true) {
                    continue;
                }

                int depth = dbTitle.depth.get();
                if (depth == level) {
                    basicComponentLogic.remove(child);
                } else if (depth > level) {
                    dbTitle.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                // Labels are tied to row levels only in vertical layout. Their depth is one past
                // the header depth, so the label at level + 1 goes.
                if (crosstabStructureState.isVertical == false) {
                    continue;
                } else {
                    JetRptCTHdLabelField label = (JetRptCTHdLabelField) child;
                    int depth = label.depth.get();
                    if (depth - 1 == level) {
                        basicComponentLogic.remove(child);
                    } else if (depth - 1 > level) {
                        label.depth.set(depth - 1);
                    }
                }
            } else if (child instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (textField.isXheader.get() == true) {
                    continue;
                }

                int depth = textField.depth.get();
                // Precedence groups this as (last of several rows and depth == level) or depth ==
                // level + 1. Example with three rows: removing level 0 drops the text at depth 1
                // and moves depth 2 to 1, while removing level 2 drops the text at depth 2, since
                // none sits at 3. With a single row neither part matches, so the depth-0 text
                // field survives for the empty axis.
                if (level == crosstabStructureState.rowSize - 1 && depth == level && crosstabStructureState.rowSize > 1 || depth == level + 1) {
                    basicComponentLogic.remove(child);
                } else if (depth > level + 1) {
                    textField.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                int depth = aggField.ydepth.get();
                // Cells belonging to the removed row sit at ydepth level + 1, one past the header
                // depth, as insertRow placed them.
                if (depth == level + 1) {
                    if (child instanceof JetRptCTAggSpecialField) {
                        JetRptCTAggSpecialField asf = (JetRptCTAggSpecialField) child;
                        basicComponentLogic.remove(asf);
                    } else {
                        basicComponentLogic.remove(child);
                    }
                } else if (depth > level + 1) {
                    aggField.ydepth.set(depth - 1);
                }
            }
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    /**
     * Description: Clears the dataset ref of the crosstab and the refMode of its fields.
     *
     */
    private void clearDataSetRefs(JetRptCTCrossTab crosstab) {
        // Used on deep copies: clears the crosstab's data set reference and the refMode of every
        // field child.
        crosstab.dataSet.set((String) null);

        Vector children = crosstab.getChildren();
        JetRptObject child = null;
        int k = 0, s = children.size();
        for (k = 0; k < s; k++) {
            child = (JetRptObject) children.get(k);
            if (child instanceof JetRptField) {
                ((JetRptField) child).refMode.set((String) null);
            }
        }
    }

    /**
     * Column-axis mirror of removeRow. Column DB fields, titles and text fields are matched
     * instead of row ones, cells are matched by xdepth, and labels only in horizontal layout.
     */
    public JetRptCTCrossTab removeColumn(JetRptCTCrossTab crosstab, int level) {
        JetRptObject child = null;
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);
        crosstabStructureState.vecCol.removeElementAt(level);

        if (!CrosstableStructureState.checkDimensionLabel(crosstabStructureState.vecCol, crosstabStructureState.vecRow)) { // remove title fields.
            removeTitleFields(crosstab);

            crosstabStructureState.has_D_Label = false;
        }

        // Create a copy of the children Vector
        // (To avoid Enumeration exception due to removing objects from the original Vector)
        Vector children = (Vector) crosstab.getChildren().clone();
        for (int i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
                if (dbField.isXheader.get() == false) {
                    continue;
                }

                int depth = dbField.depth.get();
                if (depth == level) {
                    basicComponentLogic.remove(child);
                } else if (depth > level) {
                    dbField.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) child;
                if (dbTitle.isXheader.get() == false) {
                    continue;
                }

                int depth = dbTitle.depth.get();
                if (depth == level) {
                    basicComponentLogic.remove(child);
                } else if (depth > level) {
                    dbTitle.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                if (crosstab.verticalLayout.get() == true) {
                    continue;
                } else {
                    JetRptCTHdLabelField label = (JetRptCTHdLabelField) child;
                    int depth = label.depth.get();
                    if (depth - 1 == level) {
                        basicComponentLogic.remove(child);
                    } else if (depth - 1 > level) {
                        label.depth.set(depth - 1);
                    }
                }
            } else if (child instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (textField.isXheader.get() == false) {
                    continue;
                }

                int depth = textField.depth.get();
                // Same grouping as in removeRow: (last of several columns and depth == level) or
                // depth == level + 1.
                if (level == crosstabStructureState.columnSize - 1 && depth == level && crosstabStructureState.columnSize > 1 || depth == level + 1) {
                    basicComponentLogic.remove(child);
                } else if (depth > level + 1) {
                    textField.depth.set(depth - 1);
                }
            } else if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                int depth = aggField.xdepth.get();
                if (depth == level + 1) {
                    if (child instanceof JetRptCTAggSpecialField) {
                        JetRptCTAggSpecialField asf = (JetRptCTAggSpecialField) child;
                        basicComponentLogic.remove(asf);
                    } else {
                        basicComponentLogic.remove(child);
                    }
                } else if (depth > level + 1) {
                    aggField.xdepth.set(depth - 1);
                }
            }
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    /**
     * removeAggregation drops the measure at aggIndex with its info, cells and labels, and
     * renumbers the rest down by one. When it is the only measure, the crosstab is reset to a
     * blank measure instead, keeping one info.
     */
    public JetRptCTCrossTab removeAggregation(JetRptCTCrossTab crosstab, int aggIndex) {
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

        //If there is only one agg-info, reset this agg-info & its agg-fields to blank ones,
        //so the crosstab never has no agg-info
        if (crosstabStructureState.vecSum.size() == 1) {
            BasicComponentLogic logic = ObjectLogicFactory.getBasicComponentLogic();
            Vector newAggFields = new Vector(0);
            Vector children = crosstab.getChildren();

            // Runs backwards and puts each replacement at the index of the child it replaces, so
            // the positions of children not yet visited stay put. Every cell, special ones
            // included, becomes a blank plain cell with the same levels, size and instance name.
            for (int a = children.size() - 1; a >= 0; a--) {
                JetRptObject child = (JetRptObject) children.get(a);

                if (child instanceof JetRptCTAggField) {
                    JetRptCTAggField newAF = createAggField(((JetRptCTAggField) child).xdepth.get(), ((JetRptCTAggField) child).ydepth.get(), 0, null);
                    newAF.width.setUnitValue(((JetRptCTAggField) child).width.getUnit());
                    newAF.height.setUnitValue(((JetRptCTAggField) child).height.getUnit());
                    newAF.setInstNameDirectly(((JetRptCTAggField) child).getInstName());
                    logic.remove(child);
                    logic.add(crosstab, newAF, a);
                    newAggFields.add(newAF);
                }

                if (child instanceof JetRptCTAggInfo) {
                    JetRptCTAggInfo newAI = new JetRptCTAggInfo();
                    newAI.setEditable();
                    newAI.aggFunc.set("");
                    newAI.field.set("");
                    newAI.label.set("");
                    newAI.index.set(0);
                    newAI.blColumnName.set("");
                    newAI.mDMName.set("");

                    // The blank info's instance name is a fixed prefix plus a random int.
                    Random rKey = new Random();
                    newAI.setInstNameDirectly("CTUniqueAggInfo" + rKey.nextInt());

                    logic.remove(child);
                    logic.add(crosstab, newAI, a);
                }
            }

            // Apply original style
            applyStyle(crosstab, newAggFields, crosstab.styleList.get());

            // With dimension titles present, labels stay but lose their text; otherwise they are
            // removed.
            if (crosstabStructureState.checkDimensionLabel()) {
                Vector children_v = crosstab.getChildren();
                JetRptObject child = null;
                for (int i = 0; i < children_v.size(); i++) {
                    child = (JetRptObject) children_v.get(i);
                    if (child instanceof JetRptCTHdLabelField) {
                        ((JetRptCTHdLabelField) child).text.set("");
                    }
                }
            } else {
                removeLabelFields(crosstab);
            }

            return crosstab;
        }

        crosstabStructureState.vecSum.removeElementAt(aggIndex);
        // When no remaining measure has a label, both titles and labels are removed, whether or
        // not headers carry titles.
        if (!CrosstableStructureState.checkMeasureLabel(crosstabStructureState.vecSum)) { // remove title and label fields.
            removeTitleAndLabelFields(crosstab);

            crosstabStructureState.has_D_Label = false;
            crosstabStructureState.has_M_Label = false;
        }

        // Infos after aggIndex take index i - 1 before the removed info is dropped from aggInfos,
        // so aggInfos positions and index values agree again.
        int i;

        // Adjust the index values of CTAggInfos
        for (i = aggIndex + 1; i < crosstabStructureState.aggInfoSize; i++) {
            ((JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(i)).index.set(i - 1);
        }

        // Remove the specified CTAggInfo
        JetRptCTAggInfo agFld = (JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(aggIndex);
        this.basicComponentLogic.remove(agFld);
        crosstabStructureState.aggInfos.removeElementAt(aggIndex);

        // Create a copy of the children Vector
        // (To avoid Enumeration exception due to removing objects from the original Vector)
        Vector children_v = (Vector) crosstab.getChildren().clone();
        // Backwards over a clone: cells and labels of the removed measure are deleted, and those
        // after it move down one. For example, removing index 1 of three turns index 2 into 1.
        for (i = children_v.size(); --i >= 0;) {
            JetRptObject child = (JetRptObject) children_v.elementAt(i);

            if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                int tmp_index = aggField.index.get();
                if (tmp_index == aggIndex) {
                    this.basicComponentLogic.remove(aggField);
                } else if (tmp_index > aggIndex) {
                    aggField.index.set(tmp_index - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                JetRptCTHdLabelField lblField = (JetRptCTHdLabelField) child;
                int tmp_index = lblField.index.get();
                if (tmp_index == aggIndex) {
                    this.basicComponentLogic.remove(lblField);
                } else if (tmp_index > aggIndex) {
                    lblField.index.set(tmp_index - 1);
                }
            }
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    // Swap row-header depth
    public JetRptCTCrossTab moveRow(JetRptCTCrossTab crosstable, int src, int dest) {
        // moveRow moves the row header at src to dest and rotates the levels between them. DB
        // fields and titles use header depths, while text fields and cells use depths offset by
        // one.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstable);
        Vector affectedChildren = new Vector(0);

        int depth_y = 0;
        // isMoveDown is true when src > dest, that is, when the header goes to a smaller depth.
        // Example with src 2 and dest 0: the header at 2 becomes 0, and those at 0 and 1 become 1
        // and 2; cells at ydepth 3 become 1, and those at 1 and 2 become 2 and 3.
        boolean isMoveDown = src > dest;
        JetRptObject child = null;

        // Create a copy of the children Vector,
        // to avoid Enumeration exception due to removing objects from the original Vector
        Vector children = (Vector) crosstable.getChildren().clone();
        for (int i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
                if (dbField.isXheader.get() == true) {
                    continue;
                }

                depth_y = dbField.depth.get();
                if (depth_y == src) {
                    dbField.depth.set(dest);
                } else if (isMoveDown && depth_y < src && depth_y >= dest) {
                    dbField.depth.set(depth_y + 1);
                } else if (isMoveDown == false && depth_y > src && depth_y <= dest) {
                    dbField.depth.set(depth_y - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                // Labels are left as they are.
                continue;
            } else if (child instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) child;
                if (dbTitle.isXheader.get() == true) {
                    continue;
                }

                depth_y = dbTitle.depth.get();
                if (depth_y == src) {
                    dbTitle.depth.set(dest);
                } else if (isMoveDown && depth_y < src && depth_y >= dest) {
                    dbTitle.depth.set(depth_y + 1);
                } else if (isMoveDown == false && depth_y > src && depth_y <= dest) {
                    dbTitle.depth.set(depth_y - 1);
                }
            } else if (child instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (textField.isXheader.get() == true) {
                    continue;
                }

                depth_y = textField.depth.get();
                // The text field at the last level is replaced rather than renumbered. When the
                // last row header moves to a smaller depth, the text at depth src is dropped and a
                // new one is made at dest + 1. When a header moves into the last position, the
                // text at src + 1 is dropped and a new one is made at dest. New text fields are
                // collected for styling at the end.
                if ((isMoveDown && src == crosstabStructureState.rowSize - 1) && (depth_y == src) || (isMoveDown == false && dest == crosstabStructureState.rowSize - 1) && (depth_y == src + 1)) {
                    basicComponentLogic.remove(textField);

                    JetRptCTHdTextField ctHeaderTextField = createHdTextField(dest + (isMoveDown ? 1 : 0), false);
                    basicComponentLogic.add(crosstable, ctHeaderTextField);

                    affectedChildren.add(ctHeaderTextField);
                } else if (depth_y == src + 1) {
                    textField.depth.set(dest + 1);
                } else if (isMoveDown && depth_y < src + 1 && depth_y >= dest + 1) {
                    textField.depth.set(depth_y + 1);
                } else if (isMoveDown == false && depth_y > src + 1 && depth_y <= dest + 1) {
                    textField.depth.set(depth_y - 1);
                }
            } else if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                depth_y = aggField.ydepth.get();
                // Cells use the header depth plus one, so cells at level src + 1 go to dest + 1,
                // and the levels between rotate by one.
                if (depth_y == src + 1) {
                    aggField.ydepth.set(dest + 1);
                } else if (isMoveDown && depth_y < src + 1 && depth_y >= dest + 1) {
                    aggField.ydepth.set(depth_y + 1);
                } else if (isMoveDown == false && depth_y > src + 1 && depth_y <= dest + 1) {
                    aggField.ydepth.set(depth_y - 1);
                }
            } else //component without ydepth
            {
                continue;
            }
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstable, new CrosstableGeometryState(crosstable));

        // Apply original style
        applyStyle(crosstable, affectedChildren, crosstable.styleList.get());

        return crosstable;
    }

    // Swap column-header depth
    public JetRptCTCrossTab moveColumn(JetRptCTCrossTab crosstable, int src, int dest) {
        // Column-axis mirror of moveRow, with isMoveRight true when src > dest and cells rotated
        // by xdepth.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstable);

        int depth_x = 0;
        boolean isMoveRight = src > dest;
        JetRptObject child = null;

        Vector affectedChildren = new Vector(0);

        // Create a copy of the children Vector,
        // to avoid Enumeration exception due to removing objects from the original Vector
        Vector children = (Vector) crosstable.getChildren().clone();
        for (int i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) child;
                if (dbField.isXheader.get() == false) {
                    continue;
                }

                depth_x = dbField.depth.get();
                if (depth_x == src) {
                    dbField.depth.set(dest);
                } else if (isMoveRight && depth_x < src && depth_x >= dest) {
                    dbField.depth.set(depth_x + 1);
                } else if (isMoveRight == false && depth_x > src && depth_x <= dest) {
                    dbField.depth.set(depth_x - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                continue;
            } else if (child instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) child;
                if (dbTitle.isXheader.get() == false) {
                    continue;
                }

                depth_x = dbTitle.depth.get();
                if (depth_x == src) {
                    dbTitle.depth.set(dest);
                } else if (isMoveRight && depth_x < src && depth_x >= dest) {
                    dbTitle.depth.set(depth_x + 1);
                } else if (isMoveRight == false && depth_x > src && depth_x <= dest) {
                    dbTitle.depth.set(depth_x - 1);
                }
            } else if (child instanceof JetRptCTHdTextField) {
                JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
                if (textField.isXheader.get() == false) {
                    continue;
                }

                depth_x = textField.depth.get();
                if ((isMoveRight && src == crosstabStructureState.columnSize - 1) && (depth_x == src) || (isMoveRight == false && dest == crosstabStructureState.columnSize - 1) && (depth_x == src + 1)) {
                    basicComponentLogic.remove(textField);

                    JetRptCTHdTextField ctHeaderTextField = createHdTextField(dest + (isMoveRight ? 1 : 0), true);
                    basicComponentLogic.add(crosstable, ctHeaderTextField);
                    affectedChildren.add(ctHeaderTextField);
                } else if (depth_x == src + 1) {
                    textField.depth.set(dest + 1);
                } else if (isMoveRight && depth_x < src + 1 && depth_x >= dest + 1) {
                    textField.depth.set(depth_x + 1);
                } else if (isMoveRight == false && depth_x > src + 1 && depth_x <= dest + 1) {
                    textField.depth.set(depth_x - 1);
                }
            } else if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                depth_x = aggField.xdepth.get();
                if (depth_x == src + 1) {
                    aggField.xdepth.set(dest + 1);
                } else if (isMoveRight && depth_x < src + 1 && depth_x >= dest + 1) {
                    aggField.xdepth.set(depth_x + 1);
                } else if (isMoveRight == false && depth_x > src + 1 && depth_x <= dest + 1) {
                    aggField.xdepth.set(depth_x - 1);
                }
            } else //component without xdepth
            {
                continue;
            }
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstable, new CrosstableGeometryState(crosstable));

        // Apply original style
        applyStyle(crosstable, affectedChildren, crosstable.styleList.get());

        return crosstable;
    }

    // Swap aggregation index
    public JetRptCTCrossTab moveAggregation(JetRptCTCrossTab crosstab, int src, int dest) {
        // moveAggregation moves a measure from src to dest and rotates the index of every info,
        // cell and label between them; geometry and styles are left unchanged.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

        int aggIndex = 0, i;
        // Example with src 3 and dest 1: index 3 becomes 1, and indexes 1 and 2 become 2 and 3.
        // With src 1 and dest 3, the ones at 2 and 3 move down to 1 and 2.
        boolean isMoveRight = src > dest;
        JetRptObject child = null;

        // Adjust CTAggInfos' index
        if (isMoveRight) {
            // Infos between the two positions shift first; the moving info gets dest afterwards.
            for (i = dest; i < src; i++) {
                ((JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(i)).index.set(i + 1);
            }
        } else {
            for (i = src + 1; i <= dest; i++) {
                ((JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(i)).index.set(i - 1);
            }
        }

        // Swap CTAggInfos
        JetRptCTAggInfo agFld = (JetRptCTAggInfo) crosstabStructureState.aggInfos.elementAt(src);
        agFld.index.set(dest);
        crosstabStructureState.aggInfos.removeElementAt(src);
        // aggInfos is reordered to match, so positions keep agreeing with index values.
        crosstabStructureState.aggInfos.insertElementAt(agFld, dest);

        // Update the aggregation fields and labels

        Vector children = crosstab.getChildren();
        for (i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child;
                aggIndex = aggField.index.get();
                if (aggIndex == src) {
                    aggField.index.set(dest);
                } else if (isMoveRight && aggIndex < src && aggIndex >= dest) {
                    aggField.index.set(aggIndex + 1);
                } else if (isMoveRight == false && aggIndex > src && aggIndex <= dest) {
                    aggField.index.set(aggIndex - 1);
                }
            } else if (child instanceof JetRptCTHdLabelField) {
                JetRptCTHdLabelField lblField = (JetRptCTHdLabelField) child;
                aggIndex = lblField.index.get();
                if (aggIndex == src) {
                    lblField.index.set(dest);
                } else if (isMoveRight && aggIndex < src && aggIndex >= dest) {
                    lblField.index.set(aggIndex + 1);
                } else if (isMoveRight == false && aggIndex > src && aggIndex <= dest) {
                    lblField.index.set(aggIndex - 1);
                }
            }
        }

        return crosstab;
    }

    // The existing row-header at "level" will be modified.
    // "level < CrosstableStructureState.rowSize" should be TRUE
    public JetRptCTCrossTab resetRow(JetRptCTCrossTab crosstab, CTHdFldInfo ctHeader, int level) {
        // resetRow updates the row header at level in place: its title text and DB field bindings
        // change to those of ctHeader. Titles and labels are added when the new title needs them,
        // and removed when the new state no longer does. Nothing is rebound if no row field has
        // depth level.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);
        Vector affectedChildren = new Vector(0);

        // Add the title fields if the header has a title
        boolean has_D_Label = ctHeader.title != null && ctHeader.title.length() > 0;
        if (has_D_Label) {
            if (!crosstabStructureState.has_D_Label && !crosstabStructureState.has_M_Label) {
                crosstabStructureState.has_D_Label = true;
                crosstabStructureState.has_M_Label = true;
                affectedChildren = addTitlesAndLabels(crosstab, crosstabStructureState);
            } else if (!crosstabStructureState.has_D_Label) {
                crosstabStructureState.has_D_Label = true;
                affectedChildren = addDimensionTitles(crosstab, crosstabStructureState);
            }
        }

        // search for the CTHdDBTitle with same depth.
        // Set title to the new title.
        int i;
        JetRptObject c = null;
        Vector children = crosstab.getChildren();
        for (i = 0; i < children.size(); i++) {
            c = (JetRptObject) children.elementAt(i);
            if (c instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField titleField = (JetRptCTHdDBTitleField) c;
                if (titleField.isXheader.get() == true) {
                    continue;
                }

                if (titleField.depth.get() != level) {
                    continue;
                }

                // Only titles whose text changed are restyled.
                if (!titleField.text.get().equals(ctHeader.title)) {
                    titleField.text.set(ctHeader.title);
                    addIfAbsent(affectedChildren, titleField);
                }
            }

            if (c instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField ctHeaderDBField = (JetRptCTHdDBField) c;
                if (ctHeaderDBField.isXheader.get() == true) {
                    continue;
                }

                if (ctHeaderDBField.depth.get() != level) {
                    continue;
                }

                // The DB field's bindings are overwritten from ctHeader; columnName and
                // displayName both take fldname.
                ctHeaderDBField.sortOrder.set(ctHeader.sortOrder);
                ctHeaderDBField.bgColor.set(ctHeader.bgColor);
                ctHeaderDBField.columnName.set(ctHeader.fldname);

                ctHeaderDBField.blColumnName.set(ctHeader.blColumnName);
                ctHeaderDBField.dimensionName.set(ctHeader.dimensionName);
                // The format string comes from the header property named by
                // PropertyNameConstant.getNameByID(800). The Format property is then pushed
                // through the view logic.
                ctHeaderDBField.format.set((String) ctHeader.getProperty(PropertyNameConstant.getNameByID(800)));
                ObjectLogicFactory.getViewLogic().setProperty(ctHeaderDBField, ctHeaderDBField.nameToProperty("Format"));
                ctHeaderDBField.displayName.set(ctHeader.fldname);
            }
        }

        // Re-read after the edits. With labels but no titles, titles are removed; with neither,
        // both go; with titles present, nothing is removed.
        CrosstableStructureState crosstabStructureState1 = new CrosstableStructureState(crosstab);
        if (crosstabStructureState1.checkDimensionLabel() || crosstabStructureState1.checkMeasureLabel()) {
            if (!crosstabStructureState1.checkDimensionLabel()) {
                removeTitleFields(crosstab);
            }
        } else {
            removeTitleAndLabelFields(crosstab);
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));
        applyStyle(crosstab, affectedChildren, crosstab.styleList.get());
        return crosstab;
    }

    /**
     * Keeps affectedChildren free of duplicates so no child is styled twice.
     */
    private void addIfAbsent(Vector v, Object o) {
        if (!v.contains(o)) {
            v.add(o);
        }
    }

    // The existing column-header at "level" will be modified.
    // "level < CrosstableStructureState.columnSize" should be TRUE
    public JetRptCTCrossTab resetColumn(JetRptCTCrossTab crosstab, CTHdFldInfo ctHeader, int level) {
        // Column-axis mirror of resetRow, matching column titles and DB fields at level.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);
        Vector affectedChildren = new Vector(0);

        // Add the title fields if the header has a title
        boolean has_D_Label = ctHeader.title != null && ctHeader.title.length() > 0;
        if (has_D_Label) {
            if (!crosstabStructureState.has_D_Label && !crosstabStructureState.has_M_Label) {
                crosstabStructureState.has_D_Label = true;
                crosstabStructureState.has_M_Label = true;
                affectedChildren = addTitlesAndLabels(crosstab, crosstabStructureState);
            } else if (!crosstabStructureState.has_D_Label) {
                crosstabStructureState.has_D_Label = true;
                affectedChildren = addDimensionTitles(crosstab, crosstabStructureState);
            }
        }

        // search for the CTHdDBTitle with same depth.
        // Set title to the new title.
        int i;
        JetRptObject c = null;
        Vector children = crosstab.getChildren();
        for (i = 0; i < children.size(); i++) {
            c = (JetRptObject) children.elementAt(i);
            if (c instanceof JetRptCTHdDBTitleField) {
                JetRptCTHdDBTitleField titleField = (JetRptCTHdDBTitleField) c;
                if (titleField.isXheader.get() == false) {
                    continue;
                }

                if (titleField.depth.get() != level) {
                    continue;
                }

                if (!titleField.text.get().equals(ctHeader.title)) {
                    titleField.text.set(ctHeader.title);
                    addIfAbsent(affectedChildren, titleField);
                }
            }

            if (c instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField ctHeaderDBField = (JetRptCTHdDBField) c;
                if (ctHeaderDBField.isXheader.get() == false) {
                    continue;
                }

                if (ctHeaderDBField.depth.get() != level) {
                    continue;
                }

                ctHeaderDBField.sortOrder.set(ctHeader.sortOrder);
                ctHeaderDBField.bgColor.set(ctHeader.bgColor);
                ctHeaderDBField.columnName.set(ctHeader.fldname);

                ctHeaderDBField.blColumnName.set(ctHeader.blColumnName);
                ctHeaderDBField.dimensionName.set(ctHeader.dimensionName);

                ctHeaderDBField.format.set((String) ctHeader.getProperty(PropertyNameConstant.getNameByID(800)));
                ObjectLogicFactory.getViewLogic().setProperty(ctHeaderDBField, ctHeaderDBField.nameToProperty("Format"));

                ctHeaderDBField.displayName.set(ctHeader.fldname);
            }
        }

        CrosstableStructureState crosstabStructureState1 = new CrosstableStructureState(crosstab);
        if (crosstabStructureState1.checkDimensionLabel() || crosstabStructureState1.checkMeasureLabel()) {
            if (!crosstabStructureState1.checkDimensionLabel()) {
                removeTitleFields(crosstab);
            }
        } else {
            removeTitleAndLabelFields(crosstab);
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        // Apply original style
        applyStyle(crosstab, affectedChildren, crosstab.styleList.get());
        return crosstab;
    }

    /**
     * resetAggregation rebinds the measure at aggIndex. The info takes the new label, field,
     * function, column and MDM name, and labels at that index take the new text. Every cell of
     * that index gets a new display name and alignment, plus a new format when needed.
     */
    public JetRptCTCrossTab resetAggregation(JetRptCTCrossTab crosstab, CTSumFldInfo sumField, int aggIndex) {
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);
        Vector affectedChildren = new Vector(0);

        // Add the aggregation labels if the aggregation has a label
        boolean has_M_Label = sumField.label != null && sumField.label.length() > 0;
        if (has_M_Label && !crosstabStructureState.has_M_Label) {
            crosstabStructureState.has_M_Label = true;

            affectedChildren = addMeasureLabels(crosstabStructureState, crosstab);
        }

        // search for the CTHdLabel with same index.
        // Set label to the new label.
        int i;
        JetRptObject c = null;
        Vector children = crosstab.getChildren();
        for (i = 0; i < children.size(); i++) {
            c = (JetRptObject) children.elementAt(i);
            if (c instanceof JetRptCTHdLabelField) {
                JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) c;
                if (labelField.index.get() != aggIndex) {
                    continue;
                }

                // Labels at this index get the new text, and changed ones are collected for
                // restyling.
                if (!labelField.text.get().equals(sumField.label)) {
                    labelField.text.set(sumField.label);
                    addIfAbsent(affectedChildren, labelField);
                }
            }

            if (c instanceof JetRptCTAggInfo) {
                JetRptCTAggInfo aggField = (JetRptCTAggInfo) c;

                if (aggField.index.get() != aggIndex) {
                    continue;
                }
                String defaultFormat = null;
                // A new default format is computed only when the function or the field changes
                // (the field is compared ignoring case), so an existing cell format is kept when
                // only other settings change.
                if (!aggField.aggFunc.get().equals(sumField.aggFunc) || !aggField.field.get().equalsIgnoreCase(sumField.relativeField)) {
                    defaultFormat = ObjectLogicFactory.getDataSetLogic().getDefaultFormat(getUsedDataSet(crosstab), sumField.relativeField, sumField.aggFunc);
                }
                aggField.label.set(sumField.label);
                aggField.field.set(sumField.relativeField);
                aggField.aggFunc.set(sumField.aggFunc);
                aggField.blColumnName.set(sumField.blColumnName);
                aggField.mDMName.set(sumField.MDMName);

                // Inner scan over all children for the cells of this measure. It compares against
                // the info's index, which equals aggIndex here.
                for (int a = 0; a < children.size(); a++) {
                    JetRptObject obj = (JetRptObject) children.get(a);
                    if (obj instanceof JetRptCTAggField) {
                        if (((JetRptCTAggField) obj).index.get() == aggField.index.get()) {
                            if (defaultFormat != null) {
                                ((JetRptCTAggField) obj).format.set(defaultFormat);
                                ObjectLogicFactory.getViewLogic().setProperty((JetRptCTAggField) obj, ((JetRptCTAggField) obj).nameToProperty("Format"));
                            }

                            ((JetRptCTAggField) obj).displayName.set(aggField.field.get());

                            // Alignment is recomputed from the data set for each cell, as in
                            // createCrossTable.
                            DataSet dataSet = getUsedDataSet(crosstab);
                            String mappingName = "";
                            if (sumField.blColumnName != null && !sumField.blColumnName.equals("")) {
                                mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, sumField.blColumnName)).getRefMappingName();
                            }

                            if (dataSet != null && !mappingName.equals("")) {
                                ((JetRptCTAggField) obj).HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, sumField.aggFunc));
                                ((JetRptCTAggField) obj).VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, sumField.aggFunc));
                            }
                        }
                    }
                }
            }
        }

        // Titles and labels are removed only when no header title and no measure label remains.
        CrosstableStructureState crosstabStructureState1 = new CrosstableStructureState(crosstab);
        if (crosstabStructureState1.checkDimensionLabel() || crosstabStructureState1.checkMeasureLabel()) {
        } else {
            removeTitleAndLabelFields(crosstab);
        }

        // Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        // Apply original style
        applyStyle(crosstab, affectedChildren, crosstab.styleList.get());

        return crosstab;
    }

    /**
     * resetSpecialAggregation rebuilds a special measure. Its cells and labels at aggIndex are
     * removed and its info's label is updated. addSpecialAggregation then makes new cells and
     * labels under the new rules, and resetAggregation rebinds the info and those cells.
     */
    public JetRptCTCrossTab resetSpecialAggregation(JetRptCTCrossTab crosstab, CTSpecialFldInfo sumField, int aggIndex) {
        int i;

        // Remove the corresponding special aggregation fields and labels.
        JetRptObject c = null;
        Vector children = (Vector) crosstab.getChildren().clone();
        for (i = children.size(); --i >= 0;) {
            c = (JetRptObject) children.elementAt(i);
            if (c instanceof JetRptCTAggSpecialField) {
                JetRptCTAggSpecialField aggField = (JetRptCTAggSpecialField) c;

                // Only special cells of this measure are removed here.
                if (aggField.index.get() != aggIndex) {
                    continue;
                }

                basicComponentLogic.remove(aggField);
            } else if (c instanceof JetRptCTHdLabelField) {
                JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) c;

                if (labelField.index.get() != aggIndex) {
                    continue;
                }

                basicComponentLogic.remove(labelField);
            } else if (c instanceof JetRptCTAggInfo) {
                JetRptCTAggInfo aggField = (JetRptCTAggInfo) c;

                if (aggField.index.get() != aggIndex) {
                    continue;
                }

                // The info stays, with the new label, so the measure keeps its index and instance
                // name while its cells and labels are re-added.
                aggField.label.set(sumField.label);
            }
        }

        // Add the new aggregation fields and labels.
        addSpecialAggregation(crosstab, sumField, aggIndex);
        resetAggregation(crosstab, (CTSumFldInfo) sumField, aggIndex);

        return crosstab;
    }

    /**
     * Each size setter builds a geometry state from the crosstab and changes one entry;
     * refreshCrosstabGeometryInfo then reapplies the whole state to every child.
     */
    public JetRptCTCrossTab setWidthOfRowDBHDField(JetRptCTCrossTab crosstab, int depth, int widthUnit) {
        CrosstableGeometryState geo = new CrosstableGeometryState(crosstab);
        geo.setRowCTDBFieldWidth(depth, widthUnit);
        refreshCrosstabGeometryInfo(crosstab, geo);

        return crosstab;
    }

    /**
     * Same pattern for the height of column DB fields at one depth.
     */
    public JetRptCTCrossTab setHeightOfColumnDBHDField(JetRptCTCrossTab crosstab, int depth, int heightUnit) {
        CrosstableGeometryState geo = new CrosstableGeometryState(crosstab);
        geo.setColCTDBFieldHeight(depth, heightUnit);
        refreshCrosstabGeometryInfo(crosstab, geo);

        return crosstab;
    }

    /**
     * Same pattern for the width of cells at one column level and measure.
     */
    public JetRptCTCrossTab setWidthOfAggField(JetRptCTCrossTab crosstab, int cellLevel, int aggIndex, int width) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setAggFieldWidth(cellLevel, aggIndex, width);
        refreshCrosstabGeometryInfo(crosstab, state);

        return crosstab;
    }

    /**
     * Same pattern for the height of cells at one row level and measure.
     */
    public JetRptCTCrossTab setHeightOfAggField(JetRptCTCrossTab crosstab, int cellLevel, int aggIndex, int height) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setAggFieldHeight(cellLevel, aggIndex, height);
        refreshCrosstabGeometryInfo(crosstab, state);

        return crosstab;
    }

    /**
     * Same pattern for the width of the labels of one measure in vertical layout.
     */
    public JetRptCTCrossTab setWidthOfAggTitle(JetRptCTCrossTab crosstab, int index, int width) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setVerticalAggTitleWidht(index, width);
        refreshCrosstabGeometryInfo(crosstab, state);

        return crosstab;
    }

    /**
     * Same pattern for the height of the labels of one measure in horizontal layout.
     */
    public JetRptCTCrossTab setHeightOfAggTitle(JetRptCTCrossTab crosstab, int index, int height) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setHorizontalAggTitleHeight(index, height);
        refreshCrosstabGeometryInfo(crosstab, state);

        return crosstab;
    }

    /**
     * Text fields are made through the simple component logic with empty text. The scope follows
     * the axis: "Column" for x headers and "Row" otherwise.
     */
    private JetRptCTHdTextField createHdTextField(int depth, boolean isXheader) {
        JetRptCTHdTextField textField = (JetRptCTHdTextField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTHdTextField.class, "", 0);
        textField.setEditable();
        textField.isXheader.set(isXheader);
        textField.depth.set(depth);

        if (isXheader) {
            textField.scope.set("Column");
        } else {
            textField.scope.set("Row");
        }
        return textField;
    }

    /**
     * Description: create an aggInfo object from the summary field info.
     */
    private JetRptCTAggInfo createAggInfo(int newIndex, CTSumFldInfo sumField) {
        // The index is the measure's position, which the measure's cells and labels must share.
        JetRptCTAggInfo aggField = new JetRptCTAggInfo();

        aggField.setEditable();
        aggField.aggFunc.set(sumField.aggFunc);
        aggField.field.set(sumField.relativeField);
        aggField.label.set(sumField.label);
        aggField.index.set(newIndex);
        aggField.blColumnName.set(sumField.blColumnName);
        aggField.mDMName.set(sumField.MDMName);
        return aggField;
    }

    /**
     * Description: create an aggField object and set its properties.
     */
    final private static JetRptCTAggField createAggField(int xdepth, int ydepth, int newIndex, CTSumFldInfo sumField) {
        // A null summary info yields a blank cell, as removeAggregation uses. Properties are
        // applied before the positions, so xdepth, ydepth and index always end up as given.
        JetRptCTAggField aggField = (JetRptCTAggField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTAggField.class, "", 0);

        aggField.setEditable();

        if (sumField != null) {
            applyProperties(aggField, sumField.getProperties());
        }

        aggField.xdepth.set(xdepth);
        aggField.ydepth.set(ydepth);
        aggField.index.set(newIndex);

        return aggField;
    }

    /**
     * Description: create an aggregation label field.
     */
    private JetRptCTHdLabelField createLabelField(int depth, boolean isXheader, int index, String text) {
        // Labels start at the default 4800 by 1037 size; refreshCrosstabGeometryInfo later resets
        // their width or height depending on layout.
        JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTHdLabelField.class, "", 0);

        labelField.setEditable();
        labelField.isXheader.set(isXheader);
        labelField.depth.set(depth);
        labelField.index.set(index);
        labelField.text.set(text);
        labelField.width.setUnitValue(4800);
        labelField.height.setUnitValue(1037);

        return labelField;
    }

    /**
     * Description: create a dimension title field.
     */
    private JetRptCTHdDBTitleField createDBTitleField(int depth, boolean isXheader, String text) {
        // Titles take the header's title text and the same default size as labels.
        JetRptCTHdDBTitleField crosstabDBTitleField = (JetRptCTHdDBTitleField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTHdDBTitleField.class, "", 0);

        crosstabDBTitleField.setEditable();
        crosstabDBTitleField.depth.set(depth);
        crosstabDBTitleField.isXheader.set(isXheader);
        crosstabDBTitleField.text.set(text);
        crosstabDBTitleField.width.setUnitValue(4800);
        crosstabDBTitleField.height.setUnitValue(1037);

        return crosstabDBTitleField;
    }

    /**
     * Description: create a header DB field and set its properties.
     */
    final private static JetRptCTHdDBField createHdDBField(int depth, CTHdFldInfo ctHeader) {
        // Properties from the header info are applied first. The explicit sets after them decide
        // column name, sort order, axis, depth, background and business names.
        JetRptCTHdDBField dbField = ObjectLogicFactory.getSimpleComponentLogic().createCTHdDBField();

        dbField.setEditable();

        if (ctHeader != null) {
            applyProperties(dbField, ctHeader.getProperties());
        }

        dbField.nameToProperty("ColumnName").set(ctHeader.fldname);
        dbField.sortOrder.set(ctHeader.sortOrder);
        dbField.isXheader.set(ctHeader.isXheader);
        dbField.depth.set(depth);
        dbField.bgColor.set(ctHeader.bgColor);

        dbField.blColumnName.set(ctHeader.blColumnName);
        dbField.dimensionName.set(ctHeader.dimensionName);
        return dbField;
    }

    /**
     * Description: create a special aggregation field and set its properties.
     */
    private JetRptCTAggSpecialField createAggSpecialField(int xdepth, int ydepth, int index, CTSpecialFldInfo specialFldInfo) {
        // The special settings type, function, breakBy, refer, referIndex and axis are copied
        // after the generic properties, so they win over anything those set.
        JetRptCTAggSpecialField aggSpecial = (JetRptCTAggSpecialField) ObjectLogicFactory.getSimpleComponentLogic().createField(JetRptCTAggSpecialField.class, "", 0);

        aggSpecial.setEditable();

        if (specialFldInfo != null) {
            applyProperties(aggSpecial, specialFldInfo.getProperties());
        }

        aggSpecial.xdepth.set(xdepth);
        aggSpecial.ydepth.set(ydepth);
        aggSpecial.index.set(index);
        aggSpecial.type.set(specialFldInfo.type);
        aggSpecial.function.set(specialFldInfo.function);
        aggSpecial.breakBy.set(specialFldInfo.breakBy);
        aggSpecial.refer.set(specialFldInfo.refer);
        aggSpecial.referIndex.set(specialFldInfo.referIndex);
        aggSpecial.isXheader.set(specialFldInfo.isX);

        return aggSpecial;
    }

    /**
     * Adds the fields and labels of a special aggregation at the given index.
     */
    private JetRptCTCrossTab addSpecialAggregation(JetRptCTCrossTab crosstable, CTSpecialFldInfo sumField, int newIndex) {
        // addSpecialAggregation adds the cells and labels of a special measure at newIndex, using
        // the same visibility tests as createCrossTable, then styles them with the crosstab's
        // style list.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstable);
        int i, j;

        // Records which row levels and which column levels received at least one cell, so labels
        // are made only where the measure shows.
        boolean boolColumnNames[] = new boolean[crosstabStructureState.rowSize + 1];
        boolean labels[] = new boolean[crosstabStructureState.columnSize + 1];
        Vector styleList = crosstable.styleList.get();//Styles to be applied to new fields
        Vector specialFields = new Vector(0);

        // Add the new Aggregation
        for (i = 0; i <= crosstabStructureState.columnSize; i++) {
            for (j = 0; j <= crosstabStructureState.rowSize; j++) {
                boolean shouldAdd = false;
                // Same tests as in createCrossTable, with i as the column level and j as the row
                // level.
                if (sumField.type == 0) {
                    if (sumField.refer == -1) {
                        shouldAdd = true;
                    } else if (sumField.isX) {
                        if (i >= sumField.refer) {
                            shouldAdd = true;
                        }
                    } else {
                        if (j >= sumField.refer) {
                            shouldAdd = true;
                        }
                    }
                } // Aggregation field "rate of column".
                else if (sumField.type == 1) {
                    if (sumField.refer == -1) {
                        if (i <= sumField.breakBy) {
                            shouldAdd = true;
                        }
                    } else {
                        if (i <= sumField.breakBy && i >= sumField.refer) {
                            shouldAdd = true;
                        }
                    }
                } // Aggregation field "rate of row".
                else if (sumField.type == 2) {
                    if (sumField.refer == -1) // Default value is -1
                    {
                        if (j <= sumField.breakBy) {
                            shouldAdd = true;
                        }
                    } else {
                        if (j <= sumField.breakBy && j >= sumField.refer) {
                            shouldAdd = true;
                        }
                    }
                }

                if (shouldAdd) {
                    // Cells here get the fixed default size; the callers in this class reapply
                    // geometry afterwards.
                    JetRptCTAggSpecialField aggSpecial = createAggSpecialField(i, j, newIndex, sumField);
                    aggSpecial.width.setUnitValue(4800);
                    aggSpecial.height.setUnitValue(1037);
                    DataSet dataSet = getUsedDataSet(crosstable);
                    String mappingName = "";
                    if (sumField.blColumnName != null && !sumField.blColumnName.equals("")) {
                        mappingName = ((DataElementInfo) ObjectLogicFactory.getDataSetLogic().getRefDataElement(dataSet, sumField.blColumnName)).getRefMappingName();
                    }

                    if (dataSet != null && !mappingName.equals("")) {
                        aggSpecial.HAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultHAlignment(dataSet, mappingName, sumField.aggFunc));
                        aggSpecial.VAlignment.setUnitValue(ObjectLogicFactory.getDataSetLogic().getDefaultVAlignment(dataSet, mappingName, sumField.aggFunc));
                    }

                    basicComponentLogic.add(crosstable, aggSpecial);
                    boolColumnNames[j] = true;
                    labels[i] = true;

                    specialFields.add(aggSpecial);
                }

                shouldAdd = false;
            }
        }

        // Add the labels
        JetRptObject child = null;
        // Labels follow row levels in vertical layout and column levels otherwise, one per level
        // that got a cell. For example, type 2 with breakBy 0 and refer -1 in vertical layout is
        // labelled only at row level 0.
        if (crosstabStructureState.has_M_Label) {
            if (crosstable.verticalLayout.get()) {
                // Add the new label
                for (j = 0; j <= crosstabStructureState.rowSize; j++) {
                    if (boolColumnNames[j]) {
                        child = createLabelField(j, false, newIndex, sumField.label);
                        specialFields.add(basicComponentLogic.add(crosstable, child));
                    }
                }
            } else {
                // Add the new label
                for (i = 0; i <= crosstabStructureState.columnSize; i++) {
                    if (labels[i]) {
                        child = createLabelField(i, true, newIndex, sumField.label);
                        specialFields.add(basicComponentLogic.add(crosstable, child));
                    }
                }
            }
        }

        // Apply original style
        applyStyle(crosstable, specialFields, styleList);

        return crosstable;
    }

    // Moves a header DB field between the column and row headers.
    public JetRptCTCrossTab pivotHeader(JetRptCTCrossTab crosstab, String dbFieldInstName, int destIdx) {
        // pivotHeader moves the header DB field named dbFieldInstName to the other axis at
        // destIdx. It inserts the header info on the new axis and removes it from the old one. The
        // new DB field then gets the old instance name and the old field's non-positional
        // properties.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstab);

        Vector children = crosstab.getChildren();
        JetRptObject child = null;
        // Linear search by instance name; the loop stops at the match.
        for (int _i = 0; _i < children.size(); _i++) {
            child = (JetRptObject) children.elementAt(_i);
            if (child.getInstName().equals(dbFieldInstName)) {
                break;
            }
        }

        // Nothing is pivoted unless the search ends on a header DB field.
        if (child != null && child instanceof JetRptCTHdDBField) {
            JetRptCTHdDBField ctHd = (JetRptCTHdDBField) child;
            int idxToPivot = ctHd.depth.get();
            boolean isPivotByX = ctHd.isXheader.get();
            CTHdFldInfo ctHdFldInfo = null;

            if (isPivotByX) {
                // Insert a row
                ctHdFldInfo = (CTHdFldInfo) crosstabStructureState.vecCol.elementAt(idxToPivot);
                // The shared header info is flipped to the new axis before the insert, and the
                // removal uses the old depth on the old axis.
                ctHdFldInfo.isXheader = false;
                insertRow(crosstab, ctHdFldInfo, destIdx);
                // Remove a column from the header
                removeColumn(crosstab, idxToPivot);
            } else {
                // Insert a column
                ctHdFldInfo = (CTHdFldInfo) crosstabStructureState.vecRow.elementAt(idxToPivot);
                ctHdFldInfo.isXheader = true;
                insertColumn(crosstab, ctHdFldInfo, destIdx);

                // Remove a row from the header
                removeRow(crosstab, idxToPivot);
            }

            // Reset the row/column_header by the original column/row_header
            JetRptCTHdDBField aField = crosstab.getCTHdDBField(!isPivotByX, destIdx);
            // Keeping the instance name keeps lookups by name pointing at this header.
            aField.setInstName(ctHd.getInstName());
            Hashtable props = ctHd.getProperties();
            // Depth, axis, position and size are dropped from the copied properties so the new
            // placement stands.
            props.remove("Depth");
            props.remove("IsXHeader");
            props.remove("Width");
            props.remove("X");
            props.remove("Y");
            props.remove("Height");

            copyProperties(aField, props);
        }

        //Adjust crosstab width and height
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    /**
     * formatCrosstab brings an existing crosstab in line with info in stages: settings and
     * suppression first, then columns, rows and measures, then layout. Each axis is handled by
     * removing entries no longer listed, inserting or resetting listed ones, moving entries to
     * their listed positions and resetting changed ones. Matching uses equals on the info objects.
     * The formatting flag keeps refreshSpecailAggregation from acting until the end.
     */
    public JetRptCTCrossTab formatCrosstab(JetRptCTCrossTab crosstab, CrosstableInfo info) {
        this.formatting = true;

        Vector rowFldInfos = info.getRowFldInfos();
        Vector columnFldInfos = info.getColumnFldInfos();
        Vector summaryFldInfos = info.getSummaryFldInfos();

        // Recorded before the blank measure may be added below, so the final label cleanup still
        // knows the info had no measures.
        boolean isEmptyMeasure = summaryFldInfos.size() == 0;

        CTHdFldInfo field;
        boolean has_D_Label = false;

        // has_D_Label here reflects the new info's titles and is used only for the final label
        // cleanup.
        for (int i = 0; i < rowFldInfos.size(); i++) {
            field = (CTHdFldInfo) rowFldInfos.get(i);
            if (field.title != null && !field.title.equals("")) {
                has_D_Label = true;
                break;
            }
        }

        if (!has_D_Label) {
            for (int i = 0; i < columnFldInfos.size(); i++) {
                field = (CTHdFldInfo) columnFldInfos.get(i);

                if (field.title != null && !field.title.equals("")) {
                    has_D_Label = true;
                    break;
                }
            }
        }

        // Parse crosstab again to get the latest structure info
        Vector vecRow = null, vecCol = null, vecSum = null;
        CrosstableStructureState crosstabCriteria = new CrosstableStructureState(crosstab);

        vecRow = crosstabCriteria.vecRow;
        vecCol = crosstabCriteria.vecCol;
        vecSum = crosstabCriteria.vecSum;
        // Keep the existing blank aggregation if needed
        if (summaryFldInfos.size() == 0 && isBlankMeasure(crosstab)) {
            summaryFldInfos.addAll(vecSum);
        }

        IntVector del1 = new IntVector();
        int index = -1;
        int i = 0;

        // Data set, inheritance and the other settings are overwritten unconditionally, a null
        // data set included.
        crosstab.dataSet.setObject(info.getDataSet());
        crosstab.dataInherit.set(info.isInheritDataSet());

        // Init crosstab boundary
        crosstab.boundaryValue.set(info.getBoundary());

        crosstab.isTableStyle.set(info.isTableStyle());
        crosstab.hGap.setUnitValue(info.getHGap());
        crosstab.vGap.setUnitValue(info.getVGap());
        crosstab.columnTotalOnLeft.set(info.isColumnTotalOnLeft());
        crosstab.isOutSideAggTitle.set(info.isOutSetTitle());
        crosstab.repeatRowHeader.set(info.isRepeatColumnHeader());
        crosstab.rowTotalOnTop.set(info.isRowTotalOnTop());

        // Sets suppression on every text field of each axis; setRepeatAggregation also reapplies
        // geometry.
        setSuppressAllSubTotal(crosstab, true, info.isSuppressXHeaderSubTotal());
        setSuppressAllSubTotal(crosstab, false, info.isSuppressYHeaderSubTotal());
        setSuppressGroundTotal(crosstab, true, info.isSuppressXHeaderGroundTotal());
        setSuppressGroundTotal(crosstab, false, info.isSuppressYHeaderGroundTotal());
        setRepeatAggregation(crosstab, info.isRepeatAgg());

        // Process column
        // Synchronize vecCol with columnFldInfos
        del1.removeAllElements();

        // Remove column
        for (i = 0; i < vecCol.size(); i++) {
            // Positions of existing columns not found in the new list are collected first, in
            // increasing order.
            if (columnFldInfos.indexOf(vecCol.get(i)) == -1) {
                del1.addElement(i);
            }
        }

        // Each removal shifts later positions down by one, hence minus i: collected positions 1
        // and 3 are removed as 1 and then 2. vecCol mirrors each removal.
        for (i = 0; i < del1.size(); i++) {
            removeColumn(crosstab, del1.elementAt(i) - i);
            vecCol.remove(del1.elementAt(i) - i);
        }

        // Insert column
        Vector vecTmpCol = (Vector) vecCol.clone();
        for (i = 0; i < columnFldInfos.size(); i++) {
            // A listed column that already exists is reset at its listed position i and dropped
            // from vecTmpCol; a missing one is inserted at i.
            index = vecCol.indexOf(columnFldInfos.get(i));
            if (index != -1) {
                resetColumn(crosstab, (CTHdFldInfo) columnFldInfos.get(i), i);
                // Remove element from vecTmpCol.
                // that will be used at later process.
                vecTmpCol.remove(columnFldInfos.get(i));
                continue;
            }

            // A failed insert is printed and skipped, leaving vecCol without that column, so later
            // positions are computed from what was actually added.
            try {
                insertColumn(crosstab, (CTHdFldInfo) columnFldInfos.get(i), i);
                vecCol.insertElementAt(columnFldInfos.get(i), i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Change column sequence.
        for (i = 0; i < vecTmpCol.size(); i++) {
            // Moves each column left in vecTmpCol from its current position to its listed one,
            // updating vecCol after each move so later lookups see the new order.
            int index1 = vecCol.indexOf(vecTmpCol.get(i));
            int index2 = columnFldInfos.indexOf(vecTmpCol.get(i));
            if (index1 != index2) {
                moveColumn(crosstab, index1, index2);
                vecCol.insertElementAt(vecCol.remove(index1), index2);
            }
        }

        // Change column info.
        for (i = 0; i < vecCol.size(); i++) {
            index = columnFldInfos.indexOf(vecCol.get(i));
            if (index != -1) {
                field = (CTHdFldInfo) columnFldInfos.get(index);

                // A positive compare result between the listed info and the existing one triggers
                // a reset at position i.
                if (field.compare((CTHdFldInfo) vecCol.get(i)) > 0) {
                    resetColumn(crosstab, field, i);
                }
            }
        }

        // Process row
        // Synchronize vecRow with rowFldInfos
        del1.removeAllElements();

        // Remove row
        for (i = 0; i < vecRow.size(); i++) {
            // Rows go through the same stages as columns: remove, insert or reset, move, and reset
            // changed ones. Unlike the column insert, a failing insertRow is not caught.
            if (rowFldInfos.indexOf(vecRow.get(i)) == -1) {
                del1.addElement(i);
            }
        }

        for (i = 0; i < del1.size(); i++) {

            removeRow(crosstab, del1.elementAt(i) - i);
            vecRow.remove(del1.elementAt(i) - i);
        }

        // Insert row
        Vector vecTmpRow = (Vector) vecRow.clone();
        for (i = 0; i < rowFldInfos.size(); i++) {
            index = vecRow.indexOf(rowFldInfos.get(i));
            if (index != -1) {
                resetRow(crosstab, (CTHdFldInfo) rowFldInfos.get(i), i);
                // Remove element from vecTmpRow.
                // that will be used at later process.
                vecTmpRow.remove(rowFldInfos.get(i));
                continue;
            }

            insertRow(crosstab, (CTHdFldInfo) rowFldInfos.get(i), i);
            vecRow.insertElementAt(rowFldInfos.get(i), i);
        }

        // Change row sequence.
        for (i = 0; i < vecTmpRow.size(); i++) {
            int index1 = vecRow.indexOf(vecTmpRow.get(i));
            int index2 = rowFldInfos.indexOf(vecTmpRow.get(i));
            if (index1 != index2) {
                moveRow(crosstab, index1, index2);
                vecRow.insertElementAt(vecRow.remove(index1), index2);
            }
        }

        // Change row info.
        for (i = 0; i < vecRow.size(); i++) {
            index = rowFldInfos.indexOf(vecRow.get(i));
            if (index != -1) {
                field = (CTHdFldInfo) rowFldInfos.get(index);
                if (field.compare((CTHdFldInfo) vecRow.get(i)) > 0) {
                    resetRow(crosstab, field, i);
                }
            }
        }

        // Process summary
        // Synchronize vecSum with summaryFldInfos
        del1.removeAllElements();

        // Remove summary
        for (i = 0; i < vecSum.size(); i++) {
            if (summaryFldInfos.indexOf(vecSum.get(i)) == -1) {
                del1.addElement(i);
            }
        }

        for (i = 0; i < del1.size(); i++) {
            // removeAggregation is called before vecSum shrinks. With a single remaining measure
            // it resets to blank instead of removing, while vecSum still drops the entry.
            removeAggregation(crosstab, del1.elementAt(i) - i);
            vecSum.remove(del1.elementAt(i) - i);
        }

        // Insert the new summaries
        Vector vecTmpSum = (Vector) vecSum.clone();
        Vector vecSpecialAgg = new Vector();
        // Collects the positions, in the new list, of measures not present before. Each is
        // inserted at its listed position in increasing order, so earlier inserts are already in
        // place.
        for (i = 0; i < summaryFldInfos.size(); i++) {
            if (!vecTmpSum.contains(summaryFldInfos.get(i))) {
                vecSpecialAgg.addElement(new Integer(i));
                continue;
            }
        }

        for (i = 0; i < vecSpecialAgg.size(); i++) {
            int v = ((Integer) vecSpecialAgg.elementAt(i)).intValue();
            insertAggregation(crosstab, (CTSumFldInfo) summaryFldInfos.get(v), v);
            vecSum.insertElementAt(summaryFldInfos.get(v), v);
        }

        // Change summary sequence.
        for (i = summaryFldInfos.size(); i-- > 0;) {
            if (vecTmpSum.contains(summaryFldInfos.get(i))) {
                int index1 = vecSum.indexOf(summaryFldInfos.get(i));
                if (index1 != i) {
                    moveAggregation(crosstab, index1, i);
                    vecSum.insertElementAt(vecSum.remove(index1), i);
                }
            }
        }

        // Change Summary info.
        for (i = 0; i < vecSum.size(); i++) {
            index = summaryFldInfos.indexOf(vecSum.get(i));
            if (index != -1) {
                CTSumFldInfo fieldi = (CTSumFldInfo) summaryFldInfos.get(index);
                int result;
                // A compare result of 2 rebuilds the measure as a special one; 3, 1 and -99 rebind
                // it as a plain one; any other result leaves it.
                if ((result = fieldi.compare((CTSumFldInfo) vecSum.get(i))) == 2) {
                    resetSpecialAggregation(crosstab, (CTSpecialFldInfo) fieldi, i);
                } else if (result == 3 || result == 1 || result == -99) {
                    resetAggregation(crosstab, fieldi, i);
                }
            }
        }

        // set Crosstab Layout here.
        if (!info.isHorizontal() != crosstab.verticalLayout.get()) {
            setVerticalLayout(crosstab, !info.isHorizontal());
        }

        // Cleared before the label cleanup; no special-measure check ran during formatting.
        this.formatting = false;

        // With no measures in info, labels are blanked when titles exist and removed otherwise, so
        // a blank measure shows no label text.
        if (isEmptyMeasure) {
            Vector children = (Vector) crosstab.getChildren().clone();
            Object obj = null;
            for (int a = 0; a < children.size(); a++) {
                obj = children.get(a);
                if (obj instanceof JetRptCTHdLabelField) {
                    if (has_D_Label) {
                        ((JetRptCTHdLabelField) obj).text.set("");
                    } else {
                        basicComponentLogic.remove((JetRptObject) obj);
                    }
                }
            }
        }

        return crosstab;
    }

    // Remove all of the aggregation labels
    private void removeLabelFields(JetRptCTCrossTab crosstab) {
        // Removes every aggregation label, iterating a clone backwards.
        int size = 0;
        int i = 0;
        Vector children = (Vector) crosstab.getChildren().clone();

        size = children.size();
        for (i = size; --i >= 0;) {
            Object child = children.elementAt(i);

            if (child instanceof JetRptCTHdLabelField) {
                basicComponentLogic.remove((JetRptCTHdLabelField) child);
            }
        }
    }

    // Add the title fields of the columns and rows
    private Vector addDimensionTitles(JetRptCTCrossTab crosstab, CrosstableStructureState crosstabCriteria) {
        // Adds titles for all column and row headers and returns them for styling.
        Vector affectedChildren = new Vector();

        affectedChildren.addAll(addTitleFields(crosstabCriteria.vecCol, crosstab));
        affectedChildren.addAll(addTitleFields(crosstabCriteria.vecRow, crosstab));

        return affectedChildren;
    }

    /**
     * Title depth is the header's position in the vector, and the axis comes from the header info.
     */
    private Vector addTitleFields(Vector info, JetRptCTCrossTab crosstab) {
        Vector affectedChildren = new Vector();
        int i;
        CTHdFldInfo field;
        for (i = 0; i < info.size(); i++) {
            field = (CTHdFldInfo) info.elementAt(i);
            affectedChildren.add(basicComponentLogic.add(crosstab, createDBTitleField(i, field.isXheader, field.title)));
        }
        return affectedChildren;
    }

    // remove title fields.
    private void removeTitleFields(JetRptCTCrossTab crosstab) {
        // Removes every title, iterating over a clone of the children.
        int i;
        JetRptObject child;

        Vector children = (Vector) crosstab.getChildren().clone();
        for (i = 0; i < children.size(); i++) {
            child = (JetRptObject) children.elementAt(i);

            if (child instanceof JetRptCTHdDBTitleField) {
                basicComponentLogic.remove(child);
            }
        }
    }

    private void removeTitleAndLabelFields(JetRptCTCrossTab crosstab) {
        removeTitleFields(crosstab);
        removeLabelFields(crosstab);
    }

    // Update the existing aggregation labels or add the missing ones
    private Vector addMeasureLabels(CrosstableStructureState crosstabCriteria, JetRptCTCrossTab crosstab) {
        // addMeasureLabels makes sure each label slot exists. For every level on the label axis
        // and every measure that should show there, an existing label with the same index, depth
        // and axis gets the current text; otherwise a new one is added. Found and new labels are
        // both returned. The rules match the label pass of createCrossTable, and with has_M_Label
        // false nothing is added.
        Vector affectedChildren = new Vector();

        int i, j;
        boolean hasSpecialField = false;

        // Vertical layout puts labels on row levels 0..rowSize; horizontal layout puts them on
        // column levels 0..columnSize.
        int max_x = crosstabCriteria.isVertical ? crosstabCriteria.rowSize : crosstabCriteria.columnSize;
        for (i = 0; i <= max_x; i++) {
            for (j = 0; j < crosstabCriteria.aggInfoSize; j++) {
                if (crosstabCriteria.vecSum.elementAt(j) instanceof CTSpecialFldInfo) {
                    CTSpecialFldInfo specialFldInfo = (CTSpecialFldInfo) crosstabCriteria.vecSum.elementAt(j);

                    // Aggregation field "Total".
                    if (specialFldInfo.type == 0) {
                        if (-1 == specialFldInfo.refer) // Default value is -1
                        {
                            hasSpecialField = true;
                        } else {
                            if (crosstabCriteria.isVertical) {
                                if (specialFldInfo.isX) {
                                    hasSpecialField = true;
                                } else {
                                    if (i >= specialFldInfo.refer) {
                                        hasSpecialField = true;
                                    }
                                }
                            } else {
                                if (specialFldInfo.isX) {
                                    if (i >= specialFldInfo.refer) {
                                        hasSpecialField = true;
                                    }
                                } else {
                                    hasSpecialField = true;
                                }
                            }
                        }
                    } // Aggregation field "rate of column".
                    else if (specialFldInfo.type == 1) {
                        if (!crosstabCriteria.isVertical) {
                            if (i <= specialFldInfo.breakBy && i >= specialFldInfo.refer) {
                                hasSpecialField = true;
                            }
                        } else {
                            hasSpecialField = true;
                        }
                    } // Aggregation field "rate of row".
                    else if (specialFldInfo.type == 2) {
                        if (crosstabCriteria.isVertical) {
                            if (i <= specialFldInfo.breakBy && i >= specialFldInfo.refer) {
                                hasSpecialField = true;
                            }
                        } else {
                            hasSpecialField = true;
                        }
                    }

                    if (crosstabCriteria.has_M_Label && hasSpecialField) {
                        boolean found = false;

                        Vector children = crosstab.getChildren();
                        for (int a = 0; a < children.size(); a++) {
                            Object obj = children.get(a);
                            // A label matches when its index, depth and axis agree; the axis is x
                            // in horizontal layout.
                            if (obj instanceof JetRptCTHdLabelField && ((JetRptCTHdLabelField) obj).index.get() == j && ((JetRptCTHdLabelField) obj).depth.get() == i && ((JetRptCTHdLabelField) obj).isXheader.get() == !crosstabCriteria.isVertical) {
                                ((JetRptCTHdLabelField) obj).text.set(specialFldInfo.label);

                                affectedChildren.add(obj);
                                found = true;
                                break;
                            } else {
                                continue;
                            }
                        }

                        // Add the new label
                        if (!found) {
                            affectedChildren.add(basicComponentLogic.add(crosstab, createLabelField(i, !crosstabCriteria.isVertical, j, specialFldInfo.label)));
                        }

                    }

                    hasSpecialField = false;
                } // Normal aggregation.
                else if (crosstabCriteria.has_M_Label) {
                    CTSumFldInfo sumFldInfo = (CTSumFldInfo) crosstabCriteria.vecSum.elementAt(j);
                    boolean found = false;

                    Vector children = crosstab.getChildren();
                    for (int a = 0; a < children.size(); a++) {
                        Object obj = children.get(a);
                        if (obj instanceof JetRptCTHdLabelField && ((JetRptCTHdLabelField) obj).index.get() == j && ((JetRptCTHdLabelField) obj).depth.get() == i && ((JetRptCTHdLabelField) obj).isXheader.get() == !crosstabCriteria.isVertical) {
                            ((JetRptCTHdLabelField) obj).text.set(sumFldInfo.label);

                            affectedChildren.add(obj);
                            found = true;
                            break;
                        } else {
                            continue;
                        }
                    }

                    // Add the new label
                    if (!found) {
                        affectedChildren.add(basicComponentLogic.add(crosstab, createLabelField(i, !crosstabCriteria.isVertical, j, sumFldInfo.label)));
                    }

                }
            } // add aggregation field.
        } // add aggregation field.

        return affectedChildren;
    }

    private Vector addTitlesAndLabels(JetRptCTCrossTab crosstab, CrosstableStructureState csc) {
        Vector affectedChildren = new Vector();

        affectedChildren.addAll(addTitleFields(csc.vecCol, crosstab));
        affectedChildren.addAll(addTitleFields(csc.vecRow, crosstab));
        affectedChildren.addAll(addMeasureLabels(csc, crosstab));

        return affectedChildren;
    }

    /**
     * refreshSpecailAggregation compares special measures before and after an edit. It removes
     * those whose referenced measure, break-by header or refer header is gone, or whose refer
     * header now lies deeper than the break-by header. The rest get refer, breakBy, axis and, when
     * the break-by header changed axis, type updated from the current header depths, and each is
     * rebuilt once. It returns at once during formatCrosstab.
     */
    public JetRptCTCrossTab refreshSpecailAggregation(JetRptCTCrossTab oldCrosstab, JetRptCTCrossTab crosstab) {
        if (formatting) {
            return crosstab;
        }

        CrosstableStructureState oldCrosstabCriteria = new CrosstableStructureState(oldCrosstab);
        CrosstableStructureState newCrosstabCriteria = new CrosstableStructureState(crosstab);

        Vector value = new Vector();
        if (newCrosstabCriteria.hasSpecialAgg) {
            for (int i = 0; i < oldCrosstabCriteria.vecSum.size(); i++) {
                Object obj = oldCrosstabCriteria.vecSum.elementAt(i);
                if (obj instanceof CTSpecialFldInfo) {
                    CTSpecialFldInfo sfi = (CTSpecialFldInfo) obj;
                    // Remove the aggregation whose referenced aggregation is gone
                    if (sfi.referIndexInstName == null || crosstab.nameToObject(sfi.referIndexInstName) == null) {
                        removeAggregation(crosstab, ((JetRptCTAggInfo) crosstab.nameToObject(sfi.indexInstName)).index.get());
                        value.addElement(sfi);
                        continue;
                    }

                    if (sfi.type == 0) {
                        // A type 0 measure with refer -1 does not depend on a header, so nothing
                        // more is checked.
                        if (sfi.refer == -1) {
                            continue;
                        }

                        // Remove the aggregation whose referenced dimension is gone.
                        if (sfi.referInstName == null || crosstab.nameToObject(sfi.referInstName) == null) {
                            removeAggregation(crosstab, ((JetRptCTAggInfo) crosstab.nameToObject(sfi.indexInstName)).index.get());
                            value.addElement(sfi);
                            continue;
                        }

                    } else if (sfi.type == 1 || sfi.type == 2) {
                        // The special measure's current index is read from its info by instance
                        // name, since earlier removals in this loop may have renumbered it.
                        int aggIndex = ((JetRptCTAggInfo) crosstab.nameToObject(sfi.indexInstName)).index.get();
                        if (sfi.breakByInstName == null || crosstab.nameToObject(sfi.breakByInstName) == null) {
                            removeAggregation(crosstab, aggIndex);
                            value.addElement(sfi);
                            continue;
                        }

                        // When refer is set, its header must exist and must not lie deeper than
                        // the break-by header.
                        if (sfi.refer != -1) {
                            if (sfi.referInstName != null && crosstab.nameToObject(sfi.referInstName) != null) {
                                // A refer header deeper than the break-by header leaves an empty
                                // range, with refer greater than breakBy, so the measure is
                                // removed; for example, refer at depth 2 with break-by at depth 1.
                                if (((JetRptCTHdDBField) crosstab.nameToObject(sfi.referInstName)).depth.get() > ((JetRptCTHdDBField) crosstab.nameToObject(sfi.breakByInstName)).depth.get()) {
                                    removeAggregation(crosstab, aggIndex);
                                    value.addElement(sfi);
                                    continue;
                                }
                            } else {
                                removeAggregation(crosstab, aggIndex);
                                value.addElement(sfi);
                                continue;
                            }
                        }
                    }
                }
            }

            // Removed measures are dropped from the old list so only survivors are refreshed
            // below.
            for (int i = 0; i < value.size(); i++) {
                oldCrosstabCriteria.vecSum.remove(value.elementAt(i));
            }

            value = null;

            Hashtable temp = new Hashtable();

            for (int i = 0; i < oldCrosstabCriteria.vecSum.size(); i++) {
                Object obj = oldCrosstabCriteria.vecSum.elementAt(i);
                if (obj instanceof CTSpecialFldInfo) {
                    // Survivors are keyed by their info instance name so they can be looked up
                    // from cells.
                    temp.put(((CTSpecialFldInfo) obj).indexInstName, (CTSpecialFldInfo) obj);
                }
            }

            if (temp.size() > 0) {
                // Refresh the component with the refer and breakBy properties when the aggregation is special.
                Vector children = crosstab.getChildren();
                JetRptCTAggSpecialField child;

                // Adjust the refer index value correspondingly.
                for (int i = 0; i < children.size(); i++) {
                    Object obj = children.elementAt(i);
                    if (obj instanceof JetRptCTAggSpecialField) {
                        child = (JetRptCTAggSpecialField) children.elementAt(i);
                        // Only cells whose info existed before the edit are refreshed. Their index
                        // and referIndex are reread from the infos by instance name, because those
                        // may have been renumbered.
                        if (oldCrosstab.getChildByInstName(child.indexInstName) != null) {
                            CTSpecialFldInfo sfi = (CTSpecialFldInfo) temp.get(child.indexInstName);
                            child.index.set(((JetRptCTAggInfo) crosstab.nameToObject(sfi.indexInstName)).index.get());
                            child.referIndex.set(((JetRptCTAggInfo) crosstab.nameToObject(sfi.referIndexInstName)).index.get());
                        }
                    }
                }

                // Collect (component index, CTSpecialFldInfo) for all CTSpecialFldInfo which will be reset later
                IntKeyHashtable sfiToRefresh = new IntKeyHashtable();

                // Adjust the refer/breakBy value correspondingly
                for (int i = 0; i < children.size(); i++) {
                    Object obj = children.elementAt(i);
                    if (obj instanceof JetRptCTAggSpecialField) {
                        child = (JetRptCTAggSpecialField) children.elementAt(i);
                        if (oldCrosstab.getChildByInstName(child.indexInstName) != null) {
                            CTSpecialFldInfo sfi = (CTSpecialFldInfo) temp.get(child.indexInstName);

                            child.index.get();
                            // Type 0: refer and axis follow the current depth and axis of the
                            // refer header.
                            if (child.type.get() == 0 && sfi.referInstName != null) {
                                int i_referInstName = ((JetRptCTHdDBField) crosstab.nameToObject(sfi.referInstName)).depth.get();
                                boolean i_referInstName_isX = ((JetRptCTHdDBField) crosstab.nameToObject(sfi.referInstName)).isXheader.get();
                                if (child.refer.get() != i_referInstName || child.isXheader.get() != i_referInstName_isX) {
                                    sfi.refer = i_referInstName;
                                    sfi.isX = i_referInstName_isX;

                                    // Keyed by measure index, so each special measure is rebuilt
                                    // once even when several of its cells report the change.
                                    if (!sfiToRefresh.containsKey(child.index.get())) {
                                        sfiToRefresh.put(child.index.get(), sfi);
                                    }
                                }
                            } else if (child.type.get() == 1 || child.type.get() == 2) {
                                // Types 1 and 2: breakBy and refer follow the current header
                                // depths. A change of the break-by header's axis between the old
                                // and new crosstab also counts as a change.
                                int i_breakByInstName = ((JetRptCTHdDBField) crosstab.nameToObject(sfi.breakByInstName)).depth.get();
                                boolean pre_isXheader = ((JetRptCTHdDBField) oldCrosstab.getChildByInstName(sfi.breakByInstName)).isXheader.get();
                                boolean now_isXheader = ((JetRptCTHdDBField) crosstab.nameToObject(sfi.breakByInstName)).isXheader.get();

                                int i_referInstName = -1;
                                // refer stays -1 when it was -1.
                                if (sfi.refer != -1) {
                                    i_referInstName = ((JetRptCTHdDBField) crosstab.nameToObject(sfi.referInstName)).depth.get();
                                }

                                if (child.breakBy.get() != i_breakByInstName || child.refer.get() != i_referInstName || pre_isXheader != now_isXheader) {
                                    sfi.breakBy = i_breakByInstName;
                                    sfi.refer = i_referInstName;

                                    // Revert the TotalOfRow<-->TotalOfColumn
                                    if (pre_isXheader != now_isXheader) {
                                        if (sfi.type == 1) {
                                            sfi.type = 2;
                                        } else if (sfi.type == 2) {
                                            sfi.type = 1;
                                        }
                                    }

                                    if (!sfiToRefresh.containsKey(child.index.get())) {
                                        sfiToRefresh.put(child.index.get(), sfi);
                                    }
                                }
                            }
                        }
                    }
                }

                // Process all CTSpecialFldInfo stored in sfiToRefresh
                IntVector resolvedIndex = sfiToRefresh.keys();
                // Each changed measure is rebuilt through resetSpecialAggregation with the updated
                // info.
                if (resolvedIndex != null) {
                    for (int i = 0; i < resolvedIndex.size(); i++) {
                        CTSpecialFldInfo t = (CTSpecialFldInfo) sfiToRefresh.get(resolvedIndex.elementAt(i));
                        resetSpecialAggregation(crosstab, t,
                                resolvedIndex.elementAt(i));
                    }

                    resolvedIndex = null;
                }

                children = null;
            }
        }
        return crosstab;
    }

    /**
     * Sets the overall width in the geometry state and reapplies the state to every child;
     * setCrosstabHeight does the same for height.
     */
    public JetRptCTCrossTab setCrosstabWidth(JetRptCTCrossTab crosstab, int val_unit) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setCrosstableWidth(val_unit);

        return refreshCrosstabGeometryInfo(crosstab, state);
    }

    public JetRptCTCrossTab setCrosstabHeight(JetRptCTCrossTab crosstab, int val_unit) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        state.setCrosstableHeight(val_unit);

        return refreshCrosstabGeometryInfo(crosstab, state);
    }

    /**
     * Read from a fresh geometry state built from the current children.
     */
    public int getCrosstabWidth(JetRptCTCrossTab crosstab) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        return state.getCrosstabWidth();
    }

    public int getCrosstabHeight(JetRptCTCrossTab crosstab) {
        CrosstableGeometryState state = new CrosstableGeometryState(crosstab);
        return state.getCrosstabHeight();
    }

    /**
     * Pushes a geometry state onto the crosstab: its own width and height, DB field sizes by axis
     * and depth, label width or height by layout and measure index, cell width by (xdepth, index)
     * and height by (ydepth, index), and text field sizes by axis and depth.
     */
    public JetRptCTCrossTab refreshCrosstabGeometryInfo(JetRptCTCrossTab crosstab, CrosstableGeometryState state) {
        int tmpWidth = state.getCrosstabWidth();
        crosstab.width.setUnitValue(tmpWidth);

        crosstab.height.setUnitValue(state.getCrosstabHeight());
        Vector children = crosstab.getChildren();

        for (int i = 0; i < children.size(); i++) {
            if (children.elementAt(i) instanceof JetRptCTHdDBField) {
                JetRptCTHdDBField child = (JetRptCTHdDBField) children.elementAt(i);
                if (child.isXheader.get()) {
                    // Column DB fields take both sizes from the column tables, and row DB fields
                    // from the row tables, by depth.
                    child.height.setUnitValue(state.getColCTDBFieldHeight(child.depth.get()));
                    child.width.setUnitValue(state.getColCTDBFieldWidth(child.depth.get()));
                } else {
                    child.width.setUnitValue(state.getRowCTDBFieldWidth(child.depth.get()));
                    child.height.setUnitValue(state.getRowCTDBFieldHeight(child.depth.get()));
                }
            } else if (children.elementAt(i) instanceof JetRptCTHdLabelField) {
                JetRptCTHdLabelField child = (JetRptCTHdLabelField) children.elementAt(i);
                // Only one label dimension is set: width in vertical layout, height otherwise.
                if (crosstab.verticalLayout.get()) {
                    child.width.setUnitValue(state.getVerticalAggTitleWidth(child.index.get()));
                } else {
                    child.height.setUnitValue(state.getHorizontalAggTitleHeight(child.index.get()));
                }
            } else if (children.elementAt(i) instanceof JetRptCTAggField) {
                JetRptCTAggField child = (JetRptCTAggField) children.elementAt(i);
                child.width.setUnitValue(state.getAggFieldWidth(child.xdepth.get(), child.index.get()));
                child.height.setUnitValue(state.getAggFieldHeight(child.ydepth.get(), child.index.get()));
            } else if (children.elementAt(i).getClass() == JetRptCTHdTextField.class) {
                JetRptCTHdTextField child = (JetRptCTHdTextField) children.elementAt(i);
                if (child.isXheader.get()) {
                    child.height.setUnitValue(state.getColHeaderTextHeight(child.depth.get()));
                    child.width.setUnitValue(state.getColCTTextFieldWidth(child.depth.get()));
                } else {
                    child.width.setUnitValue(state.getRowHeaderTextWidth(child.depth.get()));
                    child.height.setUnitValue(state.getRowCTTextFieldHeight(child.depth.get()));
                }
            }
        }
        return crosstab;
    }

    public JetRptCTCrossTab setRepeatAggregation(JetRptCTCrossTab crosstab, boolean bl_repeatAgg) {
        crosstab.repeatAgg.set(bl_repeatAgg);
        refreshCrosstabGeometryInfo(crosstab, new CrosstableGeometryState(crosstab));

        return crosstab;
    }

    public JetRptCTCrossTab setSuppressGroundTotal(JetRptCTCrossTab crosstab, boolean isX, boolean isSuppress) {
        // Ground total is held by the text field at depth 0 of the chosen axis. Only the first
        // such field of exactly this class is changed, and a crosstab without one is returned
        // unchanged.
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.elementAt(i);
            if (JetRptCTHdTextField.class == obj.getClass()) {
                JetRptCTHdTextField hdTF = (JetRptCTHdTextField) obj;
                if (isX) {
                    if (hdTF.isXheader.get() == true && hdTF.depth.get() == 0) {
                        hdTF.suppressAggreate.set(isSuppress);

                        return crosstab;
                    }
                } else {
                    if (hdTF.isXheader.get() == false && hdTF.depth.get() == 0) {
                        hdTF.suppressAggreate.set(isSuppress);

                        return crosstab;
                    }
                }
            }
        }
        return crosstab;
    }

    public boolean isSuppressGroundTotal(JetRptCTCrossTab crosstab, boolean isX) {
        // False when no depth-0 text field exists on the axis.
        boolean isSuppress = false;
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.elementAt(i);
            if (JetRptCTHdTextField.class == obj.getClass()) {
                JetRptCTHdTextField hdTF = (JetRptCTHdTextField) obj;
                if (isX) {
                    if (hdTF.isXheader.get() == true && hdTF.depth.get() == 0) {
                        return hdTF.suppressAggreate.get();
                    }
                } else {
                    if (hdTF.isXheader.get() == false && hdTF.depth.get() == 0) {
                        return hdTF.suppressAggreate.get();
                    }
                }
            }
        }
        return isSuppress;
    }

    public JetRptCTCrossTab setSuppressAllSubTotal(JetRptCTCrossTab crosstab, boolean isX, boolean isSuppress) {
        // Subtotals are the text fields of the axis at every depth other than 0; all of them get
        // the same value.
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.elementAt(i);
            if (JetRptCTHdTextField.class == obj.getClass()) {
                JetRptCTHdTextField hdTF = (JetRptCTHdTextField) obj;
                if (isX) {
                    if (hdTF.isXheader.get() == true && hdTF.depth.get() != 0) {
                        hdTF.suppressAggreate.set(isSuppress);
                    }
                } else {
                    if (hdTF.isXheader.get() == false && hdTF.depth.get() != 0) {
                        hdTF.suppressAggreate.set(isSuppress);
                    }
                }
            }
        }

        return crosstab;
    }

    public boolean isSuppressAllSubTotal(JetRptCTCrossTab crosstab, boolean isX) {
        // True unless some subtotal text field on the axis is not suppressed, so an axis with no
        // subtotal fields counts as suppressed.
        boolean isSuppress = true;
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Object obj = children.elementAt(i);
            if (JetRptCTHdTextField.class == obj.getClass()) {
                JetRptCTHdTextField hdTF = (JetRptCTHdTextField) obj;
                if (isX) {
                    if (hdTF.isXheader.get() == true && hdTF.depth.get() != 0 && hdTF.suppressAggreate.get() == false) {
                        return false;
                    }
                } else {
                    if (hdTF.isXheader.get() == false && hdTF.depth.get() != 0 && hdTF.suppressAggreate.get() == false) {
                        return false;
                    }
                }
            }
        }
        return isSuppress;
    }

    public boolean isBlankStructureCrosstab(JetRptCTCrossTab crosstab) {
        // Blank structure is judged only by the measures.
        return isBlankMeasure(crosstab);
    }

    public boolean isBlankMeasure(JetRptCTCrossTab crosstab) {
        // Blank when no aggregation info has a relative field or a business column name; a
        // crosstab with no infos also counts as blank.
        Vector children = crosstab.getChildren();
        Object obj = null;
        for (int i = 0; i < children.size(); i++) {
            obj = children.get(i);
            if (obj instanceof JetRptCTAggInfo) {
                if (!((JetRptCTAggInfo) obj).getRelativeField().equals("") || (((JetRptCTAggInfo) obj).blColumnName.get() != null && !((JetRptCTAggInfo) obj).blColumnName.get().equals(""))) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isBlankDimension(JetRptCTCrossTab crosstab) {
        // True when the crosstab has no header DB field on either axis.
        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof JetRptCTHdDBField) {
                return false;
            }
        }

        return true;
    }

    public boolean IsCubeableCrosstab(JetRptCTCrossTab crosstab) {
        // Requires its own non-null data set and no typed filter expression among the children.
        if (crosstab.dataInherit.get() == true || crosstab.dataSet.getObject() == null) {
            return false;
        }

        Vector children = crosstab.getChildren();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof JetRptTypedFilterExpression) {
                return false;
            }
        }

        return true;
    }

    public String getDimensionNameByMappingName(String mappingName, Hashtable keyMDName) {
        // Fills keyMDName as a side effect. An unseen mapping name gets "dimeansion" plus the
        // table size plus one, e.g. "dimeansion3" when two entries are already present, and later
        // calls return the stored name. Numbering counts every entry in the table.
        Hashtable dimensionName = keyMDName;
        String value = "";
        if (dimensionName.containsKey(mappingName)) {
            return (String) dimensionName.get(mappingName);
        } else {
            int num = dimensionName.size();
            value = "dimeansion" + String.valueOf(num + 1);
            dimensionName.put(mappingName, value);
        }
        return value;
    }

    public String getMDMNameByMappingName(String mappingName, String fieldName, Hashtable keyMDName) {
        Hashtable MDMName = keyMDName;
        String value = "";
        // The key joins the mapping and field names with "~@MF~"; new keys get "MDMName" plus the
        // table size plus one, as in getDimensionNameByMappingName.
        String key = mappingName + "~@MF~" + fieldName;
        if (MDMName.containsKey(key)) {
            return (String) MDMName.get(key);
        } else {
            int num = MDMName.size();
            value = "MDMName" + String.valueOf(num + 1);
            MDMName.put(key, value);
        }
        return value;
    }

    /**
     * rotateCrosstab swaps rows and columns. Header and text fields take sizes from the
     * pre-rotation geometry and flip axis and scope; titles and labels flip axis; cells swap
     * xdepth and ydepth; special cells also swap types 1 and 2 and flip axis. verticalLayout is
     * unchanged, so labels are then added or removed to fit the new axis sizes before geometry is
     * reapplied.
     */
    public JetRptCTCrossTab rotateCrosstab(JetRptCTCrossTab crosstab) {
        CrosstableGeometryState crosstabGeometryState = new CrosstableGeometryState(crosstab);
        Vector children = crosstab.getChildren();
        Object child1 = null;
        for (int i = 0; i < children.size(); i++) {
            child1 = children.get(i);
            // Header types are checked by exact class, so their subclasses are left alone; cells
            // use instanceof, so special cells are included.
            if (child1.getClass() == JetRptCTHdDBField.class) {
                JetRptCTHdDBField dbField = (JetRptCTHdDBField) child1;
                if (dbField.isXheader.get()) {
                    dbField.height.setUnitValue(crosstabGeometryState.getColCTDBFieldHeight(dbField.depth.get()));
                    int dbFieldWidth = crosstabGeometryState.getColCTDBFieldWidth(dbField.depth.get());
                    // A column header becoming a row header is capped at 7200 units wide; a row
                    // header becoming a column header takes the row height of the last row level.
                    if (dbFieldWidth > 7200) {
                        dbField.width.setUnitValue(7200);
                    } else {
                        dbField.width.setUnitValue(dbFieldWidth);
                    }
                } else {
                    dbField.width.setUnitValue(crosstabGeometryState.getRowCTDBFieldWidth(dbField.depth.get()));
                    dbField.height.setUnitValue(crosstabGeometryState.getRowCTDBFieldHeight(crosstabGeometryState.rowSize - 1));
                }
                // The axis flips only after the sizes are set, since the size tables were chosen
                // by the old axis.
                dbField.isXheader.set(!dbField.isXheader.get());
                if (dbField.isXheader.get()) {
                    dbField.scope.set("Column");
                } else {
                    dbField.scope.set("Row");
                }

            } else if (child1.getClass() == JetRptCTHdTextField.class) {
                JetRptCTHdTextField hdTF = (JetRptCTHdTextField) child1;
                if (hdTF.isXheader.get()) {
                    hdTF.height.setUnitValue(crosstabGeometryState.getColCTDBFieldHeight(hdTF.depth.get()));
                    int hdTFWidth = crosstabGeometryState.getColCTTextFieldWidth(hdTF.depth.get());
                    if (hdTFWidth > 7200) {
                        hdTF.width.setUnitValue(7200);
                    } else {
                        hdTF.width.setUnitValue(hdTFWidth);
                    }
                } else {
                    hdTF.width.setUnitValue(crosstabGeometryState.getRowCTDBFieldWidth(hdTF.depth.get()));
                    hdTF.height.setUnitValue(crosstabGeometryState.getRowCTDBFieldHeight(crosstabGeometryState.rowSize - 1));
                }
                hdTF.isXheader.set(!hdTF.isXheader.get());
                if (hdTF.isXheader.get()) {
                    hdTF.scope.set("Column");
                } else {
                    hdTF.scope.set("Row");
                }

            } else if (child1.getClass() == JetRptCTHdDBTitleField.class) {
                JetRptCTHdDBTitleField dbTitle = (JetRptCTHdDBTitleField) child1;
                dbTitle.isXheader.set(!dbTitle.isXheader.get());

            } else if (child1.getClass() == JetRptCTHdLabelField.class) {
                JetRptCTHdLabelField label = (JetRptCTHdLabelField) child1;
                label.isXheader.set(!label.isXheader.get());

            } else if (child1 instanceof JetRptCTAggField) {
                JetRptCTAggField aggField = (JetRptCTAggField) child1;
                int xDepth = aggField.xdepth.get();
                int yDepth = aggField.ydepth.get();
                aggField.xdepth.set(yDepth);
                aggField.ydepth.set(xDepth);
                if (child1 instanceof JetRptCTAggSpecialField) {
                    JetRptCTAggSpecialField specialField = (JetRptCTAggSpecialField) child1;
                    int type = specialField.type.get();
                    if (type == 1) {
                        specialField.type.set(2);
                    } else if (type == 2) {
                        specialField.type.set(1);
                    }
                    specialField.isXheader.set(!specialField.isXheader.get());
                }
            }
        }

        // Passes the layout read before rotation, which equals the current one because rotation
        // does not change verticalLayout.
        adjustLabelsAfterRotation(crosstab, crosstabGeometryState.isVertical);

        //refresh aggfield width and height
        crosstabGeometryState = new CrosstableGeometryState(crosstab);
        // A new state is built because depths and axes have changed.
        refreshCrosstabGeometryInfo(crosstab, crosstabGeometryState);
        return crosstab;
    }

    // Add or remove aggregation labels after the crosstab is rotated.
    private void adjustLabelsAfterRotation(JetRptCTCrossTab crosstabTemp, boolean isVertical) {
        // Acts only when labels exist and the layout matches isVertical. With more rows than
        // columns, x-axis labels are added at depths columnSize+1..rowSize for every measure,
        // copying the non-positional properties of the first existing label of that measure. With
        // fewer rows, labels at depths rowSize+1..columnSize are removed. Example: three rows, one
        // column and two measures add labels at depths 2 and 3 for each measure, four in all.
        CrosstableStructureState crosstabStructureState = new CrosstableStructureState(crosstabTemp);
        if (crosstabStructureState.has_M_Label == false) {
            return;
        }

        int columnSize = crosstabStructureState.columnSize;
        int rowSize = crosstabStructureState.rowSize;
        int aggInfoSize = crosstabStructureState.aggInfoSize;
        if (crosstabTemp.verticalLayout.get() == isVertical) {
            if (rowSize > columnSize) {
                for (int k = columnSize + 1; k < rowSize + 1; k++) {
                    for (int l = 0; l < aggInfoSize; l++) {
                        JetRptCTHdLabelField hdLField = createLabelField(k, true, l, "");
                        for (int m = 0; m < crosstabTemp.getChildren().size(); m++) {
                            Object obj = crosstabTemp.getChildren().get(m);
                            if (obj instanceof JetRptCTHdLabelField) {
                                JetRptCTHdLabelField hdlf_temp = (JetRptCTHdLabelField) obj;
                                if (hdlf_temp.index.get() == l) {
                                    // Properties are cloned before Depth, Index and IsXHeader are
                                    // dropped, so the source label is unchanged.
                                    Hashtable hash = (Hashtable) hdlf_temp.getProperties().clone();
                                    hash.remove("Depth");
                                    hash.remove("Index");
                                    hash.remove("IsXHeader");
                                    copyProperties(hdLField, hash);
                                    break;
                                }
                            }
                        }
                        basicComponentLogic.add(crosstabTemp, hdLField);
                    }
                }
            } else if (rowSize < columnSize) {
                Vector children_v = crosstabTemp.getChildren();
                // Iterates backwards so removals do not shift entries not yet visited.
                for (int i = children_v.size() - 1; i >= 0; i--) {
                    Object child = children_v.elementAt(i);
                    if (child instanceof JetRptCTHdLabelField) {
                        JetRptCTHdLabelField hdlf = (JetRptCTHdLabelField) child;
                        for (int s = rowSize + 1; s < columnSize + 1; s++) {
                            int c;
                            for (c = 0; c < aggInfoSize; c++) {
                                if (hdlf.depth.get() == s && hdlf.index.get() == c) {
                                    basicComponentLogic.remove(hdlf);
                                    break;
                                }
                            }
                            // Once a label has been removed for one depth, its remaining depths
                            // are not checked.
                            if (c < aggInfoSize) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies each property's unit string onto the same-named property of obj, skipping names obj
     * lacks and column-bound properties.
     */
    private static void copyProperties(JetRptObject obj, Hashtable hash) {
        Object key, value;
        for (Enumeration en = hash.keys(); en.hasMoreElements();) {
            key = en.nextElement();
            value = hash.get(key);

            JetProperty p = obj.nameToProperty((String) key);
            if (p != null && !(p instanceof JetBLColumnable) && !(p instanceof JetColumnable)) {
                p.setUnitValue(((JetProperty) value).toUnitString());
            }
        }
    }

    /**
     * Changing the layout moves labels to the other axis. All labels are removed and rebuilt by
     * addMeasureLabels from a state read after the flag is set, then styled; an unchanged layout
     * returns the crosstab untouched.
     */
    public JetRptCTCrossTab setVerticalLayout(JetRptCTCrossTab crosstab, boolean isVertical) {
        if (isVertical != crosstab.verticalLayout.get()) {
            crosstab.verticalLayout.set(isVertical);
            CrosstableStructureState cc = new CrosstableStructureState(crosstab);
            removeLabelFields(crosstab);
            Vector v = new Vector();
            v.addAll(addMeasureLabels(cc, crosstab));
            applyStyle(crosstab, v, crosstab.styleList.get());
        }
        return crosstab;
    }

    /**
     * Copies string-valued properties by name onto obj. It skips the two names given by
     * PropertyNameConstant IDs 912 and 1823, non-string keys or values, unknown names and
     * column-bound properties.
     */
    private static void applyProperties(JetRptObject obj, Hashtable hash) {
        for (Enumeration en = hash.keys(); en.hasMoreElements();) {
            Object key = null;
            Object value = null;
            key = en.nextElement();

            if (key.equals(PropertyNameConstant.getNameByID(912)) || key.equals(PropertyNameConstant.getNameByID(1823))) {
                continue;
            }

            value = hash.get(key);
            // Both key and value must be exactly String; other entries are skipped.
            if (!key.getClass().getName().equals(String.class.getName()) || !value.getClass().getName().equals(String.class.getName())) {
                continue;
            }

            JetProperty p = obj.nameToProperty((String) key);
            if (p != null && !(p instanceof JetBLColumnable) && !(p instanceof JetColumnable)) {
                p.setUnitValue((String) value);
                // Every property that is set is also passed to the view logic's setProperty,
                // together with its parent object.
                ObjectLogicFactory.getViewLogic().setProperty((JetRptObject) p.getParent(), p);
            }

        }
    }
}
