/*
 * Holds a list of hotel entries together with a total kept as a string. Each ListEntity carries
 * lighter hotel data than HotelDetailInfo: ratailRate, cashBack, facilities, starRate and the
 * qiang, lianzhu and danbao flags are all strings, and the coordinates are doubles. Both levels
 * are Serializable and inherit toJson, so the whole list or a single entry can be written to JSON.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelListItemModelData extends JsonBaseModel implements Serializable {
    private static final long serialVersionUID = -6635540932688890373L;
    /**
     * total is a String stored separately from list, so nothing keeps it equal to list.size().
     * Before doing arithmetic, parse it with Integer.parseInt and handle null or a
     * NumberFormatException.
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
     * Inner, non-static class, unlike the nested entities of the other data classes. Each instance
     * keeps a reference to an enclosing HotelListItemModelData, so plain Java code can only create
     * one as outer.new ListEntity(). Java serialization of an entry therefore also writes that
     * enclosing object, its list included.
     */
    public class ListEntity extends JsonBaseModel implements Serializable{
        private static final long serialVersionUID = 9056229620874353416L;
        private String hotelId;
        private String hotelName;
        /**
         * Spelled ratailRate; with Gson the field name is the JSON key, so the spelling has to
         * match the incoming data exactly.
         */
        private String ratailRate;
        private String thumbnailUrl;
        private String cashBack;
        private String facilities;
        private String specialHotel;
        private String starRate;
        private String hotelFeatures;
        private String hotelAddress;
        private String addressDetail;
        private String hotelPhone;
        /**
         * qiang, lianzhu and danbao are free-form strings; the class defines no fixed set of
         * values for them, so any check has to compare the exact text.
         */
        private String qiang;
        private String lianzhu;
        private String danbao;

        public String getQiang() {
            return qiang;
        }

        public void setQiang(String qiang) {
            this.qiang = qiang;
        }

        public String getLianzhu() {
            return lianzhu;
        }

        public void setLianzhu(String lianzhu) {
            this.lianzhu = lianzhu;
        }

        public String getDanbao() {
            return danbao;
        }

        public void setDanbao(String danbao) {
            this.danbao = danbao;
        }

        public void setSpecialHotel(String specialHotel) {
            this.specialHotel = specialHotel;
        }

        public void setRatailRate(String ratailRate) {
            this.ratailRate = ratailRate;
        }

        public void setHotelFeatures(String hotelFeatures) {
            this.hotelFeatures = hotelFeatures;
        }

        public void setHotelPhone(String hotelPhone) {
            this.hotelPhone = hotelPhone;
        }


        public void setHotelAddress(String hotelAddress) {
            this.hotelAddress = hotelAddress;
        }



        public void setHotelId(String hotelId) {
            this.hotelId = hotelId;
        }

        public void setFacilities(String facilities) {
            this.facilities = facilities;
        }

        public void setHotelName(String hotelName) {
            this.hotelName = hotelName;
        }



        public void setCashBack(String cashBack) {
            this.cashBack = cashBack;
        }


        public void setThumbnailUrl(String thumbnailUrl) {
            this.thumbnailUrl = thumbnailUrl;
        }


        public void setStarRate(String starRate) {
            this.starRate = starRate;
        }

        public String getSpecialHotel() {
            return specialHotel;
        }


        public String getRatailRate() {
            return ratailRate;
        }



        public String getHotelFeatures() {
            return hotelFeatures;
        }

        public String getHotelPhone() {
            return hotelPhone;
        }

        public String getHotelAddress() {
            return hotelAddress;
        }





        public String getHotelId() {
            return hotelId;
        }

        public String getFacilities() {
            return facilities;
        }

        public String getHotelName() {
            return hotelName;
        }



        public String getCashBack() {
            return cashBack;
        }



        public String getThumbnailUrl() {
            return thumbnailUrl;
        }


        public String getStarRate() {
            return starRate;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        /**
         * Double here, while HotelDetailInfo uses float; copying a value from this class into that
         * one narrows it to roughly seven significant digits.
         */
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        private double latitude;

        public String getAddressDetail() {
            return addressDetail;
        }

        public void setAddressDetail(String addressDetail) {
            this.addressDetail = addressDetail;
        }
    }
}
