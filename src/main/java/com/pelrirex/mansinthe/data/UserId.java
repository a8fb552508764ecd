/*
 * Holds one user id string given at construction; getUid returns the same reference, null
 * included.
 */
package com.pelrirex.mansinthe.data;

public class UserId {

    String uid;

    private void log(String msg) {
    }

    public UserId(String uid) {
        log("uid = " + uid);
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

}
