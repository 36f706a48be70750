/*
 * A mutable pair of type code and value. set replaces both at once, and toString shows only the
 * value, printing null when it is null.
 */
package jet.dataengine8.olap.util;

/**
 * A computed value with its data type (a com.mirevo.api.datatypes.Types code; 0 with a null
 * value). Calculators fill one instance and overwrite it on the next call.
 */
public class DataValue {
	private int type;

	private Object value;

	public DataValue(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public void set(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
