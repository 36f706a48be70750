/*
 * Builds a grid index for the object templates of a container. It collects their distinct x and y
 * positions, sorts them and gives each template the 1-based place of its own x and y. The entry
 * points differ only in where the walk starts: a given container, each top-level object of a page,
 * or a subreport's template.
 */
package jet.export.excel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import jet.controls.JetContainable;
import jet.datastream.DSPage;
import jet.datastream.DSSubReport;
import jet.datastream.DSTemplatible;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptObject;

/**
 * Numbers the objects of a columned report by row and column: within each container, objects at
 * the same Y share a RowIndex and objects at the same X share a ColumnIndex, both 1-based in
 * position order. The columned Excel export places each object by these numbers.
 */
public class ColumnedRptTool implements ExportColumnedTool
{
	/**
	 * Numbers the objects of the container. With no object given, every container below it is
	 * numbered too; with an object (one just added), its container is numbered again.
	 */
	public void setRowColumnIndex(JetContainable container, JetRptObject obj)
	{
		if(container == null)
			return;
		// Only whether obj is present matters: with obj the container alone is renumbered, and
		// without it every nested container is renumbered as well.
		index(container, obj == null);
	}

	private void index(JetContainable container, boolean deep)
	{
		Vector children = container.getChildren();
		if(children == null)
			return;
		List xs = new ArrayList();
		List ys = new ArrayList();
		for(int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JRObjectTemplate)
			{
				JRObjectTemplate t = (JRObjectTemplate)child;
				Integer x = new Integer(t.x.get());
				Integer y = new Integer(t.y.get());
				// Each position is kept once. Children at x 0, 100 and 0 with y 50, 50 and 120
				// give xs [0, 100] and ys [50, 120], so their columns are 1, 2, 1 and their rows
				// 1, 1, 2.
				if(!xs.contains(x))
					xs.add(x);
				if(!ys.contains(y))
					ys.add(y);
			}
		}
		Collections.sort(xs);
		Collections.sort(ys);
		for(int i = 0; i < children.size(); i++)
		{
			Object child = children.elementAt(i);
			if(child instanceof JRObjectTemplate)
			{
				JRObjectTemplate t = (JRObjectTemplate)child;
				t.columnIndex.set(xs.indexOf(new Integer(t.x.get())) + 1);
				t.rowIndex.set(ys.indexOf(new Integer(t.y.get())) + 1);
			}
			// A child that is both a template and a container is numbered in this grid first, and
			// its own children then get a grid of their own.
			if(deep && child instanceof JetContainable)
				index((JetContainable)child, true);
		}
	}

	/**
	 * Numbers the report whose page is about to be laid out.
	 */
	public void setLinkRpCor(DSPage page)
	{
		for(int i = 0; i < page.size(); i++)
		{
			JRObjectResult obj = page.getObject(i);
			indexTemplate(obj == null ? null : obj.getTemplate());
		}
	}

	/**
	 * Numbers the subreport about to be laid out.
	 */
	public void setSubCor(DSSubReport subReport)
	{
		indexTemplate(subReport.getTemplate());
	}

	private void indexTemplate(DSTemplatible template)
	{
		if(template instanceof JetContainable)
			index((JetContainable)template, true);
	}
}
