/*
 * One cabin or fare option of a flight. It holds cabin codes, adult, child and infant prices and
 * settle prices, rebate and discount, the rule texts tgqSummary, rerouteInfo and endorseInfo, and
 * policy identifiers. Fields are declared in several places among the accessors. Some start as
 * empty Strings, while adultPrice, adultSettlePrice, count, bargainState, isSupportInfant,
 * receiptTypeDid, passangerMultiTypeDid and flightString start null, so callers meet both forms.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class AirTicketItemDetail extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -4951695185729145526L;
	private String cabin = "";
	private String classType = "";

	private String childCabin = "";// 儿童舱
	// 成人价格
	private String adultPrice;
	private String rebate = "";

	private String rerouteInfo = "";
	private String isSupportInfant;
	private String receiptTypeDid;

	/**
	 * The rule text fields rerouteInfo, tgqSummary and endorseInfo start empty and are stored as
	 * received, with no parsing.
	 */
	private String tgqSummary = "";
	/**
	 * Child prices start as "" while adultPrice starts null, so on a fresh item isEmpty() works on
	 * the child prices but throws on adultPrice.
	 */
	private String childPrice = "";
	private String childSettlePrice = "";

	private String discount = "";
	private String flightString;

	private String otaPolicyID = "";// 政策id
	private String proName = ""; // 产品名称
	/**
	 * Count is text and starts null; no numeric range is enforced here.
	 */
	private String count;

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getAdultPrice() {
		return adultPrice;
	}

	public void setAdultPrice(String adultPrice) {
		this.adultPrice = adultPrice;
	}

	/**
	 * Reads adultSettlePrice, which is declared lower down; Java resolves fields regardless of
	 * where they sit in the class.
	 */
	public String getAdultSettlePrice() {
		return adultSettlePrice;
	}

	public void setAdultSettlePrice(String adultSettlePrice) {
		this.adultSettlePrice = adultSettlePrice;
	}

	/**
	 * 成人结算价
	 */
	private String adultSettlePrice;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	private String bargainState;

	public String getBargainState() {
		return bargainState;
	}

	public void setBargainState(String bargainState) {
		this.bargainState = bargainState;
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

	private String passangerMultiTypeDid;

	public String getPassangerMultiTypeDid() {
		return passangerMultiTypeDid;
	}

	public void setPassangerMultiTypeDid(String passangerMultiTypeDid) {
		this.passangerMultiTypeDid = passangerMultiTypeDid;
	}

	public String getCabin() {
		return cabin;
	}

	public void setCabin(String cabin) {
		this.cabin = cabin;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getChildCabin() {
		return childCabin;
	}

	public void setChildCabin(String childCabin) {
		this.childCabin = childCabin;
	}

	private String tgqId = "";
	private String endorseInfo = "";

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

	/**
	 * The backing field is InfantSettlePrice with a capital I, so mapping by field name sees that
	 * spelling, while these accessors expose the bean property infantSettlePrice.
	 */
	public String getInfantSettlePrice() {
		return InfantSettlePrice;
	}

	public void setInfantSettlePrice(String infantSettlePrice) {
		// The parameter differs from the field only in the case of its first letter, so the
		// unqualified assignment writes the field.
		InfantSettlePrice = infantSettlePrice;
	}

	/**
	 * Both start as empty Strings and are declared after the accessors that use them.
	 */
	private String bargainRemark = "";
	private String InfantSettlePrice = "";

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

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

	public String getFlightString() {
		return flightString;
	}

	public void setFlightString(String flightString) {
		this.flightString = flightString;
	}
}
