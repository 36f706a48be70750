/*
 * Subclasses pass a name to the constructor and can change it later with setName; dump and
 * toString both report it.
 */
package com.mirevo.dataservice;

import jet.dataengine.api.DSException;
import jet.dataengine.util.DSLog;

/**
 * Base of the data service's named objects: a name and a logger under the object's class name.
 */
public abstract class ANamedObject {

    protected String name;
    /**
     * Looked up from the runtime class, so each subclass logs under its own name; it is not
     * serialized.
     */
    protected transient DSLog log = DSLog.getDSLog(getClass().getName());

    protected ANamedObject(String name) throws DSException {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void dump() {
        log.debug("Name: " + name);
    }

    public String toString() {
        return getClass().getName() + " [" + name + "]";
    }
}
