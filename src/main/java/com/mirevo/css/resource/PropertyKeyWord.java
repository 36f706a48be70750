/*
 * Two lazily built tables, a name-to-index Hashtable and an index-to-name Vector, start from
 * PropertyNameConstant.PROPERTY_NAMES in array order. addPropertyName appends each new name to
 * both, keeping them in step.
 */
package com.mirevo.css.resource;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import jet.naming.PropertyNameConstant;

/**
 * Maps report object property names to their property ids (PropertyNameConstant) and back; the
 * names of the component classes' own properties (CSSRegulationLibV8) get the indexes after them.
 */
public class PropertyKeyWord
{
  private static Hashtable propertyLookup = null;
  private static Vector propertyNames = null;

  private final static void buildPropertyLookup()
  {
    Hashtable lookup = new Hashtable(PropertyNameConstant.PROPERTY_NAMES.length);
    propertyNames = new Vector(Arrays.asList(PropertyNameConstant.PROPERTY_NAMES));
    for (int i = 0; i < PropertyNameConstant.PROPERTY_NAMES.length; i++)
    {
      // A name listed twice keeps its last index in the lookup, though getPropertyName still
      // returns the name for both indexes.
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
    // Callers must test for this sentinel, because 0 is a valid index.
    return (index == null) ? Integer.MIN_VALUE : index.intValue();
  }

  /** The index of the property name, the next free one for a name not known yet. */
  static final synchronized int addPropertyName(String property)
  {
    // This call also builds the tables on first use, before the put below needs them.
    int index = getPropertyIndex(property);
    if (index == Integer.MIN_VALUE)
    {
      // The new index is the current count, so with n built-in names the first added name gets n
      // and the next gets n+1.
      index = propertyNames.size();
      propertyNames.add(property);
      propertyLookup.put(property, new Integer(index));
    }
    return index;
  }

  public static final String getPropertyName(int index)
  {
    // getPropertyCount builds the tables if needed, so propertyNames exists before it is read.
    if (index < 0 || index >= getPropertyCount())
    {
      return null;
    }
    return (String) propertyNames.get(index);
  }

  public static final int getPropertyCount()
  {
    if (propertyLookup == null)
    {
      buildPropertyLookup();
    }
    return propertyNames.size();
  }
}
