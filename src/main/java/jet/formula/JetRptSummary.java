/*
 * Builds a summary formula from its parts and does not parse text. setExpression stores the
 * function, the field, the group and the special function, and writes a readable text from them.
 * parseFormula checks the function code and works out whether the field is a formula or a database
 * field, then sets the result type. createJavaCode emits a method that calls summary with an
 * AggDesc built from the same parts.
 */
package jet.formula;

import jet.exception.FormulaSyntaxErrorException;

/**
 * A summary formula: a summary function (Sum, Count, Average ... see AggDesc) of a field or
 * formula, taken by a group ("" or a level number for the whole report) and, for a dynamic
 * summary, a special function. Its value is read from the current group when the compiled class
 * runs it.
 */
public class JetRptSummary extends JetRptFormula
{
	private String function;
	private String fieldName;
	private String groupBy;
	private String specFunc;

	public void setExpression(String function, String fieldName, String groupBy)
	{
		setExpression(function, fieldName, groupBy, null);
	}

	public void setExpression(String function, String fieldName, String groupBy, String specFunc)
	{
		this.function = function;
		this.fieldName = fieldName;
		this.groupBy = groupBy;
		this.specFunc = specFunc;
		// For function Sum, field Amount and group G the text is Sum(@"Amount", G); an empty or
		// null group or special function leaves out its part.
		super.setExpression(function + "(@\"" + fieldName + "\"" + (groupBy == null || groupBy.length() == 0 ? "" : ", " + groupBy)
			+ (specFunc == null || specFunc.length() == 0 ? "" : ", " + specFunc) + ")");
	}

	/** Records the summary and what it is taken of; the text itself is not parsed. */
	public void parseFormula(FormulatoJava converter) throws FormulaSyntaxErrorException
	{
		int code = AggDesc.mapStringToCode(function);
		// Function names that mapStringToCode does not know are rejected before any state changes.
		if (code < 0)
			throw new FormulaSyntaxErrorException(getName(), "Unknown summary function " + function);
		FormulaInfo info = new FormulaInfo();
		AggDesc desc = new AggDesc(code, fieldName, groupBy, specFunc);
		info.aggdesc = desc;
		info.refAggregation.addElement(new Aggregation(desc));
		info.formulatype.setSum(true);
		// A name that the container knows as a formula is recorded as a formula reference, and any
		// other name as a database field.
		JetRptFormula ref = container == null ? null : container.getFormula(fieldName);
		desc.onFml = ref != null;
		if (ref != null)
			info.refFormula.addElement(fieldName);
		else
			info.refDBfield.addElement(fieldName);
		// Codes 1 and 5 give INTEGER and the rest NUMBER, except codes 3 and 4, which take the
		// field's own SQL type when it is known; a referenced formula that has no column
		// description yet leaves NUMBER.
		int type = code == 1 || code == 5 ? DataTypeDef.INTEGER : DataTypeDef.NUMBER;
		if (code == 3 || code == 4)
		{
			jet.connect.DbColDesc d = ref != null ? ref.getColDesc() : container == null ? null : container.getDbSQLType(fieldName);
			if (d != null)
				type = DataType.toDataType(d.getSqlType());
		}
		info.formulatype.setDataType(type);
		info.parseOK = true;
		formulainfo = info;
		if (getColDesc() == null)
		{
			jet.connect.DbColDesc d = DataType.toDbColDesc(type, -1, -1);
			d.setColName(getName());
			setColDesc(d);
		}
		setParseStatus(true);
		if (converter != null)
			converter.addFormula(this);
	}

	public String createJavaCode()
	{
		// The summary's parts are written into the code as Java literals through quote, so
		// parseFormula must run first to set aggdesc.
		return "public DbValue " + JavaFormula.methodName(getName()) + "()\n{\n\treturn summary(\"" + getName()
			+ "\", new jet.formula.AggDesc(" + formulainfo.aggdesc.aggCode + ", " + quote(fieldName) + ", " + quote(groupBy)
			+ ", " + quote(specFunc) + "));\n}";
	}

	/**
	 * The value the compiled method would give, read from the current group without it: a dynamic
	 * summary runs under its runtime name (NAME@_@PANEL), a view measure has no catalog formula.
	 */
	public jet.connect.DbValue execConstFML(JavaFormula javaFormula)
	{
		return javaFormula.summary(getName(), formulainfo.aggdesc);
	}

	private static String quote(String s)
	{
		// Backslashes are escaped before quotes, so a"b becomes "a\"b"; null becomes the literal
		// null instead of a string.
		return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public jet.connect.DbValue evaluate()
	{
		return ((Aggregation) formulainfo.refAggregation.elementAt(0)).getValue();
	}
}
