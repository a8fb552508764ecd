/*
 * Mutable Serializable bean of String fields in two blocks. The first is a general order block
 * with order number, status, party counts, cities, dates, payment and seat class. The second is
 * the custom-trip block, whose trailing comments give the request key for each field. Every
 * accessor is a bare read or write except the travelDayNum pair, which first calls the empty log
 * hook. No code here converts or validates values, and none copies them between the two blocks.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * The custom-trip form, filled in by the publish pages and the confirm page and sent as the
 * submit_plan parameters. Every field starts non-null, counts and flags being numeric Strings, so
 * the getters never return null unless a setter is passed null.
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
	 * Day count of the general block. travelDays in the custom-trip block is a separate field with
	 * the same default, and nothing here keeps the two equal.
	 */
	private String travelDayNum = "1";// 旅行天数
	/**
	 * The general block starts at 0 adults, 1 child and 0 infants, while the custom-trip block
	 * below starts at adultNum "1" and childNum "0", so which pair a page reads changes the
	 * default party.
	 */
	private String adultCount = "0";// 成年人人数
	private String childCount = "1";// 儿童人数
	private String infantCount = "0";// 婴儿人数
	private String currency = "";// 币种
	private String enabled = "1";// 是否启用
	private String startCity = "";// 出行城市
	private String endCity = "";
	/**
	 * Distinct from setOutDate; filling only one of them leaves the other empty.
	 */
	private String startDate = "";
	private String endDate = "";

	// 优惠券

	private String voucher = "";
	private String payMethod = "";
	private String refundPolicy = "";

	private String seatClass = "";// 席别

	// the custom-trip form
	private String cityNames = "";// 目的地名称
	/**
	 * One String for all destination ids; this class never splits or joins it, so any list format
	 * is left to the code that sets it.
	 */
	private String cityIds = "";// 目的地 toZoneid
	private String setOutCityName = "";// 出发城市
	private String setOutCityId = "";// 出发城市 fromZoneid
	private String setOutDate = "";// 出发日期 startDate, unix 秒
	/**
	 * Kept as text, so the -1 marker and the codes 0 to 4 are compared as Strings, for example
	 * "-1".equals(getSetOutDayType()) when nothing has been chosen.
	 */
	private String setOutDayType = "-1";// startDateExtra: 0 具体日期, 1-4 月内时段, -1 未选
	private String travelDays = "1";// 旅行天数 days
	private String travelNumAdjust = "0";// 天数可调 autoDays
	private String adultNum = "1";// 成人 peopleNum
	private String childNum = "0";// 儿童 children
	/**
	 * Budget as text; an empty String is the unset value, and it is read together with the
	 * chargeEmpty flag.
	 */
	private String charge = "";// 人均预算 budget
	/**
	 * Starts at "1" while charge starts empty, so a new form describes an open budget until both
	 * are set.
	 */
	private String chargeEmpty = "1";// 不定预算 undefiniteBudget
	private String otherService = "";// 其他要求 note
	private String contactTime = "";// 联系时间代码 contactTime
	/**
	 * Display text kept beside the contactTime code; setting one does not update the other.
	 */
	private String contactTimeText = "";// 联系时间文字
	private String contactName = "";
	/**
	 * The phone number and SMS code fields are stored exactly as given; this class checks neither
	 * their format nor their length.
	 */
	private String contactPhone = "";// mobile
	private String contactAuthCode = "";// 短信验证码 code
	private String qq = "";
	/**
	 * A single String for the chosen services; the class neither interprets nor splits it.
	 */
	private String serviceRange = "";// 需要的服务 serviceRange
	private String subject = "";// 主题 subject
	/**
	 * The code and its display name in travelTypeName are independent fields, so both must be set
	 * together to stay in step.
	 */
	private String travelType = "";// 出行方式代码 travelType
	private String travelTypeName = "";// 出行方式名称

	public String getStatus() {
		return status;
	}

	/**
	 * Only calls super(); every default comes from the field initialisers, so a new instance is
	 * already a complete blank form.
	 */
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

	public String getTravelDayNum() {
		// Reads pass through the empty log hook, so giving log a body would trace every read of
		// this field.
		log("getTravelDayNum");
		return travelDayNum;
	}

	// Logging hook; does nothing.
	private void log(String string) {
	}

	public void setTravelDayNum(String travelDayNum) {
		// The message is built before the value is stored, so a null argument produces
		// "setTravelDayNum = null" and null is still stored.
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

	public String getCityNames() {
		return cityNames;
	}

	public void setCityNames(String cityNames) {
		this.cityNames = cityNames;
	}

	public String getCityIds() {
		return cityIds;
	}

	public void setCityIds(String cityIds) {
		this.cityIds = cityIds;
	}

	public String getSetOutCityName() {
		return setOutCityName;
	}

	public void setSetOutCityName(String setOutCityName) {
		this.setOutCityName = setOutCityName;
	}

	public String getSetOutCityId() {
		return setOutCityId;
	}

	public void setSetOutCityId(String setOutCityId) {
		this.setOutCityId = setOutCityId;
	}

	public String getSetOutDate() {
		return setOutDate;
	}

	public void setSetOutDate(String setOutDate) {
		this.setOutDate = setOutDate;
	}

	public String getSetOutDayType() {
		return setOutDayType;
	}

	public void setSetOutDayType(String setOutDayType) {
		this.setOutDayType = setOutDayType;
	}

	public String getTravelDays() {
		return travelDays;
	}

	public void setTravelDays(String travelDays) {
		this.travelDays = travelDays;
	}

	public String getTravelNumAdjust() {
		return travelNumAdjust;
	}

	public void setTravelNumAdjust(String travelNumAdjust) {
		this.travelNumAdjust = travelNumAdjust;
	}

	public String getAdultNum() {
		return adultNum;
	}

	public void setAdultNum(String adultNum) {
		this.adultNum = adultNum;
	}

	public String getChildNum() {
		return childNum;
	}

	public void setChildNum(String childNum) {
		this.childNum = childNum;
	}

	public String getCharge() {
		return charge;
	}

	public void setCharge(String charge) {
		this.charge = charge;
	}

	public String getChargeEmpty() {
		return chargeEmpty;
	}

	public void setChargeEmpty(String chargeEmpty) {
		this.chargeEmpty = chargeEmpty;
	}

	public String getOtherService() {
		return otherService;
	}

	public void setOtherService(String otherService) {
		this.otherService = otherService;
	}

	public String getContactTime() {
		return contactTime;
	}

	public void setContactTime(String contactTime) {
		this.contactTime = contactTime;
	}

	public String getContactTimeText() {
		return contactTimeText;
	}

	public void setContactTimeText(String contactTimeText) {
		this.contactTimeText = contactTimeText;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactAuthCode() {
		return contactAuthCode;
	}

	public void setContactAuthCode(String contactAuthCode) {
		this.contactAuthCode = contactAuthCode;
	}

	/**
	 * Named getQQ and setQQ rather than getQq, so JavaBeans introspection reports the property as
	 * QQ while the field itself is qq.
	 */
	public String getQQ() {
		return qq;
	}

	public void setQQ(String qq) {
		this.qq = qq;
	}

	public String getServiceRange() {
		return serviceRange;
	}

	public void setServiceRange(String serviceRange) {
		this.serviceRange = serviceRange;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getTravelType() {
		return travelType;
	}

	public void setTravelType(String travelType) {
		this.travelType = travelType;
	}

	public String getTravelTypeName() {
		return travelTypeName;
	}

	public void setTravelTypeName(String travelTypeName) {
		this.travelTypeName = travelTypeName;
	}
}
