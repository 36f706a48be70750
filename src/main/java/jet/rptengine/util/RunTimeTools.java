/*
 * Answers layout questions about a report template without a real result: each property check
 * builds a throwaway JRObjectResult bound to the template and reads the property against the given
 * record. Column names gathered from DB fields, chart mappings and field-driven properties are
 * upper-cased and de-duplicated, the form isDenyByCLS expects in a denied-field vector. The chart
 * helpers act on a DSChartPlatform: checkCategoryAndSeries may set category and series fields from
 * parameters, and makechartdata reads the group's records into categories, series and a value
 * cube, then marks the data ready.
 */
package jet.rptengine.util;

import com.mirevo.util.JRLog;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import chart.ChartDefinition;

import jet.JRStopEngineException;
import jet.connect.DbBit;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetProperty;
import jet.dataengine.api.Group;
import jet.dataengine.api.dbbuffer.JDbBufferCursor;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.datastream.DSChartPlatform;
import jet.datastream.JRObjectResult;
import jet.report.JRObjectTemplate;
import jet.report.JetRptDBField;
import jet.report.chart.JetRptChartPlatform;
import jet.rptengine.JReportEngine;
import jet.rptengine.creator.ExecuteEnv;
import jet.util.Propertiable;

/**
 * What the engine asks of a template while it lays out, when no result of it exists yet: its
 * properties as the current record makes them (a property changed by a field or formula takes
 * that column's value), the names of those columns, whether column level security denies it, and
 * the data of a chart that fetches its own.
 */
public class RunTimeTools
{
	/** A result of the template, only to read the template's properties against a record. */
	private static JRObjectResult reader(JRObjectTemplate template)
	{
		// A fresh result per call, so nothing read here is cached between checks.
		JRObjectResult r = new JRObjectResult();
		r.setTemplate(template);
		return r;
	}

	public Propertiable getPropertyByName(JRObjectTemplate template, String name, JRecord record)
	{
		// Passes back whatever the result's lookup gives, null included; getTOCAnchor and
		// getTOCDisplayValue handle that null.
		return reader(template).getPropertyByName(name, record);
	}

	public boolean isSuppressed(JRObjectTemplate template, JRecord record)
	{
		// Only when bFSuppressed is set is cFSuppressed evaluated against the record, with
		// bNSuppressed passed along to getBoolean; otherwise bNSuppressed is returned without
		// building a reader.
		return template.bFSuppressed ? reader(template).getBoolean(template.cFSuppressed, record, template.bNSuppressed) : template.bNSuppressed;
	}

	public boolean isInvisible(JRObjectTemplate template, JRecord record)
	{
		return template.bFInvisible ? reader(template).getBoolean(template.cFInvisible, record, template.bNInvisible) : template.bNInvisible;
	}

	public boolean isSuppressIfNoRecord(JRObjectTemplate template, JRecord record)
	{
		return template.bFSuppressedIfNoRecords ? reader(template).getBoolean(template.cFSuppressedIfNoRecords, record, template.bNSuppressedIfNoRecords) : template.bNSuppressedIfNoRecords;
	}

	public boolean isSuppressEmpty(JRObjectTemplate template, JRecord record)
	{
		return template.getSuppressEmpty(reader(template));
	}

	public int getX_Value(JRObjectTemplate template, JRecord record)
	{
		// Coordinates follow the same choice: cFX is read as an int against the record when bFX is
		// set, else iNX is returned as stored.
		return template.bFX ? reader(template).getInt(template.cFX, true, record, template.iNX) : template.iNX;
	}

	public int getY_Value(JRObjectTemplate template, JRecord record)
	{
		return template.bFY ? reader(template).getInt(template.cFY, true, record, template.iNY) : template.iNY;
	}

	/** Whether the template is a TOC anchor, its TOCAnchor property taken from the record. */
	public boolean getTOCAnchor(JRObjectTemplate template, JRecord record)
	{
		// A JetBoolean property answers directly. Any other property counts as true only when its
		// object's text is "true" in any letter case, so a null property, a null object or text
		// such as "yes" gives false.
		Propertiable p = getPropertyByName(template, "TOCAnchor", record);
		if (p instanceof JetBoolean)
			return ((JetBoolean)p).get();
		return p != null && p.getObject() != null && Boolean.valueOf(p.getObject().toString()).booleanValue();
	}

	/** The text the TOC shows for the template, its AnchorDispValue taken from the record. */
	public String getTOCDisplayValue(JRObjectTemplate template, JRecord record)
	{
		Propertiable p = getPropertyByName(template, "AnchorDispValue", record);
		// Null means no display text, both when the property is missing and when it holds no
		// object.
		return p == null || p.getObject() == null ? null : p.getObject().toString();
	}

	/** Whether the template shows a column: a DB field, a chart's mapped fields, or a property changed by a field. */
	public boolean hasMappingFld(JRObjectTemplate template)
	{
		// Builds the full name list only to test its size, so it costs as much as isDenyByCLS.
		return mappedNames(template).size() > 0;
	}

	/** Whether one of the columns the template shows is among the denied ones (upper-case names). */
	public boolean isDenyByCLS(JRObjectTemplate template, Vector deniedFlds)
	{
		// A null vector means nothing is denied; an empty one gives false through the loop.
		if (deniedFlds == null)
			return false;
		ArrayList names = mappedNames(template);
		// Vector.contains uses equals, so a denied entry "Name" does not match the upper-cased
		// "NAME" built here.
		for (int i = 0; i < names.size(); i++)
			if (deniedFlds.contains(names.get(i)))
				return true;
		return false;
	}

	private ArrayList mappedNames(JRObjectTemplate template)
	{
		// Field-driven property names come first; the template's own column or chart mappings are
		// added after, skipping any already listed.
		ArrayList names = parseComponentProperty(template, null);
		if (template instanceof JetRptDBField)
			addName(names, ((JetRptDBField)template).getColumnName(null));
		else if (template instanceof JetRptChartPlatform) {
			String[] mapped = ((JetRptChartPlatform)template).getMappingNames();
			// A null mapping array adds nothing, and null or empty entries are dropped by addName.
			for (int i = 0; mapped != null && i < mapped.length; i++)
				addName(names, mapped[i]);
		}
		return names;
	}

	private static void addName(ArrayList names, String name)
	{
		// Null and empty names never enter the list, so a template with nothing mapped gives an
		// empty list and hasMappingFld answers false.
		if (name == null || name.length() == 0)
			return;
		name = name.toUpperCase();
		// First-seen order is kept and repeats are dropped after upper-casing, so "Amount" and
		// "AMOUNT" give one entry.
		if (!names.contains(name))
			names.add(name);
	}

	/**
	 * The columns (fields and formulas, upper case, without repeats) that properties of the
	 * template are changed by: the values the results of the template keep for themselves.
	 */
	public static ArrayList parseComponentProperty(JRObjectTemplate template, ExecuteEnv env)
	{
		ArrayList names = new ArrayList();
		// A null template yields an empty, modifiable list rather than null.
		if (template == null)
			return names;
		Vector prim = template.getPrimByF();
		// A null vector is skipped, and null elements are passed over without ending the loop.
		for (int i = 0; prim != null && i < prim.size(); i++)
			if (prim.elementAt(i) != null)
				addName(names, prim.elementAt(i).toString());
		Enumeration props = template.getProperties().elements();
		while (props.hasMoreElements()) {
			Object p = props.nextElement();
			// Only JetProperty values flagged as changed by another value and holding an object
			// count; the object's text is taken as the column name.
			if (p instanceof JetProperty && ((JetProperty)p).isChangeByOther() && ((JetProperty)p).getObject() != null)
				addName(names, ((JetProperty)p).getObject().toString());
		}
		return names;
	}

	/**
	 * The text of a group value as a TOC entry or anchor shows it: control characters (the
	 * anchor separator among them) become spaces, and it is trimmed.
	 */
	public static String cover(String value)
	{
		// Null maps to the empty string, so callers never get null back.
		if (value == null)
			return "";
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Every char below the space, tab and newline included, becomes a space; for example
			// "A\tB\n" turns into "A B " and then "A B" after trim.
			sb.append(c < ' ' ? ' ' : c);
		}
		return sb.toString().trim();
	}

	/** Whether the name is one of the engine's parameters (case-insensitive). */
	public static boolean checkParameterName(JReportEngine engine, String name)
	{
		Hashtable params = engine.getParameters();
		// No parameters or a null name answer false without scanning.
		if (params == null || name == null)
			return false;
		// A linear scan comparing each key's text without regard to case, so "Year" matches a key
		// "YEAR", which a plain Hashtable lookup would miss.
		Enumeration keys = params.keys();
		while (keys.hasMoreElements())
			if (name.equalsIgnoreCase(keys.nextElement().toString()))
				return true;
		return false;
	}

	/**
	 * A chart whose category or series is named by a parameter takes the field the parameter's
	 * value names.
	 */
	public static void checkCategoryAndSeries(Hashtable params, DSChartPlatform dscp)
	{
		// The platform's template must be a JetRptChartPlatform, or the cast throws.
		ChartDefinition cd = ((JetRptChartPlatform)dscp.getTemplate()).getChartDefinition();
		String cat = paramValue(params, cd.getCategory());
		// Only a parameter that yields a value replaces the field; otherwise the platform keeps
		// what it had.
		if (cat != null)
			dscp.setCatSpecF(cat);
		String ser = paramValue(params, cd.getSeries());
		if (ser != null)
			dscp.setSeriSpecF(ser);
	}

	private static String paramValue(Hashtable params, String name)
	{
		if (params == null || name == null)
			return null;
		// Tried as given and then upper-cased, so "Region" finds a key "REGION", but a mixed-case
		// key is found only by its exact name.
		Object p = params.get(name);
		if (p == null)
			p = params.get(name.toUpperCase());
		if (p == null)
			return null;
		try {
			// Reads the value through a public no-argument getValue found by reflection; a null
			// value gives null, so no field is set.
			Object v = p.getClass().getMethod("getValue").invoke(p);
			return v == null ? null : v.toString();
		} catch (Exception e) {
			// Any reflective failure, such as a missing getValue, falls back to the parameter's
			// own text.
			return p.toString();
		}
	}

	/** The value names the chart shows: each without the qualifier before its last dot. */
	public static void CheckQualifyValueNames(ChartDefinition cd, DSChartPlatform dscp)
	{
		String[] names = cd.getIndexedValueNames();
		String[] shown = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String n = names[i];
			// lastIndexOf gives -1 when there is no dot, so substring(0) keeps the whole name:
			// "Orders.Total" becomes "Total", "a.b.c" becomes "c", and null stays null.
			shown[i] = n == null ? null : n.substring(n.lastIndexOf('.') + 1);
		}
		dscp.setDisplayValueNames(shown);
	}

	/**
	 * Fills the chart's data from the records of the group: the categories and series in the
	 * order they first appear, and for each value field, series and category the value of the last
	 * record that has them.
	 */
	public static void makechartdata(Group g, DSChartPlatform dscp)
	{
		ChartDefinition cd = ((JetRptChartPlatform)dscp.getTemplate()).getChartDefinition();
		// The platform's own field names win over the chart definition's when they are set.
		String catName = dscp.getCatSecF() != null ? dscp.getCatSecF() : cd.getCategory();
		String serName = dscp.getSeriSpecF() != null ? dscp.getSeriSpecF() : cd.getSeries();
		String[] fields = cd.getIndexedFieldNames();
		List categories = new ArrayList();
		// Null means the chart has no series; it stays null through setSerieses and every row goes
		// to series slot 0.
		List serieses = serName == null ? null : new ArrayList();
		ArrayList rows = new ArrayList();
		try {
			JDbBufferCursor cursor = g.getDbBuffer();
			JRecord rec = cursor.createRecord();
			int[] indexes = g.allRecords();
			for (int i = 0; indexes != null && i < indexes.length; i++) {
				rec.setRecordIndex(indexes[i]);
				// One record object is moved to each index and refreshed before its cells are
				// read.
				rec.refresh(false);
				// Cells are looked up by upper-cased name; with no category field every row's
				// category is null, giving a single null category.
				Object cat = catName == null ? null : value(rec.getCell(catName.toUpperCase()));
				Object ser = serName == null ? null : value(rec.getCell(serName.toUpperCase()));
				// contains uses equals, so a category keeps the place of its first appearance:
				// records with A, B, A give categories [A, B].
				if (!categories.contains(cat))
					categories.add(cat);
				if (serieses != null && !serieses.contains(ser))
					serieses.add(ser);
				Object[] vals = new Object[fields.length];
				for (int k = 0; k < fields.length; k++)
					vals[k] = value(rec.getCell(fields[k].toUpperCase()));
				// Rows are kept so the cube can be sized once all categories and series are known.
				rows.add(new Object[] { cat, ser, vals });
			}
		} catch (Exception e) {
			// A failure part way is logged at level 2, and the rows read so far still fill the
			// cube, which is then marked ready.
			if (JRLog.isError(2))
				JRLog.error(2, e);
		}
		// Without series one slot stands in for the series axis.
		int sz = serieses == null ? 1 : serieses.size();
		List cube = new ArrayList();
		// The cube is indexed [value field][series][category], every cell starting as null, so a
		// combination with no record stays null.
		for (int v = 0; v < fields.length; v++) {
			List series = new ArrayList();
			for (int s = 0; s < sz; s++) {
				List sub = new ArrayList();
				for (int c = 0; c < categories.size(); c++)
					sub.add(null);
				series.add(sub);
			}
			cube.add(series);
		}
		// Later rows overwrite earlier ones in the same cell: rows (A,X,1), (B,X,2), (A,X,3) leave
		// value field 0, series X as [3, 2].
		for (int r = 0; r < rows.size(); r++) {
			Object[] row = (Object[])rows.get(r);
			// Both indexes are always found, since each row's category and series entered the
			// lists before the row was stored.
			int c = categories.indexOf(row[0]);
			int s = serieses == null ? 0 : serieses.indexOf(row[1]);
			Object[] vals = (Object[])row[2];
			for (int v = 0; v < vals.length; v++)
				((List)((List)cube.get(v)).get(s)).set(c, vals[v]);
		}
		dscp.setCategories(categories);
		dscp.setSerieses(serieses);
		dscp.setDataCube(cube);
		// Ready is set even when no record was read, leaving empty categories and a cube of empty
		// lists.
		dscp.setDataReady(true);
	}

	private static Object value(DbValue dv)
	{
		// A missing cell or a SQL null becomes null, a bit becomes a Boolean, and other values
		// give their object as is.
		if (dv == null || dv.isNull())
			return null;
		if (dv instanceof DbBit)
			return Boolean.valueOf(((DbBit)dv).get());
		return dv.getObject();
	}

	/** The record with the chart's own page-level formulas computed on it. */
	public static JRecord initFormulas(Group g, JRecord record, JReportEngine engine, JetRptChartPlatform cp)
	{
		try {
			// On JRStopEngineException the error is logged and the record is returned unchanged,
			// so the caller goes on without the chart's formulas.
			return ExecuteEnv.calculatePLFormula(engine, record, cp);
		} catch (JRStopEngineException e) {
			if (JRLog.isError(2))
				JRLog.error(2, e);
			return record;
		}
	}
}
