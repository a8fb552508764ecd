/*
 * Mutable holder for one notice, used both as a stored row and as an item parsed from the
 * latest-message reply. The ten-argument constructor takes its values in field order, so a caller
 * must pass them as id, t1, uid, t2, t, ct, st, st_local, ext, time. Each getter and setter
 * touches only its own field, and nothing here keeps st and st_local in step.
 */
package com.pelrirex.mansinthe.db;

/**
 * Row of the "notice" table and item of the latest-message reply; st "0" is unread, st_local is the
 * client-side copy of st.
 */
public class Notice {

    private String id;
    private String t1;
    private String uid;
    private String t2;
    private String t;
    private String ct;
    /**
     * No code here copies st into st_local; each has its own setter, so changing one leaves the
     * other as it was.
     */
    private String st;
    private String st_local;
    private String ext;
    private String time;

    public Notice() {
    }

    /**
     * Every value is stored exactly as given, with no null check or trimming.
     */
    public Notice(String id, String t1, String uid, String t2, String t, String ct, String st, String st_local, String ext, String time) {
        this.id = id;
        this.t1 = t1;
        this.uid = uid;
        this.t2 = t2;
        this.t = t;
        this.ct = ct;
        this.st = st;
        this.st_local = st_local;
        this.ext = ext;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getT1() {
        return t1;
    }

    public void setT1(String t1) {
        this.t1 = t1;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getT2() {
        return t2;
    }

    public void setT2(String t2) {
        this.t2 = t2;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getCt() {
        return ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSt_local() {
        return st_local;
    }

    public void setSt_local(String st_local) {
        this.st_local = st_local;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
