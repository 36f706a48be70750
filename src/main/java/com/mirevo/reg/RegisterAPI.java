/*
 * Accepts an install root and a vendor string through setters, and getLeftDays answers -1 whatever
 * was set.
 */
package com.mirevo.reg;

import java.io.IOException;

/**
 * Stand-in for the product's registration service, which this program does not have: it records
 * no registration, so every installation counts as not registered (no days left).
 */
public class RegisterAPI {
    private String installRoot;
    private String isv;

    public void setInstallRoot(String installRoot) {
        this.installRoot = installRoot;
    }

    public void setISV(String isv) {
        this.isv = isv;
    }

    /** The days left before registration is needed: none is recorded, so -1. */
    public int getLeftDays() throws IOException {
        return -1;
    }
}
