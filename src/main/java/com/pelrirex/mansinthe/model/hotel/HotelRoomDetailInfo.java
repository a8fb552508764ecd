/*
 * Describes one room: bed type and description, name, area, floor, hasWifi and hasBroadnet, note,
 * image, an inventory status code, allowBookNum and a list of HotelRoomPriceInfo entries. It is
 * the element type of HotelDetailInfo's roomList, and like that class it is Serializable and
 * JSON-serializable through the inherited toJson.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelRoomDetailInfo extends JsonBaseModel implements Serializable {
    private static final long serialVersionUID = -6820696721683423051L;
    private String bedType;
    private String roomName;
    private String roomTypeId;
    private String area;
    private String floor;
    private String hasBroadnet;
    private String hasWifi;
    private String note;
    private String bedDescription;
    private String chuang;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real zero.
     */
    private int allowBookNum;

    /**
     * Values for roomInvStatusCode: 0 is NORMAL, 1 is PART_SLOW and 2 is SLOW. The int field
     * defaults to 0, so a room whose code was never set reads as NORMAL.
     */
    public static final int ROOM_INV_STATUS_CODE_NORMAL = 0;
    public static final int ROOM_INV_STATUS_CODE_PART_SLOW = 1;
    public static final int ROOM_INV_STATUS_CODE_SLOW = 2;

    /**
     * These codes are ints (-1 NO, 0 CHARGE, 1 FREE), but hasWifi and hasBroadnet are Strings, so
     * a comparison needs Integer.parseInt first; for example "-1" parses to -1, which is NO.
     * Nothing in the class converts between the two.
     */
    public static final int WIFI_BROADNET_STATUS_NO = -1;
    public static final int WIFI_BROADNET_STATUS_FREE = 1;
    public static final int WIFI_BROADNET_STATUS_CHARGE = 0;

    public String getBedType() {
        return bedType;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomTypeId() {
        return roomTypeId;
    }

    public void setRoomTypeId(String roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getHasBroadnet() {
        return hasBroadnet;
    }

    public void setHasBroadnet(String hasBroadnet) {
        this.hasBroadnet = hasBroadnet;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBedDescription() {
        return bedDescription;
    }

    public void setBedDescription(String bedDescription) {
        this.bedDescription = bedDescription;
    }

    public String getChuang() {
        return chuang;
    }

    public void setChuang(String chuang) {
        this.chuang = chuang;
    }

    public int getRoomInvStatusCode() {
        return roomInvStatusCode;
    }

    public void setRoomInvStatusCode(int roomInvStatusCode) {
        this.roomInvStatusCode = roomInvStatusCode;
    }

    private int roomInvStatusCode;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String imageUrl;

    public List<HotelRoomPriceInfo> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<HotelRoomPriceInfo> priceList) {
        this.priceList = priceList;
    }

    /**
     * Declared after its accessors, like roomInvStatusCode and imageUrl. The getter returns this
     * same list, so edits made through it change this room.
     */
    private List<HotelRoomPriceInfo> priceList;

    public String getHasWifi() {
        return hasWifi;
    }

    public void setHasWifi(String hasWifi) {
        this.hasWifi = hasWifi;
    }

    public int getAllowBookNum() {
        return allowBookNum;
    }

    public void setAllowBookNum(int allowBookNum) {
        this.allowBookNum = allowBookNum;
    }

}
