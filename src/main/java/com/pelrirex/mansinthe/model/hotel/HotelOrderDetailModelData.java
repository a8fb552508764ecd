/*
 * Holds the detail of one hotel order: order and cash status, hotel identity, address and phone,
 * room, arrival and departure dates, arrivalEarlyTime and arrivalLateTime, roomNum, amounts, a
 * persons list of strings and a MyCounselorsDataItem consultant. Apart from persons and
 * consultant, every field is a String, coordinates included. Neither this class nor JsonBaseModel
 * implements Serializable, so Java object streams reject it with NotSerializableException; the
 * inherited toJson still writes it through Gson.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.model.mycounselor.MyCounselorsDataItem;

import java.util.List;

public class HotelOrderDetailModelData extends JsonBaseModel {
    private String cashStatus;
    private String garanteeDesc;
    private String orderStatus;
    private String hotelAddress;
    private String hotelId;
    private String hotelPhone;
    private String hotelName;
    private String roomName;
    private String roomTypeId;
    /**
     * Dates are kept as strings in whatever format they arrived in; nothing here parses them or
     * checks that departureDate comes after arrivalDate.
     */
    private String arrivalDate;
    private String danbao;
    /**
     * The getter and setter pass this list by reference, so the caller and this object share it;
     * changing the list after setPersons also changes the order data.
     */
    private List<String> persons;
    private String ratailRate;
    private String arrivalLateTime;
    /**
     * roomNum is text; parse it before arithmetic, for example Integer.parseInt("2") gives 2,
     * while null or non-numeric text throws.
     */
    private String roomNum;
    private String phone;
    private String departureDate;
    private String cashBack;
    private String arrivalEarlyTime;
    /**
     * toJson nests the consultant's fields under the consultant key; a null consultant is omitted,
     * because Gson skips null fields by default.
     */
    private MyCounselorsDataItem consultant;

    public void setConsultant(MyCounselorsDataItem consultant) {
        this.consultant = consultant;
    }

    public MyCounselorsDataItem getConsultant() {
        return consultant;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Coordinates here are Strings, while HotelDetailInfo uses float and the list entry uses
     * double. Convert with Double.parseDouble, which throws NullPointerException on null and
     * NumberFormatException on non-numeric text.
     */
    private String latitude;

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    private String longitude;




    public String getCashStatus() {
        return cashStatus;
    }

    public void setCashStatus(String cashStatus) {
        this.cashStatus = cashStatus;
    }

    public String getHotelPhone() {
        return hotelPhone;
    }

    public void setHotelPhone(String hotelPhone) {
        this.hotelPhone = hotelPhone;
    }

    public void setGaranteeDesc(String garanteeDesc) {
        this.garanteeDesc = garanteeDesc;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    public void setAllowCancel(String allowCancel) {
        this.allowCancel = allowCancel;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomTypeId(String roomTypeId) {
        this.roomTypeId = roomTypeId;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setDanbao(String danbao) {
        this.danbao = danbao;
    }

    public void setPersons(List<String> persons) {
        this.persons = persons;
    }

    public void setRatailRate(String ratailRate) {
        this.ratailRate = ratailRate;
    }

    public void setArrivalLateTime(String arrivalLateTime) {
        this.arrivalLateTime = arrivalLateTime;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public void setArrivalEarlyTime(String arrivalEarlyTime) {
        this.arrivalEarlyTime = arrivalEarlyTime;
    }

    public String getGaranteeDesc() {
        return garanteeDesc;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public String getAllowCancel() {
        return allowCancel;
    }

    /**
     * Declared among the methods but an ordinary instance field like the rest; its value is free
     * text, so any test of it has to compare strings.
     */
    private String allowCancel;

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getRoomTypeId() {
        return roomTypeId;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public String getDanbao() {
        return danbao;
    }

    public List<String> getPersons() {
        return persons;
    }

    public String getRatailRate() {
        return ratailRate;
    }

    public String getArrivalLateTime() {
        return arrivalLateTime;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public String getCashBack() {
        return cashBack;
    }

    public String getArrivalEarlyTime() {
        return arrivalEarlyTime;
    }
}
