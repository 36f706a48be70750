package com.mirevo.css.resource;

import java.util.Hashtable;

import jet.naming.PropertyNameConstant;

/**
 * Maps report object property names to their property ids (PropertyNameConstant) and back.
 */
public class PropertyKeyWord
{
  private static Hashtable propertyLookup = null;

  private final static void buildPropertyLookup()
  {
    Hashtable lookup = new Hashtable(PropertyNameConstant.PROPERTY_NAMES.length);
    for (int i = 0; i < PropertyNameConstant.PROPERTY_NAMES.length; i++)
    {
      lookup.put(PropertyNameConstant.PROPERTY_NAMES[i], new Integer(i));
    }
    propertyLookup = lookup;
  }

  /**
   * Unknown names give Integer.MIN_VALUE, as unknown selectors do in SelectorKeyWord.
   */
  public static final int getPropertyIndex(String property)
  {
    if (propertyLookup == null)
    {
      buildPropertyLookup();
    }
    Integer index = (Integer) propertyLookup.get(property);
    return (index == null) ? Integer.MIN_VALUE : index.intValue();
  }

  public static final String getPropertyName(int index)
  {
    if (index < 0 || index >= PropertyNameConstant.PROPERTY_NAMES.length)
    {
      return null;
    }
    return PropertyNameConstant.PROPERTY_NAMES[index];
  }

  public static final int getPropertyCount()
  {
    return PropertyNameConstant.PROPERTY_NAMES.length;
  }
}
