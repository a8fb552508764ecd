/*
 * Read-only scenic row: every value is set once in the constructor and then exposed only through
 * getters, because no setters exist.
 */
package com.pelrirex.mansinthe.db;

/**
 * Row of the bundled "jingdian" table: a scenic spot of the city whose zone id it holds.
 */
public class Scenic {

    private String title;
    private String smallpic;
    private String zone_id;
    /**
     * Boxed Integer, so hits can be null when a row has no count.
     */
    private Integer hits;

    public Scenic(String title, String smallpic, String zone_id, Integer hits) {
        this.title = title;
        this.smallpic = smallpic;
        this.zone_id = zone_id;
        this.hits = hits;
    }

    public String getTitle() {
        return title;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public String getZone_id() {
        return zone_id;
    }

    public Integer getHits() {
        return hits;
    }
}
