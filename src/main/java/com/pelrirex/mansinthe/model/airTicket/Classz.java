/*
 * Describes one cabin option on a flight: adult and child cabin codes, a count, a class type, rule
 * texts, prices for adults, children and infants, and several flags and identifiers. Every value
 * is a plain string with no parsing. Numbers and flags keep whatever text they were given, and
 * callers must convert them themselves.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class Classz extends JsonBaseModel implements Serializable {

	/**
	 * This is a fixed serialization id; changing it makes previously serialized instances of this
	 * class fail to deserialize.
	 */
	private static final long serialVersionUID = 7255592998492697385L;

	private String cabin;
	private String childCabin;
	/**
	 * count is text, not a number, so an empty or non-numeric value reaches callers unchanged.
	 */
	private String count;
	private String classType;
	/**
	 * refundInfo, endorseInfo, rerouteInfo and tgqSummary are free text returned exactly as set,
	 * and tgqId is kept beside them.
	 */
	private String refundInfo;
	private String tgqId;
	private String endorseInfo;
	private String rerouteInfo;
	private String tgqSummary;
	/**
	 * Adults and children each have a price and a settle price held separately, while infants have
	 * only a settle price.
	 */
	private String adultPrice;
	private String adultSettlePrice;
	private String childPrice;
	private String childSettlePrice;
	/**
	 * Unlike the other fields, this one starts with a capital letter, which is why its setter
	 * assigns it without a this qualifier.
	 */
	private String InfantSettlePrice;
	/**
	 * The two is-prefixed flags are strings, so getIsSupportInfant and getIsAllowAdvPayment return
	 * text to compare rather than booleans; null means the value was never set.
	 */
	private String isSupportInfant;
	private String isAllowAdvPayment;
	private String discount;
	private String proName;
	private String otaPolicyID;
	
	private String receiptTypeDid;
	private String otaPoint;
	private String bargainRemark;
	private String bargainState;
	private String passangerMultiTypeDid;

	public String getCabin() {
		return cabin;
	}

	public void setCabin(String cabin) {
		this.cabin = cabin;
	}

	public String getChildCabin() {
		return childCabin;
	}

	public void setChildCabin(String childCabin) {
		this.childCabin = childCabin;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getBargainState() {
		return bargainState;
	}

	public void setBargainState(String bargainState) {
		this.bargainState = bargainState;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getRefundInfo() {
		return refundInfo;
	}

	public void setRefundInfo(String refundInfo) {
		this.refundInfo = refundInfo;
	}

	public String getTgqId() {
		return tgqId;
	}

	public void setTgqId(String tgqId) {
		this.tgqId = tgqId;
	}

	public String getEndorseInfo() {
		return endorseInfo;
	}

	public void setEndorseInfo(String endorseInfo) {
		this.endorseInfo = endorseInfo;
	}
	
	public String getRerouteInfo() {
		return rerouteInfo;
	}

	public void setRerouteInfo(String rerouteInfo) {
		this.rerouteInfo = rerouteInfo;
	}

	public String getBargainRemark() {
		return bargainRemark;
	}

	public void setBargainRemark(String bargainRemark) {
		this.bargainRemark = bargainRemark;
	}

	public String getTgqSummary() {
		return tgqSummary;
	}

	public void setTgqSummary(String tgqSummary) {
		this.tgqSummary = tgqSummary;
	}

	public String getAdultPrice() {
		return adultPrice;
	}

	public void setAdultPrice(String adultPrice) {
		this.adultPrice = adultPrice;
	}

	public String getAdultSettlePrice() {
		return adultSettlePrice;
	}

	public void setAdultSettlePrice(String adultSettlePrice) {
		this.adultSettlePrice = adultSettlePrice;
	}

	public String getChildPrice() {
		return childPrice;
	}

	public void setChildPrice(String childPrice) {
		this.childPrice = childPrice;
	}

	public String getChildSettlePrice() {
		return childSettlePrice;
	}

	public void setChildSettlePrice(String childSettlePrice) {
		this.childSettlePrice = childSettlePrice;
	}

	public String getInfantSettlePrice() {
		return InfantSettlePrice;
	}

	/**
	 * The parameter name differs from the field only in case, so the bare name on the left
	 * resolves to the field InfantSettlePrice.
	 */
	public void setInfantSettlePrice(String infantSettlePrice) {
		InfantSettlePrice = infantSettlePrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getOtaPolicyID() {
		return otaPolicyID;
	}

	public void setOtaPolicyID(String otaPolicyID) {
		this.otaPolicyID = otaPolicyID;
	}

	public String getOtaPoint() {
		return otaPoint;
	}

	public void setOtaPoint(String otaPoint) {
		this.otaPoint = otaPoint;
	}
	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getReceiptTypeDid() {
		return receiptTypeDid;
	}

	public void setReceiptTypeDid(String receiptTypeDid) {
		this.receiptTypeDid = receiptTypeDid;
	}

	public String getIsSupportInfant() {
		return isSupportInfant;
	}

	public void setIsSupportInfant(String isSupportInfant) {
		this.isSupportInfant = isSupportInfant;
	}

	public String getIsAllowAdvPayment() {
		return isAllowAdvPayment;
	}

	public void setIsAllowAdvPayment(String isAllowAdvPayment) {
		this.isAllowAdvPayment = isAllowAdvPayment;
	}

	public String getPassangerMultiTypeDid() {
		return passangerMultiTypeDid;
	}

	public void setPassangerMultiTypeDid(String passangerMultiTypeDid) {
		this.passangerMultiTypeDid = passangerMultiTypeDid;
	}
	
	
	
}
