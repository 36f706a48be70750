package jet.export.excel.v7x;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSField;
import jet.datastream.DSParagraph;
import jet.datastream.DSParagraphText;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSSubReport;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.datastream.render.RenderText;
import jet.export.excel.ExportColumnedTool;
import jet.export.util.CCUtil;
import jet.util.Propertiable;

class ColumnedXls extends ExportToXls1
{
	private Vector elementList = new Vector(2);
	private Stack colorStack;
	private Stack chartStack;

	private boolean inTableRow = false;
	private int[] blockIndexes;
	private short[] columnWidths;
	private int formulaIndex = -1;
	private ExportColumnedTool columnedTool = null;
	private Object[][] rowsBuffer = null;
	private Object[][] cellBuffer = null;
	private boolean[][] cellFlags = null;


	class PargarphValuePositionOb
	{
		int posX;
		int column;
		int colSpan;
		int errorCode;
		boolean isPicture;
		Object value;

		PargarphValuePositionOb(int posX, int column, int colSpan, int errorCode, Object value, boolean isPicture)
		{
			this.posX = posX;
			this.column = column;
			this.colSpan = colSpan;
			this.errorCode = errorCode;
			this.value = value;
			this.isPicture = isPicture;
		}
	}

	/**
	 * Flattens a paragraph into a cell grid. With one child the grid is 1x1 holding that child,
	 * and with asNotOneObject false it is 1x1 holding the paragraph itself.
	 */
	private Object[][] buildParagraphCells(DSParagraph paragraph)
	{
		Object[][] objArr = null;
		PargarphValue pargarphValue = null;
		List children;

		// Otherwise, runs of adjacent non-empty text become one PargarphValue whose values and
		// widths accumulate. Any other exported child closes the open run first.
		if (asNotOneObject(paragraph))
		{
			children = paragraph.getChildren();
			int childCount = children.size();
			if (childCount != 1)
			{
				List posList = new ArrayList();
				List childList = new ArrayList();

				for (int i = 0; i < childCount; ++i)
				{
					JRObjectResult object = (JRObjectResult)children.get(i);

					int type;

					if (isExport(object))
					{
						if (object instanceof DSParagraphText)
						{
							DSParagraphText text = (DSParagraphText)object;

							String cellValue = text.getText();

							if ((cellValue != null) && (cellValue.length() != 0))
							{
								if (pargarphValue == null)
								{
									pargarphValue = new PargarphValue(text.getX(), text
											.getY(), text.getWidth(), text.getHeight(), cellValue, paragraph);
								}
								else
								{
									pargarphValue.addValue(cellValue);
									pargarphValue.addWidth(text.getWidth());
								}
							}
						}
						else if (object instanceof DSField)
						{
							DSField field = (DSField)object;
							// Fields whose "position" property is 3 skip the text run and go into
							// posList with their position and column indexes. They also close the
							// open run.
							int posdecet = CCUtil.getIntPropertyByName(field, "position");
							if (posdecet == 3)
							{
								Integer position = new Integer(getPositionIndex(field));
								Integer bufSize = new Integer(getColumnIndex(field));

								posList.add(new PargarphValuePositionOb(position.intValue(), bufSize.intValue(), -1, -1, field, false));

								if (pargarphValue != null)
								{
									childList.add(pargarphValue);
									pargarphValue = null;
								}
							} else {
								if (field.getRender() instanceof RenderText)
								{
									String cellValue = field.toString();

									if ((cellValue != null) && (cellValue.length() != 0))
									{
										if (pargarphValue == null)
										{
											pargarphValue = new PargarphValue(field.getX(), field.getY(), field.getWidth(), field.getHeight(), cellValue, paragraph);
										}
										else
										{
											pargarphValue.addValue(cellValue);
											pargarphValue.addWidth(field.getWidth());
										}
									}
								}
								else
								{
									// A field with a non-text render always becomes its own
									// single-entry PargarphValue and never joins a run.
									if (pargarphValue != null)
									{
										childList.add(pargarphValue);
										pargarphValue = null;
									}
									pargarphValue = new PargarphValue(field.getX(), field.getY(), field.getWidth(), field.getHeight(), field);
									childList.add(pargarphValue);
									pargarphValue = null;
								}
							}
						}
						else {
							if (pargarphValue != null)
							{
								childList.add(pargarphValue);
								pargarphValue = null;
							}
							type = object.getObjectType();
							int posdecet = CCUtil.getIntPropertyByName(object, "position");

							if (posdecet == 3)
							{
								int position = -1;
								int bufSize = -1;
								int colSpan = -1;
								int errorCode = -1;
								if (type == 128)
								{
									DSPicture picture = (DSPicture)object;
									position = getPositionIndex(picture);
									bufSize = getColumnIndex(picture);
									colSpan = getColSpan(picture);
									errorCode = getRowSpan(picture);
								}
								// The indexes stay -1 unless the object's type is 128. Entries
								// with -1 are counted nowhere and placed nowhere.
								posList.add(new PargarphValuePositionOb(position, bufSize, colSpan, errorCode, object, true));
							}
							else if (type == 128)
							{
								DSPicture picture = (DSPicture)object;
								childList.add(new PargarphValue(picture.getX(), picture.getY(), picture.getWidth(), picture.getHeight(), picture));
								pargarphValue = null;
							}
						}
					}
				}
				// Flushes a text run still open after the last child, so trailing text is not
				// lost.
				if (pargarphValue != null) {
					childList.add(pargarphValue);
					pargarphValue = null;
				}
				objArr = (Object[][])null;

				int size = childList.size();

				if (size != 0) {
					objArr = new Object[1][size];
					ArrayList tmpList = new ArrayList();

					// insertion sort by x position
					for (int i = 0; i < size; ++i) {
						PargarphValue value = (PargarphValue)childList.get(i);
						int j = 0;
						while (j < tmpList.size()) {
							PargarphValue tmpValue = (PargarphValue)tmpList.get(j);
							if (value.x < tmpValue.x) {
								break;
							}
							++j;
						}
						tmpList.add(j, value);
					}

					for (int i = 0; i < size; ++i) {
						objArr[0][i] = tmpList.get(i);
					}

				}

				int posListSize = posList.size();

				if (posListSize != 0) {
					// Grows cols to the largest posX + colSpan - 1, or posX when colSpan is not
					// positive. Example: posX 2 with colSpan 3 gives 4. rows always stays 1.
					int cols = 1;
					int rows = 1;
					for (int i = 0; i < posListSize; ++i) {
						PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);
						if (pos.posX > -1) {
							if (pos.colSpan > 0) {
								if (pos.posX + pos.colSpan - 1 > cols)
									cols = pos.posX + pos.colSpan - 1;

							}
							else if (pos.posX > cols)
								cols = pos.posX;

						}

					}

					if (objArr != null) {
						Object[][] objArr_1 = new Object[cols][rows];
						System.arraycopy(objArr[0], 0, objArr_1[0], 0, objArr[0].length);

						for (int i = 0; i < posListSize; ++i) {
							PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);
							if ((pos.posX > -1) && (pos.column > -1)) {
								objArr_1[pos.posX][pos.column] = pos;
							}

						}

						return objArr_1;
					}
					objArr = new Object[cols][rows];
					for (int i = 0; i < posListSize; ++i) {
						PargarphValuePositionOb pos = (PargarphValuePositionOb)posList.get(i);

						if ((pos.posX > -1) && (pos.column > -1)) {
							objArr[pos.posX][pos.column] = pos;
						}
					}
				}

				return objArr;
			}

			objArr = new Object[1][1];
			objArr[0][0] = children.get(0);
		} else {
			objArr = new Object[1][1];
			objArr[0][0] = paragraph;
		}

		return objArr;

	}

	private Hashtable templateStates = null;
	private DSTemplatible currentTemplate = null;

	// Saves the layout state of the current template and restores (or resets) the state of the sub-report's template.
	private void switchTemplate(DSSubReport subReport)
	{
		DSTemplatible tmp = subReport.getTemplate();
		if (this.currentTemplate != null) {
			if (tmp != this.currentTemplate)
			{
				int i = 0;
				if (this.templateStates == null)
					this.templateStates = new Hashtable(2);

				ArrayList oldStates = new ArrayList(6);
				oldStates.add(this.rowsBuffer);
				oldStates.add(this.cellBuffer);
				oldStates.add(this.cellFlags);
				if (this.inTableRow)
					oldStates.add(Boolean.TRUE);
				else
					oldStates.add(Boolean.FALSE);

				oldStates.add(this.chartStack);
				oldStates.add(this.colorStack);
				oldStates.add(this.elementList);

				if (this.formulaReady)
					oldStates.add(Boolean.TRUE);
				else
					oldStates.add(Boolean.FALSE);

				this.templateStates.put(this.currentTemplate, oldStates);
				if (this.templateStates.containsKey(tmp))
				{
					ArrayList newStates = (ArrayList)this.templateStates.get(tmp);
					this.rowsBuffer = ((Object[][])newStates.get(i++));
					this.cellBuffer = ((Object[][])newStates.get(i++));
					this.cellFlags = ((boolean[][])newStates.get(i++));
					this.inTableRow = ((Boolean)newStates.get(i++)).booleanValue();
					this.chartStack = ((Stack)newStates.get(i++));
					this.colorStack = ((Stack)newStates.get(i++));
					this.elementList = ((Vector)newStates.get(i++));
					this.formulaReady = ((Boolean)newStates.get(i++));
				}
				else
					initStacks();

			}

		}
		else
			initStacks();

		this.currentTemplate = tmp;
	}

	/**
	 * Each stack starts with one empty base entry, so the peek calls at a nested level always find
	 * something to copy.
	 */
	private void initStacks()
	{
		this.chartStack = new Stack();
		this.chartStack.push(new Object[0][]);
		this.colorStack = new Stack();
		this.colorStack.push(new Vector());
		formulaReady = true;
	}

	private boolean formulaReady = true;
	private Hashtable linkTable;
	private Hashtable shapeTable;

	private Object[][] layoutSubReport(DSSubReport subReport, int startRow, int cellSpan, int startCol, boolean useTotal, boolean visiblePanel)
			throws JRStopEngineException
	{
		Object[][] cells = null;

		// A null result from collectResults yields null with nothing else done. In particular, no
		// list is pushed onto subReportVectors.
		JRObjectResult[] objects = collectResults(subReport.getChildren());

		if (objects == null) {
			return null;
		}
		int objCount = objects.length;
		Hashtable sortShapeList = new Hashtable();
		Hashtable removeShapeList = new Hashtable();

		Vector childShapes = new Vector();

		if (this.exportShape)
		{
			for (int i = 0; i < objCount; ++i) {
				JRObjectResult result = objects[i];

				// Only shapes whose top and bottom attach to the same object index are grouped,
				// keyed by that index as a string. Every shape goes into childShapes.
				if ((result.getObjectType() & 0x10) == 16) {
					DSShape shape = (DSShape)result;

					int propertyId = shape.getTopAttachIndex();

					if (propertyId == shape.getBottomAttachIndex())
					{
						String str = "" + propertyId;

						if (sortShapeList.containsKey(str))
							((Vector)sortShapeList.get(str)).add(shape);
						else {
							Vector vector = new Vector(2);
							vector.add(shape);
							sortShapeList.put(str, vector);
						}
					}

					childShapes.add(shape);
				}
			}

		}

		boolean needTotal = false;
		if (this.subReportVectors == null)
			this.subReportVectors = new Stack();
		int columns = 0;
		int spareRows = 0;
		Vector list = new Vector();
		// One fresh list is pushed for each sub-report laid out.
		this.subReportVectors.push(list);

		Hashtable itemRowCol = new Hashtable();

		if (visiblePanel)
		{
			needTotal = this.excelFormular.hasSubSummary(subReport);
		}

		int tmpRow = 0;
		int tmpCol = 0;
		int spareCol = 0;

		// The row origin is startCol + startRow, and the column origin is cellSpan.
		int startRow1 = startCol + startRow;
		int startCol1 = cellSpan;

		for (int p = 0; p < objCount; ++p)
		{
			// The template is reselected before each object and again after each section layout.
			// This brings back this sub-report's buffers if the active template changed in
			// between.
			switchTemplate(subReport);
			this.excelFormular.hasSubSummary(subReport);
			JRObjectResult object = objects[p];

			int oType = object.getObjectType();
			int spareRows1 = 0;
			int spareRows2 = 0;
			// Each row array of the top chart and the top color vector are copied before pushing.
			// Merges at the nested level then leave the outer level's copies unchanged, though the
			// elements themselves are shared.
			if (opensNestedLevel(oType, object))
			{
				Object[][] tmpChart = (Object[][])this.chartStack.peek();
				int len = tmpChart.length;

				Object[][] oCTmpChart = new Object[len][];
				for (int r = 0; r < len; ++r) {
					oCTmpChart[r] = new Object[tmpChart[r].length];
					System.arraycopy(tmpChart[r], 0, oCTmpChart[r], 0, tmpChart[r].length);
				}

				this.chartStack.push(oCTmpChart);

				Vector tmpColor = (Vector)this.colorStack.peek();
				Vector oCTmpColor = new Vector();
				for (int c = 0; c < tmpColor.size(); ++c) {
					oCTmpColor.add(tmpColor.get(c));
				}

				this.colorStack.push(oCTmpColor);

				spareRows1 = 1; }
			if (isFormulaBoundary(oType, object))
			{
				// An open formula group is closed before a new one is marked ready.
				if (this.formulaReady)
					closeFormulaGroup();

				this.formulaReady = true;
				spareRows1 = 1;
			}

			// Objects that open a level or mark a formula boundary are only registered as
			// summaries, and only when needTotal is set. Otherwise they are not laid out.
			if ((spareRows1 != 0) && (needTotal))
			{
				registerSummary(object);
			}
			else if ((spareRows1 == 0) && ((oType & 0x200) == 512)) {
				// With useTotal, each later item starts right of the cells built so far. Otherwise
				// it starts below them. Both rely on cells having at least one row.
				if (cells != null) {
					if (useTotal)
						startCol1 = cells[0].length + cellSpan;
					else {
						startRow1 = cells.length + startCol + startRow;
					}
				}
				String strIndex = "" + p;
				int[] location = { startRow1, startCol1 };
				// The origin is stored under the object's index, so placeShapes can later anchor
				// shapes attached to that index.
				itemRowCol.put(strIndex, location);
				if (!(isExport(object)))
				{
					// Shapes attached to an object that is not exported are dropped from
					// childShapes, so they are not placed.
					if (sortShapeList.containsKey(strIndex)) {
						Vector vector1 = (Vector)sortShapeList.get(strIndex);
						for (int q = 0; q < vector1.size(); ++q) {
							childShapes.remove(vector1.get(q));
						}
					}

					if (object.getObjectType() == 2563) if (visible(object))
						{
							Boolean isRepeat = null;

							Propertiable pid = object.getPropertyByName("RepeatInDetailPanel");
							if (pid != null) {
								isRepeat = (Boolean)pid.getObject();
							}
							else
								isRepeat = Boolean.FALSE;

							// A missing RepeatInDetailPanel property counts as false. Repeated
							// sections are laid out from row 0, not from startRow1.
							if (isRepeat.booleanValue())
							{
								DSSection section = (DSSection)object;

								Object[][] cellArr = layoutHiddenSection(section, 0, false, true);
								this.rowsBuffer = mergeCells(this.rowsBuffer, cellArr, false);
								if (sortShapeList.containsKey(strIndex)) {
									Vector vector1 = (Vector)sortShapeList.get(strIndex);

									this.elementList = mergeVectors(this.elementList, vector1);
								}
							}
						}
				}
				else
				{
					Object[][] panelSection;
					Boolean isRepeat = null;
					Propertiable pid = object.getPropertyByName("RepeatInDetailPanel");

					if (pid != null)
						isRepeat = (Boolean)pid.getObject();
					else {
						isRepeat = Boolean.FALSE;
					}
					if (isRepeat.booleanValue()) {
						DSSection section = (DSSection)object;
						panelSection = layoutSection(section, 0, false, true);
					} else {
						panelSection = layoutSection((DSSection)object, startRow1, true, true);
					}
					switchTemplate(subReport);

					if ((oType == 518) && (this.formulaReady)) {
						closeFormulaGroup();
						this.formulaReady = false;
					}

					if (panelSection != null) {
						Boolean bool = null;
						pid = object.getPropertyByName("MergeToNextPanel");

						if (pid != null)
							bool = (Boolean)pid.getObject();
						else {
							bool = Boolean.FALSE;
						}
						boolean mergeFlag = bool.booleanValue();
						boolean removeBlankRow = false;

						pid = object.getPropertyByName("RemoveBlankRow");
						if (pid != null) {
							bool = (Boolean)pid.getObject();
							removeBlankRow = bool.booleanValue();
						}

						if (object.getObjectType() == 519) {
							// For type 519, rowsBuffer is merged in, and the shapes in elementList
							// are recorded for placement against this object's index.
							panelSection = mergeCells(panelSection, this.rowsBuffer, true);

							Vector vector1 = null;
							if (removeShapeList.containsKey("" + p))
								vector1 = (Vector)removeShapeList.get("" + p);
							else {
								vector1 = new Vector(this.elementList.size());
							}
							vector1 = mergeVectors(vector1, this.elementList);
							removeShapeList.put("" + p, vector1);
						}
						// A repeated 2563 section goes to rowsBuffer. It clears isRepeat so that
						// it is not also merged into the chart and color stacks below.
						if ((isRepeat.booleanValue()) && (object.getObjectType() == 2563))
						{
							spareRows2 = 1;
							isRepeat = Boolean.FALSE;
						}
						if (spareRows2 != 0) {
							this.rowsBuffer = mergeCells(this.rowsBuffer, panelSection, false);
							if (sortShapeList.containsKey("" + p)) {
								this.elementList = mergeVectors(this.elementList, (Vector)sortShapeList.get("" + p));
							}
						}

						// Other repeated sections are merged into the top of the chart and color
						// stacks. Later sections whose type is not 2564, 2563 or 518 then pick
						// them up through peek.
						if (isRepeat.booleanValue()) {
							Object[][] tmpColor = (Object[][])this.chartStack.pop();
							tmpColor = mergeCells(tmpColor, panelSection, false);
							this.chartStack.push(tmpColor);

							Vector tmpList = (Vector)this.colorStack.pop();

							if (sortShapeList.containsKey("" + p))
								tmpList = mergeVectors(tmpList, (Vector)sortShapeList.get("" + p));

							this.colorStack.push(tmpList);

						}

						if (this.inTableRow)
						{
							if (object.getObjectType() == 518)
							{
								// With MergeToNextPanel, the 518 section stays buffered and the
								// table row stays open. Otherwise the buffered and new cells are
								// appended and the row closes.
								if (mergeFlag)
								{
									this.cellBuffer = mergeCells(this.cellBuffer, panelSection, false);
									writeMergedCells(startRow1, startCol1, this.cellBuffer, removeBlankRow, needTotal, useTotal, subReport);

									this.inTableRow = true;
								}
								else
								{
									cells = appendCells(startRow1, startCol1, cells, mergeCells(this.cellBuffer, panelSection, false), removeBlankRow, needTotal, useTotal, subReport);
									this.cellBuffer = null;

									this.inTableRow = false;
								}

								tmpRow = 0;
							}
							else
							{
								cells = appendCells(startRow1, startCol1, cells, this.cellBuffer, removeBlankRow, false, useTotal, subReport);

								this.cellBuffer = null;
								this.inTableRow = false;
								if (mergeFlag) {
									if (object.getObjectType() == 518) {
										this.inTableRow = true;
									}
									this.cellBuffer = panelSection;
									if (object.getObjectType() == 2561)
									{
										tmpRow = 1;
									}
									else
									{
										writeMergedCells(startRow1, startCol1, panelSection, removeBlankRow, needTotal, useTotal, subReport);
										tmpRow = 0;
									}
								} else if (object.getObjectType() == 2563)
								{
									cells = appendCells(startRow1, startCol1, cells, panelSection, removeBlankRow, false, useTotal, subReport);

									tmpRow = 0;
								}
								else
								{
									if ((panelSection != null) && (panelSection.length != 0))
									{
										Object[][] values = null;
										int otype = object.getObjectType();
										if ((otype != 2564) && (otype != 2563) && (otype != 518))
										{
											values = (Object[][])this.chartStack.peek();

											Vector list2 = null;
											if (removeShapeList.containsKey("" + p))
												list2 = (Vector)removeShapeList.get("" + p);
											else {
												list2 = new Vector(3);
											}
											list2 = mergeVectors(list2, (Vector)this.colorStack.peek());
											removeShapeList.put("" + p, list2);
										}
										cells = appendCells(startRow1, startCol1, cells, mergeCells(panelSection, values, false), removeBlankRow, needTotal, useTotal, subReport);

									}

									this.cellFlags = null;
									tmpRow = 0;
								}
							}
						} else if (mergeFlag)
						{
							if (object.getObjectType() == 518) {
								this.inTableRow = true;
							}

							if (this.cellBuffer != null) {
								if (spareRows2 != 0)
									panelSection = mergeCells(panelSection, this.cellBuffer, false);
								else {
									panelSection = mergeCells(this.cellBuffer, panelSection, false);
								}
							}

							this.cellBuffer = panelSection;
							// tmpRow and tmpCol record that a 2561 or 2563 section was left in
							// cellBuffer. A later 2563 section merges the buffer only when one of
							// them is set.
							if (object.getObjectType() == 2561)
							{
								tmpRow = 1;
								tmpCol = 0;
							}
							else if (object.getObjectType() == 2563)
							{
								tmpRow = 0;
								tmpCol = 1;
							}
							else
							{
								writeMergedCells(startRow1, startCol1, panelSection, removeBlankRow, needTotal, useTotal, subReport);

								tmpRow = 0;
								tmpCol = 0;
							}

						}
						else if (object.getObjectType() == 2563)
						{
							if ((this.cellBuffer != null) && ((tmpCol != 0) || (tmpRow != 0)))
							{
								if (spareRows2 != 0)
									panelSection = mergeCells(panelSection, this.cellBuffer, true);
								else {
									panelSection = mergeCells(this.cellBuffer, panelSection, true);
								}
								this.cellBuffer = null;
							}
							cells = appendCells(startRow1, startCol1, cells, panelSection, removeBlankRow, needTotal, useTotal, subReport);
						}
						else if (object.getObjectType() == 2562)
						{
							cells = appendCells(startRow1, startCol1, cells, panelSection, removeBlankRow, needTotal, useTotal, subReport);
						}
						else
						{
							if (this.cellBuffer != null) {
								panelSection = mergeCells(this.cellBuffer, panelSection, true);
							}
							this.cellBuffer = null;

							if ((panelSection != null) && (panelSection.length != 0)) {
								Object[][] values = null;
								int otype = object.getObjectType();
								if ((otype != 2564) && (otype != 2563) && (otype != 518))
								{
									values = (Object[][])this.chartStack.peek();

									Vector list2 = null;
									if (removeShapeList.containsKey("" + p))
										list2 = (Vector)removeShapeList.get("" + p);
									else {
										list2 = new Vector(3);
									}
									list2 = mergeVectors(list2, (Vector)this.colorStack.peek());
									removeShapeList.put("" + p, list2);
								}

								cells = appendCells(startRow1, startCol1, cells, mergeCells(panelSection, values, true), removeBlankRow, needTotal, useTotal, subReport);

							}

							this.cellFlags = null;
							tmpRow = 0;
						}
					}
				}

			}

		}

		// Shapes still in childShapes are placed with index -1. Then each group recorded per
		// object index is placed against that index. Its key came from "" + p, so parseInt cannot
		// fail.
		placeShapes(childShapes, itemRowCol, -1);

		Enumeration keys = removeShapeList.keys();

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			int index = Integer.parseInt(key);
			placeShapes((Vector)removeShapeList.get(key), itemRowCol, index);
		}

		return cells;
	}
}
