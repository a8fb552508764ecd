/*
 * Describes one rate plan for a room as parsed from JSON: the plan id and name, price and cashback
 * text, a status and a yes/no code matched against the constants below, and nested lists of
 * arrival windows, rules, promotions, rates and text lines. Each accessor stores or returns the
 * field as is, so a list comes back as the same object that was set, and a caller's edits to it
 * show here. Serializing an instance also serializes the nested lists, so their element types must
 * be serializable too.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class HotelRoomPriceInfo extends JsonBaseModel implements Serializable {
    //0正常 1部分接单慢  2全部接单慢
    public static final int ROOM_STATUS_NORMAL = 0;
    public static final int ROOM_STATUS_PART_SLOW = 1;
    public static final int ROOM_STATUS_SLOW = 2;
    /**
     * Codes for rateDanBao: 1 is yes and 0 is no. An int field that was never set reads as 0,
     * which is the no case.
     */
    public static final int RATE_DAN_BAO_YES = 1;
    public static final int RATE_DAN_BAO_NO = 0;
    /**
     * Fixed so that serialized instances can still be read after compatible class changes;
     * altering it makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = -7867619246180475059L;
    private String ratePlanID;
    private String ratePlanName;
    /**
     * Amounts here are kept as text, so any arithmetic must parse them first and may meet null or
     * non-numeric values.
     */
    private String avgPrice;
    /**
     * Each entry is one arrival window with its own money rule; the list is null until set.
     */
    private List<HotelValidInfo> arrivalTime;
    private String cashBack;
    private String cashBackPer; //返现百分比
    private int rateStatus;
    private int rateDanBao; //0 没有担保  1 担保
    private String danBaoMoney;
    private String danBaoTime;
    private List<HotelGaranteeRuleInfo> garanteeRule;
    /**
     * A plain int with no named codes here; it defaults to 0.
     */
    private int specialHotel;
    private List<HotelPromoteInfo> hotelPromotions;
    private List<String> addValuesDescription;

    private List<String> bookingRules;

    private String zaoCan;

    /**
     * Null until setRates is called; getRates returns the same list object that was passed in.
     */
    private List<HotelRoomPriceRate> rates;

    public String getRatePlanID() {
        return ratePlanID;
    }

    public void setRatePlanID(String ratePlanID) {
        this.ratePlanID = ratePlanID;
    }

    public String getRatePlanName() {
        return ratePlanName;
    }

    public void setRatePlanName(String ratePlanName) {
        this.ratePlanName = ratePlanName;
    }

    public String getZaoCan() {
        return zaoCan;
    }

    public void setZaoCan(String zaoCan) {
        this.zaoCan = zaoCan;
    }

    public int getRateStatus() {
        return rateStatus;
    }

    public void setRateStatus(int rateStatus) {
        this.rateStatus = rateStatus;
    }

    public int getRateDanBao() {
        return rateDanBao;
    }

    public void setRateDanBao(int rateDanBao) {
        this.rateDanBao = rateDanBao;
    }

    public String getAvgPrice() {
        return avgPrice;
    }

    public void setAvgPrice(String avgPrice) {
        this.avgPrice = avgPrice;
    }

    public List<String> getBookingRules() {
        return bookingRules;
    }

    public void setBookingRules(List<String> bookingRules) {
        this.bookingRules = bookingRules;
    }

    public List<String> getAddValuesDescription() {
        return addValuesDescription;
    }

    public void setAddValuesDescription(List<String> addValuesDescription) {
        this.addValuesDescription = addValuesDescription;
    }

    public List<HotelPromoteInfo> getHotelPromotions() {
        return hotelPromotions;
    }

    public void setHotelPromotions(List<HotelPromoteInfo> hotelPromotions) {
        this.hotelPromotions = hotelPromotions;
    }

    public String getCashBack() {
        return cashBack;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public int getSpecialHotel() {
        return specialHotel;
    }

    public void setSpecialHotel(int specialHotel) {
        this.specialHotel = specialHotel;
    }

    public List<HotelGaranteeRuleInfo> getGaranteeRule() {
        return garanteeRule;
    }

    public void setGaranteeRule(List<HotelGaranteeRuleInfo> garanteeRule) {
        this.garanteeRule = garanteeRule;
    }

    public String getDanBaoMoney() {
        return danBaoMoney;
    }

    public void setDanBaoMoney(String danBaoMoney) {
        this.danBaoMoney = danBaoMoney;
    }

    public String getDanBaoTime() {
        return danBaoTime;
    }

    public void setDanBaoTime(String danBaoTime) {
        this.danBaoTime = danBaoTime;
    }

    public List<HotelValidInfo> getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(List<HotelValidInfo> arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public List<HotelRoomPriceRate> getRates() {
        return rates;
    }

    public void setRates(List<HotelRoomPriceRate> rates) {
        this.rates = rates;
    }

    public String getCashBackPer() {
        return cashBackPer;
    }

    public void setCashBackPer(String cashBackPer) {
        this.cashBackPer = cashBackPer;
    }
}
