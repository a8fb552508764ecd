/*
 * One flight record with departure and arrival city, airport, terminal and time, plus carrier and
 * flight number. It also holds fare add-ons such as tax and fuel for adults and children, and the
 * cabin options in classzList. Two further AirTicketItemDetail references, currentDisplayItem and
 * choiceAirTypeItem, hold the cabin being shown and the cabin picked, and nothing here ties either
 * one to an element of classzList. Every text field starts as an empty String, while those two
 * references and classzList start null.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AirTicketDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1934413251525402541L;
	/**
	 * Null until set, and independent of choiceAirTypeItem, so the cabin shown and the cabin
	 * chosen can differ.
	 */
	private AirTicketItemDetail currentDisplayItem;
	private String arriveCityName = "";
	private String arriveCityCode = "";
	private String departCityCode = "";
	private String departAirport = "";
	private String arriveAirport = "";
	private String departCityName = "";
	private String departTerminal = "";
	private String arriveTerminal = "";
	/**
	 * Logo address kept as a plain String; nothing here checks that it is a well-formed URL.
	 */
	private String airLogoUrl = "";
	private String arriveTime = "";
	private String departTime = "";
	private String airCompanyName = "";
	private String flightNo = "";
	private String airCompanyNo = "";
	private String planesty = "";
	private String meal = "";
	private String transfer = "";
	/**
	 * Fare add-ons are text, not numbers, so summing tax and fuel means parsing them. An empty
	 * String marks an unset value, and Double.parseDouble throws a NumberFormatException on it.
	 */
	private String tax = "";
	private String fuel = "";
	private String childFuel = "";
	private String childTax = "";
	private String infoPrice = "";
	private String infoType = "";
	private String billContactTel = "";
	/**
	 * 经济舱全价
	 */
	private String YPrice = "";
	/**
	 * 選中的艙位信息
	 */
	private AirTicketItemDetail choiceAirTypeItem;
	/**
	 * Starts null, not empty, so a record built without setClasszList has no list to iterate;
	 * check for null before looping.
	 */
	private List<AirTicketItemDetail> classzList;

	public String getArriveCityCode() {
		return arriveCityCode;
	}

	public void setArriveCityCode(String arriveCityCode) {
		this.arriveCityCode = arriveCityCode;
	}

	public String getDepartCityCode() {
		return departCityCode;
	}

	public void setDepartCityCode(String departCityCode) {
		this.departCityCode = departCityCode;
	}

	public String getDepartCityName() {
		return departCityName;
	}

	public void setDepartCityName(String departCityName) {
		this.departCityName = departCityName;
	}

	public String getMeal() {
		return meal;
	}

	public void setMeal(String meal) {
		this.meal = meal;
	}

	public String getInfoPrice() {
		return infoPrice;
	}

	public void setInfoPrice(String infoPrice) {
		this.infoPrice = infoPrice;
	}

	public String getChildTax() {
		return childTax;
	}

	public void setChildTax(String childTax) {
		this.childTax = childTax;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getAirCompanyNo() {
		return airCompanyNo;
	}

	public void setAirCompanyNo(String airCompanyNo) {
		this.airCompanyNo = airCompanyNo;
	}

	public String getTransfer() {
		return transfer;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public String getFuel() {
		return fuel;
	}

	public void setFuel(String fuel) {
		this.fuel = fuel;
	}

	public String getChildFuel() {
		return childFuel;
	}

	public void setChildFuel(String childFuel) {
		this.childFuel = childFuel;
	}

	/**
	 * Returns whatever setChoiceAirTypeItem stored, or null if no cabin was picked; the value is
	 * not looked up in classzList.
	 */
	public AirTicketItemDetail getChoiceAirTypeItem() {
		return choiceAirTypeItem;
	}

	public void setChoiceAirTypeItem(AirTicketItemDetail choiceAirTypeItem) {
		this.choiceAirTypeItem = choiceAirTypeItem;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

	public String getAirCompanyName() {
		return airCompanyName;
	}

	public void setAirCompanyName(String airCompanyName) {
		this.airCompanyName = airCompanyName;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getArriveAirport() {
		return arriveAirport;
	}

	public void setArriveAirport(String arriveAirport) {
		this.arriveAirport = arriveAirport;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getArriveCityName() {
		return arriveCityName;
	}

	public void setArriveCityName(String arriveCityName) {
		this.arriveCityName = arriveCityName;
	}

	public String getDepartAirport() {
		return departAirport;
	}

	public void setDepartAirport(String departAirport) {
		this.departAirport = departAirport;
	}

	public String getAirLogoUrl() {
		return airLogoUrl;
	}

	public void setAirLogoUrl(String airLogoUrl) {
		this.airLogoUrl = airLogoUrl;
	}

	public String getPlanesty() {
		return planesty;
	}

	public void setPlanesty(String planesty) {
		this.planesty = planesty;
	}

	public List<AirTicketItemDetail> getClasszList() {
		return classzList;
	}

	/**
	 * Accepts only an ArrayList while the field and getter use List, so a caller holding another
	 * List type has to copy it into an ArrayList first.
	 */
	public void setClasszList(ArrayList<AirTicketItemDetail> classzList) {
		this.classzList = classzList;
	}

	public String getDepartTerminal() {
		return departTerminal;
	}

	public void setDepartTerminal(String departTerminal) {
		this.departTerminal = departTerminal;
	}

	public String getArriveTerminal() {
		return arriveTerminal;
	}

	public void setArriveTerminal(String arriveTerminal) {
		this.arriveTerminal = arriveTerminal;
	}

	public String getBillContactTel() {
		return billContactTel;
	}

	public void setBillContactTel(String billContactTel) {
		this.billContactTel = billContactTel;
	}

	/**
	 * JavaBeans introspection names this property YPrice, because its first two letters are upper
	 * case, which matches the field.
	 */
	public String getYPrice() {
		return YPrice;
	}

	/**
	 * The parameter yPrice differs from the field YPrice only in case, so the unqualified
	 * assignment writes the field.
	 */
	public void setYPrice(String yPrice) {
		YPrice = yPrice;
	}

	/** Air ticket item detail 當前顯示的艙位信息 */
	public AirTicketItemDetail getCurrentDisplayItem() {
		return currentDisplayItem;
	}

	/** Air ticket item detail 當前顯示的艙位信息 */
	public void setCurrentDisplayItem(AirTicketItemDetail currentDisplayItem) {
		this.currentDisplayItem = currentDisplayItem;
	}

}
