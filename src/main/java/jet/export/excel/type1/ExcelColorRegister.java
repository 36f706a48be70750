/*
 * registerColorForPage walks the page with the same collect used by the row and column templates,
 * so it sees exactly the objects that will be written, with split containers standing as single
 * objects. For each one it picks the colour getter by type and registers the result, queues split
 * containers with the exporter, and records the summary functions of database fields.
 */
package jet.export.excel.type1;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jet.JRStopEngineException;
import jet.datastream.Communicator;
import jet.datastream.DSContainer;
import jet.datastream.DSCTField;
import jet.datastream.DSDBField;
import jet.datastream.DSField;
import jet.datastream.DSPage;
import jet.datastream.DSParagraphText;
import jet.datastream.JRObjectResult;
import jet.datastream.JRVisiableResult;
import jet.datastream.render.Render;
import jet.export.excel.ExcelToolkit;
import jet.export.util.ExportUtil;

/**
 * The first pass over a page: puts the colours of its objects into the palette, hands the
 * containers written to sheets of their own to the exporter, and registers with the formula
 * writer the group summaries its summary fields stand for (group -> field -> functions, for the
 * main report or for subreports), so the second pass can turn them into formulas.
 */
public class ExcelColorRegister
{
	private final ExportToXlsType1 exporter;
	private final ExcelColor excelColor;
	private final ExcelFomular excelFormula;
	private final Communicator communicator;
	private final boolean exportShape;

	public ExcelColorRegister(ExportToXlsType1 exporter, ExcelColor excelColor, ExcelFomular excelFormula, Communicator communicator, boolean exportShape)
	{
		this.exporter = exporter;
		this.excelColor = excelColor;
		this.excelFormula = excelFormula;
		this.communicator = communicator;
		this.exportShape = exportShape;
	}

	public void registerColorForPage(DSPage page) throws JRStopEngineException
	{
		List entries = new ArrayList();
		ExcelRowTemplateMaker.collect(page, exportShape, entries);
		// Subreports are found by walking the page's children directly, because collect enters
		// ordinary containers without keeping them as entries.
		registerSubReports(page);
		for(int i = 0; i < entries.size(); i++)
		{
			ExcelRowTemplateMaker.Entry e = (ExcelRowTemplateMaker.Entry)entries.get(i);
			Object obj = e.object;
			// An image-like field is collected as its Render; its parent is used instead, so an
			// image field is still coloured and summarised as a field.
			if(obj instanceof Render)
				obj = ((Render)obj).getParent();
			if(obj instanceof DSCTField)
				excelColor.register(excelColor.getCrosstabFieldColor((DSCTField)obj));
			else if(obj instanceof DSField)
				excelColor.register(excelColor.getFieldColor((DSField)obj));
			else if(obj instanceof DSParagraphText)
				excelColor.register(excelColor.getParaTextColor((DSParagraphText)obj));
			else if(obj instanceof JRVisiableResult)
				excelColor.register(excelColor.getUDOColor((JRVisiableResult)obj));

			// A split container is collected as one entry and not entered, so this is where the
			// exporter learns of it, each time a page holding it is registered.
			if(obj instanceof DSContainer && ExcelToolkit.isSplit((DSContainer)obj))
				exporter.addContainer((DSContainer)obj);
			if(obj instanceof DSDBField)
				registerSummary((DSDBField)obj, e.subIdx, e.inSubReport);
		}
	}

	/**
	 * Gives each subreport the formula writer walks its entry (templateIndex*X*Y) with the
	 * subreport summary tables, as searchContainer looks it up.
	 */
	private void registerSubReports(DSContainer container)
	{
		Vector children = container.getChildren();
		for(int i = 0; children != null && i < children.size(); i++)
		{
			Object child = ExportUtil.getRealObject((JRObjectResult)children.elementAt(i));
			if(!(child instanceof DSContainer))
				continue;
			DSContainer c = (DSContainer)child;
			if(ExcelToolkit.isProcessedAsSubReport(c))
				excelFormula.getSubreport().put(ExcelFomular.subReportKey(c),
						new Hashtable[] { excelFormula.getSubGps(), excelFormula.getSubSumOns() });
			// Descends into every container, including subreports and split ones, so nested
			// subreports are found too.
			registerSubReports(c);
		}
	}

	/**
	 * The summary info of a field is {0: field column, 1: function, 2: group, 3: group suffix};
	 * the group key is built as the formula writer matches it (upper case, suffix after '_',
	 * replaced by a parameter of that name).
	 */
	private void registerSummary(DSDBField field, int subIdx, boolean inSubReport)
	{
		// Without a communicator, without summary info, or with any of column, function or group
		// missing, the field adds nothing.
		if(communicator == null)
			return;
		Hashtable info = communicator.getFldSummaryInfo(subIdx, field.getTemplateIndex());
		if(info == null || info.isEmpty())
			return;
		Object column = info.get(new Integer(0));
		Object function = info.get(new Integer(1));
		Object group = info.get(new Integer(2));
		if(column == null || function == null || group == null)
			return;
		// Example: group Region with suffix a and function Sum on column Amount gives groupKey
		// REGION_A; if the parameters hold REGION_A its value, not upper-cased, becomes the key,
		// and Sum is then added under groups[key][AMOUNT].
		String groupKey = group.toString().toUpperCase();
		Object suffix = info.get(new Integer(3));
		if(suffix != null && suffix.toString().length() > 0)
			groupKey = groupKey + '_' + suffix.toString().toUpperCase();
		Hashtable params = excelFormula.get_parameter();
		if(params != null && params.get(groupKey) != null)
			groupKey = params.get(groupKey).toString();
		// Fields found inside a subreport go to the subreport group table, all others to the main
		// one.
		Hashtable groups = inSubReport ? excelFormula.getSubGps() : excelFormula.getGroups();
		Hashtable perGroup = (Hashtable)groups.get(groupKey);
		if(perGroup == null)
		{
			perGroup = new Hashtable();
			groups.put(groupKey, perGroup);
		}
		String fieldKey = column.toString().toUpperCase();
		Vector functions = (Vector)perGroup.get(fieldKey);
		if(functions == null)
		{
			functions = new Vector();
			perGroup.put(fieldKey, functions);
		}
		// The same function met again, for instance on every page, is kept once.
		if(!functions.contains(function.toString()))
			functions.addElement(function.toString());
	}
}
