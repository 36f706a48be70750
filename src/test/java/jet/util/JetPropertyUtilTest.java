/*
 * Round-trips properties through JetPropertyUtil: getStringValue writes a property's export string
 * and setPropValue parses one into a fresh property, each time with an empty table. It covers a
 * string list, a color, a length kept in units and the "@name@" form that names another object.
 */
package jet.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.Arrays;
import java.util.Hashtable;

import guitools.toolkit.Unit;
import jet.controls.JetColor;
import jet.controls.JetUnitNumber;
import jet.controls.JetVector;
import org.junit.jupiter.api.Test;

class JetPropertyUtilTest {

    /** A property written to its export string and read back into a fresh property keeps its value. */
    @Test
    void exportStringsReadBackToTheSameValues() {
        JetPropertyUtil util = new JetPropertyUtil();

        // a list: counted form, with the first delimiter that no item holds
        JetVector list = new JetVector();
        list.set(new java.util.Vector(Arrays.asList("it's", "a/b")));
        String text = util.getStringValue(list);
        // 2 is the item count; the apostrophe and slash in the items are written as they are.
        assertEquals("|2|it's|a/b", text);
        JetVector listBack = new JetVector();
        util.setPropValue(listBack, text, new Hashtable());
        assertEquals(Arrays.asList("it's", "a/b"), Arrays.asList(listBack.toStringArray()));

        // a color: hex ARGB; "Transparent" leaves the color as it is
        JetColor color = new JetColor();
        color.set(new Color(0x12, 0x34, 0x56));
        JetColor colorBack = new JetColor();
        util.setPropValue(colorBack, util.getStringValue(color), new Hashtable());
        assertEquals(new Color(0x12, 0x34, 0x56), colorBack.get());
        util.setPropValue(colorBack, "Transparent", new Hashtable());
        assertEquals(new Color(0x12, 0x34, 0x56), colorBack.get());

        // a length: inches with five decimals
        JetUnitNumber length = new JetUnitNumber();
        // The length is kept in units, so 1.25 inches is converted in, and getStringValue writes
        // it back in inches.
        length.setUnitValue(Unit.convertInchToUnit(1.25));
        assertEquals("1.25000", util.getStringValue(length));
        JetUnitNumber lengthBack = new JetUnitNumber();
        util.setPropValue(lengthBack, "1.25000", new Hashtable());
        // The value read back is compared in units with the one written.
        assertEquals(length.getUnit(), lengthBack.getUnit());

        // "@name@" makes the property follow another object instead of setting a value
        JetVector follower = new JetVector();
        util.setPropValue(follower, "@Field1@", new Hashtable());
        assertEquals("Field1", follower.getChangeByObjectName());
        // Following an object sets no items, so the list stays empty.
        assertEquals(0, follower.get().size());
    }
}
