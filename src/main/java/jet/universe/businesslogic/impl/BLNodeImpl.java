/*
 * Base business-logic node holding a name, a description and an element type as Jet properties
 * that are registered on construction. Names are validated before they are stored. The parent is
 * kept through the inherited parent link, and the qualified name and the owning business logic are
 * found by walking that link up to the root. isSimilar compares nodes by their stored fields, and
 * the static overload matches arrays of children by name.
 */
package jet.universe.businesslogic.impl;

import java.util.HashMap;

import jet.controls.JetContainable;
import jet.controls.JetNumber;
import jet.controls.JetObject;
import jet.controls.JetString;
import jet.universe.businesslogic.BLContainer;
import jet.universe.businesslogic.BLDupleNameException;
import jet.universe.businesslogic.BLIlegalNameException;
import jet.universe.businesslogic.BLNode;
import jet.universe.businesslogic.JBusinessLogic;
import jet.util.HashVector;

public class BLNodeImpl extends JetObject implements BLNode {

    /**
     * A new node starts with this default name, an empty description and element type 0.
     */
    private JetString nameProperty = new JetString(this, "name", "NewBLNode");
    private JetString descriptionProperty = new JetString(this, "Description", "");
    private JetNumber elementTypeProperty = new JetNumber(this, "BLElementType", 0);

    /**
     * findIllegalChar checks these entries in array order, so it reports the first entry of this
     * array found in the name, not the first bad character of the name.
     */
    static final String[] illegalNameChars = { "~", "`", "!", "@", "#", "$",
            "%", "^", "&", "*", "(", ")", "-", "+", "=", "{", "}", "[", "]",
            "|", "\\", ":", ";", "\"", "\'", "<", ",", ">", ".", "?", "/",
            " ", "\t", "\n" };

    protected BLNodeImpl() {
        addProperty(nameProperty);
        addProperty(descriptionProperty);
        addProperty(elementTypeProperty);
    }

    public void setBLParent(BLContainer parent) {
        setParent((JetContainable)parent);
    }

    public BLContainer getBLParent() {
        return (BLContainer) getParent();
    }

    public int getElementType() {
        return elementTypeProperty.getInt();
    }

    /**
     * Only the listed codes are stored. Any other code returns false and leaves the stored type
     * unchanged, and with assertions enabled it fails instead.
     */
    protected boolean setElementType(int type) {
        boolean result = true;
        // only the known element types are stored
        switch (type) {
        case 0:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 9:
        case 15:
        case 16:
        case 17:
            elementTypeProperty.set(type);
            break;
        default:
            result = false;
            assert false:"unknown BL type" + type;
        }
        return result;
    }

    /**
     * The checks run in this order: null, unchanged name, forbidden characters, the identifier
     * pattern, then a case-insensitive clash with a sibling. The property is set only after all of
     * them pass.
     */
    public void setName(String name) throws BLDupleNameException, BLIlegalNameException {
        if (name == null) {
            throw new BLIlegalNameException(2, null);
        }

        // The early return uses exact equals while the parent check ignores case. Changing only
        // the letter case, from abc to ABC, therefore reaches isUsedName, which matches this node
        // itself and throws BLDupleNameException.
        if (name.equals(getName())) {
            return;
        }

        // The character scan runs before the pattern, so the error can name the offending
        // character. For "my name" it reports a space, while "1abc" passes the scan and fails the
        // pattern with code 4.
        String errorChar = findIllegalChar(name);
        if (errorChar != null) {
            String content = errorChar;

            throw new BLIlegalNameException(3, new String[] {content});
        }

        String reg = "[_a-zA-Z][_a-zA-Z0-9]*";
        if (!name.matches(reg)) {
            throw new BLIlegalNameException(4, new String[] { reg });
        }

        BLContainer parent = getBLParent();
        if ((parent != null) && (parent.isUsedName(name))) {
            throw new BLDupleNameException(name);
        }
        this.nameProperty.set(name);
    }

    /**
     * For "a.b$" this returns "$", because "$" comes before "." in illegalNameChars.
     */
    private String findIllegalChar(String name) {
        for (int i = 0; i < illegalNameChars.length; i++) {
            int index = name.indexOf(illegalNameChars[i]);
            if (index != -1) {
                return illegalNameChars[i];
            }
        }
        return null;
    }

    public void setDescription(String description) {
        descriptionProperty.set(description);
    }

    public String getName() {
        return nameProperty.get();
    }

    public String getComment() {
        return descriptionProperty.get();
    }

    /**
     * Builds the path recursively from the root: a node Q under Cat under BL yields BL.Cat.Q, and
     * a node without a parent yields just its name.
     */
    public String getBLQualifyName() {
        BLContainer parent = getBLParent();

        StringBuffer result = new StringBuffer(256);
        if (parent != null) {
            result.append(parent.getBLQualifyName());
            result.append('.');
        }
        result.append(getName());
        return result.toString();
    }

    public void clear() {
    }

    /**
     * Climbs to the topmost ancestor and returns it only if its element type is BUSINESSLOGIC,
     * otherwise null. A detached node whose own type is not BUSINESSLOGIC also gets null.
     */
    public JBusinessLogic getBusinessLogic() {
        BLNode root = this;
        while (root.getBLParent() != null) {
            root = root.getBLParent();
        }
        JBusinessLogic result = null;
        if (root.getElementType() == BUSINESSLOGIC) {
            result = ((JBusinessLogic) root);
        }
        return result;
    }

    public String toString() {
        return getBLQualifyName();
    }

    /**
     * Names are compared case-sensitively here, unlike the container's name lookups.
     */
    public boolean isSimilar(BLNode other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        BLNode myOther = other;
        if (!(getName().equals(myOther.getName()))) {
            return false;
        }
        if (!(getComment().equals(myOther.getComment()))) {
            return false;
        }
        if (!(getElementType() == myOther.getElementType())) {
            return false;
        }

        return true;
    }

    /**
     * For each node in mine, the first node in others whose name matches ignoring case must also
     * be similar; finding no match, or a match that is not similar, returns false. For example,
     * mine [A, B] and others [b, a] compare A with a and B with b. Positions do not matter, and a
     * node in others may be matched more than once.
     */
    protected static boolean isSimilar(BLNode[] mine, BLNode[] others) {
        if (mine.length != others.length) {
            return false;
        }

        for (int i = 0; i < mine.length; i++) {
            BLNode node = mine[i];
            String name = node.getName();
            boolean foundlikeNode = false;

            int j = 0;

            // j is set to the incremented m on each step, so it equals m whenever others[j] is
            // read.
            for (int m = 0, n = others.length; m < n; j = ++m) {
                BLNode element = others[j];
                boolean equal = element.getName().equalsIgnoreCase(name);

                if (!equal) {
                    continue;
                }
                if (!node.isSimilar(element)) {
                    return false;
                }
                foundlikeNode = true;
                break;
            }

            if (!foundlikeNode) {
                return false;
            }
        }
        return true;
    }

    /**
     * Three entries, one for each property the constructor registers.
     */
    private static final HashMap propertyIndexes = new HashMap(3);

    static {
        propertyIndexes.put("name", new Integer(0));

        propertyIndexes.put("BLElementType", new Integer(1));

        propertyIndexes.put("Description", new Integer(2));
    }

    public HashMap getIndecialMap() {
        return propertyIndexes;
    }

    public HashVector getPropertyGroups() {
        // An empty group collection is returned as null, so callers must handle null rather than
        // an empty HashVector.
        HashVector hash = super.getPropertyGroups();
        if (hash.size() == 0)
            return null;
        return hash;
    }
}
