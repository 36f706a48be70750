package jet.controls;

/**
 * A reference resolved by qualify name through the parent's nameToObject.
 */
public class JetQualifyReference extends JetReference {
    public JetQualifyReference() {
    }

    /**
     * Constructor
     *
     * @param parent JetObject
     * @param name   String
     */
    public JetQualifyReference(JetObject parent, String name) {
        super(parent, name);
    }

    /**
     * Set the reference name by explictly specify it. Note: the obj name should be
     * its qualify name.
     *
     * @param objName Object
     * @return boolean
     */
    public boolean setInstanceName(String objName) {
        boolean hasSetRight = false;
        // Needs a non-null parent. An unknown name leaves the value unchanged and returns false.
        JetObject obj = parent.nameToObject(objName);
        if (obj != null) {
            setObject(obj);
            hasSetRight = true;
        }
        return hasSetRight;
    }

    /**
     * Get Name by constructing from value
     *
     * @return String
     */
    public String toString() {
        // Resolves a pending instanceName on first read. The name is cleared even when the lookup
        // fails, so it is not retried and null is returned.
        if (instanceName != null && value == null) {
            setInstanceName(instanceName);
            instanceName = null;
        }
        if (value == null) {
            return null;
        }
        // Returns the instance name, while getQualifyName returns the qualify name of the same
        // object.
        return ((JetObject) value).getInstName();
    }

    public String getQualifyName() {
        if (instanceName != null && value == null) {
            setInstanceName(instanceName);
            instanceName = null;
        }
        if (value == null) {
            return null;
        }
        return ((JetObject) value).getQualifyName();
    }
}
