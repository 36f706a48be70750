/*
 * Writes a group by range key into the record. setColDesc names the formula after its output
 * column, and setTarget must give the input column before exec runs. exec then finds both cells in
 * the record and lets the SpecFormulaInfo compute the key.
 */
package jet.formula;

import java.sql.Types;

import jet.connect.DbValue;

/**
 * The formula of a group by range: it reads the record's cell of the target column and writes the
 * key of the range it falls in (see SpecFormulaInfo) into the record's cell of its own column.
 */
public class SpecFormula extends JetRptFormula
{
	protected SpecFormulaInfo info;
	protected jet.connect.DbColDesc target;

	public SpecFormula(SpecFormulaInfo info)
	{
		this.info = info;
		formulainfo = new FormulaInfo();
		// The formula is built already marked as parsed with an empty FormulaInfo, so it has no
		// text references.
		setParseStatus(true);
	}

	public void setTarget(jet.connect.DbColDesc target)
	{
		this.target = target;
	}

	/** The column the key is written to; it names the formula. */
	public void setColDesc(jet.connect.DbColDesc desc)
	{
		super.setColDesc(desc);
		setName(desc.getColName());
	}

	public SpecFormulaInfo getSpecFormulaInfo()
	{
		return info;
	}

	public boolean isValueChange()
	{
		return info instanceof SpecFormulaValueChange;
	}

	/** The SQL type of the key of a value change group: the group's number. */
	public static int getKeyTypeValChan(int sqlType)
	{
		return Types.BIGINT;
	}

	public DbValue exec(JavaFormula javaFormula)
	{
		DbValue key = javaFormula.cell(getColDesc());
		// When the record has no cell for this column, no key is computed and null is returned.
		if (key != null)
			info.computeKey(javaFormula.cell(target), key);
		return key;
	}

	public DbValue execConstFML(JavaFormula javaFormula)
	{
		// Both entry points write the key cell.
		return exec(javaFormula);
	}
}
