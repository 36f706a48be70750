/*
 * Exercises the JetObject framework through two small classes. Root is a container that also holds
 * the naming tables and logs every event it handles, and Label is a leaf with one property of each
 * kind. Objects are named when createNamingSystem runs on the root. References between objects are
 * resolved by name, deepDup rebinds them inside the copy, and a property change reaches both its
 * listeners and the root's handleEvent. The remaining tests cover the text forms of properties,
 * change-by-other values, and the bits of multi-value properties.
 */
package jet.controls;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import jet.util.HashVector;

public class JetObjectTest {

    /** A root that holds children and the naming tables. */
    public static class Root extends JetObject implements JetRootable, JetContainable {
        /**
         * The table handed out by getNamingTable; the field is final, so the framework always
         * works on this one instance.
         */
        final Hashtable names = new Hashtable();
        /**
         * Not final, because setNamingCount may replace the counter table.
         */
        Hashtable counts = new Hashtable();
        int version;
        final Vector children = new Vector();
        public final JetString title = new JetString(this, "Title");
        /**
         * One entry per handled event, in the form instance name, dot, event argument; a change to
         * Label's Text is logged as "Label.Text".
         */
        final List events = new ArrayList();

        public Vector getChildren() {
            return children;
        }

        public JetObject add(JetObject o) {
            // The child is linked to this root through setParent; add returns its argument so
            // callers can cast it to the concrete type.
            children.addElement(o);
            o.setParent(this);
            return o;
        }

        public JetObject remove(JetObject o) {
            // beforeRemoved runs while the child is still in the vector and still has its parent;
            // after removal its name no longer resolves.
            o.beforeRemoved();
            children.removeElement(o);
            o.setParent(null);
            return o;
        }

        public Hashtable getNamingTable() {
            return names;
        }

        public Hashtable getNamingCount() {
            return counts;
        }

        public void setNamingCount(Hashtable t) {
            counts = t;
        }

        public void setVersion(int v) {
            version = v;
        }

        public int getVersion() {
            return version;
        }

        public boolean handleEvent(java.awt.Event e) {
            // Returning true reports the event as handled.
            events.add(((JetObject) e.target).getInstName() + "." + e.arg);
            return true;
        }
    }

    /** A leaf with a property of each kind. */
    public static class Label extends JetObject {
        /**
         * Records each property name passed to toPrimitive; setting Text adds "Text".
         */
        final List primitives = new ArrayList();
        public final JetString text = new JetString(this, "Text", "none");
        public final JetReference buddy = new JetReference(this, "Buddy");
        public final JetColor color = new JetColor(this, "Color", Color.red);
        /**
         * The unit value is 60 per unit of get(): 5760 is kept when set(96) is called, and 2880
         * reads back as 48.
         */
        public final JetUnitNumber width = new JetUnitNumber(this, "Width", 5760);
        public final JetEnumeration align = new JetEnumeration(this, "Align", 4);
        public final JetBoolean bold = new JetBoolean(this, "Bold", true);
        public final JetVector cols = new JetVector(this, "Cols");

        public String getInstancePrefix() {
            return "Label";
        }

        /**
         * NoSuch names no property of Label, so the Look group ends up with only Text and Color,
         * and adding NoSuch to it throws Error.
         */
        public HashVector getPropGrpsDesc() {
            HashVector h = new HashVector();
            Vector v = new Vector();
            v.add("Text");
            v.add("Color");
            v.add("NoSuch");
            h.put("Look", v);
            return h;
        }

        public void toPrimitive(String name) {
            primitives.add(name);
        }
    }

    /** Names, a deep copy with an inner reference, property groups and change events. */
    @Test
    void buildsNamesCopiesAndPassesChangesUp() {
        Root root = new Root();
        Label a = (Label) root.add(new Label());
        Label b = (Label) root.add(new Label());
        root.createNamingSystem();
        // The first object takes the bare prefix and the next one a numeric suffix, giving Label
        // and Label1.
        assertEquals("Label", a.getInstName());
        assertEquals("Label1", b.getInstName());
        assertSame(b, root.nameToObject("Label1"));
        // A qualifier before the dot does not stop the lookup; "X.Label1" still finds b.
        assertSame(b, root.nameToObject("X.Label1"));
        assertEquals(root.getInstName() + ".Label1", b.getQualifyName());

        a.buddy.set("Label1");
        a.text.set("Hello");
        a.cols.add("C1");
        a.cols.add("C2");
        a.width.set(96);
        // afterNewTree runs once the properties have been set on the new tree.
        JetObject.afterNewTree(root);

        List seen = new ArrayList();
        a.text.addPropertyChangeListener(e -> seen.add(e.getOldValue() + ">" + e.getNewValue()));
        // One change produces a listener event carrying old and new values, a call to toPrimitive
        // and a handleEvent call on the root.
        a.text.set("World");
        assertEquals(List.of("Hello>World"), seen);
        assertEquals(List.of("Label.Text"), root.events);
        assertTrue(a.primitives.contains("Text"));

        // In the copy, the reference points at the copied Label1, not at the original b.
        Root copy = (Root) root.deepDup();
        Label a2 = (Label) copy.getChildren().elementAt(0);
        Label b2 = (Label) copy.getChildren().elementAt(1);
        assertEquals("World", a2.text.get());
        assertSame(b2, a2.buddy.getValue());
        assertEquals(List.of("C1", "C2"), a2.cols.get());
        assertEquals(5760, a2.width.getUnit());
        assertEquals(96, a2.width.get());

        JetPropertyGroup look = a.getPropertyGroup("Look");
        assertEquals(2, look.getProperties().size());
        assertEquals("Look", a.getGroupNamebyPropName("Color"));
        assertThrows(Error.class, () -> a.addPropertyToGroup("NoSuch", "Look"));
    }

    @Test
    void renamesAndFreesNames() {
        Root root = new Root();
        Label a = (Label) root.add(new Label());
        Label b = (Label) root.add(new Label());
        root.createNamingSystem();
        a.setInstName("Title1");
        assertSame(a, root.nameToObject("Title1"));
        assertNull(root.nameToObject("Label"));
        // A name already in use is refused with ArrayStoreException, and b keeps its old name.
        assertThrows(ArrayStoreException.class, () -> b.setInstName("Title1"));
        assertEquals("Label1", b.getInstName());
        root.remove(b);
        assertNull(root.nameToObject("Label1"));
        Label c = (Label) root.add(new Label());
        // registObject registers c again under its current name, which differs from the taken
        // Title1.
        c.registObject(c.getInstName(), c, true);
        assertSame(c, root.nameToObject(c.getInstName()));
        assertNotEquals("Title1", c.getInstName());
    }

    /** A reference read from a file before its object exists is resolved when it is read. */
    @Test
    void referencesResolveOnceTheirObjectIsNamed() {
        Root root = new Root();
        Label a = (Label) root.add(new Label());
        a.buddy.set("Label1");
        // Before the naming system exists, the reference holds only the name; createNamingSystem
        // later binds it and records a among b's referring objects.
        assertNull(a.buddy.getValue());
        assertEquals("Label1", a.buddy.getRefName());
        Label b = (Label) root.add(new Label());
        root.createNamingSystem();
        assertSame(b, a.buddy.getValue());
        assertTrue(b.getRefObjects().contains(a));
    }

    @Test
    void changeByOthersTakesPrecedenceAndCanBeRefused() {
        Root root = new Root();
        Label a = (Label) root.add(new Label());
        List seen = new ArrayList();
        a.color.addPropertyChangeListener(e -> seen.add(e.getClass().getSimpleName()));
        // A change-by-other value is returned by getObject, while getNormalObject still gives the
        // colour, and one ChangeByOtherEvent is sent.
        a.color.setChangeByObject("@Formula1");
        assertEquals("@Formula1", a.color.getObject());
        assertEquals(Color.red, a.color.getNormalObject());
        assertTrue(a.color.isChangeByOther());
        assertEquals(List.of("ChangeByOtherEvent"), seen);
        // With change by others turned off, the formula is ignored and the normal value stays.
        a.bold.setCanChangeByOthers(false);
        a.bold.setChangeByObject("@F");
        assertFalse(a.bold.isChangeByOther());
        assertTrue(a.bold.get());
    }

    @Test
    void propertyTextFormsReadBack() {
        Label a = new Label();
        assertEquals("none", a.text.get());
        // The default text "none" still counts as null.
        assertTrue(a.text.isNull());
        a.cols.set("x" + JetVector.DELIM + "y");
        assertEquals(2, a.cols.get().size());
        assertEquals("x" + JetVector.DELIM + "y", a.cols.toString());
        // Colour text reads back whatever its case; "Transparent" gives null.
        a.color.set(a.color.toString().toUpperCase());
        assertEquals(Color.red, a.color.get());
        a.color.set("Transparent");
        assertNull(a.color.get());
        a.align.set("2");
        // Without a choice list, the key of a numeric setting is the number itself.
        assertEquals("2", a.align.getCurKey());
        a.align.set("Right");
        assertEquals(2, a.align.intValue());
        // Once a choice list is set, key 2 reads as its name "Right", and names map to positions,
        // with -1 for an unknown name.
        a.align.setPropertyChoice(new Vector(List.of("Left", "Center", "Right")));
        assertEquals("Right", a.align.getCurKey());
        a.align.set("Left");
        assertEquals(0, a.align.intValue());
        assertEquals(-1, a.align.getValue("Top"));
        a.width.setUnitValue("2880");
        assertEquals(2880, a.width.getUnit());
        assertEquals(48, a.width.get());
        a.bold.set("FALSE");
        assertFalse(a.bold.get());
        // Each property kind reports its own type number: boolean 1, enumeration 3, unit number 4.
        assertEquals(1, a.bold.getPropType());
        assertEquals(3, a.align.getPropType());
        assertEquals(4, a.width.getPropType());
    }

    @Test
    void multiValueKeepsABitPerItem() {
        JetMultiValue v = new JetMultiValue(null, "test");
        // Items are bits of one int: bits 1 and 31 give 2 | 0x80000000, which prints as
        // -2147483646; setItem on bit 5, which has no item, returns false.
        assertTrue(v.addItem("a", 1, true));
        assertTrue(v.addItem("d", 31, true));
        assertFalse(v.setItem(5, true));
        assertEquals(String.valueOf(2 | 0x80000000), v.toString());
        assertEquals(List.of("a", "d"), v.getSelectedItemNames());
        JetMultiSel s = new JetMultiSel(null, "sel");
        s.add("x");
        s.set(Integer.valueOf(3));
        assertEquals(3, s.intValue());
        // A name that is not an item gives -1.
        s.set("y");
        assertEquals(-1, s.intValue());
    }
}
