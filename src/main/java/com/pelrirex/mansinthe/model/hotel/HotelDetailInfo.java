/*
 * Holds one hotel's detail record as plain fields with getters and setters, including position as
 * float longitude and latitude, image and discussion counts, and a nested list of
 * HotelRoomDetailInfo rooms. The inherited toJson hands the instance to Gson, which reads the
 * instance fields directly, so these field names are the JSON keys; the static constants and
 * serialVersionUID are static and stay out of that output. Java object streams can write the whole
 * graph, rooms included, only if every nested type is Serializable too.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelDetailInfo extends JsonBaseModel implements Serializable {
    /**
     * Fixed stream version for Java serialization; changing it makes previously serialized
     * instances fail to read back with an InvalidClassException.
     */
    private static final long serialVersionUID = 1855246980269861676L;
    private String hotelId;
    private String hotelName;
    private String hotelNote;
    private String hotelPhone;
    private String hotelStatus;
    private String hotelPosNote;
    private String serviceNote;
    private String addressDetail;
    private String openNote;
    private String thumbnailUrl;
    /**
     * Stored as float: near 116 the gap between floats is about 0.0000076, so a value such as
     * 116.397428 is kept only to within about 0.000004; the list entry model uses double for the
     * same kind of value.
     */
    private float longitude;
    private float latitude;
    private String address;
    private String facilities;
    /**
     * Kept as text, not a number, so any numeric comparison needs parsing first; as strings, "10"
     * sorts before "9".
     */
    private String starRate;
    private String hotelInvStatus;
    /**
     * Null until setRoomList is called; getRoomList hands back this same list, so changes made
     * through the getter change this object.
     */
    private List<HotelRoomDetailInfo> roomList;

    /**
     * Primitive counts default to 0, so a total that was never set reads the same as a real zero.
     */
    private int imgTotal;
    private int discussTotal;

    public String getHotelStatus() {
        return hotelStatus;
    }

    public void setHotelStatus(String hotelStatus) {
        this.hotelStatus = hotelStatus;
    }

    public String getFacilities() {
        return facilities;
    }

    public void setFacilities(String facilities) {
        this.facilities = facilities;
    }

    /**
     * Static int codes with gaps: 1, 3, 5, 7, 9 and 11, then 12, 13 and 14. Being static, they are
     * not per-instance state and toJson does not write them. facilities itself is a String, and
     * nothing in this class converts between it and these codes.
     */
    public static final int WIFI = 1;
    public static final int KUANDAI = 3;
    public static final int TING_CHE_CHANG = 5;
    public static final int JIEJI_SERVICE = 7;
    public static final int YOU_YONG_CHE = 9;
    public static final int JIAN_SHEN = 11;
    public static final int SHANGWU_ZONGXIN = 12;
    public static final int HUIYI_SHI = 13;
    public static final int CANG_TING = 14;

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelPhone() {
        return hotelPhone;
    }

    public void setHotelPhone(String hotelPhone) {
        this.hotelPhone = hotelPhone;
    }

    public int getDiscussTotal() {
        return discussTotal;
    }

    public void setDiscussTotal(int discussTotal) {
        this.discussTotal = discussTotal;
    }

    public int getImgTotal() {
        return imgTotal;
    }

    public void setImgTotal(int imgTotal) {
        this.imgTotal = imgTotal;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getOpenNote() {
        return openNote;
    }

    public void setOpenNote(String openNote) {
        this.openNote = openNote;
    }

    public String getAddressDetail() {
        return addressDetail;
    }

    public void setAddressDetail(String addressDetail) {
        this.addressDetail = addressDetail;
    }

    public String getServiceNote() {
        return serviceNote;
    }

    public void setServiceNote(String serviceNote) {
        this.serviceNote = serviceNote;
    }

    public String getHotelPosNote() {
        return hotelPosNote;
    }

    public void setHotelPosNote(String hotelPosNote) {
        this.hotelPosNote = hotelPosNote;
    }

    public String getHotelNote() {
        return hotelNote;
    }

    public void setHotelNote(String hotelNote) {
        this.hotelNote = hotelNote;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public String getHotelInvStatus() {
        return hotelInvStatus;
    }

    public void setHotelInvStatus(String hotelInvStatus) {
        this.hotelInvStatus = hotelInvStatus;
    }

    public List<HotelRoomDetailInfo> getRoomList() {
        return roomList;
    }

    public void setRoomList(List<HotelRoomDetailInfo> roomList) {
        this.roomList = roomList;
    }

    public String getStarRate() {
        return starRate;
    }

    public void setStarRate(String starRate) {
        this.starRate = starRate;
    }

}
