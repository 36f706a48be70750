/*
 * Base of the chart property sets. Each subclass creates its properties on the owner with prefixed
 * names and passes them to keep, which records their names in order. A nested set is kept by
 * copying the names it has recorded, so it must be fully built before the outer set keeps it.
 * addToGroup then places every recorded name in the given group of the owner.
 */
package jet.report.chart;

import java.util.Vector;

import jet.controls.JetObject;
import jet.controls.JetProperty;

/**
 * A set of properties that one part of a chart (its background, a pen, an axis ...) keeps on the
 * report object that owns it, each named by the part's prefix and its own name ("Paper" and
 * "BorderStyle" give "PaperBorderStyle"). addToGroup shows all of them in a property group.
 */
abstract class JetChartPropertyGroup
{
	protected final JetObject owner;
	protected final String prefix;
	private final Vector names = new Vector();

	JetChartPropertyGroup(JetObject owner, String prefix)
	{
		this.owner = owner;
		// A null prefix is treated as empty, so names are the bare suffixes.
		this.prefix = prefix == null ? "" : prefix;
	}

	/** The full name of one of the part's properties. */
	protected String name(String suffix)
	{
		return prefix + suffix;
	}

	/** Keeps a property of the part, so that addToGroup shows it. */
	protected JetProperty keep(JetProperty p)
	{
		names.addElement(p.getName());
		return p;
	}

	/** Keeps the properties of a part inside this one. */
	protected void keep(JetChartPropertyGroup part)
	{
		// Copies only the names the part holds now; names it records later are not added.
		names.addAll(part.names);
	}

	/**
	 * Names are added in the order they were kept, nested parts at the point where they were kept.
	 */
	public void addToGroup(String group)
	{
		for (int i = 0; i < names.size(); i++)
			owner.addPropertyToGroup((String)names.elementAt(i), group);
	}
}
