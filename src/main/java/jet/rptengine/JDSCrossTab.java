package jet.rptengine;

import com.mirevo.datatypes.DataTypeUtils;
import com.mirevo.util.JRLog;

import guitools.Painter;
import guitools.toolkit.Unit;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.connect.DbChar;
import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetString;
import jet.crosstab.CTCrossTab;
import jet.crosstab.CTCrossTabDef;
import jet.crosstab.CTGroup;
import jet.crosstab.CTHdrCell;
import jet.crosstab.CTHdrDef;
import jet.crosstab.CTNode;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.CTGridInfo;
import jet.datastream.DSCTField;
import jet.datastream.DSCrossTab;
import jet.datastream.DSTemplatible;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.naming.PropertyNameConstant;
import jet.report.JRObjectTemplate;
import jet.report.JetRptBox;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTCrossTab;
import jet.report.JetRptCTDBField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptCTHdTextField;
import jet.report.JetRptField;
import jet.report.JetRptForm;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.creator.FormCreator;
import jet.util.DbValueFormat;
import jet.util.FontSets;
import jet.util.IntKeyHashtable;
import jet.util.IntVector;
import jet.util.JFieldValueNLSManager;
import jet.util.NLSBundleInfo;
import jet.util.Propertiable;
import jet.util.ReportFormat;

/**
 * Foreground object of a crosstab. The cells are laid out into column blocks
 * by {@link #layoutCells}, and a block is cut into page parts by
 * {@link #blockSplit}.
 */
public class JDSCrossTab extends DSCrossTab implements SplittableDSComponent {

	/**
	 * When the template's table-style flag is on, a header cell that covers several rows or
	 * columns is repeated as a duplicate in each position it covers, instead of getting a row or
	 * column span on its grid info.
	 */
	private boolean tableStyle = false;
	/**
	 * Repeat-aggregate mode: aggregate and label templates are kept in aggFieldList and
	 * labelFieldList, and restoreAggFields and applyLabelFields install one aggregate index at a
	 * time into slot 0. aggCount is therefore forced to 1, and the columns (or the rows, in row
	 * layout) are divided into one run per aggregate.
	 */
	private boolean repeatAgg = false;
	/**
	 * In row layout, places the aggregate label column to the left of the row headers instead of
	 * after them. It also changes where the bundle titles, the cell titles and the header corner
	 * are emitted.
	 */
	private boolean outSideAggTitle;
	/**
	 * Set by setDhtml. When true, every grid info added to a part gets splitRowIndex as its
	 * yCoord, and createSubTab collects the column headers into a separate vector.
	 */
	private boolean dhtml;
	/**
	 * True only while createSubTab runs its header pass. During that pass addBlockCells positions
	 * fields and records grid infos but does not add the fields to the part.
	 */
	private boolean addingRpt;
	/**
	 * Height in template units that one part may use. blockSplit cuts rows against it, and
	 * applyRowHeights and adjustColumns compare the header and rows with it to decide whether
	 * needNewSpace stays set.
	 */
	private int useableHeight;
	/**
	 * First column of the block that the next buildBlocks call builds. buildBlocks moves it past
	 * the columns it took, and callers can read or reset it through the accessors.
	 */
	private int colPosition;
	/**
	 * Counts the header and body rows that blockSplit adds to the current part; in DHTML output it
	 * becomes the yCoord of each grid info.
	 */
	private int splitRowIndex;
	private final int columnTotalOnLeft = 0;
	private final int hasBorder = 1;

	/**
	 * Set by init; supplies the object recycler, locale, time zone and communicator used for every
	 * field this class creates.
	 */
	private JReportEngine engine = null;

	/**
	 * Typed view of the template given to initTemplate; every layout setting and every child field
	 * template is read from it.
	 */
	private JetRptCTCrossTab crossTemplate;
	/**
	 * The computed crosstab; isTableStyleMode takes its header cells, body groups and special
	 * aggregate values into the arrays below.
	 */
	private CTCrossTab crossTab;
	private CTCrossTabDef crossTabDef;
	/**
	 * Record passed to layoutCells. Text fields with formula text read their value from it, and
	 * the visibility checks are evaluated against it.
	 */
	private JRecord record;
	/**
	 * Width limit for one block. addBlockRange replaces it with Integer.MAX_VALUE when not even
	 * the first column of a block fits, after saving the old value in savedWidth.
	 */
	private int useableWidth;
	/**
	 * Stays -1 until addBlockRange lifts the width limit. Once it is set, createSubTab gives each
	 * part this width instead of the block width.
	 */
	private int savedWidth = -1;

	/**
	 * Column header cells indexed [depth][column]. A null entry is a position covered by a cell to
	 * its left or above it; adjustColumns resolves these through findXHdrRow and span counts.
	 */
	private CTHdrCell[][] xHdrCells;
	/**
	 * Row header cells indexed [depth][row], using the same null convention as the column headers.
	 */
	private CTHdrCell[][] yHdrCells;
	/**
	 * Body groups indexed [column][row]. A null group yields cells built from the templates with
	 * no value.
	 */
	private CTGroup[][] bodyGroups;
	/**
	 * Values of the special aggregate fields, indexed [column][row][aggregate].
	 */
	private DbValue[][][] aggSpecValues;

	/**
	 * Column header templates indexed [depth][kind]: kind 0 holds the data header template and
	 * kind 1 the text (total) header template.
	 */
	private JetRptField[][] xHeaderFields;
	/**
	 * Row header templates, indexed the same way as the column header templates.
	 */
	private JetRptField[][] yHeaderFields;
	/**
	 * Aggregate templates indexed [column header layer][row header layer][aggregate]. Layers run
	 * from 0 up to the number of definitions, which is why each of the first two dimensions is one
	 * larger than its definition count.
	 */
	private JetRptCTAggField[][][] aggFields;
	/**
	 * Label templates indexed [depth][aggregate]. The last depth holds the labels placed under the
	 * deepest header; lower depths are used for total columns or rows through the pos tables.
	 */
	private JetRptCTHdLabelField[][] labelFields;
	/**
	 * Every aggregate template in repeat-aggregate mode; restoreAggFields picks the ones whose
	 * index matches.
	 */
	private Vector aggFieldList = new Vector();
	private Vector labelFieldList = new Vector();
	/**
	 * Aggregate index whose templates are installed next in repeat-aggregate mode.
	 * isTableStyleMode installs index 0 and leaves this at 1, and several methods save and restore
	 * it around their loops.
	 */
	private int blockIndex = 0;
	/**
	 * Column at which the next aggregate run starts in repeat-aggregate mode. It starts at
	 * colCount divided by the aggregate count and grows by spanPerBlock after each block that
	 * crosses a run boundary.
	 */
	private int blockStep = 0;
	/**
	 * Number of columns in one aggregate's run in repeat-aggregate mode; fixed once
	 * isTableStyleMode has run.
	 */
	private int spanPerBlock = 0;
	/**
	 * Created only in repeat-aggregate column layout. When the current block covers more than one
	 * run, it holds the column counts at which the aggregate changes inside that block.
	 */
	private IntVector repeatBreaks;
	/**
	 * Column index inside the current block at which the next aggregate run starts, or 0 when the
	 * block lies inside one run. addBlockRange sets it and buildBlocks resets it after the block
	 * is built.
	 */
	private int shadowFormat = 0;
	/**
	 * Visible columns accepted so far across all blocks in repeat-aggregate column layout; it is
	 * compared with blockStep and spanPerBlock to find run boundaries.
	 */
	private int repeatCounter = 0;
	/**
	 * Number of aggregates in repeat-aggregate mode and 1 otherwise. In row layout, rowCount
	 * divided by it gives the number of rows in each aggregate's run.
	 */
	private int aggGroupCount = 1;
	private boolean aggSpecFldValue = true;
	private DbValue bodyValues[];
	/**
	 * Columns per block in logic mode; addBlockRange ends a block after this many columns.
	 */
	private int navigatorColNum;
	/**
	 * Rows per part in logic mode; blockSplit stops a part after this many rows.
	 */
	private int navigatorRowNum;

	/**
	 * Set when the template has a column-side title field. Bundle titles are then laid out over
	 * the row header area of each column header row.
	 */
	private boolean hasBundleTitle;
	/**
	 * Set when the template has a row-side title field. Cell titles are then laid out over each
	 * row header column.
	 */
	private boolean hasCellTitle;
	private JetRptCTHdDBTitleField[] bundleTitles;
	private JetRptCTHdDBTitleField[] cellTitles;
	private boolean changedBlock = true;
	/**
	 * Set by setEmpty. When true, every body grid info is flagged as an empty aggregate grid
	 * whatever its values are.
	 */
	private boolean emptyFlag = false;

	/**
	 * Vertical gap between stacked blocks, read from the template in template units.
	 */
	private int blockGap;
	/**
	 * Padding on both sides of a cell. Every entry of colWidths and yHdrWidths includes it, and
	 * field widths subtract it again.
	 */
	private int doubleXGap;
	/**
	 * Padding above and below a cell; the header row sizes and the row heights include it.
	 */
	private int doubleYGap;

	/**
	 * Number of column header levels, never below 1. With no column definitions, the single level
	 * uses the text header template.
	 */
	private int xDepth;
	private int yDepth;
	/**
	 * Aggregates laid out in each cell; becomes 1 in repeat-aggregate mode.
	 */
	private int aggCount;
	/**
	 * Number of expanded columns, taken from the length of the body group array.
	 */
	private int colCount;
	private int rowCount;

	/**
	 * Template heights of the column header rows plus doubleYGap. Column layout with labels adds
	 * one entry at index xDepth for the label row.
	 */
	private int[] xHdrHeights;
	/**
	 * Template height of the aggregate fields for each row and aggregate group; used when a
	 * measured height is 0.
	 */
	private int[][] cellSizes;
	/**
	 * Maps a row index to a table from group index to height. layoutBody stores the largest height
	 * measured for each row group, and applyRowHeights applies it to every cell of that group.
	 */
	IntKeyHashtable blockHeights;

	/**
	 * Width of each row header column plus doubleXGap. In row layout, an extra entry at index
	 * yDepth is the width of the label column.
	 */
	private int[] yHdrWidths;
	private int yHdrTotalWidth;
	/**
	 * Sum of the header row sizes of the last block laid out by adjustColumns. blockSplit reserves
	 * this height for repeated headers, and getXhdHeight returns it.
	 */
	private int totalHeight;

	/**
	 * Full width of each column: its aggregate cell widths plus doubleXGap.
	 */
	private int[] colWidths;

	/**
	 * Width of each aggregate slot of each column, indexed [column][position in the first
	 * aggregate group].
	 */
	private int[][] cellWidths;
	/**
	 * Groups of aggregate indexes. Each inner array lists the aggregates drawn side by side on one
	 * line of a cell, and the groups are stacked vertically. With no boundary in column layout, a
	 * single group holds every aggregate.
	 */
	private int[][] groupIndexes;
	/**
	 * False for a total column whose text header suppresses aggregates; hidden columns take no
	 * width and get no fields.
	 */
	private boolean[] colVisible;
	/**
	 * Marks hidden rows by the same rule as colVisible, applied to row headers.
	 */
	private boolean[] rowVisible;
	/**
	 * Index of the first visible row; computed only when avoidOrphanHeader is set.
	 */
	private int firstVisibleRow;

	/**
	 * Read from the template's row-total-on-top flag. When set, the header cells above a hidden
	 * total row move down to the next row so they stay visible.
	 */
	private boolean mergeHiddenRows;
	/**
	 * Read from the template's column-total-on-left flag. When set, the header cells above a
	 * hidden total column move to the next column; the flag also selects the node list that
	 * computeCellWidths measures.
	 */
	private boolean mergeHiddenCols;
	private boolean suppressColHeader;
	private boolean suppressRowHeader;
	/**
	 * When set, blockSplit repeats the column header rows at the top of a part that starts with
	 * body rows.
	 */
	private boolean repeatRowHeader;
	/**
	 * When set, blockSplit also reports an orphan header when, after the last row, the space left
	 * cannot hold a header, a first row and the block gap.
	 */
	private boolean avoidOrphanHeader = false;
	/**
	 * When true, CTGridInfo cells are built alongside the fields; isTableStyleMode sets it to
	 * true.
	 */
	private boolean buildGridInfo = false;

	/**
	 * Blocks built by the latest buildBlocks call; each call builds at most one.
	 */
	private Vector blockList = new Vector();
	/**
	 * The current block covers columns from blockStart up to, but not including, nextBlockStart.
	 */
	private int blockStart = 0;
	private int nextBlockStart = 0;
	/**
	 * Last column header field and grid info placed at each depth. They are kept across blocks so
	 * that a block starting inside a spanned header can open with a copy of it.
	 */
	private DSCTField[] lastXFields;
	private CTGridInfo[] lastXInfos;
	/**
	 * For each column, the lower part of a column header cell that did not fit on the previous
	 * part; addBlockCells places it when the next part reaches the same y.
	 */
	private DSCTField[] pendingFields;
	private CTGridInfo[] pendingInfos;
	/**
	 * Value of each text, label and title template; cacheFieldValue fills it and createTextField
	 * reads it.
	 */
	private Hashtable valueCache = null;
	/**
	 * Vertical layout from the template: aggregates stack in rows, and their labels form an extra
	 * row header column instead of an extra column header row.
	 */
	private boolean rowLayout = false;
	/**
	 * Set when the template has any label field; this enables the label row or the label column.
	 */
	private boolean hasLabelFields = false;
	/**
	 * Set by setLogicMode. layoutCells then skips the layout, and addBlockRange and blockSplit
	 * limit blocks to navigatorColNum columns and parts to navigatorRowNum rows.
	 */
	private boolean logicMode;
	/**
	 * Set by the caller. applyRowHeights clears it when the rows and the header fit, and
	 * layoutCells returns false while it stays set.
	 */
	private boolean needNewSpace;
	/**
	 * Copy of needNewSpace taken in adjustColumns and cleared there when the header fits in
	 * useableHeight; applyRowHeights clears needNewSpace only when this is false.
	 */
	private boolean shadow;

	/**
	 * Maps a template to its form index so that bindFormIndex resolves each template only once per
	 * layout.
	 */
	private Hashtable formIndexCache = null;

	/**
	 * Field mapping manager, fetched from the communicator on first use and shared by every field
	 * that uses a mapping file.
	 */
	JFieldValueNLSManager fieldNlsManager = null;
	private NLSBundleInfo nlsBundle = null;

	/**
	 * Offset of the first page; while it is -1, getSplittedComponentInPage returns this object.
	 */
	private int splitOffset = -1;
	private int endYOfLastPage = -1;
	private int templateIndex = 0;
	private int textCount = 0;
	private int topLineCount = 0;
	private int typeIndex = -1;

	private int unitValue = -1;

	/**
	 * Parts created by createSubTab during blockSplit; buildBlocks clears it.
	 */
	private Vector splittedParts = new Vector();

	/**
	 * Next column header row that blockSplit emits; a value of headerRows means the header is
	 * finished.
	 */
	private int xHeaderPosition;
	/**
	 * Next body row that blockSplit emits; a value of rowCount means every row has been emitted.
	 */
	private int yHeaderAndBodyPosition;

	/**
	 * Set by blockSplit when the space left after the last row cannot hold another header.
	 */
	private boolean orphanHeader = false;

	/**
	 * Instances are created by the engine. init, initUseableWidth and initTemplate must all be
	 * called before layoutCells, because the layout reads the engine, crosstab, width and template
	 * they set.
	 */
	JDSCrossTab() {
	}

	/**
	 * Stores the engine and the computed crosstab with its definition; every layout method reads
	 * these three.
	 */
	void init(JReportEngine aEngine, CTCrossTab aCrossTab, CTCrossTabDef aCrossTabDef) {
		engine = aEngine;
		crossTab = aCrossTab;
		crossTabDef = aCrossTabDef;
	}

	void initUseableWidth(int useableWidth) {
		this.useableWidth = useableWidth;
	}

	/**
	 * The template must be a JetRptCTCrossTab, because it is cast without a check; the object's
	 * position is taken from the template.
	 */
	void initTemplate(JRObjectTemplate template) {
		super.setTemplate(template);
		crossTemplate = (JetRptCTCrossTab)template;

		setX(template.iNX);
		setY(template.iNY);
	}

	/**
	 * Lays out the cells of the crosstab into blocks.
	 * 
	 * @param record
	 *            the current record
	 * @return whether the cells were laid out
	 * @exception UserException
	 *                An exception that might occur when laying out cells
	 */
	boolean layoutCells(JRecord record) throws UserException {
		boolean result = false;
		this.record = record;
		// isTableStyleMode always returns true, so the template is read and all tables are
		// prepared on every call; only logic mode skips building the block.
		if (!this.isTableStyleMode() || logicMode) {
            result = false;
        } else {
            try {
                int size[] = buildBlocks();
                // needNewSpace survives buildBlocks only when the header or the rows exceed
                // useableHeight; in that case no size is set and the method returns false.
                if(needNewSpace){
                	return false;
                }                
                setWidth(size[0]);
                setHeight(size[1]);
                result = true;
            } catch (UserException e) {
                // On failure every reference is dropped, so the object cannot lay out again until
                // it is initialised anew.
                releaseResources();
                result = false;
                if (JRLog.isError(2)) { 
                	JRLog.error(2, e); 
                }
                throw e;
            }            
		}

		return result;
	}
	
	/**
	 * Reads the template settings and prepares the header, label and
	 * aggregate field tables together with their sizes.
	 * 
	 * @return always true
	 */
	private boolean isTableStyleMode() {
		
		// The bundle decides, in createDBField, createTextField and wrapText, whether values are
		// mapped report-wide.
		nlsBundle = this.engine.communicator.getNlsBundle();
		
		mergeHiddenRows = crossTemplate.bNRowTotalOnTop;
		mergeHiddenCols = crossTemplate.bNColumnTotalOnLeft;
		repeatRowHeader = crossTemplate.bNRepeatRowHeader;
		avoidOrphanHeader = crossTemplate.bNAvoidOrphanHeader;
		buildGridInfo = crossTemplate.bNHasBorder;
		buildGridInfo = true;
		// These properties are cast to JetBoolean, so the template must define both of them.
		this.suppressColHeader = ((JetBoolean) crossTemplate.getPropertyByName("SuppressColumnHeader")).get();
		this.suppressRowHeader = ((JetBoolean) crossTemplate.getPropertyByName("SuppressRowHeader")).get();
		this.formIndexCache = new Hashtable();
		tableStyle = crossTemplate.isTableStyle.get();
		repeatAgg = crossTemplate.repeatAgg.get();
		outSideAggTitle = crossTemplate.isOutSideAggTitle.get();
		// These arrays are shared with the crosstab; merging hidden totals below writes into them.
		xHdrCells = crossTab.getxHdr();
		yHdrCells = crossTab.getyHdr();
		bodyGroups = crossTab.getBody();
		aggSpecValues = crossTab.getAggSpecFldValue();

		// Depths are at least 1 so that every table has one level; with no definitions, level 0
		// uses the text template (kind 1).
		int xCount = crossTabDef.getColDefs().length;
		int yCount = crossTabDef.getRowDefs().length;

		xDepth = Math.max(xCount, 1);
		yDepth = Math.max(yCount, 1);
		aggCount = crossTabDef.getAggDefs().length;
		colCount = bodyGroups.length;
		// Assumes at least one column; rowCount is the length of the first column's group array.
		rowCount = bodyGroups[0].length;

		// Example: 12 columns and 3 aggregates give blockStep and spanPerBlock 4, aggGroupCount 3
		// and aggCount 1. Columns 0 to 3 then use aggregate 0, columns 4 to 7 aggregate 1, and
		// columns 8 to 11 aggregate 2.
		if (repeatAgg) {
			blockStep = colCount / aggCount;
			spanPerBlock = blockStep;
			aggGroupCount = aggCount;
			aggCount = 1;
		}

		blockHeights = new IntKeyHashtable();

		int width = 0;
		int height = 0;

		this.rowLayout = crossTemplate.getVerticalLayout(this, this.record);
		// The boundary limits how many aggregates share one line. A value of 0 or less puts all
		// aggregates on one line in column layout, or each on its own line in row layout.
		int boundary = crossTemplate.getBoundaryValue(this, this.record);
		if (aggCount > 1) {
			if (boundary <= 0) {
				if (rowLayout) {
					groupIndexes = new int[aggCount][1];
					for (int i = 0; i < aggCount; i++) {
                        groupIndexes[i][0] = i;
                    }
				} else {
					groupIndexes = new int[1][aggCount];
					for (int i = 0; i < aggCount; i++) {
                        groupIndexes[0][i] = i;
                    }
				}
			} else {
				// Example with 5 aggregates and boundary 2: r is 1, groupCount 3 and element 2.
				// Column layout gives the groups {0,1}, {2,3}, {4}. Row layout gives two groups,
				// {0,2,4} and {1,3}, because the indexes advance by element along each group.
				int r = aggCount % boundary;
				int groupCount = r == 0 ? aggCount / boundary
						: (aggCount - r) / boundary + 1;
				int element = aggCount <= boundary ? aggCount : boundary;
				if (rowLayout) {
					groupIndexes = new int[element][];
					if (r == 0) {
						for (int i = 0; i < element; i++) {
                            groupIndexes[i] = new int[groupCount];
                        }
					} else {
						for (int i = 0; i < r; i++) {
                            groupIndexes[i] = new int[groupCount];
                        }
						for (int i = r; i < element; i++) {
                            groupIndexes[i] = new int[groupCount - 1];
                        }
					}
				} else {
					groupIndexes = new int[groupCount][];
					if (r == 0) {
						for (int i = 0; i < groupCount; i++) {
                            groupIndexes[i] = new int[element];
                        }
					} else {
						for (int i = 0; i < groupCount - 1; i++) {
                            groupIndexes[i] = new int[element];
                        }
						groupIndexes[groupCount - 1] = new int[r];
					}
				}
				for (int i = 0; i < groupIndexes.length; i++) {
					for (int j = 0; j < groupIndexes[i].length; j++) {
						if (rowLayout) {
							groupIndexes[i][j] = (j * element) + i;
						} else {
							groupIndexes[i][j] = (i * element) + j;
						}
					}
				}
			}
		} else {
			// With one aggregate per cell there is a single group; repeat-aggregate column layout
			// also needs the run break list.
			if (repeatAgg && !rowLayout) {
                repeatBreaks = new IntVector();
            }
			groupIndexes = new int[1][1];
		}
		// Kind 0 holds data header templates and kind 1 text header templates.
		xHeaderFields = new JetRptField[xDepth][2];
		yHeaderFields = new JetRptField[yDepth][2];
		aggFields = new JetRptCTAggField[xCount + 1][yCount + 1][aggCount];
		// The label table has one more depth than the side that carries the labels, so the last
		// depth holds the labels under the deepest header.
		int labelRow = rowLayout ? yDepth + 1 : xDepth + 1;
		labelFields = new JetRptCTHdLabelField[labelRow][aggCount];
		bundleTitles = new JetRptCTHdDBTitleField[xDepth];
		cellTitles = new JetRptCTHdDBTitleField[yDepth];

		Vector templateChildren = crossTemplate.getChildren();
		Object child;
		this.valueCache = new Hashtable();
		// Title and label fields are passed to cacheFieldValue, so they are text header fields
		// too. They must therefore be tested before the plain text field branch, or they would be
		// filed as header text.
		for (int i = 0; i < templateChildren.size(); i++) {
			child = templateChildren.elementAt(i);
			if (child instanceof JetRptCTHdDBField) {
				JetRptCTHdDBField textObj = (JetRptCTHdDBField) child;
				if (textObj.bNIsXHeader) {
					this.xHeaderFields[textObj.iNDepth][0] = textObj;
				} else {
					this.yHeaderFields[textObj.iNDepth][0] = textObj;
				}
			} else if (child instanceof JetRptCTHdLabelField) {
				JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) child;
				this.hasLabelFields = true;
				// In repeat-aggregate mode the labels of all aggregates are kept aside, and
				// applyLabelFields installs one aggregate's labels at a time into column 0.
				if (repeatAgg) {
					labelFieldList.add(labelField);
				} else {
					labelFields[labelField.iNDepth][labelField.index.get()] = labelField;
				}
				cacheFieldValue(labelField);
			} else if (child instanceof JetRptCTHdDBTitleField) {
				JetRptCTHdDBTitleField titleField = (JetRptCTHdDBTitleField) child;
				boolean isXHeader = titleField.bNIsXHeader;
				int depth = titleField.iNDepth;
				if (isXHeader) {
					this.hasBundleTitle = true;
					bundleTitles[depth] = titleField;
				} else {
					this.hasCellTitle = true;
					cellTitles[depth] = titleField;
				}
				cacheFieldValue(titleField);
			} else if (child instanceof JetRptCTHdTextField) {
				JetRptCTHdTextField textField = (JetRptCTHdTextField) child;
				if (textField.bNIsXHeader) {
					xHeaderFields[textField.iNDepth][1] = textField;
				} else {
					yHeaderFields[textField.iNDepth][1] = textField;
				}
				cacheFieldValue(textField);
			} else if (child instanceof JetRptCTAggField) {
				JetRptCTAggField aggField = (JetRptCTAggField) child;
				if (!repeatAgg) {
					aggFields[aggField.iNXDepth][aggField.iNYDepth][aggField.iNIndex] = aggField;
				} else {
					aggFieldList.add(aggField);
				}
			}
		}
		// Installs aggregate 0's templates and labels so that the sizes below measure the first
		// run; blockIndex then points at aggregate 1.
		if (repeatAgg) {
			restoreAggFields(0);
			applyLabelFields(0);
			blockIndex++;
		}
		blockGap = crossTemplate.bGap.getUnit();
		this.xGap = this.crossTemplate.iNHorizontalGap;
		this.yGap = this.crossTemplate.iNVerticalGap;
		doubleXGap = this.xGap * 2;
		doubleYGap = this.yGap * 2;

		JetRptField header;
		yHdrTotalWidth = 0;
		yHdrWidths = new int[rowLayout ? yDepth + 1 : yDepth];
		// Each row header column is as wide as its level's template plus padding; level 0 uses the
		// text template when there are no row definitions.
		for (int i = 0; i < yDepth; i++) {
			header = null;
			if (i == 0 && yCount == 0) {
				header = yHeaderFields[i][1];
			} else {
				header = yHeaderFields[i][0];
			}
			yHdrWidths[i] = header.iNWidth + doubleXGap;
			yHdrTotalWidth += yHdrWidths[i];
		}
		// The label column is as wide as the sum, over the aggregates of the first group, of the
		// first label found at any depth for each aggregate.
		if (rowLayout && hasLabelFields) {
			int currWidth = 0;
			for (int i = 0; i < groupIndexes[0].length; i++) {
				for (int j = 0; j < labelRow; j++) {
					JetRptField labelField = labelFields[j][groupIndexes[0][i]];
					if (labelField != null) {
						currWidth += labelField.iNWidth;
						break;
					}
				}
			}
			yHdrWidths[yDepth] = currWidth + doubleXGap;
			yHdrTotalWidth += yHdrWidths[yDepth];
		}
		if (suppressRowHeader) {
			width = 0;
		} else {
			width = yHdrTotalWidth;
		}
		// Row layout has no label row, so only column layout reserves an entry for it.
		xHdrHeights = new int[rowLayout ? xDepth : xDepth + 1];
		for (int i = 0; i < xDepth; i++) {
			header = null;
			if (i == 0 && xCount == 0) {
				header = xHeaderFields[i][1];
			} else {
				header = xHeaderFields[i][0];
			}
			xHdrHeights[i] = header.iNHeight + doubleYGap;
		}
		// Label row height: in repeat-aggregate mode, the tallest collected label. Otherwise, the
		// sum over the groups of the label under the deepest header or, failing that, of the first
		// label found at a lower depth.
		if (!rowLayout && hasLabelFields) {
			if (repeatAgg) {
				int size = labelFieldList.size();
				for (int i = 0; i < size; i++) {
					int iNHeight = ((JetRptField) labelFieldList.get(i)).iNHeight;
					if (height < iNHeight) {
                        height = iNHeight;
                    }
				}
			} else {
				for (int i = 0; i < groupIndexes.length; i++) {
					JetRptField labelField = null;
					labelField = labelFields[labelFields.length - 1][groupIndexes[i][0]];
					if (labelField == null) {
                        for (int j = 0; j < labelFields.length - 1; j++) {
	                        labelField = labelFields[j][groupIndexes[i][0]];
	                        if (labelField != null) {
                                break;
                            }
	                    }
                    }
					height += labelField.iNHeight;
				}
			}
			height += doubleYGap;
			xHdrHeights[xDepth] = height;
		}
		// Template heights are computed per row and per group before the widths, because
		// computeCellWidths changes the installed aggregate in repeat mode.
		cellSizes = new int[rowCount][groupIndexes.length];
		for (int j = 0; j < rowCount; j++) {
			for (int i = 0; i < groupIndexes.length; i++) {
				cellSizes[j][i] = computeCellHeight(j, i);
			}
		}
		// The merge flag is passed on to getNodeList, so it chooses which column nodes are
		// measured.
		cellWidths = computeCellWidths(this.mergeHiddenCols);
		colWidths = new int[cellWidths.length];
		// computeCellWidths installs later aggregates while it walks the columns; this puts
		// aggregate 0 back for the first block.
		if (repeatAgg && !rowLayout) {
			restoreAggFields(0);
			applyLabelFields(0);
		}
		// Example: slots of 60 and 40 with xGap 2 give a column width of 60 + 40 + 4 = 104.
		for (int i = 0; i < cellWidths.length; i++) {
			for (int j = 0; j < cellWidths[i].length; j++) {
				colWidths[i] += cellWidths[i][j];
			}
			colWidths[i] += doubleXGap;
		}
		colVisible = new boolean[colCount];
		CTHdrCell hdrCell;
		JetRptCTHdTextField headerField;
		// A column is hidden when one of its header cells is a text cell whose template suppresses
		// aggregates; getType() returning false marks a text cell, as in adjustColumns.
		for (int i = 0; i < colCount; i++) {
			colVisible[i] = true;
			for (int j = 0; j < xDepth; j++) {
				hdrCell = xHdrCells[j][i];
				if (hdrCell != null && !hdrCell.getType()) {
					headerField = (JetRptCTHdTextField) xHeaderFields[hdrCell
							.getNode().getLayer()][1];
					colVisible[i] = !headerField.bNSuppressAggreate;
					// Merging a hidden total column moves the header cells above the total cell to
					// the next column and clears them here, so the next column shows them.
					if (!colVisible[i] && mergeHiddenCols) {
						xHdrCells[j][i] = null;
						for (int k = 0; k < j; k++) {
							xHdrCells[k][i + 1] = xHdrCells[k][i];
							xHdrCells[k][i] = null;
						}
					}
				}
			}
		}
		// Rows follow the same rule, using the row headers and mergeHiddenRows.
		rowVisible = new boolean[rowCount];
		for (int i = 0; i < rowCount; i++) {
			rowVisible[i] = true;
			for (int j = 0; j < yDepth; j++) {
				hdrCell = yHdrCells[j][i];
				if (hdrCell != null && !hdrCell.getType()) {
					headerField = (JetRptCTHdTextField) yHeaderFields[hdrCell
							.getNode().getLayer()][1];
					rowVisible[i] = !headerField.bNSuppressAggreate;
					if (!rowVisible[i] && mergeHiddenRows) {
						yHdrCells[j][i] = null;
						for (int k = 0; k < j; k++) {
							yHdrCells[k][i + 1] = yHdrCells[k][i];
							yHdrCells[k][i] = null;
						}
					}
				}
			}
		}
		// Only the orphan header check needs the first visible row.
		if (avoidOrphanHeader) {
			for (int i = 0; i < rowCount; i++) {
				if (rowVisible[i]) {
					this.firstVisibleRow = i;
					break;
				}
			}
		}
		// One slot per depth for carried column headers, and one slot per column for header
		// remainders cut at a page end.
		lastXFields = new DSCTField[xDepth];
		lastXInfos = new CTGridInfo[xDepth];
		pendingFields = new DSCTField[colCount];
		pendingInfos = new CTGridInfo[colCount];
		return true;
	}

	/**
	 * Returns the widths of the aggregate cells of every column node.
	 * 
	 * @return widths indexed by column and aggregate
	 */
	int[][] computeCellWidths(boolean isOnlyTitle) {

		// Gives one node per column; the merge flag passed in decides which nodes are included.
		Vector xRoot = crossTab.getxRoot().getNodeList(isOnlyTitle);

		// The first bound value of a node is an int array of bound widths, one per aggregate; the
		// first node fixes how many aggregates are measured.
		int[] aggWidth = (int[]) ((CTNode) xRoot.elementAt(0)).getColBindValues()[0];
		int[][] result = new int[xRoot.size()][groupIndexes[0].length];
		int xSize = xRoot.size();
		int aggSize = aggWidth.length;

		// In repeat-aggregate mode each column holds one aggregate, so only slot 0 is measured.
		if (repeatAgg) {
            aggSize = 1;
        }
		int index = 0;
		for (int i = 0; i < xSize; i++) {
			if (repeatAgg && !rowLayout) {
				// In repeat-aggregate column layout the installed aggregate changes at each run
				// boundary. With blockStep 4 and blockIndex 1, column 4 installs aggregate 1 and
				// column 8 aggregate 2, so each column is measured with its own aggregate's
				// template.
				if (i == (blockStep * (index + 1))) {
					restoreAggFields(blockIndex + index);
					index++;
				}
			}
			aggWidth = (int[]) ((CTNode) xRoot.elementAt(i)).getColBindValues()[0];
			for (int j = 0; j < aggSize; j++) {
				int rtn = computeAggWidth(i, j);
				// A result of -1 from computeAggWidth means the bound width from the data is used
				// instead of the template width.
				result[i][j] = (rtn == -1 ? aggWidth[j] : rtn);
			}
		}

		return result;
	}

	/**
	 * Returns the width of the aggregate field of a column, or -1 when the
	 * bound column width is to be used.
	 * 
	 * @param x
	 *            column index
	 * @param y
	 *            aggregate index in the first group
	 * @return width of the aggregate field, or -1
	 */
	int computeAggWidth(int x, int y) {
		JetRptCTAggField aggField = null;
		CTHdrCell hdrCell = null;
		int labelHeight = 0;
		int X = x, Y = y;
		int tempX = 0;
		int headers[] = new int[groupIndexes[0].length];

		// The deepest non-null header cell of the column gives the layer that selects the
		// aggregate template.
		for (int j = xDepth - 1; j >= 0; j--) {
			if (xHdrCells[j][X] != null) {
				hdrCell = xHdrCells[j][X];
				break;
			}
		}
		int xHdrLayer = hdrCell.getNode().getLayer();
		aggField = null;
		// In repeat-aggregate column layout, slot 0 holds the installed aggregate; otherwise
		// position Y of the first group is mapped to its aggregate index.
		if (repeatAgg && !rowLayout) {
			aggField = aggFields[xHdrLayer][yDepth - 1][0];
		} else {
			aggField = aggFields[xHdrLayer][yDepth - 1][groupIndexes[0][Y]];
		}
		boolean isNull = false;
		// When the deepest row layer has no template, the earlier row layers are searched, then
		// the other groups at the same position. Groups can be shorter than the first one in
		// boundary mode, so an out-of-range position is logged and skipped.
		if (aggField == null) {
			isNull = true;
			for (int j = 0; j < yDepth; j++) {
				aggField = aggFields[xHdrLayer][j][groupIndexes[0][Y]];
				if (aggField != null) {
					break;
				} 

                for (int k = 0; k < groupIndexes.length; k++) {
                    try {
                        aggField = aggFields[xHdrLayer][j][groupIndexes[k][Y]];
                        if (aggField != null) {
                            break;
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        if (JRLog.isError(2)) {
                    		JRLog.error(2, e);
                    	}
                    }
                }
                if (aggField != null) {
                    break;
                }
			}
		}
		if (aggField != null) {
			// Despite its name, this holds the template width of the aggregate found, or 0 when
			// none is found.
			labelHeight = aggField.iNWidth;
		}

		// Repeat-aggregate column layout always uses the template width.
		if (repeatAgg && !rowLayout) {
            return labelHeight;
        }

		boolean check = false;
		// Special aggregates, and templates found only by the fallback search, use their template
		// width. A regular template at the deepest row layer returns -1, so the bound data width
		// is used.
		if (aggField instanceof JetRptCTAggSpecialField || isNull) {
			check = true;
		}
		if (check) {
            return labelHeight;
        }

		return -1;
	}

	/**
	 * Returns the height of the aggregate field of a row.
	 * 
	 * @param x
	 *            row index
	 * @param y
	 *            aggregate group index
	 * @return height of the aggregate field
	 */
	private int computeCellHeight(int x, int y) {
		int labelHeight = 0;
		CTHdrCell hdrCell = null;

		JetRptCTAggField aggField;
		// The deepest non-null row header cell gives the row layer.
		for (int j = yDepth - 1; j >= 0; j--) {
			hdrCell = yHdrCells[j][x];
			if (hdrCell != null) {
				break;
			}
		}

		int yHdrLayer = hdrCell.getNode().getLayer();
		aggField = null;
		// The first column layer that has a template for the group's first aggregate supplies the
		// height; the result is 0 when no layer has one.
		for (int j = 0; j < xDepth; j++) {
			aggField = aggFields[j][yHdrLayer][groupIndexes[y][0]];
			if (aggField != null) {
				break;
			}
		}

		if (aggField != null) {
			labelHeight = aggField.iNHeight;
		}

		return labelHeight;
	}

	/**
	 * Builds the next column block and returns the size of the blocks.
	 * 
	 * @return width and height of the blocks
	 * @exception UserException
	 *                An exception that might occur when laying out cells
	 */
	public int[] buildBlocks() throws UserException {
		int[] result = new int[2];
		result[1] = 0;

		// In row layout the labels of aggregate 0 are reinstalled before each block, because
		// layoutBody installs later aggregates' labels while it walks the rows.
		if (this.rowLayout && this.repeatAgg && this.hasLabelFields) {
            this.applyLabelFields(0);
        }

		// Only the newest block and its parts are kept.
		this.blockList.clear();
		this.splittedParts.clear();

		CTBlock ctBlock;
		// Once every column has been placed, no new block is built and the sizes come from an
		// empty list.
		if (nextBlockStart < colCount) {
			// The block starts at colPosition. addBlockRange moves nextBlockStart past the last
			// column that fits, and colPosition follows it so the next call continues from there.
			nextBlockStart = colPosition;
			addBlockRange();
			colPosition = nextBlockStart;
			ctBlock = new CTBlock(xDepth, yDepth, colCount, rowCount,
					aggCount, blockStart, nextBlockStart, 0, rowCount,
					buildGridInfo);
			blockList.addElement(ctBlock);
			// Headers are laid out before the body because adjustColumns sets totalHeight and
			// shadow, which applyRowHeights reads; layoutBody fills blockHeights for that same
			// step.
			adjustColumns(ctBlock);
			layoutBody(ctBlock);

			// A block that reached a run boundary moves on to the next aggregate: blockStep grows
			// by one run and blockIndex by one. With spanPerBlock 4 and breaks {4, 8, 12},
			// blockStep grows by 4 and then by 8, and blockIndex by 1 and then by 2.
			if (repeatAgg && shadowFormat != 0) {
				restoreAggFields(blockIndex);
				blockStep += spanPerBlock;
				blockIndex++;
				shadowFormat = 0;

				if (!rowLayout) {
					int size = repeatBreaks.size();
					if (size > 1) {
						blockStep += (spanPerBlock * (size - 1));
						blockIndex += (size - 1);
						repeatBreaks.removeAllElements();
					}
				}
			}
		}
		// applyRowHeights must run after the body has stored its heights, because all blocks share
		// the largest height of each row group.
		applyRowHeights();
		// Width is the widest block, and height is the sum of the blocks with one gap between each
		// pair. Blocks 300 and 200 high with gap 10 would give 300 + 10 + 200 + 10 - 10 = 510.
		for (int i = 0; i < blockList.size(); i++) {
			ctBlock = (CTBlock) blockList.elementAt(i);
			ctBlock.computeSize();
			result[0] = Math.max(result[0], ctBlock.blockWidth);
			result[1] = result[1] + ctBlock.blockHeight + blockGap;
		}
		result[1] -= blockGap;
		return result;
	}

	/**
	 * Gives every cell of a row group the largest height measured for it and sets each row's
	 * height. It then places the row headers down the rows, closing spanned headers where the next
	 * header at their depth begins.
	 */
	private void applyRowHeights() {
		int k;
		DSCTField[] toPutFields;
		DSCTField cell;
		// For each depth, the last row header and grid info seen; table style uses them to fill
		// the rows that a header spans.
		DSCTField[] last = new DSCTField[yDepth];
		int gridHeight;
		int usedHeight = 0;
		boolean alreadyProp = false;
		IntKeyHashtable startHeights = new IntKeyHashtable();
		
		for (int x = 0; x < blockList.size(); x++) {
			CTBlock ctBlock = (CTBlock) blockList.elementAt(x);
			toPutFields = new DSCTField[yDepth];
			DSCTField[][] fields = ctBlock.rowFields;
			CTGridInfo[][] gridInfos = ctBlock.rowGridInfos;
			CTGridInfo[] lastInfo = new CTGridInfo[yDepth];
			int currY = yGap;
			int startRow = ctBlock.startRow;
			int endRow = ctBlock.endRow;

			for (int i = startRow; i < endRow; i++) {
				if (rowVisible[i]) {
					gridHeight = 0;
					// Heights come from blockHeights, which layoutBody filled with the maximum
					// over blocks; each aggregate cell of the group in a visible column gets that
					// height.
					for (int j = 0; j < groupIndexes.length; j++) {
						int cellH = ((Integer) ((IntKeyHashtable) blockHeights
								.get(i)).get(j)).intValue();

						for (int k2 = ctBlock.startIndex; k2 < ctBlock.endIndex; k2++) {
							if (colVisible[k2]) {
								for (k = 0; k < groupIndexes[j].length; k++) {
									cell = ctBlock.cellFields[i][k2][groupIndexes[j][k]];
									if (cell != null) {
                                        cell.setHeight(cellH);
                                    }
								}
							}
						}
						// A group measured at 0 counts in the row total with its template height,
						// while its cells keep 0.
						if (cellH == 0) {
                            cellH = cellSizes[i][j];
                        }
						gridHeight += cellH;
					}
					// Example: groups measured at 20 and 15 with yGap 2 give a row height of 39.
					ctBlock.rowHeights[i] = gridHeight + doubleYGap;
					usedHeight += (ctBlock.rowHeights[i]);

					// needNewSpace stays set when the rows so far plus the header exceed the
					// usable height.
					if (needNewSpace) {
						if (usedHeight + totalHeight > useableHeight) {
                            alreadyProp = true;
                        }
					}

					// Row headers that start on this row are placed at currY and held as open. In
					// table style, a copy of each is kept to fill the later rows of its span.
					if (!suppressRowHeader) {
						for (k = 0; k < yDepth; k++) {
							cell = fields[i][k];
							if (cell != null) {
								cell.setY(currY);
								toPutFields[k] = cell;
								if (tableStyle) {
									last[k] = cell.duplicate();
									lastInfo[k] = gridInfos[i][k].duplicate();
								}
							}
						}

						// The depth of the first header cell in the next visible row tells which
						// open headers end here: those at that depth or deeper end, and those
						// above it keep spanning. After the last row, or in table style, all of
						// them end.
						int jj = -1, sr;
						for (sr = i + 1; sr < endRow; sr++) {
							if (rowVisible[sr]) {
								for (int k1 = 0; k1 < yDepth; k1++) {
									if (fields[sr][k1] != null) {
										jj = k1;
										break;
									}
								}
								break;
							}
						}
						if (sr == endRow) {
                            jj = 0;
                        }
						if (tableStyle) {
                            jj = 0;
                        }
						// The row grows to hold the tallest header that ends here.
						for (k = jj; k < yDepth; k++) {
							if (toPutFields[k] != null) {
								gridHeight = Math.max(
										gridHeight,
										toPutFields[k].getY()
												+ toPutFields[k].getHeight()
												- currY);
							}
						}
						for (k = jj; k < yDepth; k++) {
							if (toPutFields[k] != null) {
								// In table style each header covers only its own row. Otherwise a
								// header stretches from its own y to the bottom of this row: a
								// header at y 10 with currY 50 and gridHeight 30 gets height 70.
								if (tableStyle) {
									toPutFields[k].setHeight(gridHeight);
									toPutFields[k].setY(currY);
								} else {
									toPutFields[k].setHeight(currY
											+ gridHeight
											- toPutFields[k].getY());
								}
								toPutFields[k] = null;
							} else {
								// In table style, an empty slot gets a copy of the last header at
								// that depth, unless that header is a text (total) header.
								if (tableStyle) {
									if (!(last[k].getTemplate() instanceof JetRptCTHdTextField)) {
										fields[i][k] = last[k].duplicate();
										fields[i][k].setY(currY);
										fields[i][k].setHeight(gridHeight);
										gridInfos[i][k] = lastInfo[k]
												.duplicate();
										gridInfos[i][k]
												.resetChild(fields[i][k]);
									}
								}
							}
						}
					}
					// currY becomes the top of the next visible row.
					currY += gridHeight + doubleYGap;
				}
			}

			// needNewSpace is cleared only when all rows fit and adjustColumns found that the
			// header fits too.
			if (!alreadyProp && !shadow) {
                needNewSpace = false;
            }
		}
	}

	/**
	 * Chooses the columns of the next block. Visible columns from nextBlockStart are added while
	 * the running width fits useableWidth, and the first column that does not fit becomes
	 * nextBlockStart.
	 */
	private void addBlockRange() throws UserException {
		int rightEnd = 0;
		int width;
		// In logic mode a block holds at most navigatorColNum columns. Example: colPosition 0,
		// navigatorColNum 5 and 20 columns give rightEnd 4, so column 5 starts a new block.
		if (logicMode) {
            if ((colPosition + navigatorColNum) >= (colCount - 1)) {
                rightEnd = colCount - 1;
            } else {
                rightEnd = (colPosition + navigatorColNum) - 1;
            }
        }
		blockStart = nextBlockStart;
		if (suppressRowHeader) {
            width = 0;
        } else {
            width = yHdrTotalWidth;
        }
		// The running width starts with the full row header width, even when row headers are
		// suppressed.
		int currentWidth = yHdrTotalWidth;
		int rr;
		for (rr = blockStart; rr < colCount; rr++) {
			if (!colVisible[rr]) {
                continue;
            }
			if (((currentWidth + colWidths[rr]) <= useableWidth)
					&& (!logicMode || (rr != rightEnd + 1))) {
				currentWidth += colWidths[rr];
				// In repeat-aggregate column layout each accepted column is counted; reaching
				// blockStep records the run boundary in shadowFormat.
				if (repeatAgg && !rowLayout) {
					repeatCounter++;
					if (repeatCounter == blockStep) {
						shadowFormat = repeatCounter;
					}
					// Once the block holds more than one run, the boundaries are listed. Example:
					// spanPerBlock 4 and a block starting at column 0: at column 7 the list gets
					// shadowFormat 4 and then 8, since 8 columns have been counted.
					if (((rr + 1 - blockStart) / spanPerBlock) > 1) {
						if (repeatBreaks.size() == 0) {
                            repeatBreaks.addElement(shadowFormat);
                        }
						if ((repeatCounter % spanPerBlock) == 0) {
                            repeatBreaks.addElement(repeatCounter);
                        }
					}
				}
			} else {
				nextBlockStart = rr;
				// When not even the first column fits, the limit is lifted and the same column is
				// tried again. With no width limit, this block then takes every remaining column
				// that logic mode allows.
				if (nextBlockStart != blockStart) {
                    return;
                }

				savedWidth = useableWidth;
				useableWidth = Integer.MAX_VALUE;
				rr--;
			}
		}
		// Every remaining column was accepted.
		nextBlockStart = colCount;
	}

	/**
	 * Builds a block's column header fields and grid infos depth by depth, then the label row in
	 * column layout, then the bundle and cell titles. Each header row's height is stored in the
	 * block's rowSizes.
	 */
	private void adjustColumns(CTBlock block) {
		// With column headers suppressed, rowSizes stays 0 and totalHeight is not recomputed.
		if (suppressColHeader) {
            return;
        }
		int blockStartIndex = block.startIndex;
		int blockEndIndex = block.endIndex;
		int[] colSizes = block.rowSizes;
		DSCTField[][] columnFields = block.columnFields;
		CTGridInfo[][] columnGridInfos = block.columnGridInfos;
		DSCTField[][] titleCellFields = block.titleCellFields;
		CTGridInfo[] titleGridInfos = block.titleGridInfos;

		CTHdrCell colCell;
		DSCTField field = null;
		CTGridInfo lastXIf = null;
		int spanCount = 1;
		int depth;
		CTGridInfo currInfo = null;

		int cellPadding = 0;
		int xStartG;
		int xStartW;

		// When both kinds of title exist, grid x coordinates move right past the title columns: by
		// yDepth + 1 in row layout and by 1 in column layout.
		if (!suppressColHeader) {
			if (hasBundleTitle && hasCellTitle) {
				if (rowLayout) {
					cellPadding = yDepth + 1;
				} else {
					cellPadding = 1;
				}
			}
		}

		int offset = cellPadding;
		DSCTField[] bundleFields = block.bundleFields;
		CTGridInfo[] bundleGridInfos = block.bundleGridInfos;
		DSCTField[] cellTitleFields = block.cellTitleFields;
		CTGridInfo[] cellTitleGridInfos = block.cellTitleGridInfos;
		// Maps a column to the depth of its text (total) header cell; the label row uses that
		// depth to pick the labels of total columns.
		Hashtable pos = new Hashtable();
		for (int j = 0; j < xDepth; j++) {
			// xStartW starts to the right of the row headers, or at xGap when they are suppressed.
			xStartW = (suppressRowHeader ? xGap : yHdrTotalWidth);
			for (int i = blockStartIndex; i < blockEndIndex; i++) {
				if (!colVisible[i]) {
                    continue;
                }
				colCell = xHdrCells[j][i];

				if (colCell != null) {
					spanCount = 1;

					boolean isTextCell = !colCell.getType();

					// Text cells use their node layer as the template depth; data cells use the
					// layer minus one.
					depth = colCell.getNode().getLayer() - (isTextCell ? 0 : 1);

					if (isTextCell) {
						// A text header spans down to the last header depth unless table style is
						// on.
						columnFields[j][i] = createTextField(
								engine,
								(JetRptCTHdTextField) xHeaderFields[depth][isTextCell ? 1
										: 0], i, j);
						if (buildGridInfo) {
							columnGridInfos[j][i] = newGridInfo(
									depth - 1,
									-1,
									i + cellPadding,
									j,
									1);
							columnGridInfos[j][i].add(columnFields[j][i]);
							if (!tableStyle) {
                                columnGridInfos[j][i].setRowSpan(xDepth - j);
                            }
							currInfo = columnGridInfos[j][i];
						}

						pos.put(new Integer(i), new Integer(j));
					} else {
						columnFields[j][i] = createDBField(engine,
								(JetRptCTDBField) xHeaderFields[depth][isTextCell ? 1
										: 0], (DbValue) colCell.getValue(), i,
								j);
						if (buildGridInfo) {
							columnGridInfos[j][i] = newGridInfo(depth, -1, i
									+ cellPadding, j, 1);
							columnGridInfos[j][i].add(columnFields[j][i]);
							currInfo = columnGridInfos[j][i];
						}
					}

				} else if ((j != (xDepth - 1)) && !tableStyle) {
					spanCount++;
					if (currInfo != null) {
                        currInfo.setColSpan(spanCount);
                    }
				}

				// Every header at depth j is placed at the column's x and given the column width
				// minus padding.
				if (columnFields[j][i] != null) {
					columnFields[j][i].setX(xStartW + xGap);
					columnFields[j][i].setWidth(colWidths[i] - doubleXGap);

					if (tableStyle) {
						field = columnFields[j][i].duplicate();
						lastXIf = columnGridInfos[j][i];
					}

					lastXFields[j] = columnFields[j][i];
					if (buildGridInfo) {
						lastXInfos[j] = columnGridInfos[j][i];
					}

				} else {
					// With no header at or above this depth in the column, the cell to the left
					// spans into it. At the block's first column, the field carried from the
					// previous block is copied so the block opens with that header. In table style
					// later columns get copies; otherwise the open header widens by one column.
					if (findXHdrRow(j, i) == -1) {
						if (i == blockStartIndex) {
							columnFields[j][i] = lastXFields[j].duplicate();
							int firstX = (suppressRowHeader ? xGap
									: yHdrTotalWidth);
							columnFields[j][i].setX(firstX + xGap);
							columnFields[j][i].setWidth(colWidths[i]
									- doubleXGap);
							lastXFields[j] = columnFields[j][i];

							if (tableStyle) {
                                field = columnFields[j][i].duplicate();
                            }

							if (buildGridInfo) {
								columnGridInfos[j][i] = lastXInfos[j]
										.duplicate();
								lastXInfos[j] = columnGridInfos[j][i];
								currInfo = columnGridInfos[j][i];
								currInfo.setColSpan(1);
								spanCount = 1;
								Vector v = new Vector();
								v.addElement(columnFields[j][i]);
								columnGridInfos[j][i].setChildList(v);
								if (tableStyle) {
                                    lastXIf = columnGridInfos[j][i];
                                }
							}
						} else {
							if ((field != null) && tableStyle) {
								columnFields[j][i] = field.duplicate();
								columnFields[j][i].setX(xStartW + xGap);
								columnFields[j][i].setWidth(colWidths[i]
										- doubleXGap);
								columnGridInfos[j][i] = lastXIf;
							} else {
								lastXFields[j]
										.setWidth(
												lastXFields[j].getWidth() + colWidths[i]);
							}
						}
					}
				}
				// xStartW moves to the next column even for null cells.
				xStartW += colWidths[i];
			}

			// Wrapping first lets the height loop below measure the wrapped text.
			for (int i = blockStartIndex; i < blockEndIndex; i++) {
                if (columnFields[j][i] != null) {
                    wrapText(columnFields[j][i], record);
                }
            }
			
			// cellHeight starts at the template height of this header row. Above the last depth,
			// only data headers raise it; at the last depth, a header reaching down from above
			// raises it by whatever it needs beyond the rows it covers.
			int cellHeight = xHdrHeights[j] - doubleYGap;
			for (int i = blockStartIndex; i < blockEndIndex; i++) {
				if (!colVisible[i]) {
                    continue;
                }

				if (j != (xDepth - 1)) {
					if (columnFields[j][i] == null
							|| !columnFields[j][i].isDBField()) {
                        continue;
                    }
					
					cellHeight = Math.max(cellHeight,
							columnFields[j][i].getHeight());
				} else {
					if (columnFields[j][i] == null) {
						// Example: a header at depth 0 reaching depth 2, with rowSizes 20 and 20
						// and doubleYGap 4, covers 48 before the last row, so a header 70 high
						// needs 22 there.
						xStartG = 0;
						int lastDepth = findXHdrRow(j, i);
						for (int k = lastDepth; k < xDepth - 1; k++) {
                            xStartG += colSizes[k] + doubleYGap;
                        }
						cellHeight = Math.max(cellHeight,
								columnFields[lastDepth][i].getHeight()
										- xStartG);
					} else {
						cellHeight = Math.max(cellHeight,
								columnFields[j][i].getHeight());
					}
				}
			}
			// The second pass applies cellHeight. Depths are handled top down, so the rowSizes of
			// upper depths already hold their final values.
			for (int i = blockStartIndex; i < blockEndIndex; i++) {
				if (!colVisible[i]) {
                    continue;
                }
				if (j != (xDepth - 1)) {
					if (columnFields[j][i] != null
							&& columnFields[j][i].isDBField()) {
                        columnFields[j][i].setHeight(cellHeight);
                    }
				} else {
					if (columnFields[j][i] == null) {
						xStartG = 0;
						int lastDepth = findXHdrRow(j, i);
						for (int k = lastDepth; k < xDepth - 1; k++) {
                            xStartG += colSizes[k];
                        }
						// In table style the header keeps its own row height, and copies fill each
						// lower depth with the same grid info; otherwise the header is stretched
						// over the rows below.
						if (tableStyle) {
							columnFields[lastDepth][i]
									.setHeight(colSizes[lastDepth]
											- doubleYGap);
							DSCTField spanField = columnFields[lastDepth][i];
							CTGridInfo spanInfo = columnGridInfos[lastDepth][i];
							int startY = spanField.getY() + spanField.getHeight();
							for (int k = lastDepth + 1; k < xDepth; k++) {
								columnFields[k][i] = spanField.duplicate();
								columnFields[k][i].setHeight(cellHeight);
								columnFields[k][i].setY(startY);
								columnGridInfos[k][i] = spanInfo;
								startY += colSizes[k];
							}
						} else {
							columnFields[lastDepth][i]
									.setHeight(xStartG + cellHeight);
						}
					} else {
						columnFields[j][i].setHeight(cellHeight);
					}
				}
			}
			// The row size includes padding; totalHeight and blockHeight sum these sizes.
			colSizes[j] = cellHeight + doubleYGap;
		}
		
		// The label pass moves blockIndex and shadowFormat through the runs; both are restored
		// after it.
		int tmpIndex = blockIndex;
		
		// In column layout the labels form one extra header row at index xDepth.
		if (!rowLayout && hasLabelFields) {
			int gridHeight = 0;
			int mergedWidth = 0;
			int tmpFormat = this.shadowFormat;
			for (int k = 0; k < groupIndexes.length; k++) {
				xStartG = (suppressRowHeader ? xGap : yHdrTotalWidth);
				int maxHeight = 0;
				for (int i = blockStartIndex; i < blockEndIndex; i++) {
					// At the run boundary column the next aggregate's labels are installed;
					// blockIndex advances here only when the block holds at most one break.
					if (shadowFormat != 0 && shadowFormat == i && !rowLayout) {
						applyLabelFields(blockIndex);
						if (repeatBreaks.size() <= 1) {
							blockIndex++;
						}
					}
					if (colVisible[i]) {
						xStartW = xStartG + xGap;
						for (int m2 = 0; m2 < groupIndexes[k].length; m2++) {
							int index = groupIndexes[k][m2];
							int depth0 = this.xDepth;
							// Total columns take their labels from the depth of their text header;
							// other columns take them from depth xDepth.
							Integer p0 = (Integer) pos.get(new Integer(i));
							if (p0 != null) {
                                depth0 = p0.intValue();
                            }
							if (labelFields[depth0][index] != null) {
								// In repeat-aggregate layout without table style, one label spans
								// each run. A label is created at the block start, at the run
								// boundary and at the last column, and the width summed in
								// mergedWidth goes to the first label of the run that just ended.
								if (!tableStyle && repeatAgg && !rowLayout) {
									if (i == blockStartIndex || i == shadowFormat
											|| i == blockEndIndex - 1) {
										if (blockStartIndex == blockEndIndex - 1
												|| i != blockEndIndex - 1
												|| shadowFormat == blockEndIndex - 1) {
											titleCellFields[i][index] = createTextField(
													engine,
													labelFields[0][index],
													i,
													this.xDepth);
										}
										field = titleCellFields[i][index];
										if (field != null) {
		                                    field.setX(xStartW);
		                                }
										DSCTField spanField = null;
										if (shadowFormat != 0 && i == shadowFormat) {
											if (shadowFormat - spanPerBlock >= blockStartIndex) {
		                                        spanField = titleCellFields[shadowFormat
														- spanPerBlock][index];
		                                    } else {
		                                        spanField = titleCellFields[blockStartIndex][index];
		                                    }
										} else if (i == blockEndIndex - 1) {
											mergedWidth += cellWidths[i][m2]
													+ doubleXGap;
											if ((shadowFormat > blockStartIndex)
													&& (shadowFormat < blockEndIndex)) {
		                                        spanField = titleCellFields[shadowFormat][index];
		                                    } else {
		                                        spanField = titleCellFields[blockStartIndex][index];
		                                    }
										}

										if (spanField != null) {
											spanField.setWidth(mergedWidth
													- doubleXGap);
											wrapText(spanField, record);
											maxHeight = Math.max(maxHeight,
													spanField.getHeight());
											mergedWidth = 0;
										}
									}
									mergedWidth += cellWidths[i][m2] + doubleXGap;
								} else {
									// Otherwise each aggregate slot gets its own label, sized to
									// its cell.
									titleCellFields[i][index] = createTextField(
											engine, labelFields[depth0][index], i,
											this.xDepth);
									field = titleCellFields[i][index];
									if (field != null) {
										field.setX(xStartW);
										field.setWidth(cellWidths[i][m2]);
										wrapText(field, record);
										maxHeight = Math.max(maxHeight, field.getHeight());
									}
								}
							}
							xStartW += cellWidths[i][m2];
						}
						xStartG += colWidths[i];
					}
					// Each column gets one label grid info in the label row; total columns use
					// their header depth for the fill color.
					if (buildGridInfo) {
						Integer p0 = (Integer) pos.get(new Integer(i));
						if (p0 != null) {
							titleGridInfos[i] = newGridInfo(
									p0.intValue() - 1, -1, i
											+ cellPadding, this.xDepth, 1);
							int m = titleCellFields[i].length;
							for (int k2 = 0; k2 < m; k2++) {
								if (titleCellFields[i][k2] != null) {
                                    titleGridInfos[i].add(titleCellFields[i][k2]);
                                }
							}
						} else {
							titleGridInfos[i] = newGridInfo(
									this.xDepth - 1, -1, i + cellPadding,
									this.xDepth, 1);
							int m = titleCellFields[i].length;
							for (int k2 = 0; k2 < m; k2++) {
								if (titleCellFields[i][k2] != null) {
                                    titleGridInfos[i].add(titleCellFields[i][k2]);
                                }
							}
						}

						// In repeat-aggregate layout a label grid spans its run. Columns before
						// the boundary span up to it; columns after it span the rest of the block
						// when that is shorter than a run; a block without a boundary is spanned
						// entirely.
						if (repeatAgg && !tableStyle) {
							titleGridInfos[i].setColSpan(spanPerBlock);
							if ((shadowFormat > blockStartIndex)
									&& (shadowFormat < blockEndIndex)) {
								if (i < shadowFormat) {
									titleGridInfos[i].setColSpan(shadowFormat - blockStartIndex);
								} else if (blockEndIndex - shadowFormat < spanPerBlock) {
									titleGridInfos[i].setColSpan(blockEndIndex - shadowFormat);
								}
							} else {
								titleGridInfos[i].setColSpan(blockEndIndex - blockStartIndex);
							}
						}
					}
					// When one block holds several boundaries, shadowFormat moves to the next one
					// and that boundary is taken off the list.
					if (shadowFormat != 0 && shadowFormat == i && repeatAgg && !rowLayout
							&& repeatBreaks.size() > 1) {
						int val = repeatBreaks.elementAt(1);
						if (val != blockEndIndex) {
							shadowFormat = val;
							repeatBreaks.removeElement(1);
							blockIndex++;
						}
					}
				}
				// All labels of a group share the height of the tallest label.
				for (int i = blockStartIndex; i < blockEndIndex; i++) {
					if (!colVisible[i]) {
                        continue;
                    }
					for (int k2 = 0; k2 < groupIndexes[k].length; k2++) {
						field = titleCellFields[i][groupIndexes[k][k2]];
						if (field != null) {
                            field.setHeight(maxHeight);
                        }
					}
				}

				gridHeight += maxHeight;
			}
			// The label row is never lower than its template height.
			gridHeight = Math.max(gridHeight, xHdrHeights[this.xDepth] - doubleYGap);
			colSizes[this.xDepth] = gridHeight + doubleYGap;
			blockIndex = tmpIndex;
			shadowFormat = tmpFormat;
			// When a repeat-aggregate block has no run boundary, the label of column 0 takes the
			// summed width and the full label row height.
			if (mergedWidth != 0 && shadowFormat == 0 && repeatAgg
					&& titleCellFields[0][0] != null) {
				titleCellFields[0][0].setWidth(mergedWidth);
				titleCellFields[0][0].setHeight(colSizes[this.xDepth]
						- doubleYGap);
			}
		}
	
		// totalHeight becomes the header height of this block.
		totalHeight = 0;
		for (int i = 0, size = colSizes.length; i < size; i++) {
            totalHeight += colSizes[i];
        }

		// shadow keeps needNewSpace only when this header alone exceeds useableHeight.
		shadow = needNewSpace;
		if (needNewSpace) {
			if (totalHeight <= this.useableHeight) {
                shadow = false;
            }
		}
		
		// Titles are laid out only when both column and row headers are shown.
		if (suppressColHeader || suppressRowHeader) {
            return;
        }

		// In column layout, bundle titles sit over the row header area of each header row and span
		// all row header columns. In row layout they sit in the label column, which is at the left
		// when the label column is outside and otherwise to the right of the row headers.
		if (hasBundleTitle) {
			for (int k = 0; k < xDepth; k++) {
				if (!rowLayout) {
					xStartW = xGap;

					if (bundleTitles[k] != null) {
						bundleFields[k] = createTextField(engine, bundleTitles[k], 0,
								k);
						field = bundleFields[k];
						if (field != null) {
							field.setX(xStartW);
							field.setWidth(yHdrTotalWidth - doubleXGap);
							field.setHeight(colSizes[k] - doubleYGap);
						}
					}
					if (buildGridInfo) {
						bundleGridInfos[k] = newGridInfo(k, -1, 0, k, 0);
						bundleGridInfos[k].type = 1;
						bundleGridInfos[k].add(bundleFields[k]);
						bundleGridInfos[k].setColSpan(yDepth);
					}
				} else {
					int xStart = 0;
					if (!outSideAggTitle) {
						if (hasLabelFields) {
                            xStartW = yHdrTotalWidth - yHdrWidths[yDepth] + xGap;
                        } else {
                            xStartW = yHdrTotalWidth + xGap;
                        }
					} else {
                        xStartW = xStart + xGap;
                    }

					if (bundleTitles[k] != null) {
						bundleFields[k] = createTextField(engine, bundleTitles[k],
								yDepth - 1, k);
						field = bundleFields[k];
						if (field != null) {
							field.setX(xStartW);
							field.setWidth(yHdrWidths[yDepth] - doubleXGap);
							field.setHeight(colSizes[k] - doubleYGap);
						}
					}
					if (buildGridInfo) {
						if (k != 0) {
                            bundleGridInfos[k] = newGridInfo(k, -1, 0, k, 0);
                        } else {
                            bundleGridInfos[k] = newGridInfo(k, -1, yDepth, k, 0);
                        }

						bundleGridInfos[k].type = 1;
						bundleGridInfos[k].getChildren().addElement(
								bundleFields[k]);
						if (bundleFields[k] != null) {
                            bundleFields[k].setParentGridInfo(bundleGridInfos[k]);
                        }
					}
				}
			}
		}
		// Cell titles sit over each row header column: in the label row in column layout, and over
		// the full header height in row layout.
		if (hasCellTitle) {
			xStartW = xGap;
			if (outSideAggTitle && rowLayout) {
                xStartW = yHdrWidths[yDepth] + xGap;
            }
			for (int k = 0; k < yDepth; k++) {
				if (!rowLayout) {
					if (cellTitles[k] != null) {

						cellTitleFields[k] = createTextField(
								engine,
								cellTitles[k],
								k,
								this.xDepth);
						field = cellTitleFields[k];
						if (field != null) {
							field.setX(xStartW);
							field.setWidth(yHdrWidths[k] - doubleXGap);
							field.setHeight(colSizes[this.xDepth]
									- doubleYGap);
						}
						xStartW += yHdrWidths[k];
					}
					if (buildGridInfo) {
						cellTitleGridInfos[k] = newGridInfo(-1, k, k,
								this.xDepth, 0);
						cellTitleGridInfos[k].type = 1;
						cellTitleGridInfos[k].add(cellTitleFields[k]);
					}
				} else {
					if (cellTitles[k] != null) {
						cellTitleFields[k] = createTextField(
								engine,
								cellTitles[k],
								k, 0);
						field = cellTitleFields[k];
						if (field != null) {
							field.setX(xStartW);
							field.setWidth(yHdrWidths[k] - doubleXGap);
							field.setHeight(totalHeight - doubleXGap);
						}
						xStartW += yHdrWidths[k];
					}
					if (buildGridInfo) {
						cellTitleGridInfos[k] = newGridInfo(k, -1, k, 0, 0);
						cellTitleGridInfos[k].type = 1;
						cellTitleGridInfos[k].add(cellTitleFields[k]);
						cellTitleGridInfos[k].setRowSpan(this.xDepth);
					}
				}
			}
		}
		if (!hasBundleTitle && !hasCellTitle) {
            return;
        }

		// Empty grid infos fill the unused title slots so that addBlockCells can read every one;
		// in row layout the first bundle title grid is moved to column yDepth.
		for (int k = 0; k < xDepth; k++) {
			if (bundleGridInfos[k] == null) {
				bundleGridInfos[k] = new CTGridInfo();
				if (!rowLayout) {
                    bundleGridInfos[k].setColSpan(yDepth);
                }
				bundleGridInfos[k].type = 1;
			}
			if (rowLayout && k == 0) {
                bundleGridInfos[k].xCoord = yDepth;
            }
		}

		for (int j = 0; j < yDepth; j++) {
			if (cellTitleGridInfos[j] == null) {
				cellTitleGridInfos[j] = new CTGridInfo();
				cellTitleGridInfos[j].type = 2;
				if (rowLayout) {
                    cellTitleGridInfos[j].setRowSpan(xDepth);
                }
			}
		}

	}

	/**
	 * Builds the body cells and row headers in three passes. The first creates fields and grid
	 * infos for every row and column, the second measures wrapped cells and places them
	 * horizontally, and the third places rows vertically and records the row group heights in
	 * blockHeights.
	 */
	private void layoutBody(CTBlock ctBlock) {
		int startIndex = ctBlock.startIndex;
		int endIndex = ctBlock.endIndex;
		int[] totalHeights = ctBlock.rowHeights;
		DSCTField[][] rowFields = ctBlock.rowFields;
		DSCTField[][][] cellFields = ctBlock.cellFields;
		CTGridInfo[][] rowGridInfos = ctBlock.rowGridInfos;
		CTGridInfo[][] cellGridInfos = ctBlock.cellGridInfos;
		DSCTField[][] cellTitleFields =	ctBlock.titleCellFields;
		CTGridInfo[] cellTitleGridInfos = ctBlock.titleGridInfos;

		int currY;
		// blockIndex changes while rows and columns are walked and is restored from index at the
		// end.
		int index = blockIndex;
		boolean aggFlag = false;
		int pageIndex = 1;
		
		// Rows per aggregate run in row layout; for example, 12 rows and 3 aggregates give 4.
		int rowsPerBlock = rowCount / aggGroupCount;
		int depth;
		JetRptCTAggField aggField;
		CTHdrCell hdrCell;
		DSCTField dbField;
		CTHdrCell colCell = null;
		int spanCount = 1, gridHeight;

		bodyValues = new DbValue[rowCount];
		Hashtable pos = new Hashtable();
		for (int j = 0; j < rowCount; j++) {
			spanCount = 1;
			// When the block contains a run boundary, the templates of the run in effect at the
			// block start are reinstalled before each row.
			if (shadowFormat > startIndex && shadowFormat < endIndex && !rowLayout) {
				int size = repeatBreaks.size();
				if (size != 0) {
					restoreAggFields(index - 1);
				} else if (index != 1) {
					restoreAggFields(index - size);
				}
				blockIndex = index;
			}
			// In row layout, every rowsPerBlock rows the next aggregate's templates and labels are
			// installed.
			if (rowLayout && repeatAgg && j == (rowsPerBlock * pageIndex)) {
				restoreAggFields(blockIndex);
				applyLabelFields(blockIndex);
				blockIndex++;
				pageIndex++;
			}
			int size = 0;
			if (repeatBreaks != null) {
                size = repeatBreaks.size();
            }
			if (rowVisible[j]) {
				IntVector toOut = null;
				int tmpFormat = shadowFormat;
				// The column loop consumes repeatBreaks and shadowFormat, so they are copied here
				// and restored after the row; every row then sees the same boundaries.
				if (!rowLayout && repeatAgg) {
					toOut = new IntVector();
					int intValue = repeatBreaks.size();
					for (int k = 0; k < intValue; k++) {
						toOut.addElement(repeatBreaks.elementAt(k));
					}
				}

				// Installs the aggregate of the block's first run.
				restoreAggFields(blockIndex - 1);
				for (int i = startIndex; i < endIndex; i++) {
					// At the boundary column the next aggregate is installed. With several
					// boundaries shadowFormat moves on, and aggFlag marks that the last boundary
					// is the block end, so blockIndex is stepped back after the row.
					if (shadowFormat != 0 && shadowFormat == i && repeatAgg && !rowLayout) {
						if (size > 1) {
							restoreAggFields(blockIndex);
							int val = repeatBreaks.elementAt(1);
							if (val != endIndex) {
								shadowFormat = val;
								repeatBreaks.removeElement(1);
								blockIndex++;
								aggFlag = false;
							} else {
								blockIndex++;
								aggFlag = true;
							}
						} else if (size == 0) {
							restoreAggFields(blockIndex);
							blockIndex++;
						}
					}
					if (!colVisible[i]) {
	                    continue;
	                }

					CTGroup group = bodyGroups[i][j];
					boolean isNullRecord = false;
					int xHdrLayer, yHdrLayer;
					if (group != null) {
						xHdrLayer = group.xnode().getLayer();
						yHdrLayer = group.ynode().getLayer();
						boolean isNullAgg = true;
						// In repeat-aggregate mode, slot 0 holds the installed aggregate's value,
						// read at index blockIndex - 1; otherwise slot k reads the k-th value.
						for (int k = 0; k < this.aggCount; k++) {
							DbValue value = null;
							aggField = aggFields[xHdrLayer][yHdrLayer][k];
							if (aggField != null) {
								if (aggField instanceof JetRptCTAggSpecialField) {
									if (repeatAgg) {
	                                    value = aggSpecValues[i][j][blockIndex - 1];
	                                } else {
	                                    value = aggSpecValues[i][j][k];
	                                }
								} else {
	                                if (repeatAgg) {
	                                    value = (DbValue) group.valAt(blockIndex - 1);
	                                } else {
	                                    value = (DbValue) group.valAt(k);
	                                }
	                            }
								String sNFormat = aggFields[xHdrLayer][yHdrLayer][k].sNFormat;
								// For character values, the column descriptor's encoding name is
								// set to the template format unless the two already match or the
								// format starts with X.
								if (value != null && value.getColDesc() != null
										&& value instanceof DbChar) {
									if (!sNFormat.equals(value.getColDesc()
											.getEncodingName())
											&& !sNFormat.startsWith("X")) {
	                                    value.getColDesc().setEncodingName(sNFormat);
	                                }
								}
								cellFields[j][i][k] = createDBField(
										engine, aggField, value, i, j);
							} else {
	                            cellFields[j][i][k] = null;
	                        }

							// The grid counts as empty only while every aggregate so far has had
							// no value, or when setEmpty flagged the whole body.
							if (value == null && isNullAgg || emptyFlag) {
	                            isNullRecord = true;
	                        } else {
	                            isNullRecord = false;
	                            isNullAgg = false;
	                        }
						}
					} else {
						// A missing group still gets fields from the templates of its deepest
						// header layers, with no value.
						isNullRecord = true;
						hdrCell = null;
						colCell = null;
						for (int k = xDepth - 1; k >= 0; k--) {
							if (xHdrCells[k][i] != null) {
								hdrCell = xHdrCells[k][i];
								break;
							}
						}
						for (int k = this.yDepth - 1; k >= 0; k--) {
							if (yHdrCells[k][j] != null) {
								colCell = yHdrCells[k][j];
								break;
							}
						}
						xHdrLayer = hdrCell.getNode().getLayer();
						yHdrLayer = colCell.getNode().getLayer();
						for (int k = 0; k < this.aggCount; k++) {
							aggField = aggFields[xHdrLayer][yHdrLayer][k];
							if (aggField != null) {
								cellFields[j][i][k] = createDBField(engine, aggField,
										null, i, j);
							} else {
	                            cellFields[j][i][k] = null;
	                        }
						}
					}

					// Body grid x coordinates start after the yDepth row header columns.
					if (buildGridInfo) {
						cellGridInfos[j][i] = newGridInfo(xHdrLayer - 1,
								yHdrLayer - 1, i + this.yDepth, j, 3);
						for (int k = 0; k < this.aggCount; k++) {
							if (cellFields[j][i][k] != null) {
	                            cellGridInfos[j][i].add(cellFields[j][i][k]);
	                        }
						}
						cellGridInfos[j][i].setEmptyAggGrid(isNullRecord);
					}
				}
				if (!rowLayout && repeatAgg) {
					repeatBreaks = toOut;
					shadowFormat = tmpFormat;

					if (aggFlag) {
	                    blockIndex--;
	                }
				}
				// grid column of the first row header; shifted when the label column is outside
				int x = 0;
				if (rowLayout && outSideAggTitle && hasLabelFields) {
	                x = 1;
	            }

				// Row header fields are created for each depth that has a cell in this row; pos
				// records the depth of a text (total) header for the label column.
				if (!suppressRowHeader) {
					for (int k = 0; k < this.yDepth; k++) {
						colCell = yHdrCells[k][j];
						if (colCell != null) {
							boolean isTextCell = !colCell.getType();
							depth = colCell.getNode().getLayer()- (isTextCell ? 0: 1);
							if (isTextCell) {
								// A text header spans the remaining depths to its right unless
								// table style is on.
								rowFields[j][k] = createTextField(engine,
										(JetRptCTHdTextField) yHeaderFields[depth][isTextCell ? 1: 0], k, j);

								if (buildGridInfo) {
									rowGridInfos[j][k] = newGridInfo(-1,
											depth - 1, x, j, 2);
									rowGridInfos[j][k].add(rowFields[j][k]);
									if (!tableStyle) {
	                                    rowGridInfos[j][k].setColSpan(this.yDepth
												- k);
	                                }
								}

								pos.put(new Integer(j), new Integer(k));
							} else {
								JetRptCTDBField repeatField = (JetRptCTDBField) yHeaderFields[depth][isTextCell ? 1
										: 0];
								DbValue value = (DbValue) colCell.getValue();
								if (value != null && value.getColDesc() != null
										&& value instanceof DbChar) {
									if (!repeatField.sNFormat.equals(value
											.getColDesc().getEncodingName())
											&& !repeatField.sNFormat.startsWith("X")) {
	                                    value.getColDesc().setEncodingName(
	                                            repeatField.sNFormat);
	                                }
								}
								rowFields[j][k] = createDBField(engine,
										(JetRptCTDBField) yHeaderFields[depth][isTextCell ? 1
												: 0], (DbValue) colCell.getValue(),
										k, j);
								if (buildGridInfo) {
									rowGridInfos[j][k] = newGridInfo(-1, depth, x, j, 2);
									rowGridInfos[j][k].add(rowFields[j][k]);
								}
							}
							// A data header's row span counts the header itself plus the visible
							// rows below it that have no cell at its depth.
							if (k != this.yDepth - 1) {
								for (int l = j + 1; l < rowCount && yHdrCells[k][l] == null; l++) {
									if (rowVisible[l]) {
	                                    spanCount++;
	                                }
								}
							}
							if (!tableStyle && buildGridInfo && !isTextCell) {
	                            rowGridInfos[j][k].setRowSpan(spanCount);
							}
							spanCount = 1;
							x++;
						}
					}

					// In row layout each aggregate gets a label in the label column; total rows
					// take their labels from their header depth.
					if (rowLayout && hasLabelFields) {
						for (int k = 0; k < groupIndexes.length; k++) {
							for (int m = 0; m < groupIndexes[k].length; m++) {
								int index0 = groupIndexes[k][m];
								int depth1 = this.yDepth;
								Integer p0 = (Integer) pos.get(new Integer(j));
								if (p0 != null) {
	                                depth1 = p0.intValue();
	                            }
								if (labelFields[depth1][index0] != null) {
									// In repeat-aggregate layout without table style, only the
									// first row of each aggregate's run gets a label, so one label
									// spans the run.
									if (repeatAgg && !tableStyle) {
										int step = rowCount / aggGroupCount;
										if (j != 0 && j != step * (pageIndex - 1)) {
											cellTitleFields[j][index0] = null;
										} else {
											cellTitleFields[j][index0] = createTextField(
													engine, labelFields[0][index0],
													this.yDepth, j);
										}
									} else {
										cellTitleFields[j][index0] = createTextField(
												engine, labelFields[depth1][index0],
												this.yDepth, j);
									}
								} else {
									cellTitleFields[j][index0] = null;
								}
							}
						}
						if (buildGridInfo) {
							Integer p0 = (Integer) pos.get(new Integer(j));
							if (p0 != null) {
								cellTitleGridInfos[j] = newGridInfo(-1, p0
										.intValue() - 1, this.yDepth, j, 2);
								int length = cellTitleFields[j].length;
								for (int n = 0; n < length; n++) {
									if (cellTitleFields[j][n] != null) {
	                                    cellTitleGridInfos[j].add(cellTitleFields[j][n]);
	                                }
								}
							} else {
								cellTitleGridInfos[j] = newGridInfo(-1,
										this.yDepth - 1, this.yDepth, j, 2);
								int length = cellTitleFields[j].length;
								for (int n = 0; n < length; n++) {
									if (cellTitleFields[j][n] != null) {
	                                    cellTitleGridInfos[j].add(cellTitleFields[j][n]);
	                                }
								}
							}

							if (repeatAgg && !tableStyle) {
								cellTitleGridInfos[j].setRowSpan(rowsPerBlock);
							}
						}
					}
				}
			}
			// In column layout every row starts from the same aggregate.
			if (!rowLayout) {
				this.blockIndex = index;
			}
		}

		// Second pass: widths and heights of the body cells.
		int[][] toPutHeights = new int[totalHeights.length][groupIndexes.length];
		for (int j = 0; j < rowCount; j++) {
			if (!rowVisible[j]) {
                continue;
            }

			for (int k = 0; k < groupIndexes.length; k++) {
				int maxHeight = 0;
				// The cells of a group are placed across the visible columns slot by slot and
				// wrapped, and the group takes the height of the tallest one.
				int xStart = !suppressRowHeader ? yHdrTotalWidth : xGap;
				for (int i = startIndex; i < endIndex; i++) {
					if (!colVisible[i]) {
                        continue;
                    }

					int xStartW = xStart + xGap;
					for (int m = 0; m < groupIndexes[k].length; m++) {
						dbField = cellFields[j][i][groupIndexes[k][m]];
						if (dbField != null) {
							dbField.setX(xStartW);
							dbField.setWidth(cellWidths[i][m]);
							wrapText(dbField, record);
							maxHeight = Math.max(maxHeight, dbField.getHeight());
						}
						xStartW += cellWidths[i][m];
					}
					xStart += colWidths[i];
				}
				toPutHeights[j][k] = maxHeight;

			}

			if (!suppressRowHeader) {
				int currX = xGap;
				DSCTField field = null;
				CTGridInfo info = null;
				// With the label column outside, each label slot gets the widest label in that
				// slot over all rows; the labels sit at the left, and the row headers start after
				// the label column.
				if (rowLayout && hasLabelFields && outSideAggTitle) {
					int[] maxColWidth = new int[groupIndexes[0].length];
					for (int k = 0; k < groupIndexes.length; k++) {
						for (int i = 0; i < groupIndexes[k].length; i++) {
							int maxWidth = 0;
							for (int y = 0; y < rowCount; y++) {
								if (cellTitleFields[y][groupIndexes[k][i]] != null) {
                                    maxWidth = Math.max(
											maxWidth,
											cellTitleFields[y][groupIndexes[k][i]]
													.getWidth());
                                }
							}
							maxColWidth[i] = maxWidth;
						}
					}
					for (int k = 0; k < groupIndexes.length; k++) {
						int m0 = currX;
						for (int i = 0; i < groupIndexes[k].length; i++) {
							DSCTField labelField = cellTitleFields[j][groupIndexes[k][i]];
							if (labelField != null) {
								labelField.setX(m0);
								labelField.setWidth(maxColWidth[i]);
								wrapText(labelField, record);
							}
							m0 += maxColWidth[i];
						}
					}
					currX = yHdrWidths[this.yDepth] + xGap;
				}

				// Row headers are placed left to right. An empty slot either receives a copy of
				// the header to its left (table style) or widens that header. Example: widths 80
				// and 60 with doubleXGap 4 make a level-0 header that spans both 76 + 60 = 136
				// wide.
				for (int m = 0; m < this.yDepth; m++) {
					if (rowFields[j][m] != null) {
						rowFields[j][m].setX(currX);
						rowFields[j][m].setWidth(yHdrWidths[m] - doubleXGap);
						field = rowFields[j][m];
						if (tableStyle) {
                            info = rowGridInfos[j][m];
                        }
					} else if (field != null) {
						if (tableStyle) {
							field.setWidth(field.getWidth());
							for (int k = m; k < this.yDepth; k++) {
								DSCTField dsCTField = field
										.duplicate();
								rowFields[j][k] = dsCTField;
								dsCTField.setWidth(yHdrWidths[k]
										- doubleXGap);
								dsCTField.setX(dsCTField.getX()
										+ yHdrWidths[k - 1]);
								rowGridInfos[j][k] = info
										.duplicate();
								rowGridInfos[j][k].resetChild(dsCTField);
							}
						} else {
							field.setWidth(field.getWidth()
									+ yHdrWidths[m]);
						}
					}
					currX += yHdrWidths[m];
				}
				// Heights are reset to 0 so that the height wrapText sets reflects only the
				// wrapped text of this layout.
				for (int m = 0; m < this.yDepth; m++) {
					if (rowFields[j][m] != null) {
                        rowFields[j][m].setHeight(0);
                        wrapText(rowFields[j][m], record);
                    }
				}

				// With the label column inside, each slot gets the widest label from this row
				// downward, and the labels sit after the row headers.
				if (!outSideAggTitle && rowLayout && hasLabelFields) {
					int[] widthArray = new int[groupIndexes[0].length];
					for (int k = 0; k < groupIndexes.length; k++) {
						for (int y = 0; y < groupIndexes[k].length; y++) {
							int widthValues = 0;
							for (int x2 = j; x2 < rowCount; x2++) {
								if (cellTitleFields[x2][groupIndexes[k][y]] != null) {
                                    widthValues = Math.max(
											widthValues,
											cellTitleFields[x2][groupIndexes[k][y]]
													.getWidth());
                                }
							}
							widthArray[y] = widthValues;
						}
					}
					for (int k = 0; k < groupIndexes.length; k++) {
						int m0 = currX;
						for (int i = 0; i < groupIndexes[k].length; i++) {
							DSCTField labelField = cellTitleFields[j][groupIndexes[k][i]];
							if (labelField != null) {
								labelField.setX(m0);
								labelField.setWidth(widthArray[i]);
								wrapText(labelField, record);
							}
							m0 += widthArray[i];
						}
					}
				}
			}
		}

		// Third pass: vertical positions and heights.
		DSCTField[] dsCTFields = new DSCTField[this.yDepth];
		currY = yGap;
		int labelHeight = 0;
		for (int j = 0; j < rowCount; j++) {
			if (!rowVisible[j]) {
                continue;
            }
			int total = 0;
			for (int k = 0; k < groupIndexes.length; k++) {
				total += toPutHeights[j][k];
			}
			// g, the row height, is at least the sum of the row's group heights and grows to hold
			// the row headers that end at this row, by the same rule as applyRowHeights.
			int g = total;
			if (!suppressRowHeader) {
				for (int k = 0; k < this.yDepth; k++) {
					if (rowFields[j][k] != null) {
                        rowFields[j][k].setY(currY);
                        dsCTFields[k] = rowFields[j][k];
                    }
				}

				int index0 = -1;
				int sr;
				for (sr = j + 1; sr < rowCount; sr++) {
					if (rowVisible[sr]) {
						for (int k = 0; k < this.yDepth; k++) {
							if (rowFields[sr][k] != null) {
								index0 = k;
								break;
							}
						}
						break;
					}
				}
				if (sr == rowCount) {
                    index0 = 0;
                }
				for (int k = index0; k < this.yDepth; k++) {
					if (dsCTFields[k] != null) {
						g = Math.max(g, dsCTFields[k].getY()
								+ dsCTFields[k].getHeight() - currY);
					}
				}
				// In row layout, labels are stacked by group and raise the group heights. In
				// repeat-aggregate layout without table style, the label of a run gets its height
				// when the next run begins, or at the last row.
				if (rowLayout && hasLabelFields) {
					int labelY = currY;
					for (int k = 0; k < groupIndexes.length; k++) {
						gridHeight = toPutHeights[j][k];
						for (int y = 0; y < groupIndexes[k].length; y++) {
							DSCTField field = cellTitleFields[j][groupIndexes[k][y]];
							if (field != null) {
								field.setY(labelY);
								gridHeight = Math.max(gridHeight, field
										.getHeight());

								toPutHeights[j][k] = gridHeight;

								if (repeatAgg && !tableStyle) {
									if (j != 0) {
										DSCTField temp = cellTitleFields[j
												- rowsPerBlock][0];
										if (temp != null) {
											temp.setHeight(labelHeight
													- doubleYGap);
											labelHeight = toPutHeights[j][k]
													+ doubleYGap;
										}
									} else {
										labelHeight = toPutHeights[j][k]
												+ doubleYGap;
									}
								} else {
									field.setHeight(gridHeight);
								}
							} else if (j == rowCount - 1 && repeatAgg) {
								DSCTField temp = cellTitleFields[j - rowsPerBlock
										+ 1][0];
								if (temp != null) {
									temp.setHeight(labelHeight
											+ toPutHeights[j][k]);
									labelHeight = 0;
								}
							} else if (repeatAgg) {
								labelHeight += toPutHeights[j][k] + doubleYGap;
							}
						}
						labelY += gridHeight;
					}
					total = 0;
					for (int k = 0; k < groupIndexes.length; k++) {
						total += toPutHeights[j][k];
					}
					g = Math.max(g, total);
				}
			}
			// Height added for headers or labels goes to the last group; for example, groups
			// totalling 30 with g 45 give the last group 15 more.
			toPutHeights[j][groupIndexes.length - 1] += g - total;

			// blockHeights keeps the largest height of each row group over all blocks.
			for (int k = 0; k < groupIndexes.length; k++) {
				if (blockHeights.get(j) == null) {
					IntKeyHashtable temp = new IntKeyHashtable();
					temp.put(k, new Integer(toPutHeights[j][k]));
					blockHeights.put(j, temp);
				} else {
					IntKeyHashtable temp = (IntKeyHashtable) blockHeights
							.get(j);
					int gridHeight2 = (temp.get(k) == null ? 0
							: ((Integer) temp.get(k)).intValue());
					int gridHeight1 = Math.max(toPutHeights[j][k],
							gridHeight2);
					temp.put(k, new Integer(gridHeight1));
				}
			}
			currY += g + doubleYGap;
		}
		blockIndex = index;
	}

	/**
	 * Returns the nearest depth at or above rowIndex that has a header cell in column j, or -1
	 * when there is none there, meaning a header from an earlier column spans this position.
	 */
	private int findXHdrRow(int rowIndex, int j) {
		CTHdrCell colCell;
		for (int k = rowIndex; k >= 0; k--) {
			colCell = xHdrCells[k][j];
			if (colCell != null) {
                return k;
            }
		}
		return -1;
	}

	/**
	 * Takes a recycled field object of the template's type and fills it in; the caller places and
	 * sizes it later.
	 */
	private DSCTField createDBField(JReportEngine engine, JetRptCTDBField template,
			DbValue value, int aXCoord, int aYCoord) {
		DSCTField result = (DSCTField) engine.getRecycler().recycleADSObject(
				template.getObjectType());
		result.setCacheRecord(this.record);
		result.setTemplate(template);
		result.setTemplateIndex((short) (template.getTemplateIndex()));
		result.xCoord = aXCoord;
		result.yCoord = aYCoord;
		result.setValue(value);
		result.setLocale(engine.locale);
		result.setTimeZone(engine.timeZone);
		// If bit 0x200 of the bundle usage is set, values are mapped by the report-wide bundle.
		// Otherwise, a template with a non-empty DataMappingFile gets the shared field mapping
		// manager, which is fetched on first use.
		if (nlsBundle != null
				&& (nlsBundle.getBundleUsage() & 0x200) == 512) { 
			result.setNlsBundle(nlsBundle);
			result.setNLSManager(engine.communicator.getFieldNLSManager());
		} else {
			Propertiable prop = null;
			prop = template.getPropertyByName("DataMappingFile"); 
			if (prop != null) {
                String mappedFile = (String)((JetString)prop).getObject();
                if (mappedFile != null && mappedFile.length() != 0) {
                    if (fieldNlsManager == null) {
                        fieldNlsManager = engine.communicator.getFieldNLSManager();
                    }
                    result.setNLSManager(fieldNlsManager);
                }
            }
		}
		bindFormIndex(result, template);
		result.setRuntimeComvert(true);
		return result;
	}

	/**
	 * Same setup as createDBField, except that the value is the one cached for the template by
	 * cacheFieldValue, so every text cell of a template shares one value object.
	 */
	private DSCTField createTextField(JReportEngine engine, JetRptCTHdTextField template,
			int aXCoord, int aYCoord) {
		DSCTField result = (DSCTField) engine.getRecycler().recycleADSObject( 
				template.getObjectType());
		result.setCacheRecord(this.record);
		result.setTemplate(template);
		result.setTemplateIndex((short) (template.getTemplateIndex()));
		result.xCoord = aXCoord;
		result.yCoord = aYCoord;
		result.setValue((DbValue) valueCache.get(template));
		result.setLocale(engine.locale);
		result.setTimeZone(engine.timeZone);
		if (nlsBundle != null
				&& (nlsBundle.getBundleUsage() & 0x200) == 512) { 
			result.setNlsBundle(nlsBundle);
			result.setNLSManager(engine.communicator.getFieldNLSManager());
		} else {
			Propertiable prop = null;
			prop = template.getPropertyByName("DataMappingFile"); 
			if (prop != null) {
                String mappedFile = (String)((JetString)prop).getObject();
                if (mappedFile != null && mappedFile.length() != 0) {
                    if (fieldNlsManager == null) {
                        fieldNlsManager = engine.communicator.getFieldNLSManager();
                    }
                    result.setNLSManager(fieldNlsManager);
                }
            }
		}
		bindFormIndex(result, template);
		result.setRuntimeComvert(true);
		return result;
	}
	
	/**
	 * The first request for a template asks the form creator for its form index, registering the
	 * template's owner form first when the creator does not know the template yet. The result,
	 * including -1, is cached for later requests.
	 */
	private void bindFormIndex(DSCTField instance, JetRptField template) {
        if(formIndexCache != null) {
            if(formIndexCache.get(template) == null) {
            	int formIndex = -1;
            	
                FormCreator formCreator =
                    ((JCommunicator) this.engine.getCommunicator()).getFormCreator();
                
                if(formCreator.isContainRpt(template)) {
                	formIndex = formCreator.getDSFormIndex(template);
                } else {
	                JetRptForm ownerForm = ObjectLogicFactory.getFormLogic().getObjectBelongFrom(template);
	                if(ownerForm != null) {
	                 formCreator.addRpt(template, ownerForm);
	                 formIndex = formCreator.getDSFormIndex(ownerForm);
	                }
                }
                
                if (formIndex != -1) {
                	instance.setFormIndex(formIndex);
                }
                
                this.formIndexCache.put(template, new Integer(formIndex));
            }
            else
            {
                instance.setFormIndex(
                    ((Integer)this.formIndexCache.get(template)).intValue());
            }
        }
    }
	
	/**
	 * Creates a grid cell of the given type at grid position (x, y). Type 0 has no fill; other
	 * types take the fill color of the column definition at aColIndex or, failing that, of the row
	 * definition at aRowIndex, where -1 skips that side.
	 */
	private CTGridInfo newGridInfo(int aColIndex, int aRowIndex, int x, int y,
			int type) {
		CTGridInfo gridInfo = new CTGridInfo();
		gridInfo.type = type;
		gridInfo.xCoord = x;
		gridInfo.yCoord = y;
		CTHdrDef[] colDefs = crossTabDef.getColDefs();
		CTHdrDef[] rowDefs = crossTabDef.getRowDefs();
		if (type != 0) {
			if (aColIndex != -1 && colDefs.length > 0) {
                // Definitions are cast to JetRptCTHdDBField to read their fill color.
                gridInfo.fillColor = ((JetRptCTHdDBField) colDefs[aColIndex]).cNFillColor;
            }
			if (gridInfo.fillColor == null && aRowIndex != -1
					&& rowDefs.length > 0) {
                gridInfo.fillColor = ((JetRptCTHdDBField) rowDefs[aRowIndex]).cNFillColor;
            }
		}
		return gridInfo;
	}

	/**
	 * Wraps the text of a word-wrapping field and grows its height to fit.
	 */
	private void wrapText(DSCTField templatable, JRecord record) {
		int currHeight = 0;
		JetRptField template = null;
		String value = null;
		boolean isVisible = true;
		
		currHeight = templatable.getHeight();
		// Hidden fields, and data fields with no value whose template suppresses them when null,
		// keep their current height.
		isVisible = (isVisible && (!((JRObjectTemplate) templatable.getTemplate()).getSuppressed(templatable, record)));
		
		DbValue dbValue = null;
		if (templatable.isDBField()) {
			dbValue = templatable.getValue();
			isVisible = isVisible &&  
		    !(((dbValue == null) || dbValue.isNull()) 
		    && templatable.getTemplate().getSuppressedIfNull(templatable, record));
		}
		
		if (!isVisible) {
            return;
        }
		// Only word-wrapping templates are measured.
		if (!((JRObjectTemplate) templatable.getTemplate()).getWordWrap(templatable)) {
            return;
        }

		template = (JetRptField) templatable.getTemplate();

		value = fieldText(templatable, record);

		String mappedStr = null;
		
		// When mapped text exists, the mapped text is what gets measured.
		if (nlsBundle != null
				&& (nlsBundle.getBundleUsage() & 0x200) == 512) { 
			mappedStr = nlsBundle.getDataMapped(value);
            if(this.fieldNlsManager != null) {
                this.fieldNlsManager.putSelfDefinedMapping(value, mappedStr);
            }
		} else {
			Propertiable prop = null;
			prop = templatable.getPropertyByName("DataMappingFile");
			if (prop != null) {
                String mappedFile = (String)((JetString)prop).getObject();
                if (mappedFile != null && mappedFile.length() != 0 && this.fieldNlsManager != null) {
                    mappedStr = this.fieldNlsManager.getFieldBindNLSValue(mappedFile, value);
                }
			}
		}

		if (mappedStr != null) {
            value = mappedStr;
        }

		// Empty text keeps the current height and line breaks.
		if (value == null || value.length() == 0) {
            return;
        }

		Vector lines = new Vector();
		int width;

		// Text is measured in pixels, and the resulting height is converted back to units.
		width = Unit.convertUnitToPixel(templatable.getWidth());

		boolean isShadow = false;

		int sumHeight = 0, sumWidth = 0;
		DSTemplatible dsTemplatable = templatable.getTemplate();
		int borderWidth = Unit
				.convertUnitToPixel(dsTemplatable.getBorderWidth(templatable));
		int type = dsTemplatable.getTopLine(templatable);
		// A line of type 5 counts three border widths, and any other nonzero type counts one; for
		// example, border 1 with top type 5 and bottom type 1 gives sumHeight 4.
		if (type != 0) {
            sumHeight += (type == 5 ? 3 * borderWidth : borderWidth);
        }
		type = dsTemplatable.getBottomLine(templatable);
		if (type != 0) {
            sumHeight += (type == 5 ? 3 * borderWidth : borderWidth);
        }
		type = dsTemplatable.getLeftLine(templatable);
		if (type != 0) {
            sumWidth += (type == 5 ? 3 * borderWidth : borderWidth);
        }
		type = dsTemplatable.getRightLine(templatable);
		if (type != 0) {
            sumWidth += (type == 5 ? 3 * borderWidth : borderWidth);
        }
		// A shadow adds its width on both axes.
		isShadow = dsTemplatable.getShadow(templatable);
		if (isShadow) {
			sumHeight += JetRptBox.SHADOW_WIDTH;
			sumWidth += JetRptBox.SHADOW_WIDTH;
		}
		// the text width is reduced by the top/bottom border and the padding,
		// the height is grown by the left/right border
		int insetWidth = sumHeight + Unit.convertUnitToPixel(((Number)templatable.getPropertyByName(
				PropertyNameConstant.getNameByID(1961)).getObject()).intValue() + 
				((Number)templatable.getPropertyByName(
				PropertyNameConstant.getNameByID(1962)).getObject()).intValue());

		// The measuring font comes from the template's bold, italic, size and face settings.
		int style = Font.PLAIN;
		style |= (dsTemplatable.getBold(templatable) ? Font.BOLD: 0)
				| (dsTemplatable.getItalic(templatable) ? Font.ITALIC : 0);
		int size = Unit.convertUnitToPixel(dsTemplatable.getFontSize(templatable));
		Font font = FontSets.getFont(dsTemplatable.getFontFace(templatable), style, size);
		value = Painter.adjustString(value);

		// The height only grows: it becomes the larger of the current height and the laid-out text
		// height plus sumWidth.
		templatable.setHeight(Math.max(currHeight, Unit.convertPixelToUnit(
				Painter.layoutText(lines, value, width - insetWidth, font).height + sumWidth)));
		int lineLength = 0;
		int[][] breakPos = new int[lines.size()][2];

		// Each line is searched for in the text from where the previous line ended, and its start
		// and length are stored; for example, lines of 5 and 3 characters found at 0 and 5 give
		// {0,5} and {5,3}.
		for (int index = 0; index < lines.size(); index++) {
			String str = (String) lines.elementAt(index);
			breakPos[index][0] = value.indexOf(str, lineLength);
			breakPos[index][1] = str.length();
			lineLength += breakPos[index][1];
		}

		templatable.setLineBreakPos(breakPos);
		templatable.setStartLine(0);
		templatable.setEndLine(lines.size() - 1);
		return;
	}

	/**
	 * Returns the text a field shows: a text template's own text; the display-null text, or NULL,
	 * for a missing value; or the value formatted with the template format, the type's default
	 * format, or toString when no formatter applies.
	 */
	private static String fieldText(DSCTField templatable, JRecord record) {

		DbValue value = null;
		String formatStr = null;
		String str = null;

		JetRptField template = (JetRptField) templatable.getTemplate();
		if (template instanceof JetRptCTHdTextField) {
			str = templatable.getTemplate().getText(templatable);
		} else {
			value = templatable.getValue();
			if (value == null || value.isNull()) {
				str = "NULL"; 
				if (templatable.getTemplate().getDisplayNull(templatable) == null) {
                    str = "NULL";
                } else {
                    str = templatable.getTemplate().getDisplayNull(templatable);
                }
			} else {
				formatStr = templatable.getTemplate().getFormat(templatable);

				if (formatStr.equals("")) {
                    formatStr = DataTypeUtils.getDefaultFormat(value.getSqlType());
                }
				if (formatStr == null || formatStr.equals("")
						|| formatStr.equalsIgnoreCase("null")) {
					str = value.toString();
				} else {
					DbValueFormat df1 = ReportFormat.getOneFormat(value.getSqlType(),
							formatStr, templatable.getLocale());
					if (df1 != null) {
                        str = df1.format(value);
                    } else {
                        str = value.toString();
                    }
				}
			}
		}
		return str;
	}

	/**
	 * Returns the end Y position on the last page.
	 * 
	 * @return the end Y position on the last page
	 */
	public int getEndYOfLastPage() {
		return this.endYOfLastPage;
	}

	/**
	 * Returns the part of the object on the given page.
	 * 
	 * @param page
	 *            page number on which the object is to be positioned
	 * @return The object on the given page
	 */
	public JRVisiableResult getSplittedComponentInPage(int page) {
		// With no split offset, the whole object is the component for any page; otherwise parts
		// are indexed from splitOffset.
		if (splitOffset == -1) {
            return this;
        } else {
            return (JRVisiableResult) splittedParts.elementAt(page - splitOffset);
        }
	}
	
	/**
	 * Does nothing; the crosstab is split by {@link #blockSplit}.
	 * 
	 * @return always 0
	 */
	public int split(int page, int startY, boolean isOverLeft)
			throws UserException {
			return 0;
	}

	/**
	 * Emits header row number row of a block into the part result, positioning its fields from
	 * startY and cutting cells at endY. The grid infos of that row go into one vector, which is
	 * appended to vector.
	 */
	private void addBlockCells(DSCrossTab result, Vector vector,
			CTBlock ctBlock, int row, int startY, int endY)
			throws JRStopEngineException {
		if (suppressColHeader) {
            return;
        }
		int startIndex = ctBlock.startIndex;
		int endIndex = ctBlock.endIndex;
		int[] colSizes = ctBlock.rowSizes;
		DSCTField[][] columnFields = ctBlock.columnFields;
		CTGridInfo[][] columnGridInfos = ctBlock.columnGridInfos;
		DSCTField[][] titleCellFields = ctBlock.titleCellFields;
		CTGridInfo[] titleGridInfos = ctBlock.titleGridInfos;
		DSCTField[] bundleFields = ctBlock.bundleFields;
		CTGridInfo[] bundleGridInfos = ctBlock.bundleGridInfos;
		DSCTField[] cellTitleFields = ctBlock.cellTitleFields;
		CTGridInfo[] cellTitleGridInfos = ctBlock.cellTitleGridInfos;

		Vector log;
		int xStart;
		DSCTField field;
		// Fields sit one yGap below the row's top edge.
		int currY = startY;
		currY += yGap;
		log = new Vector();

		// The corner grid over the row headers is emitted once, on the header row where it begins,
		// and only when there are no titles. It spans the header rows, plus the label row or label
		// column.
		if (!suppressRowHeader
				&& ((row == 0 && !outSideAggTitle)
						|| (outSideAggTitle && row == xDepth)
						|| (outSideAggTitle && row == xDepth - 1 && !hasLabelFields))
				&& !hasBundleTitle && !hasCellTitle) {
			CTGridInfo hdrLookInfo = new CTGridInfo();
			if (hasLabelFields) {
				if (rowLayout) {
					hdrLookInfo.setRowSpan(xDepth);
					hdrLookInfo.setColSpan(yDepth + 1);
					hdrLookInfo.bgRect = new Rectangle(0, startY,
							yHdrTotalWidth, totalHeight);
				} else {
					hdrLookInfo.setRowSpan(xDepth + 1);
					hdrLookInfo.setColSpan(yDepth);
					hdrLookInfo.bgRect = new Rectangle(0, startY,
							yHdrTotalWidth, totalHeight
									+ colSizes[xDepth]);
				}
			} else {
				hdrLookInfo.setRowSpan(xDepth);
				hdrLookInfo.setColSpan(yDepth);
				hdrLookInfo.bgRect = new Rectangle(0, startY,
						yHdrTotalWidth, totalHeight);
			}
			log.addElement(hdrLookInfo);
			if (dhtml) {
				hdrLookInfo.yCoord = splitRowIndex;
			}
		}
		// Titles: in row layout, row 0 emits the cell titles and the first bundle title, and later
		// rows emit the bundle title of their row. In column layout, the label row emits the cell
		// titles and the other rows emit their bundle title.
		if ((hasBundleTitle || hasCellTitle) && !suppressRowHeader) {
			if (rowLayout) {
				if (row == 0) {
					int length = cellTitles.length;
					xStart = 0;
					if (outSideAggTitle) {
                        xStart = yHdrWidths[yDepth];
                    }
					for (int i = 0; i < length; i++) {
						if (cellTitleFields[i] != null) {
							if (!addingRpt) {
                                result.add(cellTitleFields[i]);
                            }
							cellTitleFields[i].setY(startY + yGap);
						}
						if (cellTitleGridInfos[i] != null) {
							log.addElement(cellTitleGridInfos[i]);
							if (dhtml) {
                                cellTitleGridInfos[i].yCoord = splitRowIndex;
                            }
							if (buildGridInfo) {
								cellTitleGridInfos[i].bgRect = new Rectangle(
										xStart, startY, yHdrWidths[i],
										totalHeight);
								xStart += yHdrWidths[i];
							}
						}
					}
					if (bundleFields.length != 0 && bundleFields[0] != null) {
						if (!addingRpt) {
                            result.add(bundleFields[0]);
                        }
						bundleFields[0].setY(startY + yGap);
					}
					if (buildGridInfo) {
						if (hasLabelFields && outSideAggTitle) {
							log.add(0, bundleGridInfos[0]);
							bundleGridInfos[0].xCoord = 0;
							if (length != 0) {
                                cellTitleGridInfos[0].xCoord = 1;
                            }
						} else {
                            log.addElement(bundleGridInfos[0]);
						}
						if (dhtml) {
                            bundleGridInfos[0].yCoord = splitRowIndex;
                        }
						if (outSideAggTitle) {
                            bundleGridInfos[0].bgRect = new Rectangle(0,
									startY, yHdrWidths[yDepth],
									colSizes[0]);
                        } else {
                            bundleGridInfos[0].bgRect = new Rectangle(
									yHdrTotalWidth
											- yHdrWidths[yDepth], startY,
									yHdrWidths[yDepth],
									colSizes[0]);
                        }
					}
				} else {
					if (bundleTitles.length > row
							&& bundleFields[row] != null
							&& bundleGridInfos[row - 1] != null) {
						if (!addingRpt) {
                            result.add(bundleFields[row]);
                        }
						bundleFields[row].setY(startY + yGap);
					}

					if (buildGridInfo) {
						log.addElement(bundleGridInfos[row]);
						if (dhtml) {
                            bundleGridInfos[row].yCoord = splitRowIndex;
                        }
						if (outSideAggTitle) {
                            bundleGridInfos[row].bgRect = new Rectangle(
									0, startY, yHdrWidths[yDepth],
									colSizes[row]);
                        } else {
                            bundleGridInfos[row].bgRect = new Rectangle(
									yHdrTotalWidth
											- yHdrWidths[yDepth], startY,
									yHdrWidths[yDepth],
									colSizes[row]);
                        }
					}
				}
			} else {
				if (row == xDepth) {
					int length = cellTitleFields.length;
					for (int i = 0; i < length; i++) {
						if (cellTitleFields[i] != null) {
							if (!addingRpt) {
                                result.add(cellTitleFields[i]);
                            }
							cellTitleFields[i].setY(startY + yGap);
						}
						if (buildGridInfo) {
							log.addElement(cellTitleGridInfos[i]);
							if (dhtml) {
                                cellTitleGridInfos[i].yCoord = splitRowIndex;
                            }
							if (i == 0) {
                                cellTitleGridInfos[i].bgRect = new Rectangle(0,
										startY, yHdrWidths[i],
										colSizes[xDepth]);
                            } else {
								xStart = 0;
								xStart += yHdrWidths[i - 1];
								cellTitleGridInfos[i].bgRect = new Rectangle(
										xStart, startY, yHdrWidths[i],
										colSizes[xDepth]);
							}
						}
					}
				} else {
					if (bundleTitles.length > row
							&& bundleFields[row] != null) {
						if (!addingRpt) {
                            result.add(bundleFields[row]);
                        }
						bundleFields[row].setY(startY + yGap);
					}
					if (buildGridInfo) {
						log.addElement(bundleGridInfos[row]);
						if (dhtml) {
                            bundleGridInfos[row].yCoord = splitRowIndex;
                        }
						bundleGridInfos[row].bgRect = new Rectangle(0,
								startY, yHdrTotalWidth, colSizes[row]);
					}
				}
			}
		}
		
		// Row xDepth is the label row in column layout; every other row is a header depth.
		for (int column = startIndex; column < endIndex; column++) {
			if (!colVisible[column]) {
                continue;
            }

			if (row == xDepth) {
				if (!rowLayout && hasLabelFields) {
					int labelY = currY;
					xStart = 0;					
					for (int i = 0; i < groupIndexes.length; i++) {
						int gridHeight = 0;
						for (int x = 0; x < groupIndexes[i].length; x++) {
							if (titleCellFields[column][groupIndexes[i][x]] != null) {
								field = titleCellFields[column][groupIndexes[i][x]];
								titleCellFields[column][groupIndexes[i][x]]
										.setY(labelY);
								field.setY(labelY);
								if (xStart == 0) {
                                    xStart = field.getX();
                                }
								xStart = Math.min(xStart, field.getX());
								JRObjectTemplate template = (JRObjectTemplate) field.getTemplate();
								// A field joins the part only if it is visible, not suppressed,
								// exported when the output is DHTML, and not suppressed for an
								// empty report; otherwise its grid cell is emptied.
								if (!template.getInvisible(field, record)
										&& !template.getSuppressed(field, record)
										&& (engine.isDHTML()
												&& (Boolean) field.getPropertyByName("ExportToDHTML", record)
														.getObject() || !engine.isDHTML())
										&& (!template.getSuppressedIfNoRecords(field, record)
												|| !engine.isNoRecord(crossTemplate))) {
									if (!addingRpt) {
										result.add(field);
									}
								} else {
									field.getParentGridInfo().getChildren()
											.clear();
								}
								gridHeight = Math.max(gridHeight, field
										.getHeight());
							}
						}
						labelY += gridHeight;
					}
					if (buildGridInfo) {
						if (repeatAgg && !tableStyle) {
							CTGridInfo info = titleGridInfos[column]
									.duplicate();
							if (titleCellFields[column][0] != null) {
								info.bgRect = new Rectangle(xStart - xGap,
										currY - yGap, titleCellFields[column][0].getWidth()
												+ doubleXGap,
										colSizes[xDepth]);
								log.addElement(info);
								if (dhtml) {
                                    info.yCoord = splitRowIndex;
                                }
							}
						} else {
							CTGridInfo info = titleGridInfos[column]
									.duplicate();
							info.bgRect = new Rectangle(xStart - xGap, currY
									- yGap, colWidths[column],
									colSizes[xDepth]);
							log.addElement(info);
							if (dhtml) {
                                info.yCoord = splitRowIndex;
                            }
						}
					}
				}
			} else {
				field = null;
				CTGridInfo info = null;
				// A header that starts here is duplicated from the block; otherwise a remainder
				// left by the previous part is used if it starts at this y.
				if (columnFields[row][column] != null) {
					field = columnFields[row][column].duplicate();
					if (buildGridInfo) {
                        info = columnGridInfos[row][column].duplicate();
                    }
				} else if (pendingFields[column] != null
						&& pendingFields[column].getY() == currY) {
					field = pendingFields[column];
					info = pendingInfos[column];
				}
				if (field == null) {
                    continue;
                }

				if (buildGridInfo) {
					info.setChild(0, field); 
				}

				// A header that crosses endY is cut: the part gets the header rows that fit, and
				// the rest moves down and waits in pendingFields. Example: rowSizes 20, 20, 20,
				// startY 0 and endY 45 from row 0 give a 40-unit span less padding, and the rest
				// starts 40 lower.
				if (currY + field.getHeight() + yGap > endY) {
					int heightArray = 0;
					DSCTField tmp;
					for (int j = row; j < xDepth && startY + heightArray + colSizes[j] <= endY; j++) {
						heightArray += colSizes[j];
					}
					tmp = field.duplicate();
					tmp.setY(currY);
					tmp.setHeight(heightArray - doubleYGap);
					JRObjectTemplate template = (JRObjectTemplate) tmp.getTemplate();
					if (!template.getInvisible(tmp, record)
							&& !template.getSuppressed(tmp, record)
							&& (engine.isDHTML()
									&& (Boolean) tmp.getPropertyByName("ExportToDHTML", record).getObject()
									|| !engine.isDHTML())
							&& (!template.getSuppressedIfNoRecords(tmp, record)
									|| !engine.isNoRecord(crossTemplate))
							&& (!tmp.isDBField() || !template.getSuppressedIfNull(tmp, record)
									|| tmp.getValue() != null && !tmp.getValue().isNull())) {
						if (!addingRpt) {
                            result.add(tmp);
						}
                    } else {
                        tmp.getParentGridInfo().getChildren().clear();
                    }

					field.setY(currY + heightArray);
					field.setHeight(field.getHeight() - heightArray);

					pendingFields[column] = field;
					if (buildGridInfo) {
						CTGridInfo grid = info.duplicate();
						grid.bgRect = new Rectangle(tmp.getX() - xGap, tmp
								.getY()
								- yGap, tmp.getWidth() + doubleXGap, tmp
								.getHeight()
								+ doubleYGap);
						log.addElement(grid);
						if (dhtml) {
                            grid.yCoord = splitRowIndex;
                        }
						pendingInfos[column] = info;
					}

				} else {
					field.setY(currY);
					JRObjectTemplate template = (JRObjectTemplate) field.getTemplate();
					if (!template.getInvisible(field, record)
							&& !template.getSuppressed(field, record)
							&& (engine.isDHTML()
									&& (Boolean) field.getPropertyByName("ExportToDHTML", record).getObject()
									|| !engine.isDHTML())
							&& (!template.getSuppressedIfNoRecords(field, record)
									|| !engine.isNoRecord(crossTemplate))
							&& (!field.isDBField() || !template.getSuppressedIfNull(field, record)
									|| field.getValue() != null && !field.getValue().isNull())) {
						if (!addingRpt) {
                            result.add(field);
						}
                    } else {
                        field.getParentGridInfo().getChildren().clear();
                    }
					pendingFields[column] = null;
					if (buildGridInfo) {
						info.bgRect = new Rectangle(field.getX() - xGap, field
								.getY()
								- yGap, field.getWidth() + doubleXGap, field
								.getHeight()
								+ doubleYGap);
						log.addElement(info);
						if (dhtml) {
                            info.yCoord = splitRowIndex;
                        }
						// The first column header of row 0 moves to grid column 1.
						if (row == 0 && info.xCoord == 0 && column == 0) {
                            info.xCoord = 1;
                        }
						pendingInfos[column] = null;
					}
				}
			}
		}

		vector.addElement(log);
	}

	/**
	 * Emits body row startRow of a block into the part: its row headers, its aggregate cells, its
	 * labels in row layout, and one grid info per column.
	 */
	private void addRowCells(DSCrossTab result, Vector vector,
			CTBlock ctBlock, int startRow, int startY, int endY)
			throws JRStopEngineException {
		DSCTField field = null;
		int startIndex = ctBlock.startIndex;
		int endIndex = ctBlock.endIndex;
		int startRows = ctBlock.startRow;
		int endRows = ctBlock.endRow;

		Vector vector1 = new Vector();

		int[] heights = ctBlock.rowHeights;
		DSCTField[][] fields = ctBlock.rowFields;
		DSCTField[][][] cellField = ctBlock.cellFields;
		CTGridInfo[][] rowGrids = ctBlock.rowGridInfos;
		CTGridInfo[][] gridInfos = ctBlock.cellGridInfos;
		DSCTField[][] titleCellFields = ctBlock.titleCellFields;
		CTGridInfo[] titleGridInfos = ctBlock.titleGridInfos;

		int offsetY = startY + yGap;
		CTGridInfo info = null;
		if (!suppressRowHeader) {
			for (int i = 0; i < yDepth; i++) {
				if (fields[startRow][i] != null) {

					// A row header that crosses endY is cut. The emitted piece covers the visible
					// rows that fit, at least one row, and the rest moves to the first row that
					// did not fit, so it appears when that row starts a new part.
					if (offsetY + fields[startRow][i].getHeight() + yGap > endY) {
						int height = 0;
						int rRow = 0;
						DSCTField temp;
						CTGridInfo grid;

						int j;
						for (j = startRow; j < rowCount; j++) {
							if (rowVisible[j]) {
								if (startY + height + heights[j] > endY) {
                                    break;
                                }
								rRow++;
								height += heights[j];
							}
						}
						temp = fields[startRow][i].duplicate();
						temp.setY(offsetY);
						if (height == 0) {
                            height = heights[startRow];
                        }
						temp.setHeight(height - doubleYGap);

						JRObjectTemplate template = (JRObjectTemplate) temp.getTemplate();
						if (!template.getInvisible(temp, record)
								&& !template.getSuppressed(temp, record)
								&& (engine.isDHTML()
										&& (Boolean) temp.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!template.getSuppressedIfNoRecords(temp, record)
										|| !engine.isNoRecord(crossTemplate))
								&& (!temp.isDBField() || !template.getSuppressedIfNull(temp, record)
										|| temp.getValue() != null && !temp.getValue().isNull())) {
                            result.add(temp);
                        } else {
                            temp.getParentGridInfo().getChildren().clear();
                        }
						fields[j][i] = fields[startRow][i];
						fields[j][i].setY(offsetY + height);
						fields[j][i].setHeight(fields[j][i].getHeight()- height);

						if (buildGridInfo) {
							grid = rowGrids[startRow][i].duplicate();
							if (rowGrids[startRow + rRow].length > 1
									&& rowGrids[startRow + rRow][1] != null) {
                                rowGrids[startRow + rRow][1].xCoord = 1;
                            }
							// Without table style, the row span is split between the emitted piece
							// and the rest.
							if (!tableStyle && rRow > 0 && rRow < grid.getRowSpan()) {
								rowGrids[startRow][i].setRowSpan(rowGrids[startRow][i].getRowSpan()- rRow);
								grid.setRowSpan(rRow);
							}
							grid.bgRect = new Rectangle(temp.getX()
									- xGap, temp.getY() - yGap, temp
									.getWidth()
									+ doubleXGap, temp.getHeight()
									+ doubleYGap);

							Vector vector3 = new Vector(1);
							vector3.addElement(temp);
							grid.setChildList(vector3);
							temp.setParentGridInfo(grid);
							vector1.addElement(grid);
							if (dhtml) {
                                grid.yCoord = splitRowIndex;
                            }
							rowGrids[j][i] = rowGrids[startRow][i];
						}
					} else {
						field = fields[startRow][i];
						field.setY(offsetY);
						JRObjectTemplate template = (JRObjectTemplate) field.getTemplate();
						if (!template.getInvisible(field, record)
								&& !template.getSuppressed(field, record)
								&& (engine.isDHTML()
										&& (Boolean) field.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!template.getSuppressedIfNoRecords(field, record)
										|| !engine.isNoRecord(crossTemplate))
								&& (!field.isDBField() || !template.getSuppressedIfNull(field, record)
										|| field.getValue() != null && !field.getValue().isNull())) {
                            result.add(field);
                        } else {
                            field.getParentGridInfo().getChildren().clear();
                        }
						if (buildGridInfo) {
							info = rowGrids[startRow][i];
							info.bgRect = new Rectangle(field.getX()
									- xGap, field.getY() - yGap, field
									.getWidth()
									+ doubleXGap, field.getHeight()
									+ doubleYGap);
							field.setParentGridInfo(info);
							vector1.addElement(info);
							if (dhtml) {
                                info.yCoord = splitRowIndex;
                            }
						}
					}
				}
			}
		}

		Vector labels = new Vector();
		// Cells are stacked by group; each group is as tall as its tallest cell, and at least its
		// template height.
		for (int i = 0; i < groupIndexes.length; i++) {
			int groupHeight = cellSizes[startRow][i];
			for (int j = startIndex; j < endIndex; j++) {
				if (!colVisible[j]) {
                    continue;
                }
				for (int k = 0; k < groupIndexes[i].length; k++) {
					field = cellField[startRow][j][groupIndexes[i][k]];
					if (field != null) {
						field.setY(offsetY);

						JRObjectTemplate template = (JRObjectTemplate) field.getTemplate();
						// Body cells skip the invisible check but otherwise follow the same
						// visibility rules as headers.
						if (!template.getSuppressed(field, record)
								&& (engine.isDHTML()
										&& (Boolean) field.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!template.getSuppressedIfNoRecords(field, record)
										|| !engine.isNoRecord(crossTemplate))
								&& (!template.getSuppressedIfNull(field, record)
										|| field.getValue() != null && !field.getValue().isNull())) {
							result.add(field);
						} else {
							field.getParentGridInfo().getChildren().clear();
						}
						groupHeight = Math.max(groupHeight, field.getHeight());
					}
				}
			}

			if (!suppressRowHeader && rowLayout && hasLabelFields) {
				for (int k = 0; k < groupIndexes[i].length; k++) {
					field = titleCellFields[startRow][groupIndexes[i][k]];
					if (field != null) {
						labels.add(field);
						// In repeat-aggregate layout, a label taller than the part is cut at the
						// last row that fits, and the rest is stored at that row.
						if (repeatAgg && (field.getHeight() > endY - startY) && !tableStyle) {
							DSCTField tmp = field.duplicate();
							tmp.setY(offsetY);
							int height = 0;
							int k1 = 0;
							for (int r = startRow; r < rowCount && startY + height + heights[r] <= endY; r++) {
								height += heights[r];
								k1++;
							}
							tmp.setHeight(height - doubleYGap);
							titleCellFields[startRow + k1][groupIndexes[i][k]] = field
									.duplicate();
							titleCellFields[startRow + k1][groupIndexes[i][k]]
									.setHeight(field.getHeight()
											- height);
							titleCellFields[startRow][groupIndexes[i][k]] = tmp;
						}
						field.setY(offsetY);
						JRObjectTemplate template = (JRObjectTemplate) field.getTemplate();
						if (!template.getInvisible(field, record)
								&& !template.getSuppressed(field, record)
								&& (engine.isDHTML()
										&& (Boolean) field.getPropertyByName("ExportToDHTML", record).getObject()
										|| !engine.isDHTML())
								&& (!template.getSuppressedIfNoRecords(field, record)
										|| !engine.isNoRecord(crossTemplate))) {
                            result.add(field);
                        } else {
                            field.getParentGridInfo().getChildren().clear();
                        }
					}

				}
				// One label grid is emitted per row, on the first group; unless the label column
				// is outside, its x comes from the first group that has a label in its first slot.
				if (buildGridInfo && i == 0) {
					info = titleGridInfos[startRow];
					info.setChildList(labels);
					int k = 0;
					if (!outSideAggTitle || !rowLayout) {
						for (; k < groupIndexes.length
								&& titleCellFields[startRow][groupIndexes[k][0]] == null; k++) {
						}
					}
					if (!outSideAggTitle && !repeatAgg || tableStyle) {
						info.bgRect = new Rectangle(
								titleCellFields[startRow][groupIndexes[k][0]]
										.getX()
										- xGap, startY,
								yHdrWidths[yDepth],
								heights[startRow]);
						if (outSideAggTitle) {
							vector1.add(0, info);
							info.xCoord = 0;
						} else {
                            vector1.addElement(info);
                        }
						if (dhtml) {
                            info.yCoord = splitRowIndex;
                        }
					} else if (titleCellFields[startRow][0] != null) {
						if (outSideAggTitle && !repeatAgg) {
							info.bgRect = new Rectangle(
									titleCellFields[startRow][groupIndexes[k][0]]
											.getX()
											- xGap,
									startY,
									yHdrWidths[yDepth],
									heights[startRow]);
						} else {
							info.bgRect = new Rectangle(
									titleCellFields[startRow][groupIndexes[k][0]]
											.getX()
											- xGap,
									startY,
									yHdrWidths[yDepth],
									titleCellFields[startRow][0]
											.getHeight()
											+ doubleYGap);
						}
						if (outSideAggTitle) {
							vector1.add(0, info);
							info.xCoord = 0;
						} else {
                            vector1.addElement(info);
                        }

						if (dhtml) {
                            info.yCoord = splitRowIndex;
                        }
					}
				}
			}
			offsetY += groupHeight;
		}
		
		// From here on offsetY holds the x of each column.
		offsetY = suppressRowHeader ? xGap : yHdrTotalWidth;
		for (int i = startIndex; i < endIndex; i++) {
			if (!colVisible[i]) {
                continue;
            }
			if (buildGridInfo) {
				info = gridInfos[startRow][i];
				info.bgRect = new Rectangle(offsetY, startY, colWidths[i],
						heights[startRow]);
				vector1.addElement(info);
				if (dhtml) {
                    info.yCoord = splitRowIndex;
                }
			}
			offsetY += colWidths[i];
		}

		vector.addElement(vector1);
		// Emitting the last row marks the body as finished.
		if (startRow == rowCount - 1) {
            this.yHeaderAndBodyPosition = rowCount;
        }
	}

	/**
	 * Returns the cloned object
	 * 
	 * @return a clone object
	 */
	public Object clone() {
		JDSCrossTab result = new JDSCrossTab();
		return dup(result);
	}

	/**
	 * Copies the layout state of this object into the given object.
	 * 
	 * @param result
	 *            copy target object
	 * @return the target object
	 */
	public JDSCrossTab dup(JDSCrossTab result) {
		// The copy shares arrays, templates and header cells with this object; only the two
		// vectors are new, and they are shallow copies. Fields not assigned here keep the target's
		// values.
		super.dup(result);

		result.engine = engine;
		result.crossTemplate = crossTemplate;
		result.crossTab = crossTab;
		result.crossTabDef = crossTabDef;
		result.record = record;
		result.useableWidth = useableWidth;
		result.xHdrCells = xHdrCells;
		result.yHdrCells = yHdrCells;
		result.bodyGroups = bodyGroups;
		result.xHeaderFields = xHeaderFields;
		result.yHeaderFields = yHeaderFields;
		result.aggFields = aggFields;
		result.labelFields = labelFields;
		result.aggSpecValues = aggSpecValues;
		result.blockHeights = blockHeights;
		result.hasLabelFields = hasLabelFields;
		result.xGap = xGap;
		result.yGap = yGap;
		result.doubleXGap = doubleXGap;
		result.doubleYGap = doubleYGap;
		result.xDepth = xDepth;
		result.yDepth = yDepth;
		result.aggCount = aggCount;
		result.colCount = colCount;
		result.rowCount = rowCount;
		result.xHdrHeights = xHdrHeights;
		result.cellSizes = cellSizes;
		result.yHdrWidths = yHdrWidths;
		result.yHdrTotalWidth = yHdrTotalWidth;
		result.colWidths = colWidths;
		result.cellWidths = cellWidths;
		result.groupIndexes = groupIndexes;
		result.colVisible = colVisible;
		result.rowVisible = rowVisible;
		result.firstVisibleRow = firstVisibleRow;
		result.mergeHiddenRows = mergeHiddenRows;
		result.mergeHiddenCols = mergeHiddenCols;
		result.suppressColHeader = suppressColHeader;
		result.suppressRowHeader = suppressRowHeader;
		result.repeatRowHeader = repeatRowHeader;
		result.avoidOrphanHeader = avoidOrphanHeader;

		result.blockList = (Vector) blockList.clone();
		result.splittedParts = (Vector) splittedParts.clone();
		result.rowLayout = rowLayout;
		result.hasLabelFields = hasLabelFields;
		return result;
	}

	/**
	 * Drops every reference after a failed layout; the object needs init and initTemplate again
	 * before it can be reused.
	 */
	private void releaseResources() {
		removeAll();
		engine = null;
		crossTemplate = null;
		crossTab = null;
		crossTabDef = null;
		record = null;
		xHdrCells = null;
		yHdrCells = null;
		bodyGroups = null;
		xHeaderFields = null;
		yHeaderFields = null;
		aggFields = null;
		labelFields = null;
		aggSpecValues = null;
		blockHeights.clear();
		blockHeights = null;
		xHdrHeights = null;
		cellSizes = null;
		yHdrWidths = null;
		colWidths = null;
		cellWidths = null;
		groupIndexes = null;
		colVisible = null;
		rowVisible = null;
		blockList.removeAllElements();
		splittedParts.removeAllElements();
		lastXFields = null;
		lastXInfos = null;
		pendingFields = null;
		pendingInfos = null;
	}
	
	/**
	 * Installs into aggregate slot 0 each collected template whose index equals index; layers with
	 * no matching template keep the one installed before. Outside repeat-aggregate mode the list
	 * is empty and nothing changes.
	 */
	private void restoreAggFields(int index) {
		int size = aggFieldList.size();
		if (size == 0) {
            return;
        }
		for (int i = 0; i < size; i++) {
			JetRptCTAggField field = (JetRptCTAggField) aggFieldList
					.get(i);
			if (field.iNIndex == index) {
				aggFields[field.iNXDepth][field.iNYDepth][0] = field;
			}
		}
	}

	/**
	 * Installs each collected label template whose index equals index into column 0 of its depth;
	 * labels at other depths stay as they were.
	 */
	private void applyLabelFields(int index) {
		int size = labelFieldList.size();
		if (size == 0) {
            return;
        }
		for (int i = 0; i < size; i++) {
			JetRptCTHdLabelField labelField = (JetRptCTHdLabelField) labelFieldList
					.get(i);
			if (labelField.index.get() == index) {
				int x = 0;
				int depth = labelField.iNDepth;
				labelFields[depth][x] = labelField;
			}
		}
	}

	/**
	 * Sets the available width of the object.
	 * 
	 * @param width
	 *            available width of the object
	 */
	public void setUseableWidth(int width) {
		// addBlockRange reads this limit when it chooses the columns of the next block.
		useableWidth = width;
	}

	/**
	 * Sets the available height of the object.
	 * 
	 * @param height
	 *            available height of the object
	 */
	public void setUseableHeight(int height) {
		// Read by blockSplit, applyRowHeights and adjustColumns.
		useableHeight = height;
	}

	/**
	 * Returns the parts resulting from a split
	 * 
	 * @return the parts resulting from a split
	 */
	public Vector getSplittedParts() {
		return splittedParts;
	}

	/**
	 * Returns whether the block has changed
	 * 
	 * @return whether the block has changed
	 */
	public boolean isChangedBlock() {
		return changedBlock;
	}

	/**
	 * Returns the column at which the next block starts
	 * 
	 * @return location of column
	 */
	public int getColPositionOfBlock() {
		return colPosition;
	}

	/**
	 * Sets the column at which the next block starts
	 * 
	 * @param pos
	 *            location of column
	 */
	public void setColPositionOfBlock(int pos) {
		// buildBlocks starts its next block at this column.
		colPosition = pos;
	}

	/**
	 * Returns the number of expanded columns
	 * 
	 * @return the column count
	 */
	public int getExpCol() {
		return colCount;
	}

	/**
	 * Returns the number of expanded rows
	 * 
	 * @return the row count
	 */
	public int getExpRow() {
		return rowCount;
	}

	/**
	 * Returns the row index at which the body continues after a split
	 * 
	 * @return the row index
	 */
	public int getYHeaderAndBodyPosition() {
		return yHeaderAndBodyPosition;
	}

	/**
	 * Sets the row index at which the body continues after a split
	 * 
	 * @param pos
	 *            the row index
	 */
	public void setYHeaderAndBodyPosition(int pos) {
		// blockSplit resumes the body at this row; while it is 0, blockSplit also emits the column
		// headers.
		yHeaderAndBodyPosition = pos;
	}

	/**
	 * Returns the column header row at which the header continues after a
	 * split
	 * 
	 * @return the header row index
	 */
	public int getXHeaderPosition() {
		return xHeaderPosition;
	}

	/**
	 * Sets the column header row at which the header continues after a split
	 * 
	 * @param pos
	 *            the header row index
	 */
	public void setXHeaderPosition(int pos) {
		// blockSplit resumes the column header at this row.
		xHeaderPosition = pos;
	}

	/**
	 * Sets whether the output is in 'DHTML' format
	 */
	public void setDhtml(boolean dhtml) {
		this.dhtml = dhtml;
	}

	/**
	 * Sets the number of columns in a block if delimiters are set for a cross
	 * tab in the 'Form Logic' format
	 * 
	 * @param col
	 *            the number of columns in a block
	 */
	public void setNavigatorColNum(int col) {
		navigatorColNum = col;
	}

	/**
	 * Sets the number of rows in a block if delimiters are set for a cross tab
	 * in the 'Form Logic' format
	 * 
	 * @param row
	 *            the number of rows in a block
	 */
	public void setNavigatorRowNum(int row) {
		navigatorRowNum = row;
	}

	/**
	 * Sets whether the block limits of the 'Form Logic' format are used
	 * 
	 * @param logicMode
	 *            whether there is a delimiter on a selected cross tab or not
	 */
	public void setLogicMode(boolean logicMode) {
		this.logicMode = logicMode;
	}

	/**
	 * Cuts the first block into a part that fits the usable height and
	 * returns the height of that part.
	 */
	public int blockSplit(int startX, int startY, int heightOffset, boolean isOverLeft)
			throws JRStopEngineException {

		// Reset on every call; set again at the end when the space left after the last row is too
		// small.
		orphanHeader = false;
		int endRow = 0;
		int firstRowHeight = 0;

		// In logic mode the part ends navigatorRowNum rows after the resume row; for example,
		// resume row 10, 5 rows per part and 40 rows in all give endRow 14.
		if (logicMode) {
			if ((this.yHeaderAndBodyPosition + navigatorRowNum) > rowCount - 1) {
                endRow = rowCount - 1;
            } else {
                endRow = (this.yHeaderAndBodyPosition + navigatorRowNum) - 1;
            }
		}

		boolean flag = true;
		splitRowIndex = 0;
		int height = useableHeight;
		int headerRows;
		// Column layout with labels has one more header row, for the labels.
		if (rowLayout) {
            headerRows = xDepth;
        } else if (hasLabelFields) {
            headerRows = xDepth + 1;
        } else {
            headerRows = xDepth;
        }
		DSCrossTab ctBlock = null;
		int currY = startY;
		if (blockList.size() != 0) {
			int xStart = startY;
			// Only the first block is split; blockList holds at most one.
			CTBlock block = (CTBlock) blockList.get(0);
			int[] blockRowSizes = block.rowSizes;
			DSCTField[][] rowFields = block.rowFields;

			// Every call creates a new part and registers it in splittedParts.
			ctBlock = createSubTab(startX, startY, block, blockRowSizes);

			// The part height starts as the block height less what earlier parts took: 500 and 200
			// give 300. When the offset equals the block height, the part starts at that height.
			int blockHeight = block.blockHeight - heightOffset;
			if (block.blockHeight == heightOffset) {
                blockHeight = heightOffset;
            }
			ctBlock.setHeight(blockHeight);
			Vector gridInfos = ctBlock.getGridInfos();

			int[] rowHeights = block.rowHeights;
			firstRowHeight = rowHeights[0];
			
			// Header rows are emitted only while the resume row is still 0, and always in logic
			// mode.
			if (this.yHeaderAndBodyPosition == 0 || logicMode) {
    			// With the label column outside in column layout, the label row (the last header
    			// row) is emitted first.
    			if (!rowLayout && outSideAggTitle) {
    				addBlockCells(ctBlock, gridInfos, block, headerRows - 1, xStart - startY, startY + height);
    				xStart += blockRowSizes[headerRows - 1];
    			}
    
    			for (int k = xHeaderPosition; k < headerRows; k++) {
    				// When the header rows run past the page, the part stops, and xHeaderPosition
    				// keeps the row to resume from.
    				if ((xStart >= height + startY) && (height + startY > 0)) {
    					ctBlock.setHeight(blockHeight);			
    					xStart = startY;
    					xHeaderPosition = k - 1;
    					break;
    				}
    				if (!rowLayout && k == headerRows - 1 && outSideAggTitle) {
    					break;
    				}
    				addBlockCells(ctBlock, gridInfos, block, k, xStart - startY,
    						startY + height > 0 ? startY + height : height);
    				splitRowIndex++;
    				blockHeight += blockRowSizes[k];
    				xStart += blockRowSizes[k];
    			}
            }

			if (flag) {
                // currY is where the body rows begin.
                currY = xStart;
				// In logic mode the height limit becomes the header height plus the rows up to
				// endRow.
				if (logicMode) {
					height = currY - startY;
					for (int k = this.yHeaderAndBodyPosition; k <= endRow; k++) {
						height += rowHeights[k];
					}
				}

				boolean isLineBlock = false;
				// A part that starts without a header, but will repeat the header, must keep
				// totalHeight free for it.
				if (xStart == startY && repeatRowHeader) {
					isLineBlock = true;
				}
				int breakRow = 0;
				// Body rows are taken from the resume row; hidden rows only move the resume
				// position.
				for (int s = this.yHeaderAndBodyPosition; s < rowCount; s++) {
					if (!rowVisible[s]) {
						if (s == rowCount - 1) {
                            this.yHeaderAndBodyPosition = rowCount;
                        } else {
                            this.yHeaderAndBodyPosition = s;
                        }
						continue;
					}
					// xStart advances by the height of the row's level-0 header, or by the whole
					// row when row headers are suppressed, to test whether the row still fits.
					if (rowFields[s][0] != null) {
						xStart += rowFields[s][0].getHeight() + doubleYGap;
					} else if (suppressRowHeader) {
						xStart += rowHeights[s];
					}

					int limit = height;
					if (isLineBlock) {
						limit -= totalHeight;
					}
					// If the row itself crosses the page end, the part ends before it and resumes
					// there; when that row is row 0, the header counts as finished.
					if (xStart >= limit + startY) {
						if (currY + rowHeights[s] > height + startY) {
							ctBlock.setHeight(currY - startY);
							this.yHeaderAndBodyPosition = s;
							if (s == 0) {
                                xHeaderPosition = headerRows;
                            }
							break;
						}

						// Otherwise the rows are summed from the one before s until they exceed
						// the limit; the part is cut before that row, and breakRow marks it.
						if (s > 1 || s == 0) {
							int currSumHeight = currY - startY;
							int j;
							for (j = s - 1; j < rowCount; j++) {
								if (currSumHeight > limit) {
									breakRow = j - 1;
									break;
								}
								if (j != s - 1) {
                                    currSumHeight += rowHeights[j];
                                }
								if (j == rowCount - 1) {
                                    break;
                                }
							}
							if (j == 0) {
                                j++;
                            }
							ctBlock.setHeight(currSumHeight - rowHeights[j - 1]);
						}
						this.yHeaderAndBodyPosition = breakRow;
						xStart = startY;
					}

					// At the top of a continuation part with repeated headers, the header rows are
					// emitted first, the part grows by their height, and the rows move down by the
					// same amount.
					if (repeatRowHeader && currY == startY) {
						int savedXStart = xStart;
						int headerY = startY;
						if (!rowLayout && outSideAggTitle) {
							addBlockCells(ctBlock, gridInfos, block, headerRows - 1,
									headerY - startY, startY + height);
							headerY += blockRowSizes[headerRows - 1];
						}
						for (int k = xHeaderPosition; k < headerRows
								&& (rowLayout || k != headerRows - 1 || !outSideAggTitle); k++) {
							addBlockCells(ctBlock, gridInfos, block, k, headerY
									- startY, startY + height);
							splitRowIndex++;
							headerY += blockRowSizes[k];
						}
						isLineBlock = false;
						ctBlock.setHeight(ctBlock.getHeight()
								+ headerY - currY);
						currY = headerY;
						xStart = headerY + savedXStart - startY;

						// Rows stop at breakRow, which becomes the resume row.
						if (breakRow != 0 && s <= breakRow) {
							if (s == breakRow) {
								break;
							}
							addRowCells(ctBlock, gridInfos, block, s, currY
									- startY, height);
							splitRowIndex++;
						} else {
							addRowCells(ctBlock, gridInfos, block, s, currY
									- startY, height);
							splitRowIndex++;
						}
					} else if (breakRow != 0 && s <= breakRow) {
						if (s == breakRow) {
							this.yHeaderAndBodyPosition = breakRow;
							break;
						}
						addRowCells(ctBlock, gridInfos, block, s, currY
								- startY, height);
						splitRowIndex++;
					} else {
						addRowCells(ctBlock, gridInfos, block, s, currY
								- startY, height);
						splitRowIndex++;
					}
					currY += rowHeights[s];

					// In logic mode the part ends after endRow.
					if (logicMode && s == endRow) {
                        ctBlock.setHeight(currY - startY);
                        break;
                    }
				}
			}
		}
	
		// Orphan case: all rows are done, but the space left cannot hold a header, a first row and
		// the gap.
		if (avoidOrphanHeader && this.yHeaderAndBodyPosition == rowCount
				&& currY + totalHeight + firstRowHeight + blockGap > height + startY) {
			orphanHeader = true;
		}
	
		// It is also an orphan when the space left cannot hold the first header row and the gap.
		if (this.yHeaderAndBodyPosition == rowCount
				&& currY + xHdrHeights[0] + blockGap > height + startY) {
			orphanHeader = true;
		}

		// The result is the part's height, or 0 when there is no block.
		if (ctBlock != null) {
            return ctBlock.getHeight();
        } else {
            return 0;
        }
	}
	
	/**
	 * Creates one part of the split: a recycled crosstab object with this object's template and
	 * gaps, placed at (xStart, startY) and registered in splittedParts.
	 */
	private DSCrossTab createSubTab(int xStart, int startY, CTBlock block,
			int[] headerSizes) throws JRStopEngineException {
		DSCrossTab temp = null;
		Vector gridInfos = null;

		temp = (DSCrossTab) (engine.getRecycler().recycleADSObject(getObjectType()));
		temp.setTemplate(getTemplate());
		temp.setTemplateIndex((short) ((JRObjectTemplate) getTemplate())
				.getTemplateIndex());
		temp.setX(xStart);
		temp.setY(startY);

		// A block whose width limit was lifted is given the saved page width.
		if (savedWidth != -1) {
			temp.setWidth(savedWidth);
		} else {
			temp.setWidth(block.blockWidth);
		}

		temp.setXGap(xGap);
		temp.setYGap(yGap);
		temp.setBlockGap(blockGap);
		temp.setStartYPos(0);

		gridInfos = new Vector();
		temp.setGridInfos(gridInfos);
		splittedParts.addElement(temp);
		// For DHTML output the column headers are also collected in a separate vector; addingRpt
		// keeps them out of the part itself.
		if (dhtml) {
			temp.setRowDepth(yDepth);
			temp.setColHeaderVector(new Vector());
			addingRpt = true;
			int currY = startY;
			for (int i = 0; i < xDepth; i++) {
				addBlockCells(temp, temp.getColHeaderVector(), block, i,
						currY, useableHeight);
				currY += headerSizes[i];
			}
		}
		addingRpt = false;
		return temp;
	}

	/**
	 * Formula text reads the record cell named by the upper-cased text, which must be a DbChar.
	 * Literal text is wrapped in a new DbChar with JDBC type code 12 (VARCHAR) and the text's
	 * length.
	 */
	private void cacheFieldValue(JetRptCTHdTextField textField) {
		DbChar theField = null;

		if (textField.bFText) {
			theField = (DbChar) (record
					.getCell(textField.cFText.toUpperCase()));
		} else {
			String strValue = textField.sNText;
			DbColDesc columnDesc = new DbColDesc(null, 12, strValue
					.length(), 0, 0);
			theField = new DbChar(columnDesc);
			theField.set(strValue);
		}
		valueCache.put(textField, theField);
	}

	/**
	 * Returns the gap between blocks
	 * 
	 * @return the gap between blocks
	 */
	public int getBGap() {
		return blockGap;
	}

	/**
	 * After a split, returns whether the header would be left as an orphan
	 * 
	 * @return whether the header would be left as an orphan
	 */
	public boolean isOrphanHeader() {
		return orphanHeader;
	}

	/**
	 * Returns whether the row header is repeated
	 * 
	 * @return repeating row header's value
	 */
	public boolean isRepeatRowHeader() {
		return repeatRowHeader;
	}

	/**
	 * Returns the column header height
	 * 
	 * @return header height
	 */
	public int getXhdHeight() {
		return totalHeight;
	}

	/**
	 * Returns whether the crosstab needs a new space
	 * 
	 * @return whether a new space is needed
	 */
	public boolean isNeedNewSpace() {
		return needNewSpace;
	}
	
	public void setNeedNewSpace(boolean val) {
		needNewSpace = val;
	}
	
	public void setEmpty(boolean val) {
		emptyFlag = val;
	}

	/**
	 * One column range of the crosstab together with all its fields and grid infos. The arrays
	 * span all columns and rows, but only the columns from startIndex up to endIndex and the rows
	 * from startRow up to endRow are filled.
	 */
	private class CTBlock {
		int startIndex;
		int endIndex;
		int startRow;
		int endRow;

		/**
		 * Heights of the column header rows, including the label row in column layout.
		 */
		int[] rowSizes;
		/**
		 * Body row heights, set by applyRowHeights.
		 */
		int[] rowHeights;
		int blockWidth;
		int blockHeight;

		DSCTField[][] columnFields;
		DSCTField[][] rowFields;
		DSCTField[][][] cellFields;
		DSCTField[][] titleCellFields;
		DSCTField[] bundleFields;
		DSCTField[] cellTitleFields;

		CTGridInfo[][] columnGridInfos;
		CTGridInfo[][] rowGridInfos;
		CTGridInfo[][] cellGridInfos;
		CTGridInfo[] titleGridInfos;
		CTGridInfo[] bundleGridInfos;
		CTGridInfo[] cellTitleGridInfos;

		CTBlock(int xDepth, int yDepth, int colCount, int rowCount,
				int aggCount, int startIndex, int endIndex, int startRow,
				int endRow, boolean buildGridInfo) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.startRow = startRow;
			this.endRow = endRow;

			rowSizes = new int[rowLayout ? xDepth : xDepth + 1];
			rowHeights = new int[rowCount];
			columnFields = new DSCTField[xDepth][colCount];
			rowFields = new DSCTField[rowCount][yDepth];
			cellFields = new DSCTField[rowCount][colCount][aggCount];
			// Labels are indexed by row in row layout and by column in column layout.
			titleCellFields = new DSCTField[rowLayout ? rowCount : colCount][aggCount];
			bundleFields = new DSCTField[xDepth];
			cellTitleFields = new DSCTField[yDepth];

			if (buildGridInfo) {
				columnGridInfos = new CTGridInfo[xDepth][colCount];
				rowGridInfos = new CTGridInfo[rowCount][yDepth];
				cellGridInfos = new CTGridInfo[rowCount][colCount];
				titleGridInfos = new CTGridInfo[rowLayout ? rowCount : colCount];
				bundleGridInfos = new CTGridInfo[xDepth];
				cellTitleGridInfos = new CTGridInfo[yDepth];
			}
		}

		/**
		 * Width is the row header width plus the visible columns. Height adds the header rows and
		 * the visible body rows to blockHeight, which is never reset, so this must run only once
		 * per block.
		 */
		private void computeSize() {
			blockWidth = 0;

			if (!suppressRowHeader) {
				blockWidth = yHdrTotalWidth;
			}

			for (int i = startIndex; i < endIndex; i++) {
				blockWidth += (colVisible[i] ? colWidths[i] : 0);
			}

			int xdepthIndex = (!rowLayout && hasLabelFields) ? xDepth + 1
					: xDepth;

			for (int i = 0; i < xdepthIndex; i++) {
				blockHeight += rowSizes[i];
			}

			for (int i = startRow; i < endRow; i++) {
				blockHeight += (rowVisible[i] ? rowHeights[i] : 0);
			}
		}
	}
}
