/*
 * An accessing path whose root class is found by name on every exec call, through Class.forName
 * with the class loader of this class.
 */
package com.mirevo.jdbc.model;

/**
 * An accessing path that starts at the static members of a named class.
 */
public class ClassAccessingPath extends AbstractAccessingPath {
    private final String className;

    /**
     * @param className the class whose static members exec starts at (may be null for a path
     *        used only from objects through deepExec)
     * @param members the member names, in order
     * @param defaultValues the arguments of the last member's method, or null
     */
    public ClassAccessingPath(String className, String[] members, Object[] defaultValues) {
        super(members, defaultValues);
        this.className = className;
    }

    protected Class getRootClass() throws ClassNotFoundException {
        return Class.forName(className);
    }
}
