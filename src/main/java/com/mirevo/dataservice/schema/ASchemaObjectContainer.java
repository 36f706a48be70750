/*
 * Groups child schema objects into namespaces keyed by kind, kept in registration order by a
 * LinkedHashMap. Adding or removing a child picks its namespace by walking from the child's kind
 * through getKind until a registered kind is found. The protected helpers instead address a
 * namespace by its exact kind and fail if it is not registered. Names are unique within each
 * namespace list, and the aggregate queries join all namespaces in registration order.
 */
package com.mirevo.dataservice.schema;

import com.mirevo.dataservice.api.schema.DataSchemaObjectType;
import com.mirevo.dataservice.api.schema.JSchemaObject;
import com.mirevo.dataservice.api.schema.JSchemaObjectContainer;
import com.mirevo.dataservice.api.schema.JSchemaObjectTypedNameSpace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jet.dataengine.api.DSException;

/**
 * A schema object holding others in typed namespaces, which a subclass registers in its
 * constructor. An element goes into the namespace of its kind, or else of the kind its kind is a
 * variant of.
 */
public abstract class ASchemaObjectContainer extends ASchemaObject implements JSchemaObjectContainer {

    private final Map nameSpaces = new LinkedHashMap();

    protected ASchemaObjectContainer(String name, DataSchemaObjectType type) throws DSException {
        super(name, type);
    }

    /**
     * Registering a kind that is already present does nothing, so its elements are kept.
     */
    protected void addTypedNameSpace(DataSchemaObjectType type) {
        if (!nameSpaces.containsKey(type)) {
            nameSpaces.put(type, new TypedNameSpace(type));
        }
    }

    /** Same as addTypedNameSpace. */
    protected void addContentType(DataSchemaObjectType type) {
        addTypedNameSpace(type);
    }

    /**
     * Every element of every namespace, in an array of the given array's type.
     */
    public Object[] getAllContentElements(Object[] array) {
        return allElements().toArray(array);
    }

    /**
     * Every element of every namespace, in an array of the most specific class they all share
     * (empty: a JSchemaObject array).
     */
    public Object[] getAllContentElements() {
        // Example: elements of classes A and B that both extend C give a C array. The superclass
        // walk stops at Object at worst, since every element is an Object.
        List all = allElements();
        Class common = all.isEmpty() ? JSchemaObject.class : all.get(0).getClass();
        for (int i = 1; i < all.size(); i++) {
            while (!common.isInstance(all.get(i))) {
                common = common.getSuperclass();
            }
        }
        // The array is created with the shared class, so callers may cast the result to that array
        // type.
        return all.toArray((Object[]) java.lang.reflect.Array.newInstance(common, all.size()));
    }

    public void removeAllContentElements() throws DSException {
        for (java.util.Iterator it = nameSpaces.values().iterator(); it.hasNext();) {
            ((TypedNameSpace) it.next()).removeAllContentElements();
        }
    }

    /**
     * Builds a fresh list on each call, so callers may change it without affecting the namespaces.
     */
    private List allElements() {
        List all = new ArrayList();
        for (java.util.Iterator it = nameSpaces.values().iterator(); it.hasNext();) {
            all.addAll(((TypedNameSpace) it.next()).elements);
        }
        return all;
    }

    /**
     * Throws DSException when no namespace of the kind is registered.
     */
    public JSchemaObjectTypedNameSpace getTypedNameSpace(DataSchemaObjectType type) throws DSException {
        JSchemaObjectTypedNameSpace nameSpace = (JSchemaObjectTypedNameSpace) nameSpaces.get(type);
        if (nameSpace == null) {
            throw new DSException("No name space for " + type + " in " + getName());
        }
        return nameSpace;
    }

    private JSchemaObjectTypedNameSpace nameSpaceFor(DataSchemaObjectType type) throws DSException {
        // Example: a kind whose getKind gives a parent kind, with only the parent registered,
        // lands in the parent's namespace. If the chain reaches null with nothing found,
        // getTypedNameSpace throws the missing-namespace DSException for the original kind.
        for (DataSchemaObjectType t = type; t != null; t = t.getKind()) {
            if (nameSpaces.containsKey(t)) {
                return (JSchemaObjectTypedNameSpace) nameSpaces.get(t);
            }
        }
        return getTypedNameSpace(type);
    }

    public void addContentElement(JSchemaObject element) throws DSException {
        nameSpaceFor(element.getSchemaObjectType()).addContentElement(element);
    }

    public void removeContentElement(JSchemaObject element) throws DSException {
        nameSpaceFor(element.getSchemaObjectType()).removeContentElement(element);
    }

    protected Object[] getAllContentElementsInTypedNameSpace(DataSchemaObjectType type, Object[] array) throws DSException {
        return getTypedNameSpace(type).getAllContentElements(array);
    }

    protected void setAllContentElementsInTypedNameSpace(DataSchemaObjectType type, JSchemaObject[] elements)
            throws DSException {
        JSchemaObjectTypedNameSpace nameSpace = getTypedNameSpace(type);
        // Cleared first, so the array fully replaces the content. Among elements with equal names,
        // only the last one stays.
        nameSpace.removeAllContentElements();
        for (int i = 0; i < elements.length; i++) {
            nameSpace.addContentElement(elements[i]);
        }
    }

    protected void removeAllContentElementsInTypedNameSpace(DataSchemaObjectType type) throws DSException {
        getTypedNameSpace(type).removeAllContentElements();
    }

    /**
     * Null when the namespace holds no element of that name.
     */
    protected JSchemaObject getContentElementInTypedNameSpace(DataSchemaObjectType type, String name) throws DSException {
        return getTypedNameSpace(type).getContentElement(name);
    }

    public void dump() {
        super.dump();
        for (java.util.Iterator it = nameSpaces.values().iterator(); it.hasNext();) {
            TypedNameSpace nameSpace = (TypedNameSpace) it.next();
            // Children are dumped after the container's own information, namespace by namespace in
            // registration order.
            for (int i = 0; i < nameSpace.elements.size(); i++) {
                ((JSchemaObject) nameSpace.elements.get(i)).dump();
            }
        }
    }

    private final class TypedNameSpace implements JSchemaObjectTypedNameSpace {
        private final DataSchemaObjectType type;
        private final List elements = new ArrayList();

        TypedNameSpace(DataSchemaObjectType type) {
            this.type = type;
        }

        public DataSchemaObjectType getType() {
            return type;
        }

        /**
         * An element of the same name replaces the one there.
         */
        public void addContentElement(JSchemaObject element) throws DSException {
            // A replacement keeps the old element's position in the list.
            for (int i = 0; i < elements.size(); i++) {
                if (sameName((JSchemaObject) elements.get(i), element.getName())) {
                    elements.set(i, element);
                    return;
                }
            }
            elements.add(element);
        }

        public void removeContentElement(JSchemaObject element) throws DSException {
            // Removes by equals first. Only when no element is equal does it remove the first
            // element with the same name; an absent element changes nothing.
            if (!elements.remove(element)) {
                for (int i = 0; i < elements.size(); i++) {
                    if (sameName((JSchemaObject) elements.get(i), element.getName())) {
                        elements.remove(i);
                        return;
                    }
                }
            }
        }

        public void removeAllContentElements() {
            elements.clear();
        }

        public JSchemaObject getContentElement(String name) {
            for (int i = 0; i < elements.size(); i++) {
                if (sameName((JSchemaObject) elements.get(i), name)) {
                    return (JSchemaObject) elements.get(i);
                }
            }
            return null;
        }

        public Object[] getAllContentElements(Object[] array) {
            return elements.toArray(array);
        }

        public int size() {
            return elements.size();
        }

        private boolean sameName(JSchemaObject element, String name) {
            // Names compare case-sensitively, and two null names count as equal.
            return element.getName() == null ? name == null : element.getName().equals(name);
        }
    }
}
