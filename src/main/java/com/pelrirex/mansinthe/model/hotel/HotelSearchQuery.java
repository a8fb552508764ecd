/*
 * Collects the parameters of one hotel search (keyword, page, sort, city, search mode and an
 * optional coordinate pair), so they travel together and can be serialized as one object.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.db.City;

import java.io.Serializable;

public class HotelSearchQuery implements Serializable {
    /**
     * Starts as an empty string rather than null, so a query built without a keyword can be used
     * as text without a null check.
     */
    private String keyword = "";
    /**
     * Starts at 1, so the first page is 1, not 0.
     */
    private int pageNo = 1;
    private String sortField;
    private String sortOrder;
    /**
     * Serializing a query that has a city set requires City itself to be Serializable.
     */
    private City city;
    /**
     * 1 searches the city's list by region, 2 searches around latitude/longitude (the map).
     */
    private int searchType = 1;
    /**
     * Coordinates are kept as text and are null until set; they pair with search mode 2.
     */
    private String latitude;
    private String longitude;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getSearchType() {
        return searchType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
