/*
 * Walks a chain of member names by reflection, each step calling a public method or reading a
 * public field of whatever the step before returned. exec starts from the static members of the
 * class the subclass names in getRootClass, while deepExec starts from an object's runtime class.
 * Both share follow, which passes defaultValues only to the last step and returns null early when
 * an intermediate step gives null.
 */
package com.mirevo.jdbc.model;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A path through Java objects by reflection: a chain of member names, each a public method or
 * field of what the step before gave. exec starts at the static members of a class; deepExec
 * starts at a given object. The default values are the arguments of the last step's method (for
 * example the index of an element); the subclass says which class starts the path.
 */
public abstract class AbstractAccessingPath {
    protected String[] members;
    protected Object[] defaultValues;

    protected AbstractAccessingPath(String[] members, Object[] defaultValues) {
        this.members = members;
        this.defaultValues = defaultValues;
    }

    /** The class whose static members start exec. */
    protected abstract Class getRootClass() throws ClassNotFoundException;

    public Object[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(Object[] defaultValues) {
        this.defaultValues = defaultValues;
    }

    /** Follows the path from the root class's static members. */
    public Object exec() throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // With a null target, the first step can use only static members; step enforces that.
        return follow(getRootClass(), null);
    }

    /** Follows the path from the object; a null object or an empty path gives the object. */
    public Object deepExec(Object o) throws NoSuchMethodException, IllegalAccessException,
            InvocationTargetException {
        if (o == null) {
            return null;
        }
        // The first step looks up members on the object's runtime class, not on any declared type.
        return follow(o.getClass(), o);
    }

    private Object follow(Class cls, Object target) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        Object current = target;
        for (int i = 0; i < members.length; i++) {
            // From the second step on, members are looked up on the class of the value just
            // obtained, so a step named "get" resolves on the actual class of the list the step
            // before returned.
            if (i > 0) {
                if (current == null) {
                    return null;
                }
                cls = current.getClass();
            }
            // Only the last member gets defaultValues; earlier members are called with no
            // arguments. With members {"getList", "get"} and defaultValues {Integer(3)}, this
            // calls getList() and then get(3) on its result.
            Object[] args = (i == members.length - 1 && defaultValues != null) ? defaultValues : new Object[0];
            current = step(cls, current, members[i], args);
        }
        return current;
    }

    private static Object step(Class cls, Object target, String name, Object[] args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Methods match by name and argument count only: the first public method, inherited ones
        // included, that fits is invoked whatever its parameter types, so among overloads with the
        // same count the order of getMethods decides.
        Method[] methods = cls.getMethods();
        for (int k = 0; k < methods.length; k++) {
            Method m = methods[k];
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length
                    && (target != null || Modifier.isStatic(m.getModifiers()))) {
                return m.invoke(target, args);
            }
        }
        // A field is tried only for a step with no arguments and only after no method matched; an
        // instance field also needs a non-null target.
        if (args.length == 0) {
            try {
                Field f = cls.getField(name);
                if (target != null || Modifier.isStatic(f.getModifiers())) {
                    return f.get(target);
                }
            } catch (NoSuchFieldException e) {
                // not a field either
            }
        }
        // Reached when neither a method nor a readable field fits, including an instance member
        // asked for with no target.
        throw new NoSuchMethodException(cls.getName() + "." + name);
    }
}
