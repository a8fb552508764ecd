package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * Every field starts non-null, counts and flags being numeric Strings, so the getters never return
 * null unless a setter is passed null.
 */
public class TravelDetails implements Serializable {
	private String orderNo = "";
	private String status = "";// 订单状态
	private String tripType = "";// 产品类型
	private String contact = "";// 订单联系人
	private String notes = "";
	private String source = "";
	private String channel = "";
	private String partnerId = "";// 合作伙伴ID
	private String extra = "";// 额外信息
	/**
	 * The defaults are one day, no adults, one child, no infants, enabled "1"; a caller that reads
	 * them without setting them gets these values.
	 */
	private String travelDayNum = "1";// 旅行天数
	private String adultCount = "0";// 成年人人数
	private String childCount = "1";// 儿童人数
	private String infantCount = "0";// 婴儿人数
	private String currency = "";// 币种
	private String enabled = "1";// 是否启用
	private String startCity = "";// 出行城市
	private String endCity = "";
	private String startDate = "";
	private String endDate = "";

	// 优惠券

	private String voucher = "";
	private String payMethod = "";
	private String refundPolicy = "";

	private String seatClass = "";// 席别

	public String getStatus() {
		return status;
	}

	public TravelDetails() {
		super();
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getChannel() {
		return channel;
	}

	public String getEndCity() {
		return endCity;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public String getSeatClass() {
		return seatClass;
	}

	public void setSeatClass(String seatClass) {
		this.seatClass = seatClass;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getTripType() {
		return tripType;
	}

	public void setTripType(String tripType) {
		this.tripType = tripType;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * The log call is a no-op, so this only returns the field.
	 */
	public String getTravelDayNum() {
		log("getTravelDayNum");
		return travelDayNum;
	}

	// Logging hook; does nothing.
	private void log(String string) {
	}

	/**
	 * The value is stored as given, with no check that it is numeric or positive.
	 */
	public void setTravelDayNum(String travelDayNum) {
		log("setTravelDayNum = " + travelDayNum);
		this.travelDayNum = travelDayNum;
	}

	public String getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(String adultCount) {
		this.adultCount = adultCount;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	public String getInfantCount() {
		return infantCount;
	}

	public void setInfantCount(String infantCount) {
		this.infantCount = infantCount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getStartCity() {
		return startCity;
	}

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getPayMethod() {
		return payMethod;
	}

	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}

	public String getRefundPolicy() {
		return refundPolicy;
	}

	public void setRefundPolicy(String refundPolicy) {
		this.refundPolicy = refundPolicy;
	}
}
