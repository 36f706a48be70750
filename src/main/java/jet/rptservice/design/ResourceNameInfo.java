/*
 * Describes a single pickable resource. Its kind is fixed at construction as one of the five int
 * constants, and every other property is set afterwards through setters, staying null, 0 or false
 * until then. ResourceListInfo collects these objects in one list per kind.
 */
package jet.rptservice.design;

import java.util.List;

/**
 * One resource a designer can pick from a business view: a dimension, a measure, a detail
 * info, a parameter or a special field, with its names, its SQL type and its data formats.
 */
public class ResourceNameInfo {

	/**
	 * Values for type; the constructor does not check that a given value is one of these.
	 */
	public static final int DIMENSION = 0;
	public static final int MEASURE = 1;
	public static final int DETAILINFO = 2;
	public static final int PARAMETER = 3;
	public static final int SPECIALFIELD = 4;

	private int type;
	private String name;
	private String displayName;
	private String mappingName;
	private String blColumnName;
	private String blDisplayName;
	private int sqlType;
	private int baseSqlType;
	private boolean basedOnFormula;
	/**
	 * Kept by reference: setDataFormat stores the caller's List and getDataFormat returns it, so
	 * changes made on either side show through.
	 */
	private List dataFormat;

	/**
	 * No setter exists for type, so a resource's kind cannot change after construction.
	 */
	public ResourceNameInfo(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMappingName() {
		return mappingName;
	}

	public void setMappingName(String mappingName) {
		this.mappingName = mappingName;
	}

	public String getBlColumnName() {
		return blColumnName;
	}

	public void setBlColumnName(String blColumnName) {
		this.blColumnName = blColumnName;
	}

	public String getBlDisplayName() {
		return blDisplayName;
	}

	public void setBlDisplayName(String blDisplayName) {
		this.blDisplayName = blDisplayName;
	}

	public int getSqlType() {
		return sqlType;
	}

	public void setSqlType(int sqlType) {
		this.sqlType = sqlType;
	}

	/** The SQL type of the mapping itself; for a measure getSqlType is its aggregate's type. */
	public int getBaseSqlType() {
		return baseSqlType;
	}

	public void setBaseSqlType(int baseSqlType) {
		this.baseSqlType = baseSqlType;
	}

	public boolean isBasedOnFormula() {
		return basedOnFormula;
	}

	public void setBasedOnFormula(boolean basedOnFormula) {
		this.basedOnFormula = basedOnFormula;
	}

	public List getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(List dataFormat) {
		this.dataFormat = dataFormat;
	}
}
