/*
 * Holds a list of order entries and a total kept as a string. Each ListEntity summarises one order
 * through ten String fields: orderId, ratailRate, orderStatus, allowCancel, departureDate,
 * hotelName, cashBack, roomName, hotelOrderType and arrivalDate. toJson on the outer object
 * serializes the list and every entry through Gson, and an entry can also be serialized on its
 * own.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelOrderModelData extends JsonBaseModel implements Serializable{

    private static final long serialVersionUID = -3786664518968526873L;
    /**
     * total is stored independently of list, so it can differ from list.size(), and it needs
     * parsing before use as a number.
     */
    private String total;
    private List<ListEntity> list;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public String getTotal() {
        return total;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Static nested class, so an entry can be built on its own with new
     * HotelOrderModelData.ListEntity(), unlike the inner ListEntity of HotelListItemModelData.
     */
    public static class ListEntity  extends JsonBaseModel {
        private String orderId;
        private String ratailRate;

        public void setRatailRate(String ratailRate) {
            this.ratailRate = ratailRate;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setOrderStatus(String orderStatus) {
            this.orderStatus = orderStatus;
        }

        public void setAllowCancel(String allowCancel) {
            this.allowCancel = allowCancel;
        }

        public void setDepartureDate(String departureDate) {
            this.departureDate = departureDate;
        }

        public void setHotelName(String hotelName) {
            this.hotelName = hotelName;
        }

        public void setCashBack(String cashBack) {
            this.cashBack = cashBack;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public void setHotelOrderType(String hotelOrderType) {
            this.hotelOrderType = hotelOrderType;
        }

        public void setArrivalDate(String arrivalDate) {
            this.arrivalDate = arrivalDate;
        }

        public String getRatailRate() {
            return ratailRate;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public String getAllowCancel() {
            return allowCancel;
        }

        public String getDepartureDate() {
            return departureDate;
        }

        public String getHotelName() {
            return hotelName;
        }

        public String getCashBack() {
            return cashBack;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getHotelOrderType() {
            return hotelOrderType;
        }

        public String getArrivalDate() {
            return arrivalDate;
        }

        /**
         * Declared after the accessors but ordinary instance fields; with orderId and ratailRate
         * above, they make up the ten values of an entry.
         */
        private String orderStatus;
        private String allowCancel;
        private String departureDate;
        private String hotelName;
        private String cashBack;
        private String roomName;
        private String hotelOrderType;
        private String arrivalDate;
    }
}
