/*
 * Writes a one-component dialog layout as a binary stream, with a small property table, and reads
 * both back with JGUIReader.Reader. layout() writes the stream's fields in the fixed order the
 * reader expects, using str() for strings with a length prefix, and props() gives keys with a
 * language prefix. The bounds come from the property block of the chosen language, and the visible
 * and enabled flags, colour and font come from the stream. A wrong header, missing properties, a
 * language without a block or a class that cannot be created all end in GUIError.
 */
package dalvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class JGUIReaderTest {

    private static void str(DataOutputStream out, String s) throws IOException {
        // ISO-8859-1 has one byte per character, so the length prefix equals the string's
        // character count.
        byte[] b = s.getBytes("8859_1");
        out.writeInt(b.length);
        out.write(b);
    }

    /** A layout of one component of class cls named "title", placed by the key "titleBox". */
    private static InputStream layout(String header, String cls) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        str(out, header);
        out.writeDouble(1.0);
        str(out, "ComponentReg");
        str(out, cls);
        str(out, "title");
        // These two flags come back as visible and not enabled in the first test.
        out.writeBoolean(true);
        out.writeBoolean(false);
        // The key under which the bounds are looked up in the property table.
        str(out, "titleBox");
        out.writeBoolean(true);
        // This value comes back as the component's foreground colour.
        out.writeInt(0x123456);
        out.writeBoolean(false);
        out.writeBoolean(true);
        // Font name, style and size; the first test checks the size 14.
        str(out, "Dialog");
        out.writeInt(Font.BOLD);
        out.writeInt(14);
        out.close();
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    private static InputStream props() throws IOException {
        // Only the en block has titleBox and caption; the comment line and the fr and de entries
        // must be ignored when "en" is loaded. In Java source \\t is a backslash and a t, so the
        // table holds an escaped tab.
        String text = "# dialog texts\nfr_titleBox=1,1,1,1\nen_titleBox=10,20,300,40\nen_caption=a\\tb\nde_titleBox=2,2,2,2\n";
        return new ByteArrayInputStream(text.getBytes("UTF-8"));
    }

    @Test
    void readsALayoutAndItsPropertyTableIntoComponents() throws IOException {
        // The JPanel with a null layout is the parent given to the reader.
        JGUIReg dlg = JGUIReader.Reader(layout("@Mirevo Dialog Editor@", "javax.swing.JLabel"), props(), "en", new JPanel(null));

        Component c = dlg.getComponent("title");
        // The dialog's only component is also its root component.
        assertSame(c, dlg.getRootComponent());
        assertEquals("javax.swing.JLabel", c.getClass().getName());
        // The bounds come from the "en" block of the property table, not from the stream.
        assertEquals(new Rectangle(10, 20, 300, 40), c.getBounds());
        assertTrue(c.isVisible());
        assertEquals(false, c.isEnabled());
        assertEquals(new Color(0x123456), c.getForeground());
        assertEquals(14, c.getFont().getSize());
        assertEquals("title", dlg.getCompsName().nextElement());
    }

    @Test
    void propertyTextsTakeTheirBlockOnlyAndUnescapeTabs() throws IOException {
        java.util.Hashtable t = PropTable.load("en", props());
        // Only en_titleBox and en_caption are kept, and both without their prefix.
        assertEquals(2, t.size());
        assertEquals("a\tb", PropTable.getString("caption", t));
        // Missing keys give an empty string and an empty Rectangle, not null.
        assertEquals("", PropTable.getString("missing", t));
        assertEquals(new Rectangle(), PropTable.getRectangle("missing", t));
    }

    @Test
    void badStreamsEndInAGuiError() throws IOException {
        // The header string does not match, so the stream is refused before any component is read.
        assertThrows(GUIError.class, () -> JGUIReader.Reader(layout("not a dialog", "javax.swing.JLabel"), props(), "en", null));
        assertThrows(GUIError.class, () -> JGUIReader.Reader(layout("@Mirevo Dialog Editor@", "javax.swing.JLabel"), null, "en", null));
        // A language with no block in the table.
        assertThrows(GUIError.class, () -> JGUIReader.Reader(layout("@Mirevo Dialog Editor@", "javax.swing.JLabel"), props(), "it", null));
        // A component class that cannot be made gives no dialog.
        assertThrows(GUIError.class, () -> JGUIReader.Reader(layout("@Mirevo Dialog Editor@", "no.such.Widget"), props(), "en", null));
    }
}
