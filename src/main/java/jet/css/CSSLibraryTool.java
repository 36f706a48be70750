/*
 * Answers one yes-or-no question: it finds the selector's regulation, then asks that regulation
 * about the property's index.
 */
package jet.css;

import com.mirevo.css.resource.CSSRegulationLibV8;
import com.mirevo.css.resource.CSSRegulationV8;
import com.mirevo.css.resource.PropertyKeyWord;
import com.mirevo.css.resource.SelectorKeyWord;

/**
 * What style sheets may set on report components, by the regulation library.
 */
public class CSSLibraryTool {

    /**
     * Whether a style rule may set the property on components of the class tag (a style sheet
     * selector name).
     */
    public static boolean isCSSControl(String objectDef, String propertyName) {
        if (objectDef == null || propertyName == null) {
            return false;
        }
        // The regulation table is keyed by the selector index boxed as an Integer. A selector with
        // no entry finds no regulation, and the method returns false.
        CSSRegulationV8 regulation = (CSSRegulationV8) CSSRegulationLibV8.getRegulationLibHash()
                .get(new Integer(SelectorKeyWord.getSelectorIndex(objectDef)));
        return regulation != null && regulation.checkDeclaration(PropertyKeyWord.getPropertyIndex(propertyName));
    }
}
