/*
 * Groups four lists of the same Entity type, for facilities, themes, sales and brands, so code
 * that reads one list can read any of them. Each Entity holds name, id and pid as strings, and
 * toJson at either level serializes the lists and their entries through Gson.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelFilterModelData extends JsonBaseModel implements Serializable {

    private static final long serialVersionUID = -682905572919701942L;
    /**
     * Spelled facilitieList, and with Gson's default naming that spelling is also the JSON key, so
     * a key named facilitiesList would not be mapped here.
     */
    private List<Entity> facilitieList;
    private List<Entity> themeList;
    private List<Entity> saleList;
    private List<Entity> brandList;

    public void setFacilitieList(List<Entity> facilitieList) {
        this.facilitieList = facilitieList;
    }

    public void setThemeList(List<Entity> themeList) {
        this.themeList = themeList;
    }

    public void setSaleList(List<Entity> saleList) {
        this.saleList = saleList;
    }

    public void setBrandList(List<Entity> brandList) {
        this.brandList = brandList;
    }

    public List<Entity> getFacilitieList() {
        return facilitieList;
    }

    public List<Entity> getThemeList() {
        return themeList;
    }

    public List<Entity> getSaleList() {
        return saleList;
    }

    public List<Entity> getBrandList() {
        return brandList;
    }

    /**
     * Static nested class, so an entry can be created and deserialized without an enclosing
     * HotelFilterModelData. pid is stored beside id as a separate string; nothing here links it to
     * another entry's id.
     */
    public static class Entity extends JsonBaseModel implements Serializable {
        private static final long serialVersionUID = -6965017240238262206L;
        private String name;
        private String id;
        private String pid;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }
    }
}
