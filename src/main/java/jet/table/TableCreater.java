/*
 * Builds one table piece (a DSTableObject) at a time from the row queue held by OrganizeData and
 * lays out rows until a size breaker or a group breaker stops it. createDSTable is called again
 * for each piece. When layoutManager.currentComp is null it starts a fresh piece and replays the
 * repeated rows in pendingRows first; otherwise it resumes the held piece through finishState.
 * Each queued row is evaluated against a record (computeRowSizes), checked by both breakers, then
 * placed by addCells, which advances the shared curX/curY and row/column counters. Horizontal mode
 * swaps axes, so template rows are laid out as columns.
 */
package jet.table;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.controls.JetBoolean;
import jet.controls.JetProperty;
import jet.dataengine.api.DSException;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSGroup;
import jet.datastream.DSTableCell;
import jet.datastream.DSTableObject;
import jet.datastream.DSTableRow;
import jet.datastream.JRVisiableResult;
import jet.exception.UserException;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableCell;
import jet.report.table.JetRptTableColumn;
import jet.report.table.JetRptTableDetail;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.rptengine.JSubReportEngine;
import jet.rptengine.creator.AbstractCreator;
import jet.rptengine.creator.ContainerCreator;
import jet.rptengine.creator.CreatorFactory;
import jet.rptengine.creator.ExecuteEnv;
import jet.rptengine.layoutManager.LayoutManager;
import jet.rptengine.layoutManager.SpaceManager;
import jet.rptservice.api.exception.JRScheduleException;

class TableCreater {
	private JetRptNewTable table;
	private ExecuteEnv env;
	/**
	 * Copies of emitted rows that carry a repeatSign, replayed at the start of every new piece;
	 * entries whose repeatSign.index is below processedCount are pruned, and index -1 entries are
	 * always kept.
	 */
	private List pendingRows;
	/**
	 * Count of queue entries (rows and groups) consumed so far; replayed pending rows do not
	 * advance it.
	 */
	private int processedCount;
	/**
	 * Width of each template column in units, forced to 0 for hidden columns or columns without a
	 * runtime UDS field; zero entries shrink cell spans during layout.
	 */
	private float[] columnWidths;
	/**
	 * Set to 0 when there is no data, no room, or the queue drained while the group breaker was
	 * still enabled; set to 2 when it drained with that breaker disabled; set to 3 initially and
	 * when a first piece took no rows.
	 */
	private int stateCode = 3;
	/**
	 * Running position along the growth axis: curY is the next row's top in vertical mode, curX
	 * the next column's left in horizontal mode; the other one is reset for every row.
	 */
	private int curX;
	private int curY;
	private int colCnt;
	private int rowCnt;
	/**
	 * Piece counter starting at 1 and incremented for each returned object; at stage 1 an empty
	 * piece returns null, at later stages it raises UserException 300023.
	 */
	private int stage;
	private TableBreaker sizeBreaker;
	private TableBreaker groupBreaker;
	private SpaceManager spaceManager;
	private boolean horizontal;
	/**
	 * processedCount at the moment fresh rows start being placed in the current piece; equality
	 * with processedCount later means nothing new was placed.
	 */
	private int startCount;
	private LayoutManager layoutManager = null;
	/**
	 * Passed to every child creator's doLayout call.
	 */
	private boolean aul;
	private OrganizeData organizeData;	

	public TableCreater(JetRptNewTable table, ExecuteEnv env,SpaceManager spaceManager,LayoutManager layoutManager, OrganizeData organizeData ) throws JRStopEngineException {
		this.organizeData = organizeData;
		this.table = table;
		this.env = env;
		this.spaceManager = spaceManager;
		this.layoutManager = layoutManager;
		init();
	}

	/**
	 * Picks the size breaker: a row-count breaker for logic pages, otherwise a width breaker for
	 * horizontal tables or a height breaker for vertical ones.
	 */
	private void init() throws JRStopEngineException {
		pendingRows = new ArrayList();

		processedCount = 0;
		stage = 1;

		horizontal = table.horizontal.get();
		if (env.isLogicPage())
			sizeBreaker = new TableRowCountBreaker();
		else {
			if (horizontal)
				sizeBreaker = new TableRowWidthBreaker();
			else
				sizeBreaker = new TableRowHeightBreaker();
		}
		groupBreaker = new TableGroupBreaker(organizeData.getPageBreaks(),env.isLogicPage());

		initColumnWidths();
	}

	private void initColumnWidths() throws JRStopEngineException {
		int columNum;

		columNum = table.getColumNum();
		columnWidths = new float[columNum];

		for (int i = 0; i < columNum; i++) {
			columnWidths[i] = table.getColumWidth(i).getUnit();

			// if the column is hidden or has no runtime UDS field, just set its width to 0.
			if (table.getTableColumn(i).hide.get()
					|| hasNoUdsField(table.getTableColumn(i)))
				columnWidths[i] = 0;
		}
	}

	/**
	 * Returns false (keep the width) for empty tables or when the engine has no UDS fields at all;
	 * otherwise true only if no cell of the column holds a DB field whose name is a runtime UDS
	 * field.
	 */
	private boolean hasNoUdsField(JetRptTableColumn column)
			throws JRStopEngineException {

		if (organizeData.isEmptyTable())
			return false;
		if (((JSubReportEngine) organizeData.getSubEnv().engine).getUDSFields() == null)
			return false;
		Vector tableCells = ObjectLogicFactory.getTableLogic().getTableCells(column);

		for (int i = 0; i != tableCells.size(); i++) {
			if (hasUdsField((JetRptTableCell) tableCells.get(i)))
				return false;
		}
		return true;
	}

	private boolean hasUdsField(JetRptTableCell cell)
			throws JRStopEngineException {
		for (int i = 0; i != cell.getChildren().size(); i++) {
			Object o = cell.getChildren().get(i);
			if (o instanceof JetRptDBField) {
				JetRptDBField dbField = (JetRptDBField) o;
				if (isUdsField(dbField.sNColumnName))
					return true;
			}
		}
		return false;
	}

	/*
	 * whether the runtime has the given uds field
	 */
	private boolean isUdsField(String name) throws JRStopEngineException {
		// Case-insensitive match; a null runtime list matches nothing.
		String[] udsRuntimeFields = ((JSubReportEngine) organizeData.getSubEnv().engine).getUDSRuntimeFields();
		for (int i = 0; udsRuntimeFields != null && i < udsRuntimeFields.length; i++) {
			if (name.equalsIgnoreCase(udsRuntimeFields[i]))
				return true;
		}

		return false;
	}

	private List rowInfos() {
		return organizeData.getRowInfos();
	}

	/**
	 * Entry point for each piece; afterwards getStateCode tells the caller why it stopped, and a
	 * non-null return is always followed by clearing layoutManager.currentComp.
	 */
	public DSTableObject createDSTable(boolean aul) throws UserException, JRScheduleException, 
			DSException, JRStopEngineException {
		DSTableObject object;

		this.aul = aul;
		if (organizeData.getSetIndex() <= 0) {
			stateCode = 0;
			return null;
		}
		if (organizeData.isSuppressEmpty()){
			stateCode = 0;
			return null;
		}

		

		// Fresh piece: the stream is the sub-report's stream when subIdx is non-negative, else
		// stream 0.
		if (layoutManager.currentComp == null) {
			object = new DSTableObject();
			object.setTemplate(table);
			object.setTemplateIndex((short) table.getTemplateIndex());
			if (organizeData.getSubIdx() >= 0){
				object.setStream(organizeData.getCommnunicate().getDataStream(organizeData.getSubIdx()));
			}
			else{
				object.setStream(organizeData.getCommnunicate().getDataStream(0));
			}
			resetState();

			// Repeated rows must fit before anything else; if they do not fit even on the first
			// stage, the piece is abandoned with state 0.
			if (!sizeBreaker.isAvailable(pendingRows)) {
				if (stage == 1) {
					stateCode = 0;
					return null;
				} else
					throw new UserException(300023);
			}

			buildRows(object);

			// The group breaker is reset after the repeated rows so they do not count toward group
			// breaks, and startCount is taken only now so they are not counted as progress.
			groupBreaker.reset(null);
			startCount = processedCount;
		} else {
			// Resuming a held piece: if a group AUL tag is pending, the piece is returned
			// unchanged and no rows are added.
			object = (DSTableObject) layoutManager.currentComp;
			if (((TableGroupBreaker) groupBreaker).getAUL() != null) {
				stage++;
				layoutManager.currentComp = null;
				return object;
			}
			finishState();
		}

		// Each pass consumes at most one queue item (or one keep-together block); a breaker that
		// refuses a row disables itself or the group breaker, which ends the loop.
		while (sizeBreaker.isEnabled() && groupBreaker.isEnabled()) {
			processNext(object);
			if (rowInfos().size() == 0) {
				if (groupBreaker.isEnabled())
					stateCode = 0;
				else
					stateCode = 2;
				break;
			}

		}

		// No new row or group consumed in this call.
		if (startCount == processedCount){
			if (stage == 1){
				stateCode = 3;
				return null;}
			else
				throw new UserException(300023);
		}

		// Final extent: the growth axis uses the running position plus one border space, the other
		// axis uses computeSize.
		if (horizontal) {
			object.setWidth(curX + getLeftSpace());
			object.setHeight(computeSize());
			object.setHorizontal(true);
		} else {
			object.setWidth(computeSize());
			object.setHeight(curY + getRightSpace());
		}

		object.setColCnt(colCnt);
		object.setRowCnt(rowCnt);
		object.setTotalBlockNum(organizeData.getTotalBlockNum());

		stage++;

		layoutManager.currentComp = null;
		return object;
	}

	/**
	 * Sums the column widths plus the two border spaces across the table, truncating to int at
	 * each step; e.g. spaces 1+1 with widths 10.5 and 20.5 give 2, (int)12.5=12, then
	 * (int)32.5=32.
	 */
	private int computeSize() {
		int size = 0;
		if (horizontal)
			size += getTopSpace() + getRightSpace();
		else
			size += getBottomSpace() + getLeftSpace();

		for (int k = 0; k != columnWidths.length; k++) {
			size = (int) (size + columnWidths[k]);
		}
		return size;
	}

	/**
	 * Prepares to append to the held piece: stage is decremented to undo the increment made when
	 * the piece was first returned.
	 */
	private void finishState() {
		stage--;
		organizeData.getDataOperator().setStage(stage);

		DSTableObject tableObj = (DSTableObject) this.layoutManager.currentComp;

		// The size breaker gets only the remaining space, e.g. container height 500 minus table
		// height 320 leaves 180, seeded with a row holding the trailing border space.
		if (env.isLogicPage())
			this.sizeBreaker.reset(new Integer(-1));
		else {
			RowInfo info = new RowInfo();
			if (horizontal) {
				this.sizeBreaker.reset(new Integer(this.spaceManager
						.getContainerWidth()
						- tableObj.getWidth()));

				info.heightInBody = getLeftSpace();
				this.sizeBreaker.addRow(info);
			} else {
				this.sizeBreaker.reset(new Integer(this.spaceManager
						.getContainerHeight()
						- tableObj.getHeight()));
				info.heightInBody = getRightSpace();
				this.sizeBreaker.addRow(info);
			}
		}
		groupBreaker.reset(null);

		// Position and counter continue from the held object instead of restarting.
		if (horizontal) {
			curX = tableObj.getWidth();
			colCnt = tableObj.getColCnt();
		}

		else {
			curY = tableObj.getHeight();
			rowCnt = tableObj.getRowCnt();
		}

		// Drops repeated rows whose source entry has already been consumed; iterating backwards
		// keeps indexes valid while removing.
		for (int i = this.pendingRows.size() - 1; i >= 0; i--) {
			RowInfo info = (RowInfo) this.pendingRows.get(i);
			if (info.repeatSign.index == -1)
				continue;
			if (info.repeatSign.index < processedCount)
				this.pendingRows.remove(i);
		}
	}

	/**
	 * Prepares a fresh piece with the full container extent, seeding the size breaker with both
	 * border spaces on the growth axis and starting the position after the leading border.
	 */
	private void resetState() {
		organizeData.getDataOperator().setStage(stage);
		if (env.isLogicPage())
			sizeBreaker.reset(new Integer(-1));
		else {
			RowInfo info = new RowInfo();

			if (horizontal) {
				sizeBreaker.reset(new Integer(spaceManager.getContainerWidth()));
				info.heightInBody = getBottomSpace() + getLeftSpace();
				sizeBreaker.addRow(info);
			} else {
				sizeBreaker.reset(new Integer(spaceManager
						.getContainerHeight()));
				info.heightInBody = getTopSpace() + getRightSpace();
				sizeBreaker.addRow(info);
			}
		}
		groupBreaker.reset(null);
		if (horizontal) {
			curX = getBottomSpace();
			colCnt = 0;
		} else {
			curY = getTopSpace();
			rowCnt = 0;
		}
		for (int i = pendingRows.size() - 1; i >= 0; i--) {
			RowInfo info = (RowInfo) pendingRows.get(i);
			if (info.repeatSign.index == -1)
				continue;
			if (info.repeatSign.index < processedCount)
				pendingRows.remove(i);
		}
	}

	/**
	 * Replays every repeated row: it is re-evaluated, laid out and fed to both breakers, but it is
	 * not taken from the row queue and processedCount is unchanged.
	 */
	private void buildRows(DSTableObject object) throws UserException, JRScheduleException, 
			DSException, JRStopEngineException {
		for (int i = 0; i < pendingRows.size(); i++) {
			RowInfo info = (RowInfo) pendingRows.get(i);
			info.dataCells = buildCells(info);
			computeRowSizes(info);
			addCells(object, info.dataCells, info);
			addRowToBreakers(info);
		}
	}

	/**
	 * A group at the head of the queue is attached and consumed; an ordinary row that either
	 * breaker refuses stays at the head for the next piece.
	 */
	private void processNext(DSTableObject object) throws UserException, JRScheduleException, 
			DSException, JRStopEngineException {
		if (rowInfos().get(0) instanceof DSGroup) {
			addGroup((DSGroup) rowInfos().get(0), object);
			rowInfos().remove(0);
			processedCount++;
			return;
		}
		RowInfo info = (RowInfo) rowInfos().get(0);
		if (info.groupInfo.isKeepTogether())
			keepTogetherRow(info, object);
		else {
			computeRowSizes(info);
			if (sizeBreaker.isAvailable(info) && groupBreaker.isAvailable(info)) {
				emitRow(object, info);
				addRowToBreakers(info);
			}
		}
	}

	private void addGroup(DSGroup group, DSTableObject object) {
		object.add(group);
		group.setParent(object);
		group.setDataStream(object.getStream());
	}

	/**
	 * Tries to place the next groupInfo.length() queue entries as one block.
	 */
	private void keepTogetherRow(RowInfo info, DSTableObject object) throws UserException, JRScheduleException, 
			DSException, JRStopEngineException {
		info.groupInfo.setUseKeepTogether(false);
		int length = info.groupInfo.length();
		List list = new ArrayList(rowInfos().subList(0, length));
		// Groups inside the block are always at the queue head when reached, because every earlier
		// entry has already been removed; i-- compensates for removing from the local list.
		if (fitsKeepTogether(list)) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) instanceof DSGroup) {
					addGroup((DSGroup) rowInfos().get(0), object);
					list.remove(i);
					rowInfos().remove(0); // remove the group.
					i--;
					processedCount++;
				} else
					emitRow(object, (RowInfo) list.get(i));
			}
			addRowsToBreakers(list);
		} else if (startCount == processedCount) {
			if (sizeBreaker.isAvailable(info) && groupBreaker.isAvailable(info)) {
				emitRow(object, info);
				addRowToBreakers(info);
			}
		} else
			groupBreaker.setEnabled(false);
	}

	/**
	 * Sizes every non-group entry, then asks only the size breaker whether the whole list fits;
	 * the group breaker is not consulted here.
	 */
	private boolean fitsKeepTogether(List list) throws UserException, JRScheduleException, 
			DSException, JRStopEngineException {
		RowInfo info = null;
		for (int i = 0; i < list.size(); i++) {
			if ((list.get(i) instanceof DSGroup))
				continue;
			info = (RowInfo) list.get(i);
			computeRowSizes(info);
		}

		if (!sizeBreaker.isAvailable(list))
			return false;
		return true;
	}
	
	/**
	 * Evaluates one row: for non-empty tables a formula record is built and made current in the
	 * engine, and spanCount takes the record index.
	 */
	private void computeRowSizes(RowInfo info) throws UserException, JRScheduleException, 
		DSException, JRStopEngineException {
		JRecord record = null;
		if (!organizeData.isEmptyTable()) {
			record = organizeData.getDataOperator().addFormulaRecord(
					info.recordIndex, info.blockIndex, info.fromRecord,
					info.rowCells);
			organizeData.getSubEnv().engine.setCurrentGroup(info.groupInfo.group);
			organizeData.getSubEnv().engine.setCurrentRecord(record);
			info.spanCount = record.getRecordIndex();
		}

		String tocTitle = getPropertyValue(
				info.groupInfo.reportObject.anchorDispValue, record);
		if (tocTitle != null && !tocTitle.equals("") && info.tocNode != null)
			info.tocNode.setNodeDisplayValue(tocTitle);
		// A suppressed row takes no space and gets no cells.
		if (env.isSuppressed(info.rowObject, record)) {
			info.heightInBody = 0;
			info.dataCells = new ArrayList();
			return;
		}
		List cells;
		DSTableCell cell;
		Vector children;
		JRVisiableResult obj;
		layoutManager.setCurrentRecord(record);
		cells = buildCells(info);
		info.dataCells = cells;
		// The row size is the largest child width (horizontal) or height (vertical); it starts
		// from the existing value, so a size already set is never reduced.
		for (int i = 0; i < cells.size(); i++) {
			cell = (DSTableCell) cells.get(i);
			createChildren(cell, record);

			children = cell.getChildren();
			for (int j = 0; j < children.size(); j++) {
				obj = (JRVisiableResult) children.get(j);
				if (horizontal)
					info.heightHorizontal = obj.getWidth() > info.heightHorizontal ? obj
							.getWidth()
							: info.heightHorizontal;
				else
					info.heightInBody = obj.getHeight() > info.heightInBody ? obj
							.getHeight()
							: info.heightInBody;
			}
		}
	}
	
	/**
	 * When the property is driven by another object, that object is a field name, upper-cased, and
	 * the value is the record cell's text; if the lookup throws NullPointerException, as with a
	 * null record, the field name itself is returned.
	 */
	static String getPropertyValue(JetProperty property, JRecord record) {
		String value = null;
		if (property.isChangeByOther()) {
			String field = ((String) property.getChangeByObject()).toUpperCase();
			value = field;
			try {
				value = record.getCell(field).toString();
			} catch (NullPointerException npe) {
				// the field is not in the current record; the field name is kept.
			}
		} else 
			value = property.getObject().toString();
		return value;
	}

	private void addRowsToBreakers(List list) {
		sizeBreaker.addRows(list);
		groupBreaker.addRows(list);
	}

	private void addRowToBreakers(RowInfo info) {
		sizeBreaker.addRow(info);
		groupBreaker.addRow(info);
	}

	/**
	 * Rows with a repeatSign are copied so later pieces can repeat them; the queue head is
	 * removed, so info must be that head entry.
	 */
	private void emitRow(DSTableObject object, RowInfo info) {
		List cells = info.dataCells;
		if (info.repeatSign != null) {
			RowInfo clonedRow = info.copy();
			pendingRows.add(clonedRow);
		}
		addCells(object, cells, info);
		rowInfos().remove(0);
		processedCount++;
	}

	/**
	 * Detail rows sit one group level deeper than their group's index.
	 */
	private void addCells(DSTableObject object, List cells, RowInfo info) {
		DSTableRow row = new DSTableRow();
		object.add(row);

		row.setTemplate(info.rowObject);
		row.setTemplateIndex((short) info.rowObject.getTemplateIndex());
		if (info.rowObject instanceof JetRptTableDetail)
			row.setGroupLevel(info.groupInfo.index + 1);
		else
			row.setGroupLevel(info.groupInfo.index);

		if (horizontal) {
			layoutRowHorizontal(row, cells, info.spanCount, info);
			colCnt++;
		} else {
			layoutRowVertical(row, cells, info.spanCount, info);
			rowCnt++;
		}
		// For TOC rows the first cell gets the anchor, and the node records the current page and
		// that cell's position.
		if (info.tocNode == null || cells.size() == 0)
			return;

		// TOC cell.
		DSTableCell cell = (DSTableCell) cells.get(0);

		cell.setTocAnchor(info.tocNode.getAnchor());

		info.tocNode.setPage(env.engine.communicator.getCurPageNum());

		info.tocNode.setX(cell.getX());
		info.tocNode.setY(cell.getY());
	}

	/**
	 * Lays cells left to right from x 0; each cell spans colNum template columns starting at
	 * xIndex, e.g. widths 40, 0, 25.5 give width 40, 40, then (int)65.5=65 and a colSpan of 2.
	 */
	private void layoutRowVertical(DSTableRow row, List cells,
			int recordIndex, RowInfo info) {
		DSTableCell cell;
		int xIndex;
		int colNum;
		int width;
		int realColumn;

		curX = 0;
		colCnt = 0;

		row.setX(getBottomSpace());
		row.setY(curY);

		for (int c = 0; c < cells.size(); c++) {
			cell = (DSTableCell) cells.get(c);
			cell.setGridX(colCnt);
			cell.setGridY(rowCnt);
			cell.setX(curX);
			xIndex = ((Integer) cell.getPropertyByName("xIndex").getObject())
			.intValue();
			colNum = ((Integer) cell.getPropertyByName("colNum").getObject())
			.intValue();

			width = 0;
			realColumn = colNum;

			for (int k = 0; k < colNum; k++) {
				width = (int) (width + columnWidths[xIndex + k]);
				if (columnWidths[xIndex + k] == 0)
					realColumn--;
			}

			cell.setColSpan(realColumn);

			// if there are some hidden columns
			if (realColumn != colNum) {
				for (int k = 0; k != cell.getChildren().size(); k++) {
					JRVisiableResult dsObj = (JRVisiableResult) cell
					.getChildren().get(k);
					dsObj.setWidth((dsObj.getWidth() > width - dsObj.getX()) ? width
							- dsObj.getX()
							: dsObj.getWidth());
				}
			}

			curX += width;
			// Grid position advances by colNum, hidden columns included.
			colCnt += colNum;

			cell.setWidth(width);
			cell.setHeight(info.heightInBody);
			row.add(cell);
		}

		row.setWidth(curX);
		row.setHeight(info.heightInBody);
		row.setRecordIndex(recordIndex);
		// An invisible row keeps its cells but does not advance curY, and its size is zeroed so
		// the breakers see no space used.
		if (!((JetBoolean) row.getPropertyByName("Invisible"))
				.booleanValue())
			curY += info.heightInBody;
		else
			info.heightInBody = 0;
	}

	/**
	 * Mirror of layoutRowVertical: template columns run downward, each column width becomes a cell
	 * height, and the row's width is heightHorizontal.
	 */
	private void layoutRowHorizontal(DSTableRow row, List cells,
			int recordIndex, RowInfo info) {
		DSTableCell cell;
		int xIndex;
		int colNum;
		int width;
		int realColumn;

		curY = 0;
		rowCnt = 0;
		row.setX(curX);
		row.setY(getTopSpace());

		for (int c = 0; c < cells.size(); c++) {
			cell = (DSTableCell) cells.get(c);
			cell.setGridX(colCnt);
			cell.setGridY(rowCnt);
			cell.setY(curY);
			xIndex = ((Integer) cell.getPropertyByName("xIndex").getObject())
			.intValue();
			colNum = ((Integer) cell.getPropertyByName("colNum").getObject())
			.intValue();
			width = 0;
			realColumn = colNum;
			for (int k = 0; k < colNum; k++) {
				width = (int) (width + columnWidths[xIndex + k]);
				if (columnWidths[xIndex + k] == 0)
					realColumn--;
			}
			// if there are some hidden columns
			if (realColumn != colNum) {
				for (int k = 0; k != cell.getChildren().size(); k++) {
					JRVisiableResult dsObj = (JRVisiableResult) cell
					.getChildren().get(k);

					dsObj.setHeight((dsObj.getHeight() > width - dsObj.getY()) ? width
							- dsObj.getY()
							: dsObj.getHeight());
				}
			}

			cell.setColSpan(realColumn);

			curY += width;
			rowCnt += colNum;

			cell.setWidth(info.heightHorizontal);
			cell.setHeight(width);
			row.add(cell);
		}

		row.setWidth(info.heightHorizontal);
		row.setRecordIndex(recordIndex);
		if (!((JetBoolean) row.getPropertyByName("Invisible"))
				.booleanValue())
			curX += info.heightHorizontal;
		else
			info.heightHorizontal = 0;

		// Row height is the total stacked cell height, known only after the loop.
		row.setHeight(curY);
	}

	/**
	 * One empty result cell per template cell, in template order, skipping cells whose every
	 * column is hidden.
	 */
	private List buildCells(RowInfo info) {
		List cells = new ArrayList();

		Vector templateCellList = info.rowObject.getChildren();
		for (int index = 0; index != templateCellList.size(); index++) {
			DSTableCell templateCell = new DSTableCell();
			JetRptTableCell cell = (JetRptTableCell) templateCellList.get(index);

			if (isAllHidden(cell))
				continue;
			templateCell.setTemplate(cell);
			templateCell.setTemplateIndex((short) cell.getTemplateIndex());

			cells.add(templateCell);
		}

		return cells;
	}

	private boolean isAllHidden(JetRptTableCell cell) {
		return (cell.getHideColumnIndex().size() == cell.getColNum());
	}

	/**
	 * Builds the cell's content: each template child that is not suppressed for the record and not
	 * denied by CLS for this table gets a creator that shares this layout manager; container
	 * creators are given the child's position, the cell's width and unbounded height.
	 */
	private void createChildren(DSTableCell cell, JRecord record) throws UserException, 
			JRScheduleException, DSException, JRStopEngineException {
		JetRptTableCell template = (JetRptTableCell) cell.getTemplate();
		Vector children = null;

		if (template != null) {
			children = template.getChildren();
		} else {
			return;
		}
		JRObjectTemplate temp;
		AbstractCreator creator;
		for (int i = 0; i < children.size(); i++) {
			temp = (JRObjectTemplate) children.get(i);

			if (env.isSuppressed(temp, record))
				continue;

			if (env.isDenyByCLS(table, temp))
				continue;
			creator = CreatorFactory.getCreator(
					temp, organizeData.getSubEnv());
			creator.init(this.layoutManager);

			if (creator instanceof ContainerCreator) {
				creator.layoutManager
				.setAvailableSpace(
						temp.x.getUnit(),
						temp.y.getUnit(), cell.getWidth(),
						Integer.MAX_VALUE);
			}

			cell.add(creator.doLayout(
					this.aul));
		}

	}

	/**
	 * The cast holds because init always builds a TableGroupBreaker.
	 */
	String getAulTag() {
		return ((TableGroupBreaker) groupBreaker).getAUL();
	}

	public int getStateCode() {
		return this.stateCode;
	}

	private int getBorderWidth() {
		return ((Integer) this.table.borderWidth.getObject()).intValue();
	}

	/**
	 * A side contributes the border width only when that side's flag is non-zero, e.g. border 2
	 * and top 1 give 2, top 0 gives 0.
	 */
	private int getTopSpace() {
		return ((Integer) this.table.top.getObject())
				.intValue() != 0 ? getBorderWidth() : 0;
	}

	private int getBottomSpace() {
		return ((Integer) this.table.bottom.getObject())
				.intValue() != 0 ? getBorderWidth() : 0;
	}

	private int getLeftSpace() {
		return ((Integer) this.table.left.getObject())
				.intValue() != 0 ? getBorderWidth() : 0;
	}

	private int getRightSpace() {
		return ((Integer) this.table.right.getObject())
				.intValue() != 0 ? getBorderWidth() : 0;
	}
}
