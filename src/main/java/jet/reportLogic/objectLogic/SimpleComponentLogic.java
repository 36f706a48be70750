/*
 * Declares the factory operations that build report fields, pictures and multi-value containers,
 * and that insert, remove and classify fields. The int constants are type codes: a caller passes
 * one as the postfix argument to choose which concrete field class is built, and
 * getSimpleComponentType maps a field back to one. The modeType arguments name a display mode that
 * gets attached to each new field, and overloads without one fall back to a default mode.
 */
package jet.reportLogic.objectLogic;

import jet.controls.JetContainable;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;

public interface SimpleComponentLogic {

	
	/**
	 * The codes are distinct ints. The simple ones (10, 60, 45, 37, 9, 59) are accepted by
	 * createSimpleField and the crosstable ones (20, 130, 22, 43, 131, 129) by
	 * createCrosstableField in SimpleComponentLogicImpl. Any other postfix yields null there.
	 */
	public static final int FIELD_SIMPLE_DBFIELD = 10;
	public static final int FIELD_CROSSTABLE_AGGFIELD = 20;
	public static final int FIELD_CROSSTABLE_AGGSPECIALFIELD = 130;
	public static final int FIELD_CROSSTABLE_HDDBFIELD = 22;
	public static final int FIELD_SIMPLE_MAPDBFIELD = 60;
	public static final int FIELD_SIMPLE_PARAMETERFIELD = 45;
	public static final int FIELD_SIMPLE_SYSTEMFIELD = 37;
	public static final int FIELD_SIMPLE_TEXTFIELD = 9;	
	
	public static final int FIELD_CROSSTABLE_HDTEXTFIELD = 43;
	public static final int FIELD_CROSSTABLE_HDDBTITLEFIELD = 131;
	public static final int FIELD_CROSSTABLE_HDLABELFIELD = 129;
	
	public static final int FIELD_SIMPLE_MAPTEXTFIELD  = 59;
	
	public final static int PICTURE_SIMPLE_PICTURE = 12;

	
	// used for the kind of field creation;It generally creates a field with only fieldName(e.g.Text String, DBField Column name) 
	public JetRptField createSimpleField(String fldName, int postfix);
	/**
	 * dbName is stored as blColumnName only when the built field is a JetRptDBField; for other
	 * postfixes it is dropped.
	 */
	public JetRptField createSimpleField(String fldName,String dbName, int postfix);
	public JetRptField insertField( JetContainable section, JetRptField field, int position);
	public JetRptField removeField( JetRptField field);
	public JetRptField createCrosstableField(int postfix, int modeType);
	public JetRptField createCrosstableField(int postfix,String columnName, int modeType);
	/**
	 * Builds the field by reflection, so fieldClass needs a no-argument constructor and must be a
	 * JetRptField subclass; a failure yields null.
	 */
	public JetRptField createField(Class fieldClass, int modeType);
	public JetRptField createField(Class fieldClass,String columnName, int modeType);
	
	/**
	 * Returns one of the codes above, or -1 when the field matches none of the checked classes.
	 */
	public int getSimpleComponentType( JetRptField field);
	/**
	 * Returns null unless modeType is 8 or 9.
	 */
	public JetRptMultiValueContainer createMultiValueContainer(int modeType);
	
	

	/**
	 * convenient method for dsr/template designers
	 */
	public JetRptField createSimpleField(String fldName,String dbName, int postfix, int modeType);	
	public JetRptField createSimpleField(String fldName, int postfix, int modeType);	
	public JetRptField createCrosstableField(int postfix) ;

	// special field is more of describtive information
	public JetRptSystemField createSystemField(int specialFldType) ;
	/**
	 * The int overloads first resolve specialFldType to a presentation name; the String overloads
	 * take that name directly.
	 */
	public JetRptSystemField createSystemField(int specialFldType, int modeType);
	public JetRptSystemField createSystemField(String systemFldName) ;
	public JetRptSystemField createSystemField(String systemFldName, int modeType);

	public JetRptTextField createTextField(String text);
	public JetRptTextField createTextField(String text,int modeType);

	public JetRptDBField createDBField(String column);
	public JetRptDBField createDBField(String col, int modeType);
	public JetRptDBField createDBField(String col,String columnName);
	public JetRptDBField createDBField(String col,String columnName, int modeType);
	
	/**
	 * Without a modeType these use mode type 3, not the mode 0 that the other short overloads use.
	 */
	public JetRptMapDBField createMapDBField(String col);
	public JetRptMapDBField createMapDBField(String col,int modeType);
	public JetRptMapDBField createMapDBField(String col, String columnName);
	public JetRptMapDBField createMapDBField(String col, String columnName, int modeType);

	public JetRptParameterField createParameterField(String param);
	public JetRptParameterField createParameterField(String param,int modeType);
	public JetRptMapTextField createMapTextField(String text, int modeType);
	public JetRptMapTextField createMapTextField(String text);
	
	public JetRptCTHdDBField createCTHdDBField();
	public JetRptCTHdDBField createCTHdDBField(int modeType);
	

	/**
	 * Width and height go straight to setUnitValue with no inch conversion; the one-argument form
	 * leaves the size untouched.
	 */
	public JetRptPicture createSimplePicture(String pictureName, int width, int height);
	public JetRptPicture createSimplePicture(String pictureName);

}
