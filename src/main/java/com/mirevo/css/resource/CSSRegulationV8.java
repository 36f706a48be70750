/*
 * Holds, for one selector tag, the set of property indexes that selector may carry, stored as
 * boxed Integers in a Vector. appendDeclaration adds an index at most once, checkDeclaration tests
 * membership, and toString renders the selector and property names through SelectorKeyWord and
 * PropertyKeyWord.
 */
package com.mirevo.css.resource;

import java.util.Vector;

public class CSSRegulationV8
{
  // fields
  private int selectorIndex;

  /**
   * Property indexes in insertion order, kept free of duplicates by appendDeclaration.
   */
  private Vector propertyIds;

  // constructor
  public CSSRegulationV8(int selectorIndex)
  {
    this.selectorIndex = selectorIndex;
    this.propertyIds = new Vector();
  }

  // methods
  public void appendDeclaration(int propertyIndex)
  {
    Integer propertyId = new Integer(propertyIndex);
    // contains compares by Integer.equals, so a second append of the same index is a no-op.
    if (this.propertyIds.contains(propertyId) == false)
    {
      this.propertyIds.add(propertyId);
    }
  }

  /**
   * Linear scan over the Vector; an empty regulation always answers false.
   */
  public boolean checkDeclaration(int propertyIndex)
  {
    int length = this.propertyIds.size();
    boolean flag = false;

    for (int i = 0; i < length; i++)
    {
      int index = ((Integer) this.propertyIds.get(i)).intValue();

      if (index == propertyIndex)
      {
        flag = true;
        break;
      }
    }

    return flag;
  }

  /**
   * Returns the live Vector itself, so a caller that adds or removes entries changes this
   * regulation.
   */
  public Vector getPropertyIDVector()
  {
    return propertyIds;
  }

  public String toString()
  {
    String propertyKwd = null;
    StringBuffer sb = null;

    // With no properties the selector name is not printed at all, only this marker.
    if (this.propertyIds.size() <= 0) return "ERROR REGULATION";

    sb = new StringBuffer();
    sb.append("Selector : ").append(SelectorKeyWord.getSelectorName(this.selectorIndex));
    propertyKwd = PropertyKeyWord.getPropertyName((Integer) this.propertyIds.elementAt(0));
    sb.append("\r\nproperty:").append(propertyKwd);

    for (int i = 1; i < this.propertyIds.size(); i++)
    {
      propertyKwd = PropertyKeyWord.getPropertyName((Integer) this.propertyIds.elementAt(i));
      sb.append(",").append(propertyKwd);

      // Inserts a break after the entries at i = 10, 20 and so on, so the first line holds eleven
      // names.
      if (i % 10 == 0)
      {
        sb.append("\r\n\t");
      }
    }

    return sb.toString();
  }
}
