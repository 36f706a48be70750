/*
 * Holds a result's own value for one property, with an override another property can lay over it.
 * getObject picks the override while one is set.
 */
package jet.datastream;

import jet.util.Propertiable;

/**
 * A property value a result holds for itself, not its template's property: the value as kept,
 * the value another property (a formula or a style) set, and the type of the property. The tag
 * marks what the value stands for and is kept when a result copies the property.
 */
public class PropertyValue implements Propertiable
{
	public int tag;
	private int propType;
	private Object normal;
	private Object changed;
	private boolean changeByOther = false;

	public PropertyValue()
	{
	}

	public PropertyValue(int propType, Object value)
	{
		this.propType = propType;
		this.normal = value;
	}

	public Object getObject()
	{
		// While an override is set, the kept value is still there and getNormalObject gives it.
		return changeByOther ? changed : normal;
	}

	public Object getNormalObject()
	{
		return normal;
	}

	public void setObject(Object value)
	{
		normal = value;
		// Setting a new value drops any override, so the new value is what getObject shows.
		changed = null;
		changeByOther = false;
	}

	public void set(String value)
	{
		setObject(value);
	}

	public void setChangeByObject(Object value)
	{
		changed = value;
		changeByOther = true;
	}

	public boolean isChangeByOther()
	{
		return changeByOther;
	}

	public int getPropType()
	{
		return propType;
	}

	public String toString()
	{
		Object o = getObject();
		// A null value prints as an empty string.
		return o == null ? "" : o.toString();
	}
}
