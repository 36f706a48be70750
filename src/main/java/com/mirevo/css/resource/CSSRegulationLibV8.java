/*
 * The first call to getRegulationLibHash walks every selector keyword and collects the property
 * names of its component class. It registers each name with PropertyKeyWord to get an index and
 * records that index both in the keyword's own regulation and in one shared regulation. Later
 * calls return the same table.
 */
package com.mirevo.css.resource;

import com.mirevo.util.JRLog;

import java.util.Hashtable;
import java.util.Vector;

import jet.controls.JetObject;
import jet.naming.ClassType;
import jet.naming.PropertyNameConstant;

/**
 * The regulation library: for each selector keyword ("*" and every report component tag of
 * SelectorKeyWord), the CSSRegulationV8 listing the properties a style rule may set on it: the
 * properties of the component class the tag names (ClassType), by their names, and the names
 * CSSHandler maps onto others. "*" and a tag with no class allow the properties of every
 * component. Built once.
 */
public class CSSRegulationLibV8
{
  /**
   * Null until the first build, and assigned only after the whole table is filled.
   */
  private static Hashtable regulationLib = null;

  public static synchronized Hashtable getRegulationLibHash()
  {
    if (regulationLib == null)
    {
      Hashtable lib = new Hashtable();
      CSSRegulationV8 any = new CSSRegulationV8(SelectorKeyWord.SELECTOR_GOBAL);
      String[] selectors = SelectorKeyWord.getSelectorKwdArray();
      for (int i = 0; i < selectors.length; i++)
      {
        int selectorIndex = SelectorKeyWord.getSelectorIndex(selectors[i]);
        CSSRegulationV8 regulation = new CSSRegulationV8(selectorIndex);
        Vector names = getPropertyNames(selectorIndex);
        for (int p = 0; p < names.size(); p++)
        {
          int propertyIndex = PropertyKeyWord.addPropertyName((String) names.get(p));
          regulation.appendDeclaration(propertyIndex);
          any.appendDeclaration(propertyIndex);
        }
        // Tags with no names map to the shared regulation object, which keeps growing as later
        // tags are handled, so by the end it holds every tag's indexes.
        lib.put(new Integer(selectorIndex), names.isEmpty() ? any : regulation);
      }
      regulationLib = lib;
    }
    return regulationLib;
  }

  /** The property names of a component of the class tag, none for a tag with no class. */
  private static Vector getPropertyNames(int tag)
  {
    Vector names = new Vector();
    if (tag < 0 || ClassType.ClassName[tag].length() == 0) return names;
    try
    {
      // an editable component, as the designer makes it, holds all its properties
      JetObject component = (JetObject) Class.forName(ClassType.ClassName[tag]).newInstance();
      component.setEditable();
      names.addAll(component.getProperties().keySet());
      names.add(PropertyNameConstant.getNameByID(525));
      names.add(PropertyNameConstant.getNameByID(522));
    }
    catch (Exception e)
    {
      // A class that fails to load or instantiate is logged and yields the names gathered so far,
      // which is none if it failed before addAll.
      JRLog.trace(2, e);
    }
    return names;
  }
}
