package jet.dataengine.xml;

import java.util.ArrayList;
import java.util.List;

import jet.dataengine.api.datasource.xml.MetadataContainer;
import jet.dataengine.api.datasource.xml.XMLInstanceSource;
import jet.dataengine.api.datasource.xml.XMLModelSource;
import jet.universe.xml.XMLElement;
import jet.universe.xml.XMLGlobalElement;

/**
 * The metadata of an XML data source as a model creator builds it: the global elements with
 * their trees, the name of the root element, the source of the model, the XPaths of the nodes
 * whose text follows a date and time pattern, and the source of the instances.
 */
public class MetadataContainerImpl implements MetadataContainer {
    /** A named value of the container. */
    public static class Property {
        private String value;

        public String get() {
            return value;
        }

        public void set(String value) {
            this.value = value;
        }
    }

    /** The name of the root element. */
    public final Property rootName = new Property();

    private final List globalElements = new ArrayList();
    private XMLModelSource modelSource;
    private String[] patternPaths = new String[0];
    private XMLInstanceSource instSource;

    public void add(XMLGlobalElement element) {
        globalElements.add(element);
    }

    /** The global element of the given name; null when there is none. */
    public XMLElement getEltNodeByName(String name) {
        for (int i = 0; i < globalElements.size(); i++) {
            XMLElement e = (XMLElement) globalElements.get(i);
            if (e.getName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Sets the source of the model. */
    void setModelSource(XMLModelSource source) {
        this.modelSource = source;
    }

    /** Sets the pattern paths, in place of those before when replace is set, else after them. */
    void setPatternPaths(String[] paths, boolean replace) {
        if (replace) {
            patternPaths = paths.clone();
        } else {
            String[] all = new String[patternPaths.length + paths.length];
            System.arraycopy(patternPaths, 0, all, 0, patternPaths.length);
            System.arraycopy(paths, 0, all, patternPaths.length, paths.length);
            patternPaths = all;
        }
    }

    public XMLModelSource getModelSource() {
        return modelSource;
    }

    public String[] getPatternPaths() {
        return patternPaths;
    }

    public XMLInstanceSource getInstSource() {
        return instSource;
    }

    public void setInstSource(XMLInstanceSource instSource) {
        this.instSource = instSource;
    }
}
