/*
 * Turns a binary dialog stream into a component tree wrapped in a JGUIReg that finds components by
 * name. readDialog checks the header string and reads a version double. It then stores the
 * property table in a static field, reads a register name and lets that register build the root
 * component. getText and getRectangle read the static table while components are built, and
 * readDialog is synchronized so one load at a time uses it.
 */
package dalvania;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jet.JResource;

class Reader {
    static double version;
    private static  Hashtable properties;

    static synchronized JGUIReg readDialog(InputStream inS, Container cont, Hashtable pt) {
        Component comp = null;
        try {
            DataInputStream din = new DataInputStream(inS);

            String nameApp = ComponentReg.readString(din);
            if (!nameApp.equals("@Mirevo Dialog Editor@"))
                throw new GUIError(JResource.getDebug(2090007));
            // The version is read right after the header and kept in a static field.
            version = din.readDouble();
            properties = pt;
            comp = readRootComponent(cont, din);
            din.close();
        }
        catch(Exception e) {
            // Any failure, including the header mismatch, is rethrown as a GUIError carrying only
            // the message.
            throw new GUIError(e.getMessage());
        }

        if(comp != null) {
            // setRootComponent rebuilds the name table on each call, so names track the latest
            // root.
            JGUIReg dlg = new JGUIReg() {
                Component rootComponent;
                Hashtable components = new Hashtable();
                public void setRootComponent(Component comp) {
                    rootComponent = comp;
                    components = componentTable(rootComponent);
                }

                public Component getRootComponent() {
                    return rootComponent;
                }

                public Component getComponent(String name) {
                    return (Component)components.get(name);
                }

                protected void finalize() {
                    components.clear();
                }

                public Enumeration getCompsName() {
                    return components.keys();
                }
            };
            dlg.setRootComponent(comp);
            return dlg;
        }
        else
            return null;
    }

    private static Component readRootComponent(Container cont, DataInputStream din) throws IOException {
        return ComponentReg.readRegister(din).readComp(cont, din);
    }

    /**
     * Depth-first: children are stored before their container. On equal names the later put wins,
     * so a container replaces a same-named descendant. Null or empty names are skipped.
     */
    private static void putNames(Container cont, Hashtable ht) {
        Component comp[] = cont.getComponents();
        for(int i = 0; i < comp.length; i++) {
            Component temp = comp[i];
            if(temp instanceof Container)
                putNames((Container)temp, ht);
            String name = temp.getName();
            if(name != null && name.length() > 0 && name.trim() != "")
                ht.put(name, temp);
        }
        String name = cont.getName();
        if(name != null && name.length() > 0 && name.trim() != "")
            ht.put(name, cont);
    }

    /**
     * A non-container root is stored under its own name; Hashtable.put throws NullPointerException
     * if that name is null.
     */
    private static Hashtable componentTable(Component comp) {
        Hashtable ht = new Hashtable();
        if(comp instanceof Container)
            putNames((Container)comp, ht);
        else
            ht.put(comp.getName(), comp);
        return ht;
    }

    /**
     * Uses the table installed by the current readDialog; before any load the table is null.
     */
    static Rectangle getRectangle(String key) {
        return PropTable.getRectangle(key, properties);
    }

    static String getText(String key) {
        return PropTable.getString(key, properties);
    }
}
