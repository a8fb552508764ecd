/*
 * Holds one counselor feed event: ten string fields that map to columns, plus an image list that
 * is filled separately, each with a getter and a setter. The ten-argument constructor sets every
 * field except imgs, which stays null until setImgs is called.
 */
package com.pelrirex.mansinthe.db;

import java.io.Serializable;
import java.util.List;

/**
 * Event of a counselor's feed, as the server sends it and as the "counselor_event" table keeps it;
 * imgs is not a column, its urls are kept in "counselor_event_img".
 */
public class CounselorEvent implements Serializable {

    private String id;
    private String type;
    private String uid;
    private String cUid;
    private String typeIcon;
    private String time;
    private String title;
    private String content;
    private String extTitle;
    private String extLink;

    /**
     * The list is stored and returned as the same reference, so changes made through either side
     * show on the other. For Java serialization of the event to succeed, the list that is passed
     * in must itself be serializable.
     */
    private List<String> imgs;

    /**
     * Every field starts null, so code that calls the getters must allow for null until each field
     * is set.
     */
    public CounselorEvent() {
    }

    public CounselorEvent(String id, String type, String uid, String cUid, String typeIcon, String time, String title, String content, String extTitle, String extLink) {
        this.id = id;
        this.type = type;
        this.uid = uid;
        this.cUid = cUid;
        this.typeIcon = typeIcon;
        this.time = time;
        this.title = title;
        this.content = content;
        this.extTitle = extTitle;
        this.extLink = extLink;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCUid() {
        return cUid;
    }

    public void setCUid(String cUid) {
        this.cUid = cUid;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public void setTypeIcon(String typeIcon) {
        this.typeIcon = typeIcon;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtTitle() {
        return extTitle;
    }

    public void setExtTitle(String extTitle) {
        this.extTitle = extTitle;
    }

    public String getExtLink() {
        return extLink;
    }

    public void setExtLink(String extLink) {
        this.extLink = extLink;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }
}
