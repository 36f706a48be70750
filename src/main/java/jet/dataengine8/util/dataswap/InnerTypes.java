/*
 * Computes once, when the class loads, whether assertions are disabled for this class; the class
 * is loaded by name, and a lookup failure becomes a NoClassDefFoundError.
 */
package jet.dataengine8.util.dataswap;

class InnerTypes {

    static Class innerTypesClass;

    static final boolean assertionsDisabled = !(innerTypesClass == null ? (innerTypesClass = classForName("jet.dataengine8.util.dataswap.InnerTypes")) : innerTypesClass).desiredAssertionStatus();

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
