/*
 * Builds report field objects, fills in their default layout and attaches a display mode, and
 * hands insertion and removal to BasicComponentLogic. createSimpleField builds simple and map
 * fields directly by switching on a type code. createCrosstableField resolves a code to a class
 * that is loaded by name and cached in the static fields, then createField instantiates it
 * reflectively. Both paths apply the same defaults: the first alignment and flow position, mode 8
 * or 9 downgraded to 0 for non-parameter fields, gotoDetail cleared, and fixed paddings. The typed
 * convenience methods all funnel into these two paths.
 */
package jet.reportLogic.objectLogic;

import com.mirevo.util.JRLog;

import jet.controls.JetContainable;
import jet.naming.EnumerationConstant;
import jet.report.JRUnSupportedSpecialTypeException;
import jet.report.JetRptCTAggField;
import jet.report.JetRptCTAggSpecialField;
import jet.report.JetRptCTHdDBField;
import jet.report.JetRptCTHdDBTitleField;
import jet.report.JetRptCTHdLabelField;
import jet.report.JetRptDBField;
import jet.report.JetRptField;
import jet.report.JetRptMapDBField;
import jet.report.JetRptMapTextField;
import jet.report.JetRptMultiValueContainer;
import jet.report.JetRptParameterField;
import jet.report.JetRptPicture;
import jet.report.JetRptSystemField;
import jet.report.JetRptTextField;
import jet.report.mode.JetRptMode;
import jet.util.ValueToUnit;

class SimpleComponentLogicImpl implements SimpleComponentLogic {
	/**
	 * Class objects for the crosstable field types, shared by all instances. Each stays null until
	 * it is first requested, when loadClass fills it, and later calls reuse it.
	 */
	static Class jetRptCTAggFieldClass;
	static Class jetRptCTAggSpecialFieldClass;
	static Class jetRptCTHdDBFieldClass;
	static Class jetRptCTHdTextFieldClass;
	static Class jetRptCTHdDBTitleFieldClass;
	static Class jetRptCTHdLabelFieldClass;

	
	/**
	 * The postfix picks both the concrete class and the property that receives fldName. DB and map
	 * DB fields take it as columnName, system fields as fieldType, text and map text fields as
	 * text, and parameter fields as param.
	 */
	public JetRptField createSimpleField(String fldName,int postfix, int modeType) {
		JetRptField field = null;
		switch(postfix) {
			case FIELD_SIMPLE_DBFIELD:
			{
				field = new JetRptDBField(); // create a rawfield directly
				field.setEditable();
				((JetRptDBField)field).columnName.set(fldName);
			}		
				break;
			case FIELD_SIMPLE_SYSTEMFIELD:
			{
				field = new JetRptSystemField(); // create a rawfield directly
				field.setEditable();;
				((JetRptSystemField)field).fieldType.set(fldName);
			}		
				break;
			case FIELD_SIMPLE_TEXTFIELD:
			{
				field = new JetRptTextField(); // create a rawfield directly
				field.setEditable();;
				((JetRptTextField)field).text.set(fldName);
			}		
				break;
			case FIELD_SIMPLE_PARAMETERFIELD:
			{
				field = new JetRptParameterField(); // create a rawfield directly
				field.setEditable();;
				((JetRptParameterField)field).param.set(fldName);
			}		
				break;
			case FIELD_SIMPLE_MAPTEXTFIELD:
			{
				field = new JetRptMapTextField(); // create a rawfield directly
				field.setEditable();;
				((JetRptMapTextField)field).text.set(fldName);
			}		
				break;
			case FIELD_SIMPLE_MAPDBFIELD:
			{
				field = new JetRptMapDBField(); // create a rawfield directly
				field.setEditable();;
				((JetRptMapDBField)field).columnName.set(fldName);
			}		
				break;
			// Any other code, including the crosstable codes and PICTURE_SIMPLE_PICTURE, is logged
			// and yields null before any defaults are applied.
			default:
				JRLog.trace(5, 5210500, new String[] {""+postfix, "Simple/Map Field"});
				return null;
		}
		// Index 0 of each constant array is the default alignment and flow position for every new
		// field.
		field.HAlignment.set( EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
		field.position.set(EnumerationConstant.FLOW_POSITION[0]);
		// Only the postfix decides here. For example, createTextField("x", 9) ends with mode 0,
		// while createParameterField("p", 9) keeps mode 9.
		if ((FIELD_SIMPLE_PARAMETERFIELD != postfix) && (modeType == 8 || modeType == 9)) {
			// convert the mode to "fixed" if the underlined field is not a parameterfield
			JRLog.trace(5, 5210501);
			modeType = 0;
		}
		// fieldType was already set from fldName in the switch, so the name given to a system
		// field decides whether gotoDetail keeps its default. Every other field gets false.
		if (!(field instanceof JetRptSystemField && 9 == ((JetRptSystemField)field).getFieldType())) {
			field.gotoDetail.set(false); 
		}
		
		// add default paddings
		field.topPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.01));
		field.bottomPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.01));
		// Horizontal padding is three times the vertical padding: 0.03 inch against 0.01 inch,
		// each converted from inches by ValueToUnit.
		field.leftPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.03));
		field.rightPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.03));

		
		// The mode is created after the downgrade above, so the field references the adjusted
		// modeType.
		JetRptMode mode = (JetRptMode)ObjectLogicFactory.getModeRendererLogic().createMode(modeType);		
		field.refMode.setObject(mode );

		return field;
	}

	/**
	 * The short overloads pass mode type 0.
	 */
	public JetRptField createSimpleField(String fldName,int postfix) {
		return createSimpleField(fldName, postfix, 0);
	}
	
	
	public JetRptField createSimpleField(String fldName,String dbName, int postfix) {
		return createSimpleField( fldName, dbName, postfix, 0);
	}

	
	/**
	 * Delegates the build and the defaults, then stores dbName in blColumnName only when the
	 * result is a JetRptDBField. A null from an unknown postfix is returned unchanged.
	 */
	public JetRptField createSimpleField(String fldName, String dbName, int postfix, int modeType) {
		JetRptField field = null;
		field = createSimpleField(fldName, postfix, modeType);
		if (null != field) {
			if (field instanceof JetRptDBField) {
				((JetRptDBField) field).blColumnName.set(dbName);
			}
		}		
		return field;
	}


	/**
	 * Each case loads its class on first use and caches it in the matching static field, and
	 * createField does the construction and defaults. An unknown code returns null before any
	 * class is loaded.
	 */
	public JetRptField createCrosstableField(int postfix, int modeType) {
		JetRptField field = null;
		Class creatClass = null;
		switch(postfix) {
			case FIELD_CROSSTABLE_AGGFIELD:
				if (null == jetRptCTAggFieldClass) {
					jetRptCTAggFieldClass = loadClass("jet.report.JetRptCTAggField");
				}	
				creatClass = jetRptCTAggFieldClass;
				break;
			case FIELD_CROSSTABLE_AGGSPECIALFIELD:
				if (null == jetRptCTAggSpecialFieldClass) {
					jetRptCTAggSpecialFieldClass = loadClass("jet.report.JetRptCTAggSpecialField");
				}
				creatClass = jetRptCTAggSpecialFieldClass;
				break;				
			case FIELD_CROSSTABLE_HDDBFIELD:
				if (null == jetRptCTHdDBFieldClass) {
					jetRptCTHdDBFieldClass = loadClass("jet.report.JetRptCTHdDBField");
				}
				creatClass = jetRptCTHdDBFieldClass;
				break;
			case FIELD_CROSSTABLE_HDTEXTFIELD:
				if (null == jetRptCTHdTextFieldClass) {
					jetRptCTHdTextFieldClass = loadClass("jet.report.JetRptCTHdTextField");
				}
				creatClass = jetRptCTHdTextFieldClass;
				break;
			case FIELD_CROSSTABLE_HDDBTITLEFIELD:
				if (null == jetRptCTHdDBTitleFieldClass) {
					jetRptCTHdDBTitleFieldClass = loadClass("jet.report.JetRptCTHdDBTitleField");
				}
				creatClass = jetRptCTHdDBTitleFieldClass;
				break;
			case FIELD_CROSSTABLE_HDLABELFIELD:
				if (null == jetRptCTHdLabelFieldClass) {
					jetRptCTHdLabelFieldClass = loadClass("jet.report.JetRptCTHdLabelField");
				}
				creatClass = jetRptCTHdLabelFieldClass;
				break;				
			default:
				JRLog.trace(5, 5210500, new String[] {""+postfix, "Crosstable Field"});
				return null;
		}	 
	
		field = createField(creatClass, modeType);	
		
		return field;
	}
	

	public JetRptField createCrosstableField(int postfix) {
		return createCrosstableField(postfix, 0);
	}

	/**
	 * Same post-step as the four-argument createSimpleField: columnName reaches blColumnName only
	 * for JetRptDBField results.
	 */
	public JetRptField createCrosstableField(int postfix,String columnName, int modeType) {
		JetRptField field = null;
		field = createCrosstableField(postfix, modeType);
		if (null != field) {
			if (field instanceof JetRptDBField) {
				((JetRptDBField) field).blColumnName.set(columnName);
			}
		}		
		return field;
	}


	/**
	 * Class.newInstance needs an accessible no-argument constructor. Instantiation or access
	 * failures, or a class that is not a JetRptField, are logged and return null. A null
	 * fieldClass is not caught and throws NullPointerException.
	 */
	public JetRptField createField(Class fieldClass,int modeType) {
		JetRptField field = null;
		try {
			field	= (JetRptField) fieldClass.newInstance();
		} catch (InstantiationException e) {
			JRLog.trace(5, 5210502, e.getMessage());
			return null;
		} catch (IllegalAccessException e) {
			JRLog.trace(5, 5210503, e.getMessage());
			return null;
		} catch (ClassCastException e) {
			JRLog.trace(5, 5210504, e.getMessage());
			return null;
		}
		
		field.setEditable();
		field.HAlignment.set( EnumerationConstant.ALIGNMENT_HOR_STR_NAMES[0]);
		field.position.set(EnumerationConstant.FLOW_POSITION[0]); 
		// Unlike createSimpleField, this check uses the runtime class, so any JetRptParameterField
		// subclass also keeps mode 8 or 9.
		if (!(field instanceof JetRptParameterField) &&
			(modeType == 8 || modeType == 9)) {
			// convert the mode to "fixed" if the underlined field is not a parameterfield
			JRLog.trace(5, 5210501);
			modeType = 0;
		}
		// The field comes fresh from its no-argument constructor, so getFieldType reports that
		// constructor's default rather than a name passed by the caller.
		if(!((field instanceof JetRptSystemField) && (9 == ((JetRptSystemField)field).getFieldType()))){
			field.gotoDetail.set(false);
		}
		
		JetRptMode mode = (JetRptMode)ObjectLogicFactory.getModeRendererLogic().createMode(modeType);
		field.refMode.setObject( mode);
		
		// add default paddings
		field.topPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.01));
		field.bottomPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.01));
		field.leftPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.03));
		field.rightPadding.setUnitValue(ValueToUnit.convertInchToUnit(0.03));
		
		return	field;
	}

	public JetRptField createField(Class fieldClass, String columnName, int modeType) {
		JetRptField field = null;
		field = createField(fieldClass, modeType);
		if (null != field) {
			if (field instanceof JetRptDBField) {
				((JetRptDBField) field).blColumnName.set(columnName);
			}
		}		
		return field;
	}
	
	
	/**
	 * The first instanceof that matches wins, so the order matters whenever one listed class
	 * extends another listed later. For example, a JetRptMapDBField that is also a JetRptDBField
	 * would return 60, not 10. A null field or an unlisted class gives -1.
	 */
	public int getSimpleComponentType(JetRptField field) {
		if (field instanceof JetRptCTHdDBField) {
			return FIELD_CROSSTABLE_HDDBFIELD;
		} 
		if (field instanceof JetRptCTAggSpecialField) {
			return FIELD_CROSSTABLE_AGGSPECIALFIELD;
		} 
		
		if (field instanceof JetRptCTAggField) {
			return FIELD_CROSSTABLE_AGGFIELD;
		} 
		if (field instanceof JetRptMapDBField) {
			return FIELD_SIMPLE_MAPDBFIELD;
		}
		if (field instanceof JetRptDBField) {
			return FIELD_SIMPLE_DBFIELD;
		}
		if (field instanceof JetRptParameterField) {
			return FIELD_SIMPLE_PARAMETERFIELD;
		}
		if (field instanceof JetRptSystemField) {
			return FIELD_SIMPLE_SYSTEMFIELD;
		}
		if (field instanceof JetRptMapTextField) {
			return FIELD_SIMPLE_MAPTEXTFIELD;
		}
		if (field instanceof JetRptCTHdLabelField) {
			return FIELD_CROSSTABLE_HDLABELFIELD;
		}
		if (field instanceof JetRptCTHdDBTitleField) {
			return FIELD_CROSSTABLE_HDDBTITLEFIELD;
		}
		if (field instanceof JetRptTextField) {
			return FIELD_SIMPLE_TEXTFIELD;
		}
		return -1;
	}
	

	/**
	 * If getPresentationName rejects the type, the exception is logged and the field is still
	 * built, with fldName left at its initial value. The cast holds because
	 * FIELD_SIMPLE_SYSTEMFIELD always builds a JetRptSystemField.
	 */
	public JetRptSystemField createSystemField(int specialFldType) {
		JetRptSystemField field = null;
		String fldName = "";
		try {
			fldName = JetRptSystemField.getPresentationName(specialFldType);
		} catch (JRUnSupportedSpecialTypeException e) {
			JRLog.trace(2,e);
		}
		field = (JetRptSystemField) createSimpleField(fldName, FIELD_SIMPLE_SYSTEMFIELD);
		return field;
	}

	
	/**
	 * Takes the presentation name directly and uses mode 0.
	 */
	public JetRptSystemField createSystemField(String systemFldName) {
		JetRptSystemField field = null;
		field = (JetRptSystemField) createSimpleField(systemFldName, FIELD_SIMPLE_SYSTEMFIELD);
		return field;
	}
	
	
	public JetRptSystemField createSystemField(int specialFldType, int modeType) {
		JetRptSystemField field = null;
		String fldName = "";
		try {
			fldName = JetRptSystemField.getPresentationName(specialFldType);
		} catch (JRUnSupportedSpecialTypeException e) {
			JRLog.trace(2,e);
		}
		field = (JetRptSystemField) createSimpleField(fldName, FIELD_SIMPLE_SYSTEMFIELD, modeType);
		return field;
	}
	
	
	public JetRptSystemField createSystemField(String systemFldName, int modeType) {
		JetRptSystemField field = null;
		field = (JetRptSystemField) createSimpleField(systemFldName, FIELD_SIMPLE_SYSTEMFIELD, modeType);
		return field;
	}
	
	
	/**
	 * The DB field overloads pass FIELD_SIMPLE_DBFIELD. The columnName variants also store that
	 * value as blColumnName.
	 */
	public JetRptDBField createDBField(String column) {
		JetRptDBField field = null;
		field = (JetRptDBField) createSimpleField(column, FIELD_SIMPLE_DBFIELD);
		return field;
	}
	
	
	public JetRptDBField createDBField(String col,int modeType) {
		JetRptDBField field = null;
		field = (JetRptDBField) createSimpleField(col, FIELD_SIMPLE_DBFIELD, modeType);
		return field;
	}
	
	public JetRptDBField createDBField(String col,String columnName) {
		JetRptDBField field = null;
		field = (JetRptDBField) createSimpleField(col, columnName, FIELD_SIMPLE_DBFIELD);
		return field;
	}
	
	public JetRptDBField createDBField(String col,String columnName, int modeType) {
		JetRptDBField field = null;
		field = (JetRptDBField) createSimpleField(col, columnName, FIELD_SIMPLE_DBFIELD, modeType);
		return field;
	}
	
	/**
	 * Without an explicit mode, map DB fields get mode type 3 instead of the 0 used by
	 * createDBField.
	 */
	public JetRptMapDBField createMapDBField(String col) {
		JetRptMapDBField field = null;
		field = (JetRptMapDBField) createSimpleField(col, FIELD_SIMPLE_MAPDBFIELD, 3);
		return field;
	}
	public JetRptMapDBField createMapDBField(String col,int modeType) {
		JetRptMapDBField field = null;
		field = (JetRptMapDBField) createSimpleField(col, FIELD_SIMPLE_MAPDBFIELD, modeType);
		return field;
	}
	public JetRptMapDBField createMapDBField(String col, String columnName) {
		JetRptMapDBField field = null;
		field = (JetRptMapDBField) createSimpleField(col, columnName, FIELD_SIMPLE_MAPDBFIELD, 3);
		return field;
	}
	public JetRptMapDBField createMapDBField(String col, String columnName, int modeType) {
		JetRptMapDBField field = null;
		field = (JetRptMapDBField) createSimpleField(col, columnName, FIELD_SIMPLE_MAPDBFIELD, modeType);
		return field;
	}

	
	/**
	 * Parameter fields are the only simple fields whose mode 8 or 9 survives createSimpleField.
	 */
	public JetRptParameterField createParameterField(String param) {
		return (JetRptParameterField) createSimpleField(param, FIELD_SIMPLE_PARAMETERFIELD);
	}

	public JetRptParameterField createParameterField(String param, int modeType) {
		return (JetRptParameterField) createSimpleField(param, FIELD_SIMPLE_PARAMETERFIELD, modeType);
	}
	

	
	public JetRptTextField createTextField(String text) {
		return (JetRptTextField) createSimpleField(text, FIELD_SIMPLE_TEXTFIELD);
	}

	public JetRptTextField createTextField(String text, int modeType) {
		return (JetRptTextField) createSimpleField(text, FIELD_SIMPLE_TEXTFIELD, modeType);
	}

	
	public JetRptMapTextField createMapTextField(String text, int modeType) {
		return (JetRptMapTextField) createSimpleField(text, FIELD_SIMPLE_MAPTEXTFIELD, modeType);
	}

	public JetRptMapTextField createMapTextField(String text) {
		return (JetRptMapTextField) createSimpleField(text, FIELD_SIMPLE_MAPTEXTFIELD);
	}

	/**
	 * Positioning and attachment to the section are left to BasicComponentLogic.add, and its
	 * result is cast back to JetRptField.
	 */
	public JetRptField insertField( JetContainable section, JetRptField field, int position) {
		BasicComponentLogic bcLogic = ObjectLogicFactory.getBasicComponentLogic();
		return (JetRptField) ( bcLogic.add(section, field, position) );
	}

	/**
	 * Returns the same field it was given, after passing it to BasicComponentLogic.remove.
	 */
	public JetRptField removeField( JetRptField field) {
		BasicComponentLogic bcLogic = ObjectLogicFactory.getBasicComponentLogic();
		bcLogic.remove(field);
		return field;
	}
	
	
	
	
	/**
	 * Unlike fields, the container gets no alignment, flow position, padding or gotoDetail
	 * defaults; only editability and the mode are set.
	 */
	public JetRptMultiValueContainer createMultiValueContainer(int modeType) {
		// multivalue container ( label field + field ) is only created for mode types 8 and 9
		if (modeType != 8 && modeType != 9) {
			return null;
		}
		JetRptMultiValueContainer mvc 	= new JetRptMultiValueContainer();
		
		mvc.setEditable();
		
		//add default mode logic
		JetRptMode mode = (JetRptMode)ObjectLogicFactory.getModeRendererLogic().createMode(modeType);
		mvc.refMode.setObject( mode);
		
		return	mvc;
	}
	
	
	

	/**
	 * Shares the cached class with the FIELD_CROSSTABLE_HDDBFIELD case of createCrosstableField
	 * and builds with mode 0. A null from createField passes through the cast unchanged.
	 */
	public JetRptCTHdDBField createCTHdDBField() {
		// can only create this a type field
		if (null == jetRptCTHdDBFieldClass) {
			jetRptCTHdDBFieldClass = loadClass("jet.report.JetRptCTHdDBField");
		}
		JetRptCTHdDBField field = (JetRptCTHdDBField)(createField(jetRptCTHdDBFieldClass, 0));
		return field;	
	}
	
	public JetRptCTHdDBField createCTHdDBField(int modeType) {
		// can only create this a type field
		if (null == jetRptCTHdDBFieldClass) {
			jetRptCTHdDBFieldClass = loadClass("jet.report.JetRptCTHdDBField");
		}
		JetRptCTHdDBField field = (JetRptCTHdDBField)(createField(jetRptCTHdDBFieldClass,modeType));
		return field;	
	}
	
	/**
	 * A missing class becomes NoClassDefFoundError, an Error that no caller here catches. It
	 * therefore propagates rather than turning into a null result.
	 */
	static Class loadClass(String clsName) {
		Class cls= null; 

		try {
			cls	= Class.forName(clsName);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}

		return	cls;
	}	
	
	
	/**
	 * width and height are handed to setUnitValue as given, without the inch conversion used for
	 * field paddings, and the picture gets no mode.
	 */
	public JetRptPicture createSimplePicture(String pictureName, int width, int height) {
		JetRptPicture pic = new JetRptPicture();
		pic.setEditable();
		pic.pictureName.set(pictureName);
		pic.width.setUnitValue(width);
		pic.height.setUnitValue(height);
		
		return pic;
	}
	/**
	 * Leaves width and height at the picture's constructor defaults.
	 */
	public JetRptPicture createSimplePicture(String pictureName) {
		JetRptPicture pic = new JetRptPicture();
		pic.setEditable();
		pic.pictureName.set(pictureName);
		
		return pic;
	}
	

}
