/*
 * Represents one report parameter as a set of observable property objects (JetString, JetVector,
 * JetNumber, JetBoolean) and converts it to and from a ParamDesc: getParamDesc builds a fresh
 * descriptor from the current properties, while createParameter and setParameter copy a descriptor
 * back in. The instance listens to its own type, limit, minValue and maxValue properties.
 * propertyChange keeps the limit vector and the two bound strings in step, detaching listeners
 * around each write so an update does not echo back. Two static tables are shared by every
 * instance: a property-name-to-index map and the named property groups. getAllReferP walks
 * referenced parameters recursively into a caller-supplied Hashtable.
 */
package jet.universe;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import jet.connect.DbColDesc;
import jet.connect.DbValue;
import jet.controls.JetBoolean;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.controls.JetVector;
import jet.exception.InvalidParameterException;
import jet.formula.DataTypeDef;
import jet.formula.ParamDesc;
import jet.formula.SymbolInfo;
import jet.log.JRLogger;
import jet.util.HashVector;

import toolkit.db.gui.MappingSQLType;

/**
 * Implements PropertyChangeListener so it can register itself on its own properties in init and in
 * the limit-syncing code.
 */
public class JetUParameter extends JetUResourceField implements PropertyChangeListener {

	private JetString        prompt;
	public JetString        type;
	/**
	 * Candidate values; defaultIndex selects which one getDefaultValue returns.
	 */
	private JetVector        values;
	/**
	 * Range as a vector, mirrored by minValue and maxValue through propertyChange.
	 */
	private JetVector        limit;
	private JetString        maxValue;
	private JetString        minValue;
	private JetString        userFormat;
	public  JetString objName;
	public  JetString objParamName;
	public  JetString column;
	public  JetVector columns;
	public  JetBoolean distinct;
	/**
	 * Starts at -1, which getDefaultValue treats as "use the last value".
	 */
	private JetNumber        defaultIndex;
	private JetNumber operation;
    /**
     * An empty string here is reported as null by getBinding.
     */
    private JetString binding ;
    private JetBoolean useCurrentDate;
    private JetBoolean useCurrentDateWhenBlank;
    private JetString dynamicTemplate;
    private JetBoolean hideParameterWhenSingleValueReturn;
	public  JetBoolean req;
	public  JetBoolean  isStringNull;
	public  JetString stringFormat;
	private JetString importSql;
	private JetVector referParams;
    private static JRLogger logger = JRLogger.getLogger(JetUParameter.class.getName());
    /**
     * Stored under the property name "RecordLevelSecurity" (see init).
     */
    private JetString securityEntry;//record level security

    /**
     * Maps each property name to a fixed index from 0 to 58, filled once in the static block
     * below; getIndecialMap hands out this same instance to every caller.
     */
    private static final HashMap indecialMap = new HashMap(59);

    static {
        indecialMap.put("padding-right", new Integer(0));
        indecialMap.put("IsStringNull", new Integer(1));
        indecialMap.put("DefaultNo", new Integer(2));
        indecialMap.put("RightLine", new Integer(3));
        indecialMap.put("HorizontalAlignment", new Integer(4));
        indecialMap.put("Value", new Integer(5));
        indecialMap.put("PatternStyle", new Integer(6));
        indecialMap.put("Format", new Integer(7));
        indecialMap.put("ObjName", new Integer(8));
        indecialMap.put("Column", new Integer(9));
        indecialMap.put("MaxValue", new Integer(10));
        indecialMap.put("Bold", new Integer(11));
        indecialMap.put("AutoFit", new Integer(12));
        indecialMap.put("Width", new Integer(13));
        indecialMap.put("UserFormat", new Integer(14));
        indecialMap.put("DynamicTemplate",new Integer(15));
        indecialMap.put("ReferParams", new Integer(16));
        indecialMap.put("GUIField", new Integer(17));
        indecialMap.put("Height", new Integer(18));
        indecialMap.put("UseCurrentDateWhenBlank", new Integer(19));
        indecialMap.put("stringFormat", new Integer(20));
        indecialMap.put("Operation", new Integer(21));
        indecialMap.put("padding-bottom", new Integer(22));
        indecialMap.put("ImportSql", new Integer(23));
        indecialMap.put("Name", new Integer(24));
        indecialMap.put("ShadowColor", new Integer(25));
        indecialMap.put("Columns", new Integer(26));
        indecialMap.put("BottomLine", new Integer(27));
        indecialMap.put("padding-top", new Integer(28));
        indecialMap.put("Description", new Integer(29));
        indecialMap.put("Binding", new Integer(30));
        indecialMap.put("Required", new Integer(31));
        indecialMap.put("BorderWidth", new Integer(32));
        indecialMap.put("Background", new Integer(33));
        indecialMap.put("DisplayWidth", new Integer(34));
        indecialMap.put("VerticalAlignment", new Integer(35));
        indecialMap.put("PatternColor", new Integer(36));
        indecialMap.put("TopLine", new Integer(37));
        indecialMap.put("ObjParamName", new Integer(38));
        indecialMap.put("MinValue", new Integer(39));
        indecialMap.put("Limit", new Integer(40));
        indecialMap.put("FontSize", new Integer(41));
        indecialMap.put("Underline", new Integer(42));
        indecialMap.put("LeftLine", new Integer(43));
        indecialMap.put("Type", new Integer(44));
        indecialMap.put("FontFace", new Integer(45));
        indecialMap.put("Alignment", new Integer(46));
        indecialMap.put("padding-left", new Integer(47));
        indecialMap.put("WordWrap", new Integer(48));
        indecialMap.put("Italic", new Integer(49));
        indecialMap.put("UseCurrentDate", new Integer(50));
        indecialMap.put("StrikeOut", new Integer(51));
        indecialMap.put("BorderColor", new Integer(52));
        indecialMap.put("PromptText", new Integer(53));
        indecialMap.put("Foreground", new Integer(54));
        indecialMap.put("Distinct", new Integer(55));
        indecialMap.put("Shadow", new Integer(56));
        indecialMap.put("Record Level Secirity", new Integer(57));
        indecialMap.put("HideParameterWhenSingleValueReturn",new Integer(58));        
    }


	/**
	 * Group name to ordered list of property names, seven groups in the order they are put;
	 * returned shared by getPropGrpsDesc.
	 */
	private static final HashVector propertyGroups;
	static {

			propertyGroups = new HashVector(7);
			String pName;
			Vector pNames;

			//General
			pName = "General";
			pNames = new Vector(26);

			pNames.add("Name");
			pNames.add("Description");

			pNames.add("GUIField");
			pNames.add("DisplayWidth");
			pNames.add("Columns");
			pNames.add("Column");
			pNames.add("PromptText");
			pNames.add("Type");
			pNames.add("Value");
			pNames.add("MinValue");
			pNames.add("MaxValue");
			pNames.add("UserFormat");
			pNames.add("ObjName");
			pNames.add("ObjParamName");

			pNames.add("Required");
			pNames.add("Operation");
			pNames.add("DefaultNo");
			pNames.add("Binding");
			pNames.add("Distinct");
			pNames.add("ImportSql");
			pNames.add("IsStringNull");
			pNames.add("stringFormat");
			pNames.add("UseCurrentDate");
			pNames.add("UseCurrentDateWhenBlank");
			pNames.add("RecordLevelSecurity");
			pNames.add("HideParameterWhenSingleValueReturn");


			propertyGroups.put(pName, pNames);

			//Format
			pName = "TextFormat";
			pNames = new Vector(11);

			pNames.add("FontFace");
			pNames.add("FontSize");
			pNames.add("Bold");
			pNames.add("Italic");
			pNames.add("StrikeOut");
			pNames.add("Underline");
				
			pNames.add("Format");
			pNames.add("AutoFit");
			pNames.add("WordWrap");
			pNames.add("VerticalAlignment");
			pNames.add("HorizontalAlignment");

			propertyGroups.put(pName, pNames);


			//Padding
			pName = "Padding";
			pNames = new Vector(4);
			pNames.add("padding-top");
			pNames.add("padding-bottom");
			pNames.add("padding-left");
			pNames.add("padding-right");

			propertyGroups.put(pName, pNames);

			//Geometry
			pName = "Geometry";
			pNames = new Vector(2);
			pNames.add("Width");
			pNames.add("Height");
			propertyGroups.put(pName, pNames);
				
			//Color
			pName = "Color";
			pNames = new Vector(2);
			pNames.add("Background");
			pNames.add("Foreground");
			propertyGroups.put(pName, pNames);
				
			//Border
			pName = "Border";
			pNames = new Vector(8);
			pNames.add("BorderWidth");
			pNames.add("TopLine");
			pNames.add("BottomLine");
			pNames.add("LeftLine");
			pNames.add("RightLine");
			pNames.add("Shadow");
			pNames.add("BorderColor");
			pNames.add("ShadowColor");
			propertyGroups.put(pName, pNames);
				
			//Pattern
			pName = "Pattern";
			pNames = new Vector(2);
			pNames.add("PatternColor");
			pNames.add("PatternStyle");
			propertyGroups.put(pName, pNames);


	}


	public JetUParameter() {
		super();
		// Same GUI field and the same "Integer" type are set here for every parameter built by the
		// no-argument constructor.
		guiField.set("Standard_ParamField");
		type.set("Integer");
	}

	public JetUParameter(String name, String desc, String prompt, String type,String value) {
		// The parameters arrive here as (prompt, type) but the nine-argument constructor takes
		// (type, prompt), so they are swapped when passed on; a null limit skips the min/max sync
		// there.
		this(name,desc,type, prompt,null,null,null,-1,-1);
		//the given value becomes the only value, with no limits
		Vector v = new Vector(1);
		v.addElement(value);
        // Replaces the values vector with a one-element vector holding the given value.
        values.set(v);
        // If the set notifies listeners, propertyChange sees a vector that does not have two
        // elements and replaces it with [minValue, maxValue].
        limit.set(new Vector());
	}

	//
	//	constructor
	//
	public JetUParameter(String name,
						String desc,
						String type,
						String prompt,
						Vector limit,
						Vector values,
						String userFormat,
						int operation,
						int defaultNo) {
		// The properties used below must already exist once super returns, so they are created
		// during superclass construction, and giving these fields initializers would reset them to
		// those values afterwards.
		super(name,desc);
		guiField.set("Standard_ParamField");
		this.prompt.set(prompt);
		this.type.set(type);
		this.values.set(values);
		this.limit.set(limit);
		this.userFormat.set(userFormat);
		this.operation.set(operation);
		this.defaultIndex.set(defaultNo);
		// Listeners are detached so that writing minValue and maxValue does not make
		// propertyChange rebuild limit midway. For example, ["1","10"] gives min "1" and max "10",
		// ["5"] gives min "5" and max "", and an empty or longer vector clears both.
		if(limit!=null) {
			this.limit.removePropertyChangeListener(this);
			this.maxValue.removePropertyChangeListener(this);
			this.minValue.removePropertyChangeListener(this);
			switch(limit.size()) {
			case 1:
				this.minValue.set((String)limit.elementAt(0));
				this.maxValue.set("");
				break;
			case 2:
				this.minValue.set((String)limit.elementAt(0));
				this.maxValue.set((String)limit.elementAt(1));
				break;
			default:
				this.minValue.set("");
				this.maxValue.set("");
				break;
			}
			this.limit.addPropertyChangeListener(this);
			this.maxValue.addPropertyChangeListener(this);
			this.minValue.addPropertyChangeListener(this);
		}
	// Each of these three calls builds a new ParamDesc and maps its type name to an SQL type code,
	// from which the alignment and format defaults are chosen.
	setHAlignmentDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
	setVAlignmentDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
	setFormatDefault(MappingSQLType.mapSQLTypeToInt(getParamDesc().type));
	}

	/**
	 * Creates every property with the name used as its key in indecialMap and propertyGroups, then
	 * subscribes to the four properties whose changes propertyChange handles.
	 */
	void init() {
		super.init();
		prompt = new JetString(this,"PromptText");
		type = new JetString(this,"Type");
		values = new JetVector(this,"Value");
		limit = new JetVector(this,"Limit");
		maxValue = new JetString(this,"MaxValue");
		minValue = new JetString(this,"MinValue");
		userFormat = new JetString(this,"UserFormat","");
		objName = new JetString(this,"ObjName");
		objParamName = new JetString(this,"ObjParamName");
		column = new JetString(this,"Column");
		columns = new JetVector(this,"Columns");
		distinct = new JetBoolean(this,"Distinct");
		defaultIndex = new JetNumber(this,"DefaultNo",-1);
		operation = new JetNumber(this,"Operation",-1);
        binding = new JetString(this, "Binding");
		req=new JetBoolean(this,"Required");
		isStringNull=new JetBoolean(this,"IsStringNull");
		stringFormat=new JetString(this,"stringFormat");
		importSql=new JetString(this,"ImportSql");
		securityEntry =new JetString(this,"RecordLevelSecurity");
		referParams = new JetVector(this, "ReferParams");
		useCurrentDate = new JetBoolean(this, "UseCurrentDate");
		useCurrentDateWhenBlank = new JetBoolean(this, "UseCurrentDateWhenBlank");
		dynamicTemplate = new JetString(this,"DynamicTemplate");
		hideParameterWhenSingleValueReturn=new JetBoolean(this,"HideParameterWhenSingleValueReturn");

		type.addPropertyChangeListener(this);
		maxValue.addPropertyChangeListener(this);
		minValue.addPropertyChangeListener(this);
		limit.addPropertyChangeListener(this);
	}
	public boolean equalsTo(JetUParameter param) {
		// Two parameters are equal exactly when their freshly built descriptors are equal.
		return getParamDesc().equals(param.getParamDesc());
	}

	/**
	 * Copies the constructor-level settings first, then sets the other properties one by one on
	 * the new instance.
	 */
	public JetUParameter createNew() {
		JetUParameter ret = new JetUParameter(
				getResourceName(),
				getDesc(),
				getType(),
				getPrompt(),
				getLimit(),
				getValues(),
				getFormat(),
				getOperation(),
				getDefaultIndex());
		ret.column.set(column.get());
		ret.columns.set(columns.get());
		ret.distinct.set(distinct.get());
		ret.req.set(req.get());
		ret.importSql.set(importSql.get());
		ret.securityEntry.set(securityEntry.get());
		ret.referParams.set(referParams.get());
		ret.useCurrentDate.set(useCurrentDate.get());
		ret.useCurrentDateWhenBlank.set(useCurrentDateWhenBlank.get());
		ret.dynamicTemplate.set(dynamicTemplate.get());
		ret.hideParameterWhenSingleValueReturn.set(hideParameterWhenSingleValueReturn.get());
		ret.isStringNull.set(isStringNull.get());
		ret.stringFormat.set(stringFormat.get());
		return ret;
	}

	public void checkParameter(Locale locale) throws InvalidParameterException {
       // Writes back the values and limit the descriptor reports before initParam checks them for
       // the locale. If initParam throws, those writes have already been made.
       ParamDesc param=getParamDesc();
       values.set(param.getValues());
       limit.set(param.getLimit());
       param.initParam(locale);
	}

	//
	//	get prompt
	//
	public String getPrompt() {
		return prompt.get();
	}

	public void setPrompt(String s) {
		prompt.set(s);
	}

	//
	//	get type
	//
	public String getType() {
		return type.get();
	}


	//
	//	get default value
	//
	public String getDefaultValue() {
		int defaultno = defaultIndex.get();
		Vector values = this.values.get();
		if (values.size() == 0) {
			return ""; // No value(s)
		} else 	if (defaultno == -1 || defaultno >= values.size()) {
			return (String) values.lastElement();
		} else {
			return (String) values.elementAt(defaultno);

		}
	}

	public DbValue getValue() {
		return getParamDesc().getValue();
	}

	public JetUDatabase getDatabase(){
		return (JetUDatabase)getParent();
	}

	public SymbolInfo getInfo(){
		return getParamDesc().getInfo();
	}

	/**
	 * Works on a clone of the descriptor's column description, so changing sqlType leaves the
	 * descriptor untouched. CURRENCY is reported as DECIMAL and BOOLEAN as BIT, and other data
	 * types keep their SQL type.
	 */
	public DbColDesc getColDesc() {
			ParamDesc pDesc = getParamDesc();
			DbColDesc ret = (DbColDesc) (pDesc.getColDesc().clone());
			switch (pDesc.getInfo().getDataType()) {
				case DataTypeDef.CURRENCY :
					ret.sqlType = Types.DECIMAL;
					break;
				case DataTypeDef.BOOLEAN :
					ret.sqlType = Types.BIT;
					break;
				default:
					break;
			}
			addCaseSensitiveInfo(ret);
			addEncodingPattern(ret);
			return ret;
	}

	//
	// get string definition of this parameter
	//
	public String getDefinition() {
		StringBuffer sb = new StringBuffer();
		sb.append("Prompt: ");
		sb.append(prompt.get());
		sb.append(", Type: ");
		sb.append(type.get());
		sb.append(", Limitation: ");
		sb.append(limit.get());
		sb.append(", Default value: ");
		sb.append(values.get());
		sb.append(", User Format: ");
		sb.append(userFormat.get());

		sb.append(", Operation: ");
		sb.append(operation.get());

		sb.append(", Index: ");
		sb.append(defaultIndex.get());

		sb.append(", dbColDesc: ");
		sb.append(getColDesc());

		return sb.toString();
	}

	/**
	 * Loaded by class name through reflection. Any of the three caught exceptions leaves ret null,
	 * so callers must handle a null field.
	 */
	JetObject createReportField() {
		JetObject ret = null;
		try {
			ret = (JetObject) Class.forName("jet.report.JetRptParameterField").newInstance();
		} catch (InstantiationException e) {

		} catch (IllegalAccessException ee) {

		} catch (ClassNotFoundException eee) {

		}
		return ret;
	}

	void bindReportField(JetObject field) {
		// Links the report field to this parameter by name through its "Parameter" property.
		field.nameToProperty("Parameter").set(getResourceName());
	}

	public String toString()
	{
		return this.getDefinition();
	}

	/**
	 * Builds a new snapshot on every call, so changes made to the returned descriptor do not
	 * affect this object until they go through setParameter. The data source name is set only when
	 * a parent database is present.
	 */
	public ParamDesc getParamDesc() {
		ParamDesc ret = new ParamDesc(name.get(),
									type.get(),
									prompt.get(),
									limit.get(),
									values.get(),
									userFormat.get(),
									operation.get(),
									defaultIndex.get(),
									getBinding());
		ret.setColumn(column.get());
		ret.setColumns(columns.get());
		ret.setDistinct(distinct.get());
		ret.setRequired(req.get());
		ret.setImportSql(importSql.get());
		ret.setSecurityEntry(securityEntry.get());
		ret.setImportParams(referParams.get());
		ret.setUseCurrentDate(useCurrentDate.get());
		ret.setUseCurrentDateWhenBlank(useCurrentDateWhenBlank.get());
		ret.setDynamicTemplate(dynamicTemplate.get());
		ret.setHideParameterWhenSingleValueReturn(hideParameterWhenSingleValueReturn.get());			
		if (getDatabase() != null) {
			ret.setDataSource(getDatabase().getResourceName());
		}
		ret.isStringNull=isStringNull.get();
		ret.stringFormat=stringFormat.get();
		return ret;
	}

	public Vector getValues() {
		return values.get();
	}

	public int getDefaultIndex() {
		return defaultIndex.get();
	}
	public int getOperation()
	{
		return operation.get();
	}

	public String getFormat() {
		return userFormat.get();
	}

	public Vector getLimit() {
		return limit.get();
	}

	/**
	 * The description starts empty and is then produced by createDescription. The extra settings
	 * are copied after construction, as in createNew.
	 */
	public static JetUParameter createParameter(ParamDesc p) {
		JetUParameter par = new JetUParameter(p.getName(),
											"",
											p.getType(),
											p.getPrompt(),
											p.getLimit(),
											p.getValues(),
											p.getFormat(),
											p.getOperation(),
											p.getDefaultIndex());
		par.column.set(p.getColumn());
		par.columns.set(p.getColumns());
		par.distinct.set(p.isDistinct());
		par.req.set(p.isRequired());
		par.importSql.set(p.getImportSql());
		par.securityEntry.set(p.getSecurityEntry());
		par.referParams.set(p.getImportParams());
		par.createDescription();
		par.isStringNull.set(p.isStringNull);
		par.stringFormat.set(p.stringFormat);
		par.useCurrentDate.set(p.isUseCurrentDate());
		par.useCurrentDateWhenBlank.set(p.isUseCurrentDateWhenBlank());
		par.dynamicTemplate.set(p.getDynamicTemplate());
		par.hideParameterWhenSingleValueReturn.set(p.isHideParameterWhenSingleValueReturn());			
		return par;
	}
	/**
	 * p.getLimit() must not be null, because its size is read without a check. Listeners stay
	 * detached until min and max have been set from the limit by the same size rules as the
	 * constructor, and updateEditFlags runs at the end so the bound fields match the new type.
	 */
	public void setParameter(ParamDesc p) {
		Vector limit = p.getLimit();
		this.limit.removePropertyChangeListener(this);
		this.maxValue.removePropertyChangeListener(this);
		this.minValue.removePropertyChangeListener(this);
		prompt.set(p.getPrompt());
		type.set(p.getType());
		values.set(p.getValues());
		this.limit.set(limit);
		switch(limit.size()) {
		case 1:
			this.minValue.set((String)limit.elementAt(0));
			this.maxValue.set("");
			break;
		case 2:
			this.minValue.set((String)limit.elementAt(0));
			this.maxValue.set((String)limit.elementAt(1));
			break;
		default:
			this.minValue.set("");
			this.maxValue.set("");
			break;
		}
		this.limit.addPropertyChangeListener(this);
		this.maxValue.addPropertyChangeListener(this);
		this.minValue.addPropertyChangeListener(this);
		userFormat.set(p.getFormat());
		operation.set(p.getOperation());
		defaultIndex.set(p.getDefaultIndex());
		column.set(p.getColumn());
		columns.set(p.getColumns());
		distinct.set(p.isDistinct());
		req.set(p.isRequired());
		importSql.set(p.getImportSql());
		securityEntry.set(p.getSecurityEntry());
		referParams.set(p.getImportParams());
		isStringNull.set(p.isStringNull);
		stringFormat.set(p.stringFormat);
		useCurrentDate.set(p.isUseCurrentDate());
		useCurrentDateWhenBlank.set(p.isUseCurrentDateWhenBlank());
		dynamicTemplate.set(p.getDynamicTemplate());
		hideParameterWhenSingleValueReturn.set(p.isHideParameterWhenSingleValueReturn());			
		createDescription();
		updateEditFlags();
	}

	/**
	 * If v is found, it becomes the default; for example, with values [a,b], "b" sets the index to
	 * 1. If v is missing, it is only appended, so "c" gives [a,b,c] and the index stays unchanged.
	 */
	public void setDefaultValue(String v) {
		int pos = values.get().indexOf(v);
		if(pos >-1) defaultIndex.set(pos);
		else values.add(v);
	}

	public void setBinding(String binding) {
		this.binding.set(binding);
	}

	/**
	 * An empty binding is reported as null, and getParamDesc passes that on to the descriptor.
	 */
	public String getBinding() {
        String ret = this.binding.get();
        return (ret.equals( "" )) ? null : ret;
	}


	public String getInstancePrefix() {
		return "Parameter";
	}
	
	/**
	 * There are three cases. When min or max changes, limit is rewritten as [min, max]; for
	 * example, min "1" with an empty max gives ["1",""]. When limit changes and has two elements,
	 * they are copied into min and max. For any other size, limit is rebuilt from the current min
	 * and max. Each write is made with the matching listener removed so it cannot trigger this
	 * method again. A change of type only refreshes the edit flags.
	 */
	public void propertyChange(PropertyChangeEvent pce)
	{
		Object obj = pce.getSource();
		if(obj==maxValue || obj==minValue)
		{
			Vector limit = new Vector();
			limit.addElement(minValue.get());
			limit.addElement(maxValue.get());
			this.limit.removePropertyChangeListener(this);
			this.limit.set(limit);
			this.limit.addPropertyChangeListener(this);
		}else if(obj==limit)
		{
			Vector limit = this.limit.get();
			if(limit.size()==2) {
				minValue.removePropertyChangeListener(this);
				minValue.set((String)limit.elementAt(0));
				maxValue.removePropertyChangeListener(this);
				maxValue.set((String)limit.elementAt(1));
				minValue.addPropertyChangeListener(this);
				maxValue.addPropertyChangeListener(this);
			}else {
				limit = new Vector();
				limit.addElement(minValue.get());
				limit.addElement(maxValue.get());
				this.limit.removePropertyChangeListener(this);
				this.limit.set(limit);
				this.limit.addPropertyChangeListener(this);
			}
		} else if (obj == type) {
			updateEditFlags();
		}
	}

	/**
	 * Comparison is case-insensitive, so "String" and "BOOLEAN" count too. For those two types
	 * both bounds get edit flag 0, and every other type gets 2.
	 */
	void updateEditFlags() {
		String t = type.get();
		if(t.equalsIgnoreCase("string") || t.equalsIgnoreCase("boolean")) {
			maxValue.setEditFlag(0);
			minValue.setEditFlag(0);
		} else {
			maxValue.setEditFlag(2);
			minValue.setEditFlag(2);
		}
	}

	/**
	 * res must be a JetUParameter, because it is cast without a check. Columns are compared
	 * case-insensitively only when both are non-null. If either is null, the result rests on the
	 * superclass check and the type.
	 */
	public boolean isSimilar(JetUResourceEntity res) {
		JetUParameter p = (JetUParameter)res;
		boolean ret = super.isSimilar(res);
		ret = ret && type.equal(p.type);
		if(ret) {
			String c = column.get();
			String cd = p.column.get();
			if(c != null && cd != null) {
				ret = c.equalsIgnoreCase(cd);
			}
		}
		return ret;
	}
	
	public boolean isReferPara()
	{
	   // True only for a non-null, non-empty list of referenced names.
	   Vector referParamNames=referParams.get();
	   if(referParamNames!=null&&referParamNames.size()>0)
	      return true;
	   return false;
	}

	//The parameter refer parameter names
	//recursive adds the refer parameters into hashtable
	public void getAllReferP(JetUUniverse universe,
		String owner, String parentResPath, Hashtable orderlyTable) {
		Vector referParamNames = referParams.get();
		int size = referParamNames.size();
		for (int j = 0; j < size; j++) {
			String paName = (String) referParamNames.elementAt(j);
			JetUResourceEntity pa = null;
			if (owner != null) {
				pa =
					universe.getResourceByName(
						owner,
						parentResPath,
						paName);
			} else {
				pa =
					universe.getResourceByName(parentResPath, paName);
			}
			//if in current database has not the appropritate parameter , get it in universe
			if (pa == null) {
				pa = universe.getAnyResourceByName(paName);
				if(pa != null && !(pa instanceof JetUParameter)) {
					pa = null;
				}
			}

			if (pa != null && pa instanceof JetUParameter) {
				JetUParameter referParam = (JetUParameter) pa;
				if (orderlyTable.containsKey(paName)) {
					continue;
				}
				orderlyTable.put(paName, pa);
				if (referParam.isReferPara()) {
					referParam.getAllReferP(universe, owner, parentResPath,
							orderlyTable);
				}

			
			}
		}
	}
	/**
	 * Returns the shared static map itself, not a copy.
	 */
	public HashMap getIndecialMap() {
		return indecialMap;
	}

	/**
	 * Returns the shared static groups object itself, not a copy.
	 */
	public HashVector getPropGrpsDesc() {
		return propertyGroups;
	}

}
