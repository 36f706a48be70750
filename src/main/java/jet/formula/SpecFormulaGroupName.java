/*
 * Turns range keys into group names. SpecFormula writes the key into the target column first, and
 * this formula then reads it from there. The name comes from the same SpecFormulaInfo.
 */
package jet.formula;

import jet.connect.DbValue;

/**
 * The formula that writes the group name of a group by range: it reads the key that SpecFormula
 * wrote into the target column and writes its name (see SpecFormulaInfo.groupName) into its own
 * column.
 */
public class SpecFormulaGroupName extends SpecFormula
{
	public SpecFormulaGroupName(SpecFormulaInfo info)
	{
		super(info);
	}

	public DbValue exec(JavaFormula javaFormula)
	{
		DbValue name = javaFormula.cell(getColDesc());
		// When the record has no name cell, nothing is written and null is returned.
		if (name != null)
			name.setValue(info.groupName(javaFormula.cell(target)));
		return name;
	}
}
