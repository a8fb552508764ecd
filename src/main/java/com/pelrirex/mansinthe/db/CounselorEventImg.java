/*
 * Plain mutable row holder that ties one image url to its event through pid. It can be built empty
 * and filled through the setters, or built whole with the three-argument constructor.
 */
package com.pelrirex.mansinthe.db;

/**
 * Row of "counselor_event_img": one image url of the event whose id is pid.
 */
public class CounselorEventImg {

    /**
     * Boxed Long, so it can be null, for instance on a row made with the empty constructor.
     */
    private Long id;
    private String url;
    private String pid;

    public CounselorEventImg() {
    }

    public CounselorEventImg(Long id, String url, String pid) {
        this.id = id;
        this.url = url;
        this.pid = pid;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
