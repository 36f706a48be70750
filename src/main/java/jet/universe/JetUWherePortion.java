/*
 * Holds a named SQL condition with two string properties, category and type. JetUUniverse finds
 * portions by name and category, both compared without regard to case, and lists them by type.
 */
package jet.universe;

import jet.controls.JetString;

/**
 * A named WHERE portion of a data source: SQL condition text that a report or a user may add to a
 * query. Category groups portions (for example by user), and Type tells what the text is for.
 */
public class JetUWherePortion extends JetUResourceEntity {

	/**
	 * The condition text as stored; JetUUniverse stores joined conditions here in the form (a) AND
	 * (b).
	 */
	public JetString wherePortion;
	public JetString category;
	public JetString type;

	public JetUWherePortion() {
		super();
	}

	public JetUWherePortion(String name, String category, String type, String where) {
		super(name, "");
		this.category.set(category);
		this.type.set(type);
		this.wherePortion.set(where);
	}

	void init() {
		super.init();
		wherePortion = new JetString(this, "WherePortion");
		category = new JetString(this, "Category");
		type = new JetString(this, "Type");
	}

	public String getWherePortion() {
		return wherePortion.get();
	}

	public void setWherePortion(String s) {
		wherePortion.set(s);
	}

	public String getCategory() {
		return category.get();
	}

	public String getType() {
		return type.get();
	}

	public String getInstancePrefix() {
		return "WherePortion";
	}
}
