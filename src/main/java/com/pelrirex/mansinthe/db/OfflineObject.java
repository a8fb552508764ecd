/*
 * Plain serializable holder for one stored record: a numeric id, a name, a raw byte payload, a
 * creation time and a tag, built with the all-fields constructor or with the empty constructor and
 * setters.
 */
package com.pelrirex.mansinthe.db;

import java.io.Serializable;

public class OfflineObject implements Serializable {

    private Long id;

    private String name;

    private byte[] value;

    private Long createTime;

    private String tag;

    public OfflineObject() {
    }

    /**
     * Any argument may be null and nothing is checked; the byte array is stored as passed, so the
     * caller and this object share it.
     */
    public OfflineObject(Long id, String name, byte[] value, Long createTime, String tag) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.createTime = createTime;
        this.tag = tag;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
