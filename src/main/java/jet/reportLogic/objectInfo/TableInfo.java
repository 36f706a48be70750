/*
 * Describes a table as a tree of plain info objects that can be built from an existing
 * JetRptNewTable and then read or changed. getTableInfo copies the style settings and chains the
 * table's groups so that each group is the only child of the one before. It then hangs one
 * DetailInfo under the innermost group, or under the table when there are no groups, and fills the
 * header and footer from the fields in their rows. The cell formats are a separate snapshot held
 * in cellsInfo. Only refreshCellsInfo retakes it, so it goes stale when the table's cells change
 * later.
 */
package jet.reportLogic.objectInfo;

import java.util.Vector;

import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.table.JetRptNewTable;
import jet.report.table.JetRptTableGroup;
import jet.report.table.JetRptTableRowObject;

/**
 * What a table is made of: its header and footer (the fields in them), its groups (GroupInfo)
 * and its detail (DetailInfo) as a tree of children, its style, and the formats of its cells.
 */
public class TableInfo
{

	/**
	 * Top-level groups and details in insertion order. addChild sets the parent of each;
	 * removeChild leaves the parent as it was.
	 */
	private Vector children = new Vector();
	private HeaderInfo headerInfo;
	private FooterInfo footerInfo;
	private String style;
	/**
	 * True for an info built with the constructor; getTableInfo overwrites it from the table.
	 */
	private boolean styleInherit = true;
	private boolean horizontal;
	private TableCellInfo cellsInfo;

	public TableInfo()
	{
	}

	/**
	 * The info of an existing table: its groups, nested as in the table, the data base fields of
	 * its detail, its style and the formats of its cells.
	 */
	public static TableInfo getTableInfo(JetRptNewTable table)
	{
		TableInfo info = new TableInfo();
		info.style = table.styleFile.get();
		info.styleInherit = table.styleInherit.get();
		info.horizontal = table.horizontal.get();
		Vector groups = table.getGroups();
		// The node that the next group, or finally the detail, is added to. It starts at this info
		// and moves down one level per group. With groups A and B the tree becomes info, then A,
		// then B, then the detail.
		Object parent = info;
		for(int i = 0; groups != null && i < groups.size(); i++)
		{
			JetRptTableGroup group = (JetRptTableGroup)groups.elementAt(i);
			GroupInfo gi = new GroupInfo(group.groupBy.get(), group.groupBy.get(), group.groupType.get());
			if(parent instanceof TableInfo)
				((TableInfo)parent).addChild(gi);
			else
				((GroupInfo)parent).addChild(gi);
			parent = gi;
		}
		Vector fields = new Vector();
		Vector dbFields = table.getAllDbField();
		for(int i = 0; dbFields != null && i < dbFields.size(); i++)
		{
			JetRptField f = (JetRptField)dbFields.elementAt(i);
			// Only data base fields whose cell sits directly in a detail row count. Fields in
			// header, footer or group rows stay out of the detail.
			if(f instanceof JetRptDBField && f.getParent() instanceof jet.report.table.JetRptTableCell
				&& ((jet.controls.JetObject)f.getParent()).getParent() instanceof jet.report.table.JetRptTableDetail)
			{
				String name = ((JetRptDBField)f).columnName.get();
				// The column name serves as both name and display name, and all numeric settings
				// are zero.
				fields.add(new DisplayFieldInfo(null, name, name, null, 0, 0, 0, 0));
			}
		}
		DetailInfo detail = new DetailInfo(fields, false, false, false);
		// Still pointing at this info means the table had no groups, so the detail becomes a
		// top-level child.
		if(parent instanceof TableInfo)
			info.addChild(detail);
		else
			((GroupInfo)parent).addChild(detail);
		// Header and footer take every field in their rows, data base or not, in row and cell
		// order.
		info.headerInfo = new HeaderInfo(rowFields(table.getTableHeader()));
		info.footerInfo = new FooterInfo(rowFields(table.getTableFooter()));
		// Taken last, so the snapshot matches the table as it is when this info is built.
		info.refreshCellsInfo(table);
		return info;
	}

	/** The display infos of the fields in the cells of a row (none without the row). */
	private static Vector rowFields(JetRptTableRowObject row)
	{
		Vector result = new Vector();
		// A null row gives an empty vector, so a table without a header or footer still gets a
		// HeaderInfo or FooterInfo.
		Vector cells = row == null ? null : row.getTableCells();
		for(int i = 0; cells != null && i < cells.size(); i++)
		{
			Vector children = ((jet.controls.JetObject)cells.elementAt(i)).getChildren();
			for(int j = 0; children != null && j < children.size(); j++)
			{
				if(children.elementAt(j) instanceof JetRptField)
				{
					JetRptField f = (JetRptField)children.elementAt(j);
					// A data base field is named by its column, any other field by its display
					// name. The display name is always the second value.
					String name = f instanceof JetRptDBField ? ((JetRptDBField)f).columnName.get() : f.getDisplayName();
					result.add(new DisplayFieldInfo(null, name, f.getDisplayName(), null, 0, 0, 0, 0));
				}
			}
		}
		return result;
	}

	public HeaderInfo getHeaderInfo()
	{
		return headerInfo;
	}

	public void setHeaderInfo(HeaderInfo headerInfo)
	{
		this.headerInfo = headerInfo;
	}

	public FooterInfo getFooterInfo()
	{
		return footerInfo;
	}

	public void setFooterInfo(FooterInfo footerInfo)
	{
		this.footerInfo = footerInfo;
	}

	public Vector getChildren()
	{
		return children;
	}

	public boolean addChild(Object child)
	{
		// Only GroupInfo and DetailInfo get their parent set; any other object is added without
		// one.
		if(child instanceof DetailInfo)
			((DetailInfo)child).setParent(this);
		else if(child instanceof GroupInfo)
			((GroupInfo)child).setParent(this);
		return children.add(child);
	}

	public boolean removeChild(Object child)
	{
		return children.remove(child);
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public boolean isStyleInherit()
	{
		return styleInherit;
	}

	public void setStyleInherit(boolean styleInherit)
	{
		this.styleInherit = styleInherit;
	}

	public boolean isHorizontal()
	{
		return horizontal;
	}

	public void setHorizontal(boolean horizontal)
	{
		this.horizontal = horizontal;
	}

	/**
	 * Takes the formats of the cells of table as they are now.
	 */
	public void refreshCellsInfo(JetRptNewTable table)
	{
		cellsInfo = TableCellInfo.getTableCellInfo(table);
	}

	public TableCellInfo getCellsInfo()
	{
		return cellsInfo;
	}
}
