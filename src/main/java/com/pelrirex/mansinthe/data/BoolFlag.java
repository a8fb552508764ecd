/*
 * Immutable wrapper around one boolean, fixed at construction and read back through getFlag.
 */
package com.pelrirex.mansinthe.data;

public class BoolFlag {

    private boolean flag = false;

    public BoolFlag(boolean value) {
        super();
        this.flag = value;
    }

    public boolean getFlag() {
        return flag;
    }
}
