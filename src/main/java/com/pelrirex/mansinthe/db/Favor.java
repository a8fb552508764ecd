/*
 * Mutable two-field row: the no-argument constructor plus setters let it be filled one field at a
 * time.
 */
package com.pelrirex.mansinthe.db;

/**
 * Row of the "favor" table: a favoured item by pid with the time it was favoured.
 */
public class Favor {

    private String pid;
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String time;

    public Favor() {
    }

    public Favor(String pid, String time) {
        this.pid = pid;
        this.time = time;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
