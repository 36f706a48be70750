/*
 * Rebuilds AWT components from a binary dialog stream. readComp reads a class name and creates it
 * by reflection through findClass. It then reads name, visibility, enabled state and bounds,
 * followed by optional foreground, background and font, in a fixed order the writer must match.
 * Strings are length-prefixed ISO-8859-1 bytes. Bounds and property text are resolved through
 * Reader's current property table. When bRecordReg is set, findClass also records the non-AWT
 * class names it loads.
 */
package dalvania;

import guitools.DialogLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ComponentReg implements Register {
    public Component readComp(Container cont, DataInputStream din) throws IOException {
        // When instantiation fails, null is returned and none of this component's remaining fields
        // are read.
        Component comp = instComp(din);
        if(comp != null)
            setExtraInfo(comp, cont, din);
        return comp;
    }

    protected Component instComp(DataInputStream din) throws IOException {
        Component comp = null;    
        String className = readString(din);
        try {
            // The class needs an accessible no-argument constructor; any failure is reported
            // through GUIError.reportError rather than thrown.
            comp = (Component)findClass(className).newInstance();
        }
        catch(Exception e) {
            GUIError.reportError(e, className);
        }  
        return comp;
    } 

    /**
     * Stream order: name string, visible flag, enabled flag, bounds key string, then three
     * flag-prefixed optional values (colour, colour, font).
     */
    protected void setExtraInfo(Component comp, Container cont,
        DataInputStream din) throws IOException {
        comp.setName(readString(din));
        comp.setVisible(din.readBoolean());
        comp.setEnabled(din.readBoolean());
        readBounds(comp, cont, din);
        if(din.readBoolean())
            comp.setForeground(readColor(din));
        if(din.readBoolean())
            comp.setBackground(readColor(din));
        if(din.readBoolean())
            comp.setFont(readFont(din));
    }
    
    protected static String readString(DataInputStream din) throws IOException {
        // A 4-byte big-endian length, then that many bytes; readFully reads all of them or throws
        // EOFException. Length 0 gives "" without reading, and the loop body runs at most once.
        int len = din.readInt(), offset = 0;
        byte b[] = new byte[len];
        while(len > 0) {
            din.readFully(b, offset, len);
            break;
        }
        return new String(b, "8859_1");
    }   

    protected static String readPropText(DataInputStream din) throws IOException {
        // A false flag yields "" and no key string is read.
        return din.readBoolean() ? Reader.getText(readString(din)) : "";
    }

    protected static Color readColor(DataInputStream din)throws IOException {
        // The int is a packed RGB value (red in bits 16 to 23, green 8 to 15, blue 0 to 7), and
        // the colour is opaque.
        return new Color(din.readInt());
    }

    protected static Font readFont(DataInputStream din)throws IOException {
        // Java evaluates arguments left to right, so the stream holds name, then style, then point
        // size.
        return new Font(readString(din), din.readInt(), din.readInt());
    }

    public static boolean bRecordReg = false;
    private static Vector registeredClasses = null;
    public static void clearReg() {
        if(registeredClasses != null)
            registeredClasses.removeAllElements();
    }
    protected static Register readRegister(DataInputStream din) throws IOException {
        String regName = readString(din);
        try {
            // The register name is stored without its package, so "dalvania." is prefixed before
            // loading.
            return (Register)findClass("dalvania."+regName).newInstance();
        }  
        catch(Exception e) {
            GUIError.reportError(e, regName);
        }
        return null;
    }
    
    protected static void readBounds(Component comp, Container cont,
        DataInputStream din)
    throws IOException {
        applyBounds(comp, cont, readRectangle(din));
    }

    /**
     * Picks one of three cases. If the parent uses DialogLayout, the rectangle becomes the child's
     * shape, and layout runs at once if the parent is showing. If the component is itself a
     * container with a DialogLayout, only width and height set the layout size, and the component
     * takes its preferred size. Otherwise the bounds are set directly. A null parent skips the
     * first case.
     */
    static void applyBounds(Component comp, Container cont, Rectangle rect) {
        LayoutManager lMgr = cont == null ? null : cont.getLayout();
        if (lMgr instanceof DialogLayout) {
            ((DialogLayout)lMgr).setShape(comp, rect);
            if (cont.isShowing())
                cont.doLayout();
        }
        else if (comp instanceof Container &&
                 (lMgr = ((Container)comp).getLayout()) instanceof DialogLayout) {
            ((DialogLayout)lMgr).setLayoutSize(rect.width, rect.height);
            comp.setSize(((DialogLayout)lMgr).preferredLayoutSize((Container)comp));
        }
        else
            comp.setBounds(rect);
    }
    protected static Rectangle readRectangle(DataInputStream din) throws IOException {
        return Reader.getRectangle(readString(din));
    }

    public static Vector getRegs() {
        return registeredClasses;
    }
    
    /**
     * The recorded list is static and shared by all loads until clearReg empties it.
     */
    protected static Class findClass(String className) throws ClassNotFoundException {
        if(bRecordReg) {
            if(registeredClasses == null)
                registeredClasses = new Vector();
            // Each name is recorded once; java.awt classes are never recorded.
            if(!registeredClasses.contains(className) && !className.startsWith("java.awt."))
                registeredClasses.addElement(className);
        }
        return Class.forName(className);
    }            
}
