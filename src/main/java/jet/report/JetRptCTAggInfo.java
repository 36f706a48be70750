/*
 * Describes one cross-tab aggregate: a function name, the field it applies to, and an index that
 * JetRptCTAggField instances match against. Each value exists both as an editable property created
 * by setEditable and as a primitive copy. toPrimitive, setInt and setPrimUnit fill the primitives,
 * and writePrim serializes them. The Label, MDMName, BLColumnName and BasedField properties are
 * built in the constructor, so they exist even without setEditable.
 */
package jet.report;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;

import jet.controls.JetBLColumnName;
import jet.controls.JetColumnName;
import jet.controls.JetNumber;
import jet.controls.JetString;
import jet.crosstab.CTAggDef;
import jet.datastream.JRObjectResult;
import jet.ie.WriterTool;
import jet.util.HashVector;

public class JetRptCTAggInfo extends JetRptObject implements CTAggDef
{
	public JetString aggFunc;

	public JetString field;

	public JetNumber index;

	public String sNFunction = "";

	public String sNRelativeField = "";

	public int iNIndex;

	/**
	 * Equals the count of primitives writePrim emits: Function, RelativeField and Index.
	 */
	public short primProSize = 3;
	
	private boolean primPropsLoaded = false;
	
	private static final int F_FUNCTION = 113;

	private static final int F_RELATIVEFIELD = 114;

	private static final int F_INDEX = 101;

	/**
	 * Name-to-id lookup shared by all instances; toPrimitive passes names missing here to the
	 * superclass.
	 */
	private static Hashtable propIds = new Hashtable();
	static
	{
		propIds.put("Function", new Integer(F_FUNCTION));
		propIds.put("RelativeField", new Integer(F_RELATIVEFIELD));
		propIds.put("Index", new Integer(F_INDEX));
	}


	public JetString label;

	public JetString mDMName;

	public JetBLColumnName blColumnName;

	private JetString basedField;

	public JetRptCTAggInfo()
	{
		initBaseFields();
	}

	public String getInstancePrefix()
	{
		return "CTAggInfo";
	}

	public boolean getRelativeFieldChBy()
	{
		return false;
	}

	/**
	 * On the first call, it puts back the same three entries, which leaves the table unchanged. It
	 * returns a shallow clone, so callers can change their copy without touching the shared table.
	 */
	public Hashtable getPrimProp()
	{
		if (!primPropsLoaded)
		{
			primPropsLoaded = true;
			propIds.put("Function", new Integer(F_FUNCTION));
			propIds.put("RelativeField", new Integer(F_RELATIVEFIELD));
			propIds.put("Index", new Integer(F_INDEX));
		}

		return (Hashtable)propIds.clone();
	}

	public void setEditable()
	{
		super.setEditable();

		initEditFields();
	}

	/**
	 * Does nothing until setEditable has created the index property; otherwise it copies the named
	 * editable value into its primitive.
	 */
	public void toPrimitive(String primProName)
	{
		if (this.index == null)
			return;
		int ftype = 0;
		String category = null;
		Integer integer1 = (Integer)propIds.get(primProName);
		if (integer1 == null)
		{
			super.toPrimitive(primProName);
			return;
		}
		int ftype1 = integer1.intValue();

		switch (ftype1)
		{
			case F_FUNCTION :
				this.sNFunction = this.aggFunc.get();
				break;

			case F_RELATIVEFIELD :
				this.sNRelativeField = this.field.get();
				break;

			case F_INDEX :
				this.iNIndex = this.index.get();
				break;
		}

		if (category != null)
		{
			addPrimByF(category, ftype1);
		}
	}

	public int getIndex()
	{
		return this.iNIndex;
	}

	public boolean canBeBrowse()
	{
		return false;
	}

	public boolean isDistributive()
	{
		return false;
	}

	public String getFunction(JRObjectResult jro)
	{
		return this.sNFunction;
	}

	public String getRelativeField(JRObjectResult jro)
	{
		return this.sNRelativeField;
	}

	public int getIndex(JRObjectResult jro)
	{
		return this.iNIndex;
	}

	/**
	 * Only Index is handled; every other name is ignored and not passed to the superclass.
	 */
	public void setInt(String primName, int value)
	{
		boolean isPropertyFound = false;
		int id = 0;
		Integer tmp_Id = (Integer)propIds.get(primName);
		if (tmp_Id != null)
		{
			id = tmp_Id.intValue();
		}

		switch (id)
		{
			case F_INDEX :
				this.iNIndex = value;
				isPropertyFound = true;
				break;
		}
	}

	/**
	 * Function is stored as given. RelativeField is stored upper-cased, so sales becomes SALES,
	 * while addPrimByF receives the original text. Index and other names are ignored here.
	 */
	public void setPrimUnit(String primName, String value)
	{
		boolean isPropertyFound = false;
		int id = 0;
		Integer tmp_Id = (Integer)propIds.get(primName);
		if (tmp_Id != null)
		{
			id = tmp_Id.intValue();
		}

		switch (id)
		{
			case F_FUNCTION :
				this.sNFunction = value;
				isPropertyFound = true;
				break;

			case F_RELATIVEFIELD :
				this.sNRelativeField = value.toUpperCase();
				isPropertyFound = true;
				this.addPrimByF(value, F_RELATIVEFIELD);
				break;
		}
	}
	
	/**
	 * Writes only these three values, without calling the superclass. Ids are reused from primIds
	 * or assigned from primId: with an empty map and primId 0, Function gets 0, RelativeField 1
	 * and Index 2, and 3 is returned.
	 */
	public short writePrim(short primId, HashVector primIds, DataOutput out)throws IOException
	{
		Short currShort = (Short)primIds.get("Function");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("Function", currShort);
		}
		WriterTool.writePrimString(currShort, false, sNFunction, null, out);

		currShort = (Short)primIds.get("RelativeField");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("RelativeField", currShort);
		}
		WriterTool.writePrimString(currShort, false, sNRelativeField, null, out);
		
		currShort = (Short)primIds.get("Index");
		if (currShort == null)
		{
			currShort = new Short(primId++);
			primIds.put("Index", currShort);
		}
		WriterTool.writePrimUnit(currShort, false, iNIndex, null, out, 5);
		return primId;
	}
	

	public String getRelativeField()
	{
		return sNRelativeField;
	}

	/**
	 * basedField is created in the constructor, so this works before setEditable.
	 */
	public String getBasedField()
	{
		return basedField.get();
	}

	public void setBasedField(String field)
	{
		basedField.set(field);
	}

	private void initBaseFields()
	{
		this.label = new JetString(this, "Label");

		this.mDMName = new JetString(this, "MDMName");

		this.blColumnName = new JetBLColumnName(this, "BLColumnName", null);

		this.basedField = new JetString(this, "BasedField");
	}

	/**
	 * The edit flag 0 is set on field and index but not on aggFunc; field holds a JetColumnName,
	 * which the assignment shows is a JetString.
	 */
	private void initEditFields()
	{
		this.aggFunc = new JetString(this, "Function");
		this.field = new JetColumnName(this, "RelativeField");
		this.index = new JetNumber(this, "Index");

		this.field.setEditFlag(0);
		this.index.setEditFlag(0);
	}
	  /**
	   * Positions count from 0 in listed order, RelativeField 0 through TOCAnchor 10;
	   * getIndecialMap returns this shared map itself.
	   */
	  private static final HashMap propIndexMap = new HashMap(11);
	  static
	  {
		int i = 0;
		propIndexMap.put("RelativeField", new Integer(i++));
		propIndexMap.put("BasedField", new Integer(i++));
		propIndexMap.put("MDMName", new Integer(i++));
		propIndexMap.put("DisplayName", new Integer(i++));
		propIndexMap.put("BLColumnName", new Integer(i++));
		propIndexMap.put("Label", new Integer(i++));
		propIndexMap.put("StyleName", new Integer(i++));
		propIndexMap.put("Function", new Integer(i++));
		propIndexMap.put("AnchorDispValue", new Integer(i++));
		propIndexMap.put("Index", new Integer(i++));
		propIndexMap.put("TOCAnchor", new Integer(i++));
	  }

	  public HashMap getIndecialMap()
	  {
		return propIndexMap;
	  }
}
