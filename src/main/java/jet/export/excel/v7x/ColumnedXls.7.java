package jet.export.excel.v7x;

import com.mirevo.util.JRLog;
import guitools.toolkit.Unit;

import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.DSChartPlatform;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSMap;
import jet.datastream.DSMultiValueContainer;
import jet.datastream.DSPage;
import jet.datastream.DSParagraph;
import jet.datastream.DSPicture;
import jet.datastream.DSSection;
import jet.datastream.DSShape;
import jet.datastream.DSTextObj;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.datastream.render.RenderList;
import jet.export.excel.v7x.xlsAffix.Column;
import jet.export.excel.v7x.xlsAffix.ImageCell;
import jet.export.excel.v7x.xlsAffix.ImageLink;
import jet.export.excel.v7x.xlsAffix.PictureInfo;
import jet.export.excel.v7x.xlsAffix.SumInfo;
import jet.export.util.ImageEncoder;
import jet.report.xls.BLabel;
import jet.report.xls.Biff;
import jet.report.xls.Blank;
import jet.report.xls.ChartInfo;
import jet.report.xls.ChartLocInfo;
import jet.report.xls.Formula;
import jet.report.xls.HLink;
import jet.report.xls.ImgInfo;
import jet.report.xls.ShapesInfo;
import jet.thinviewer.JReportMap;
import jet.udos.JHyperLinkRslt;
import jet.util.Containable;

/**
 * Writes report body rows into the sheet as a grid of cells. Each call to exportRows places its
 * rows below the rows already written, using bodyLevel as the running row offset.
 */
class ColumnedXls extends ExportToXls1
{

	private int bodyLevel;		//define row offset when export body
	/**
	 * Widest width seen so far for each column. It is created by the first exportRows call, so
	 * width updates made before then are ignored. It only grows, and existing widths are kept when
	 * it is enlarged.
	 */
	private short columnWidths[];

	/**
	 * Adds the shape to the sheet unless its shape type is 4.
	 */
	private void addShape(DSShape shape, int shapeIndex)
	{
		// A null location means the anchor data was missing or an anchor object is invisible, so
		// the shape is not added.
		ChartLocInfo locInfo = createChartLocInfo(shape);

			if(locInfo == null)return;

			ShapesInfo shapesInfo = getShapeProp(shape, locInfo);

			int type = shapesInfo.getType();
			if(type != 4)
			worksheet.addShapes(globalSheet, shapesInfo);
	}

	/**
	 * Builds the shape's cell rectangle from its 1-based attach properties. Rows are shifted
	 * either by sub-report group offsets or by the row offset of the anchoring master-report
	 * section.
	 */
	private ChartLocInfo createChartLocInfo(DSShape shape)
	{
		int startCol = 0;
		int endCol = 0;
		int startRow = 0;
		int endRow = 0;
		try{
			// The attach properties are 1-based, so a stored value of 0 becomes -1 and the shape
			// is rejected below.
			startCol = ((Integer)shape.getPropertyByName("TopAttachCol").getObject()).intValue() - 1;
			startRow = ((Integer)shape.getPropertyByName("TopAttachRow").getObject()).intValue() - 1;
			endCol = ((Integer)shape.getPropertyByName("BottomAttachCol").getObject()).intValue() - 1;
			endRow = ((Integer)shape.getPropertyByName("BottomAttachRow").getObject()).intValue() - 1;
		}catch(ArrayIndexOutOfBoundsException exp)
		{
			// An index failure resets all four values to 0. That passes the negative check and
			// anchors the shape at cell (0,0).
			endRow = 0;
			endCol = 0;
			startRow = 0;
			startCol = 0;
		}
		if( startCol < 0 || endCol < 0 || startRow < 0 || endRow < 0)
			return null;

		JRVisiableResult startObj = null;
		JRVisiableResult endObj = null;
		int topRelativeX = 0, topRelativeY = 0, bottomRelativeX = 0, bottomRelativeY = 0;
		int startIndex = shape.getTopAttachIndex();
		int endIndex = shape.getBottomAttachIndex();

		// get the vector group
		Vector group = null;
		if(subReportVectors != null && !subReportVectors.empty())
		{
			group = (Vector)subReportVectors.peek();
		}

		// Each group element is an int[] of {row offset, column offset}. An attach index of -1
		// leaves that corner unshifted.
		if(group != null && !group.isEmpty())	// only calculate subReport shapes offset.
		{
			int topAttachOffset[] = startIndex == -1 ? null : (int[])group.elementAt(startIndex);
			int bottomAttachOffset[] = endIndex == -1 ? null : (int[])group.elementAt(endIndex);

			if(topAttachOffset != null)
			{
				startCol += topAttachOffset[1];
				startRow += topAttachOffset[0] + bodyLevel;
			}
			if(bottomAttachOffset != null)
			{
				endCol += bottomAttachOffset[1];
				endRow += bottomAttachOffset[0] + bodyLevel;
			}
			return new ChartLocInfo((short)startCol, (short)topRelativeX,(short)startRow, (short)topRelativeY,
									(short)endCol, (short)bottomRelativeX,(short)endRow, (short)bottomRelativeY);
		}

		// only dispose master report shapes
		if(startIndex != -1 || endIndex != -1)
		{
			DSPage pg = null;
			Containable parent = (Containable)shape.getParent();
			// This walk assumes the shape has a DSPage ancestor. Every parent up to it must be a
			// JRObjectResult.
			while(!(parent instanceof DSPage))
				parent = ((JRObjectResult)parent).getParent();
			pg = (DSPage)parent;
			// get the JRObjectResults which fasten the shape
			startObj = startIndex == -1 ? null :(JRVisiableResult)pg.getObject(startIndex);
			endObj = endIndex == -1 ? null : (JRVisiableResult)pg.getObject(endIndex);
		}

		// add startObj's Y OFFSET to chart loc info
		if(startObj != null)
		{
			// A shape anchored to an invisible object is not drawn at all.
			if(getInvisible(startObj)) return null;

			if(startObj instanceof DSSection)
			{
				// pendingKeys must hold a row offset for every section a shape is anchored to.
				Integer offset = (Integer)pendingKeys.get(startObj);
				startRow += offset.intValue();
			}
		}else
			startRow = contentTop;


		// add endObj's Y OFFSET to chart loc info
		if(endObj != null)
		{
			if(getInvisible(endObj)) return null;

			if(endObj instanceof DSSection)
			{
				Integer offset = (Integer)pendingKeys.get(endObj);
				endRow += offset.intValue();
			}
		}else
			endRow = contentBottom;

		// The short casts wrap any row or column above 32767.
		return new ChartLocInfo((short)startCol, (short)topRelativeX,(short)startRow, (short)topRelativeY,
								(short)endCol, (short)bottomRelativeX,(short)endRow, (short)bottomRelativeY);
	}

    /**
	 *widen the column through the string content, width and font size
	 */
	private void updateColumnWidthForText(int columnNumber, String value, int width, int fontSize)
	{
        short c = getWidth(value, width, fontSize);
        setColumnWidth(columnNumber,c);
	}

    /**
	 *widen the column through the string content and the object's width and font size.
	 */
    private void updateColumnWidthForObject(int columnNumber, String value, JRObjectResult obj)
	{
        // A paragraph's width comes from getWidth(); other objects use their "Width" property.
        int size,width;
        if(obj instanceof DSParagraph)
        {
            width = ((DSParagraph)obj).getWidth();
            size = getIntPropertyByName(obj,"FontSize");
        }else
        {
		    width = getIntPropertyByName(obj, "Width");
            size = getIntPropertyByName(obj,"FontSize");
        }

        updateColumnWidthForText(columnNumber, value, width, size);
	}

	private void updateColumnWidthForImage(int columnNumber, int width)
	{
        // convert to inches
		int w = (int)(Unit.convertUnitToInch(width) * 3898.8);

		if(w > 0x7fff || w <= 0){
            w = 0x7fff;
		}
        setColumnWidth(columnNumber, (short)w);
	}

	/**
	 * keep the larger of the current column width and the given width.
	 */
	private void setColumnWidth(int columnNumber, short width)
	{
		// columnNumber must be below columnWidths.length. exportRows guarantees this for the
		// columns it passes.
		if(columnWidths == null)return;
		if(columnWidths[columnNumber] < width )
			columnWidths[columnNumber] = width;
	}



	/**
	 *write one object of a body row into the sheet
	 */
	private void addObjectCell(JRObjectResult result, int rowNumber, int columnNumber) throws IOException, JRStopEngineException
	{
		int objectType = result.getObjectType();
		if(objectType == 4096)
        {
          // color stays {0,0,0} unless this is a hyperlink without a display image. In that case
          // foreground defaults to black and background is -1 when unset.
          int color[] = new int[3];
          if(result instanceof JHyperLinkRslt && getImagePropertyByName(result, "displayImage") == null)
          {
              Color fgColor = getColorPropertyByName(result, "foreground");
              Color bgColor = getColorPropertyByName(result, "background");
              if(fgColor == null)fgColor = Color.black;
              int fg = calculateColor(fgColor);

              int bg = -1;
              if(bgColor != null)bg = calculateColor(bgColor);
              color[0] = fg;
              color[1] = bg;
          }

          Column column =
            new Column(columnNumber,
                                 result.toString(),
                                 color,
                                 result,
                                 _encoding, // encoding
                                 _locale,
                                 imageEngine,
                                 isColumned);
          Object obj = column.getField(bodyLevel + rowNumber, globalSheet, wordWrapType);
          if(obj instanceof Biff[])
          {
            Biff[] cell = (Biff[])obj;
            if(cell[0] instanceof BLabel)
              worksheet.addLabel((BLabel)cell[0], globalSheet);
            else
              worksheet.addCell((Blank)cell[0]);

            if(cell[1] instanceof HLink)
            {
              // Links of type 8 are not written now. They are stored in links with the current
              // sheet index.
              if (((HLink)cell[1]).getType() != 8)
              worksheet.addHyperLink((HLink)cell[1], globalSheet, _encoding, null, true);
              else
              links.put(cell[1], new Integer(sheetIndex));
            }
          }else if(obj instanceof ImageLink){

            int row = rowNumber + bodyLevel;
            int col = columnNumber;

            int bottomRow = row;
            int bottomCol = col;
            int topRelativeX = 0;
            int topRelativeY = 0;
            int bottomRelativeX = 0;
            int bottomRelativeY = 0;

            // Without explicit ColumnNumber/RowNumber, the image covers one cell and widens its
            // column to fit. Otherwise the object's spans are used, and a span below 1 becomes 2.
            if(result.getPropertyByName("ColumnNumber") == null || result.getPropertyByName("RowNumber") == null){

                int width = ((ImageLink)obj).width;
                int height = ((ImageLink)obj).height;

                updateColumnWidthForImage(columnNumber,width);

                bottomRow ++ ;
                bottomCol ++ ;

            }else
            {
                int colSpan = getColumnSpan(result);
                int rowSpan = getRowSpan(result);

                if(colSpan < 1)colSpan = 2;
                if(getRowSpan(result) < 1)rowSpan = 2;

                bottomCol += colSpan;
                bottomRow += rowSpan;

            }

            ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber,(short)topRelativeX,(short)row,
                                                    (short)topRelativeY, (short)bottomCol,(short)bottomRelativeX,  (short)bottomRow,  (short)bottomRelativeY);
            ((ImageLink)obj).setPicLoc(picLoc);
            if(pendingDrawings == null)
            pendingDrawings = new Stack<Object>();
            pendingDrawings.push(obj);
          }else if(obj instanceof HLink){
            worksheet.addHyperLink((HLink)obj, globalSheet, _encoding, null, false);
          }

		} else if((objectType & 0x100) == 0x100)
		{
			addFieldCell((DSField)result, rowNumber + bodyLevel, columnNumber);
		} else if(objectType == 262183)
		{
			addMultiValueCell((DSMultiValueContainer)result, rowNumber + bodyLevel, columnNumber);
		} else if((objectType & 0x40) == 0x40)
		{
			String key = getChartInfoKey((DSChartPlatform)result);
			int startCol = columnNumber;
			int startRow = rowNumber + bodyLevel;
			 int endCol = columnNumber + getColumnSpan(result);
			 int endRow = rowNumber + bodyLevel + getRowSpan(result);
			ChartLocInfo picLoc = new ChartLocInfo((short)startCol, (short)0,(short)startRow,
												(short)0, (short)endCol,(short)0,(short)endRow, (short)0);
			 // A stored error image replaces the chart. Both maps are emptied for this key, so
			 // each chart is placed only once.
			 if(chartErrorImages.get(key) != null){
				if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();
				Image chart = (Image)chartErrorImages.remove(key);
				pendingDrawings.push(new ImageCell(picLoc,chart));
			 }else
			 {
				currentChart = (ChartInfo)chartInfos.remove(key);
				if(currentChart != null){
					currentChart.setChartLocInfo(picLoc);
					worksheet.addChart(currentChart, globalSheet, _encoding);
				}
			}
		} else if((objectType & 0x80) == 0x80)
		{
			int row = rowNumber + bodyLevel;
			int colSpan = getColumnSpan(result);
			// With no column span, the picture takes one column and widens it to its own width. At
			// 72*256/5 units per inch, a 1 inch picture gives 3686.
			if(colSpan <= 0)
			{
				colSpan = 1;
                if(columnWidths != null)
				{
					int width = (int)(Unit.convertUnitToInch(((DSPicture)result).getWidth()) * 72.0 * 256.0 / 5.0);
                    if(width > 0x7fff) width = 0x7fff;
					if(columnWidths[columnNumber] < width)
                    columnWidths[columnNumber] = (short) width;
				}
			}
			int col = columnNumber + colSpan;
			int rowSpan = getRowSpan(result);

			if(rowSpan <= 0)
			{
				rowSpan = 1;
				// Row height is in twips, 1440 per inch. A 1 inch picture gives 1440.
				int height = (int)(Unit.convertUnitToInch(((DSPicture)result).getHeight()) * 72.0 * 20.0);
                if(height > 0x7fff) height = 0x7fff;
                setRowHeight(row, (short)height);
			}

			row += rowSpan;

			ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber, (short)0,(short)(rowNumber + bodyLevel),
												(short)0, (short)col,(short)0,(short)row, (short)0);


			if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();

			// The PictureInfo returned here gets its real location from picLoc before it is
			// queued.
			PictureInfo pi = (PictureInfo)new Column(0, "",null, result,
								_commu, currentCommu, imageEngine, isColumned ).getField(0,
								globalSheet, 0);
			pi.setLoc(picLoc);
			pendingDrawings.push(pi);

		} else if(result instanceof DSTextObj){
			String tempString = "";
			DSField firstField= null;
			Vector children = ((DSTextObj)result).getChildren();

			for (int i = 0; i < children.size(); i++)
			{
			    JRObjectResult node = (JRObjectResult)children.elementAt(i);
			    int objectType2 = node.getObjectType();
				if(isExport(result))
				{

					if( (objectType2 & 0x80) == 0x80)
					  {
							rowNumber += bodyLevel;
							int col = columnNumber + getColumnSpan(node);
							int row = rowNumber + getRowSpan(node);


							ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber, (short)0,(short)(rowNumber), (short)0,
																   (short)col,(short)0,(short)row, (short)0);


							if(pendingDrawings == null)
							     pendingDrawings = new Stack<Object>();

							pendingDrawings.push(new ImageCell(picLoc,(DSPicture)node));
					   }else if((objectType2 & 0x100) == 0x100){
					   	 tempString += node.toString();
						 if(firstField == null)
						 {
							// The first non-DSDBField child supplies the cell format for the
							// joined text. It stays null if there is none.
							if(!(node instanceof DSDBField))
								firstField = (DSField)node;
						}
					}

				  }
			  }

			  String value = tempString;
			  updateColumnWidthForObject(columnNumber, value, result);
			  addTextCell(firstField, value, rowNumber + bodyLevel, columnNumber);

		}else if(objectType == 262178)
		{
			DSParagraph p = (DSParagraph)result;
			String value = getParagraphValue(p);
			updateColumnWidthForObject(columnNumber, value, p);
            addParagraphCell(p, value, rowNumber + bodyLevel, columnNumber);
		}else if(objectType == 40)
		{
			int row = rowNumber + bodyLevel;
			int col = columnNumber+1 ;
			int topRelativeX = 0;
			int topRelativeY = 0;
			int bottomRelativeX = 0;
			int bottomRelativeY = 0;
			ChartLocInfo picLoc = new ChartLocInfo((short)columnNumber,(short)topRelativeX,(short)row,
                                                    (short)topRelativeY, (short)col,(short)bottomRelativeX,  (short)(row+1),  (short)bottomRelativeY);

			 if(pendingDrawings == null)
				pendingDrawings = new Stack<Object>();

			JReportMap map = new JReportMap();
			Image img = map.getMapImage((DSMap)result);

			if(img != null)
			{

				int width = getIntPropertyByName(result,"Width");
                // Height uses 72*100/5 = 1440 per inch. Width uses 3686 per inch divided by 1.42,
                // so a 1 inch map is about 2595 wide.
                int height = (int)(Unit.convertUnitToInch(getIntPropertyByName(result,"Height")) * 72.0 * 100.0 / 5.0);

				width = (int)(Unit.convertUnitToInch(width) * 72.0 * 256.0 / 5.0);
				width = (int)(width/(1.42));
				if(width > 0x7fff) width = 0x7fff;
				if(height > 0x7fff) height = 0x7fff;
				short length = (short)width;
				if(columnWidths != null && columnWidths[columnNumber] < length )
					columnWidths[columnNumber] = length;
				setRowHeight(row, (short)height);
				pendingDrawings.push(new ImageCell(picLoc, img));
			}
		}else
		{
			if(JRLog.isAd())
				JRLog.print("now can not treat this object : " + result + " when exporting line 1730 ");
		}
    }


    /**
	 * Writes the paragraph value as a label cell.
	 */
	private void addParagraphCell(DSParagraph paragraph, String sValue, int rowNumber, int columnNumber) throws JRStopEngineException
	{
		int[] color = getParagraphColor(paragraph);
		Column  column = new Column(columnNumber, sValue, color, paragraph,
								_commu, currentCommu, true, imageEngine, isColumned);


		Object fieldObj = column.getField(rowNumber, globalSheet,
											   wordWrapType);

		if(fieldObj instanceof BLabel){
			BLabel bl = (BLabel)fieldObj;
			worksheet.addLabel(bl, globalSheet);
		}
		else
			if(JRLog.isAd())
				JRLog.print("Produce the multivalue container value error");
	}

    private void addMultiValueCell(DSMultiValueContainer rField, int rowNumber, int columnNumber) throws JRStopEngineException
	{
		// set the text for globalSheet
		Render r = rField.getRender();
		// Foreground is always black. Background stays -1 when the object has no "Background"
		// color.
		int[] color = new int[]{-1, -1, -1};
		String sValue = getRenderValue(r,null);
		if(sValue == null){
			return;
		}
		updateColumnWidthForObject(columnNumber, sValue, rField);
		Column column = null;
		Color c = getColorPropertyByName(rField, "Background");
        Object fieldObj = null;

		color[0] = calculateColor(Color.black);

        if(c != null)
			color[1] = calculateColor(c);

		// The boolean passed to Column differs only by whether the render is a RenderList.
		if(r instanceof RenderList)
			column = new Column(columnNumber, sValue, color, rField,
									_commu, currentCommu, true, imageEngine, isColumned);
		else
			column = new Column(columnNumber, sValue, color, rField,
									_commu, currentCommu, false, imageEngine, isColumned);

		fieldObj = column.getField(rowNumber, globalSheet, wordWrapType);

        if(fieldObj instanceof BLabel){
			BLabel bl = (BLabel)fieldObj;
			worksheet.addLabel(bl, globalSheet);
		}
		else
			if(JRLog.isAd())
				JRLog.print("Produce the multivalue container value error");
	}

	/**
	 * for columned.
	 */
	private void exportSection(DSSection section) throws IOException, JRStopEngineException
	{
		exportRows(getBodyFields(section));
	}

	/**
	 * Writes each row at sheet row bodyLevel + i, then draws all queued pictures. bodyLevel then
	 * advances by the row count so the next call continues below.
	 */
	private void exportRows(Object[][] values) throws IOException, JRStopEngineException
	{
		int rowCount = values.length;
		for(int i = 0; i < rowCount; i++){
			int columnCount = values[i].length;

			// An xls sheet holds at most 256 columns, so cells beyond column 256 are dropped.
			if(columnCount > 256)
				columnCount = 256;

			if(columnWidths == null)
			{
				columnWidths = new short[columnCount];
			}else if(columnWidths.length < columnCount)
			{
				short temp[] = new short[columnCount];
				for(int j = 0 ; j < columnWidths.length; j++)
				{
					temp[j] = columnWidths[j];
				}
				columnWidths = temp;
			}


			for( int col = 0; col < columnCount; col ++ )
			{
				if(values[i][col] == null)
					continue;

				if(values[i][col] instanceof JRObjectResult)
				{
					addObjectCell((JRObjectResult)values[i][col], i, col);
				}else if(values[i][col] instanceof SumInfo )
				{
					JRObjectResult obj = ((SumInfo)values[i][col]).o;
					Blank cell;
					if(obj instanceof DSField)
					{

						DSField field = (DSField)obj;
						String value = field.toString();
						if(value.length() >= 0)
						{
							int[] color = getColor(field);


							Column column =
								new Column(col,
									value,
									color,
									field,
									_encoding, // encoding
									_locale,
									imageEngine,
									isColumned);

							Object o = column.getField(bodyLevel + i, globalSheet, wordWrapType);

							// getField is expected to return a Blank-derived cell for a summary
							// field.
							cell = (Blank)o;

							String formula = getFormulaText(((SumInfo)values[i][col]).formulaInfo);
							// With no formula text, a numeric cell is written as a plain number
							// with its value and format index.
							if(formula == null && cell instanceof jet.report.xls.BNumber)
								worksheet.addCell(new jet.report.xls.BNumber(cell.getRow(), cell.getCol(), cell.getIxfe(), ((jet.report.xls.BNumber)cell).getValue()));
							else
							worksheet.addFormula(new Formula(cell.getRow(), cell.getCol(), cell.getIxfe(), 0d, (short)1, formula), globalSheet);
						}
					}
				}else if(values[i][col] instanceof FieldContainer)
				{
					addFieldContainerCells((FieldContainer)values[i][col], i, col);
				}else if(values[i][col] instanceof Vector)
				{
					Vector vec = (Vector)values[i][col];
					JRObjectResult element;

					for(int k = 0 ; k < vec.size(); k ++ )
					{
						element = (JRObjectResult)vec.get(k);
						addObjectCell(element, i, col);
					}
				}else if(values[i][col] instanceof PargarphValue){
					addParagraphValueCell((PargarphValue)values[i][col], i, col);
				}


			}
		}

		if(pendingDrawings != null){
			// draw pictures.
			int size = pendingDrawings.size();
			// Only the drawings queued at this point are drawn, in reverse order of queuing. The
			// stack object itself is kept for later calls.
			while(--size >= 0)
			{
				Object picture = pendingDrawings.pop();
				if(picture instanceof ImageCell)
				{
					ImageCell field = (ImageCell)picture;
					ChartLocInfo picLoc = field.picLoc;
					 if(field.isImage)
					 {
						 writeImage(field.image,picLoc);
					 }else
					 {
						int type = field.cell.getObjectType();
						if(type == 128)
						  writePicture(field.cell, picLoc);
						else if(type == 129)
						  writeMediaField(field.cell, picLoc);
					 }
				}else if(picture instanceof PictureInfo){
					PictureInfo pi = (PictureInfo)picture;
					DSPicture cell = pi.getPicture();
					ChartLocInfo picLoc = pi.getLoc();
					int type = cell.getObjectType();

					if(type == 128)
						writePicture(cell, picLoc,pi.getLink());
					else if(type== 129)
						writeMediaField(cell, picLoc);
				}else if(picture instanceof ImageLink)
				{
					ImageLink pf = (ImageLink)picture;
					ChartLocInfo picLoc = pf.picLoc;
					Image img = pf.img;
					ImgInfo imageInfo;
					ImageEncoder ie = new ImageEncoder();
					byte[] imgData = ie.renderImageToPNG(img);
					// An xfIndex of -1 means no background cell format is written behind the
					// image.
					if(pf.xfIndex != -1)
					{
						writeImageLinkBackgroud(picLoc, worksheet, pf.xfIndex);
					}
					imageInfo = new ImgInfo(picLoc, imgData);
					worksheet.addPicture(globalSheet, "picture.jpg", imageInfo, pf.link);
				}
			}


		}

		// Later calls write below these rows, and shape and picture rows also add this offset.
		bodyLevel += rowCount;
	}

}
