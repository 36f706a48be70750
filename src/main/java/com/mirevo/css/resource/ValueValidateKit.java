/*
 * Checks a CSS value and rewrites it in place. A list passes only if every item passes, strings
 * are unescaped, and absolute lengths are converted through ValueToUnit into plain CSS_NUMBER
 * values. Numbers, URIs, identifiers, attr() values and RGB colors are accepted as they are. Any
 * other value yields false, and validateDeclarations then removes the property.
 */
package com.mirevo.css.resource;

import com.mirevo.dom.JCSSRuleFactory;

import jet.util.ValueToUnit;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;

public class ValueValidateKit
{
  public static boolean valueConvert(CSSValue value)
  {
    boolean result = true;
    if (value.getCssValueType() == CSSValue.CSS_VALUE_LIST)
    {
      CSSValueList valueList = (CSSValueList) value;

      for (int i = 0; i < valueList.getLength(); i++)
      {
        // Returns at the first failing item, so the items before it stay converted.
        if (!valueConvert(valueList.item(i))) return false;
      }
    }
    else if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE)
    {
      CSSPrimitiveValue primitive = (CSSPrimitiveValue) value;
      short primitiveType = primitive.getPrimitiveType();
      switch (primitiveType)
      {
      case CSSPrimitiveValue.CSS_STRING:
        // The value keeps its CSS_STRING type; only its text is unescaped.
        primitive.setStringValue(primitiveType, JCSSRuleFactory.unescapeCSSText(primitive.getStringValue()));
        break;
      case CSSPrimitiveValue.CSS_PX:
        // The value becomes a CSS_NUMBER, so a second pass takes the CSS_NUMBER branch and does
        // not convert it again; 12px becomes convertPixelToUnit(12).
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, ValueToUnit.convertPixelToUnit(primitive.getFloatValue(primitiveType)));
        result = true;
        break;
      case CSSPrimitiveValue.CSS_CM:
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, ValueToUnit.convertCentimeterToUnit(primitive.getFloatValue(primitiveType)));

        result = true;
        break;
      case CSSPrimitiveValue.CSS_MM:
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, (float) ValueToUnit.convertMillimeterToUnit(primitive.getFloatValue(primitiveType)));

        result = true;
        break;
      case CSSPrimitiveValue.CSS_IN:
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, ValueToUnit.convertInchToUnit(primitive.getFloatValue(primitiveType)));

        result = true;
        break;
      case CSSPrimitiveValue.CSS_PT:
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, (float) ValueToUnit.convertPointToUnit(primitive.getFloatValue(primitiveType)));

        result = true;
        break;
      case CSSPrimitiveValue.CSS_PC:
        primitive.setFloatValue(CSSPrimitiveValue.CSS_NUMBER, (float) ValueToUnit.convertPicaToUnit(primitive.getFloatValue(primitiveType)));

        result = true;
        break;
      case CSSPrimitiveValue.CSS_NUMBER:
        result = true;
        break;
      case CSSPrimitiveValue.CSS_URI:
      case CSSPrimitiveValue.CSS_IDENT:
      case CSSPrimitiveValue.CSS_ATTR:
        result = true;
        break;
      case CSSPrimitiveValue.CSS_RGBCOLOR:
        result = true;
        break;
      // Relative and other units, such as em or percentages, fail here.
      default:
        // not supported primitive
        result = false;
        break;
      }
    }
    else
    {
      // not supported value type
      result = false;
    }

    return result;
  }
}
