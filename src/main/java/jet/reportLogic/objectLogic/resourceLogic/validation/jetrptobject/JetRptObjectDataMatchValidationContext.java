/*
 * Compares the column names a report object refers to against the names its data set offers.
 * getUnmatchedColumnNames walks the object's properties, and with deep set its children
 * recursively. Each JetColumnName and each entry of a JetColumnVector goes through check, which
 * asks isResourceName. The data set's names are read on the first lookup and kept trimmed and
 * upper-cased for the life of this context.
 */
package jet.reportLogic.objectLogic.resourceLogic.validation.jetrptobject;

import com.mirevo.validation.ValidationContext;

import java.util.Enumeration;
import java.util.Vector;

import jet.controls.JetColumnName;
import jet.controls.JetColumnVector;
import jet.controls.JetObject;
import jet.controls.JetProperty;
import jet.report.JetRptObject;
import jet.reportLogic.objectLogic.ObjectLogicFactory;
import jet.reportset.JetRptDataSet;

/**
 * A report object and the data set it is to be checked against. The validators ask it for the
 * column names the object uses that the data set does not offer (compared trimmed and ignoring
 * case).
 */
public class JetRptObjectDataMatchValidationContext implements ValidationContext
{

	private JetRptObject object;
	private JetRptDataSet dataSet;
	/**
	 * Normalised data-set names; null until the first isResourceName call.
	 */
	private Vector resourceNames;

	public JetRptObjectDataMatchValidationContext(JetRptObject object, JetRptDataSet dataSet)
	{
		this.object = object;
		this.dataSet = dataSet;
	}

	public JetRptObject getJetRptObject()
	{
		return object;
	}

	public JetRptDataSet getJetRptDataSet()
	{
		return dataSet;
	}

	/**
	 * Whether the data set offers that name.
	 */
	public boolean isResourceName(String name)
	{
		// Filled on first use and reused for every later lookup made through this context.
		if(resourceNames == null)
		{
			resourceNames = new Vector();
			// A null list from the data-set logic leaves the cache empty, so every name then
			// counts as unmatched.
			Vector names = ObjectLogicFactory.getDataSetLogic().getResourceNames(dataSet, 0);
			for(int i = 0; names != null && i < names.size(); i++)
				resourceNames.add(String.valueOf(names.get(i)).trim().toUpperCase());
		}
		// Both sides are trimmed and upper-cased, so " price" matches a resource named "PRICE ";
		// null never matches.
		return name != null && resourceNames.contains(name.trim().toUpperCase());
	}

	/**
	 * The column names used by obj (and, when deep, by the objects in it) that the data set does
	 * not offer.
	 */
	public Vector getUnmatchedColumnNames(JetObject obj, boolean deep)
	{
		// The Vector keeps names in the order they are met: the object's own properties first,
		// then each child depth-first.
		Vector result = new Vector();
		collect(obj, deep, result);
		return result;
	}

	private void collect(JetObject obj, boolean deep, Vector result)
	{
		Enumeration props = obj.getProperties().elements();
		while(props.hasMoreElements())
		{
			JetProperty p = (JetProperty)props.nextElement();
			if(p instanceof JetColumnName)
				check(p.toString(), result);
			else if(p instanceof JetColumnVector)
			{
				Vector values = ((JetColumnVector)p).get();
				for(int i = 0; values != null && i < values.size(); i++)
					check(String.valueOf(values.elementAt(i)), result);
			}
		}
		// A shallow walk stops after the object's own properties.
		if(!deep)
			return;
		Vector children = obj.getChildren();
		// Children that are not JetObjects are skipped.
		for(int i = 0; children != null && i < children.size(); i++)
			if(children.elementAt(i) instanceof JetObject)
				collect((JetObject)children.elementAt(i), deep, result);
	}

	private void check(String name, Vector result)
	{
		// Blank names are ignored, so an unset column property never counts as a mismatch.
		if(name == null || name.trim().length() == 0)
			return;
		// Repeats are dropped by exact string only, so "Price" and "PRICE" can both be listed even
		// though the lookup treats them alike.
		if(!isResourceName(name) && !result.contains(name))
			result.add(name);
	}
}
