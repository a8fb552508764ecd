/*
 * Passenger record used both as a stored common passenger and as one inside an order. Name,
 * certificate, type, sex and birthday have setters, so the record can be built or changed on the
 * client. ticketNo, ticketPrice and the two tax fields have only getters, so they come only from
 * parsing. selected and editMenu are plain flags kept on the object, and insurances holds full
 * Insurance objects, unlike the code list in LocalPassenger.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Air-ticket passenger: a stored common passenger, or one inside an order (ticket, refund state,
 * taxes, insurances).
 */
public class Passenger extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -2218188096393282523L;
	private String id;
	private String name;
	private String certType;
	private String certNo;
	private String passengerType;
	private String sex;
	private String birthday;
	private String ticketNo;
	private String refundStat;
	private String ticketPrice;
	/**
	 * Both tax fields are strings, so adding them to ticketPrice means parsing each; for example,
	 * "1000", "50" and "20" sum to 1070.
	 */
	private String airRaxFloat;
	private String oilRaxFloat;
	private ArrayList<Insurance> insurances;
	/**
	 * False after parsing unless the reply carries a value; it is changed only through
	 * setSelected.
	 */
	private boolean selected;
	private boolean editMenu;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public String getPassengerType() {
		return passengerType;
	}

	public void setPassengerType(String passengerType) {
		this.passengerType = passengerType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public String getRefundStat() {
		return refundStat;
	}

	public void setRefundStat(String refundStat) {
		this.refundStat = refundStat;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public String getAirRaxFloat() {
		return airRaxFloat;
	}

	public String getOilRaxFloat() {
		return oilRaxFloat;
	}

	public ArrayList<Insurance> getInsurances() {
		return insurances;
	}

	public void setInsurances(ArrayList<Insurance> insurances) {
		this.insurances = insurances;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEditMenu() {
		return editMenu;
	}

	public void setEditMenu(boolean editMenu) {
		this.editMenu = editMenu;
	}
}
