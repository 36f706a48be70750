/*
 * Each initialSubLinks overload turns link definitions into DbValueComparer conditions appended to
 * subLinks, and may add container names. Nothing is cleared, so calling them again on one object
 * adds to what is already there. Values are found in a fixed order: for sub links, the main report
 * parameter first and then the record cell; for report links, the values handed in first and then
 * the engine's parameter. Values read from a record are cloned.
 */
package jet.rptengine;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jet.connect.DbValue;
import jet.controls.JetObject;
import jet.formula.ParamDesc;
import jet.dataengine.api.dbbuffer.JRecord;
import jet.report.JetLink;
import jet.report.JetRptParamLink;
import jet.report.JetRptSubLink;
import jet.report.JetRptSubLinkContainer;
import jet.reportset.DataSet;
import jet.rptservice.api.exception.JRScheduleException;
import jet.util.DbValueComparer;

/**
 * The conditions that link a report part (subreport, linked report, or a chart, cross tab, table
 * or value container with its own query) to the record it is shown for: one condition per link,
 * "column of the linked data" operator "value of the main column" (the main column's parameter
 * when the main report has one of that name). Also names the data containers the conditions apply
 * to and the data set they are written against.
 */
public class JSubLinkContainer
{
	/**
	 * Conditions in the order they were added.
	 */
	private List subLinks = new ArrayList();
	private List dataContainerNames = new ArrayList();
	private DataSet dataSet;
	private JReportEngine reportEngine;

	public JSubLinkContainer()
	{
	}

	/**
	 * Conditions for the given object's own data.
	 */
	public JSubLinkContainer(JetObject target)
	{
		// A null target leaves the list of names empty.
		if (target != null)
			dataContainerNames.add(target.getInstName());
	}

	public void setReportEngine(JReportEngine engine)
	{
		reportEngine = engine;
	}

	/**
	 * The conditions, as DbValueComparers.
	 */
	public List getSubLinks()
	{
		return subLinks;
	}

	public List getDataContainerNames()
	{
		return dataContainerNames;
	}

	public DataSet getDataSet()
	{
		return dataSet;
	}

	public void setDataSet(DataSet dataSet)
	{
		this.dataSet = dataSet;
	}

	/**
	 * Adds the condition of one link, its value taken from the main record.
	 */
	public void initialSubLinks(JReportEngine engine, JetRptSubLink link, JRecord record)
	{
		reportEngine = engine;
		addLink(link.sNSubColumn, link.sNOperator, lookupValue(engine, link.sNMainColumn, record));
	}

	/**
	 * Adds the conditions of a subreport's link container (none when it is null) and of its
	 * parameter links; a parameter link hands the subreport parameter the main column's value, or
	 * the main report parameter's when it links parameters. The container's target components are
	 * the data containers the conditions apply to.
	 */
	public void initialSubLinks(JReportEngine engine, JetRptSubLinkContainer container, List paraLinks, JRecord record)
	{
		reportEngine = engine;
		if (container != null)
		{
			List links = container.getSubLinks();
			// A container whose link list is null adds no conditions.
			for (int i = 0; links != null && i < links.size(); i++)
			{
				JetRptSubLink link = (JetRptSubLink)links.get(i);
				addLink(link.sNSubColumn, link.sNOperator, lookupValue(engine, link.sNMainColumn, record));
			}
			if (container.targetCompInst != null && container.targetCompInst.get() != null)
				dataContainerNames.addAll(container.targetCompInst.get());
		}
		for (int i = 0; paraLinks != null && i < paraLinks.size(); i++)
		{
			JetRptParamLink link = (JetRptParamLink)paraLinks.get(i);
			DbValue value;
			// An iNIsColumn of 1 means the main side is a column of the record, looked up by the
			// upper-cased name and null when the record or cell is missing; any other value means
			// a main report parameter.
			if (link.iNIsColumn == 1)
				value = record == null || record.getCell(link.sNMainColumn.toUpperCase()) == null ? null
					: (DbValue)record.getCell(link.sNMainColumn.toUpperCase()).clone();
			else
			{
				ParamDesc param = engine.getParameter(link.sNMainColumn);
				value = param == null ? null : param.getValue();
			}
			// Parameter links always compare for equality.
			addLink(link.sNSubColumn, "=", value);
		}
	}

	/**
	 * Adds the conditions of a report link, each value taken from the values of the object the
	 * link was followed from (DbValueComparers by column); the target components are the data
	 * containers of the linked report the conditions apply to.
	 */
	public void initialSubLinks(JetLink link, Vector targetComps, List availableValues) throws JRScheduleException
	{
		if (targetComps != null)
			dataContainerNames.addAll(targetComps);
		Vector links = link.getLink().links;
		for (int i = 0; i < links.size(); i++)
		{
			JetRptSubLink sub = (JetRptSubLink)links.elementAt(i);
			DbValue value = null;
			// The first handed-in value whose column matches, ignoring case, is used.
			for (int j = 0; availableValues != null && j < availableValues.size(); j++)
			{
				DbValueComparer v = (DbValueComparer)availableValues.get(j);
				if (v.columnName != null && v.columnName.equalsIgnoreCase(sub.sNMainColumn))
				{
					value = v.value;
					break;
				}
			}
			// Falls back to a parameter only when an engine was set earlier through
			// setReportEngine or another overload, since this one sets none.
			if (value == null && reportEngine != null)
			{
				ParamDesc param = reportEngine.getParameter(sub.sNMainColumn);
				value = param == null ? null : param.getValue();
			}
			addLink(sub.sNSubColumn, sub.sNOperator, value);
		}
	}

	private void addLink(String column, String operator, DbValue value)
	{
		DbValueComparer comparer = new DbValueComparer();
		comparer.columnName = column;
		// The operator is stored as the code DbValueComparer gives for its name.
		comparer.operator = DbValueComparer.getOperatorForName(operator);
		comparer.value = value;
		subLinks.add(comparer);
	}

	private static DbValue lookupValue(JReportEngine engine, String mainColumn, JRecord record)
	{
		// A parameter of the same name wins over the record: for main column CUSTOMER_ID, a
		// parameter of that name supplies the value even when the record holds the column.
		ParamDesc param = engine == null ? null : engine.getParameter(mainColumn);
		if (param != null)
			return param.getValue();
		DbValue cell = record == null ? null : record.getCell(mainColumn.toUpperCase());
		// The cell is cloned rather than shared with the record.
		return cell == null ? null : (DbValue)cell.clone();
	}
}
