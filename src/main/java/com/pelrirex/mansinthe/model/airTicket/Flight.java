/*
 * Describes one flight segment of an order. It holds the segment type and ticket status; the
 * departure and arrival city, airport, terminal and time; the carrier name and logo address; the
 * flight number, cabin code and class type; rule texts; plane, meal and transfer details; a
 * billing contact phone; and the passengers on the segment. Values are stored and returned
 * unchanged with no parsing or validation, and every field is null until its setter runs.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.Passenger;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class Flight extends JsonBaseModel implements Serializable {

	/**
	 * This is a fixed serialization id; changing it makes previously serialized Flight objects
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 7255592998492697385L;

	private String segmentType;
	private String departAirport;
	private String airCompanyName;
	private String airLogoUrl;
	private String arriveAirport;
	private String ticketStat;
	/**
	 * The rule texts refundInfo, endorseInfo, rerouteInfo and tgqSummary share their names with
	 * fields of Classz and are returned as set.
	 */
	private String refundInfo;
	private String endorseInfo;
	private String rerouteInfo;
	private String tgqSummary;

	/**
	 * Terminal fields are separate from the airport names, so either may be null while the other
	 * is set.
	 */
	private String departTerminal;
	private String arriveTerminal;

	private String cabinCode;
	private String classType;

	/**
	 * Departure and arrival times are kept as text, not as dates, so ordering or comparing
	 * segments requires the caller to parse them in whatever format they arrive.
	 */
	private String departTime;
	private String departCityName;

	private String arriveTime;
	private String arriveCityName;

	private String flightNo;
	/**
	 * passengers is the only field that is not a string. It is null until setPassengers runs, and
	 * a null or empty list is stored as given.
	 */
	private List<Passenger> passengers;
	private String planesty;
	private String meal;
	private String transfer;
	private String billContactTel;



	public String getTicketStat() {
		return ticketStat;
	}

	public void setTicketStat(String ticketStat) {
		this.ticketStat = ticketStat;
	}

	public String getSegmentType() {
		return segmentType;
	}

	public void setSegmentType(String segmentType) {
		this.segmentType = segmentType;
	}

	public String getDepartTime() {
		return departTime;
	}

	public void setDepartTime(String departTime) {
		this.departTime = departTime;
	}

	public String getDepartCityName() {
		return departCityName;
	}

	public void setDepartCityName(String departCityName) {
		this.departCityName = departCityName;
	}

	public String getDepartAirport() {
		return departAirport;
	}

	public void setDepartAirport(String departAirport) {
		this.departAirport = departAirport;
	}

	public String getDepartTerminal() {
		return departTerminal;
	}

	public void setDepartTerminal(String departTerminal) {
		this.departTerminal = departTerminal;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getArriveCityName() {
		return arriveCityName;
	}

	public void setArriveCityName(String arriveCityName) {
		this.arriveCityName = arriveCityName;
	}

	public String getArriveAirport() {
		return arriveAirport;
	}

	public void setArriveAirport(String arriveAirport) {
		this.arriveAirport = arriveAirport;
	}

	public String getFlightNo() {
		return flightNo;
	}

	public void setFlightNo(String flightNo) {
		this.flightNo = flightNo;
	}

	public String getArriveTerminal() {
		return arriveTerminal;
	}

	public void setArriveTerminal(String arriveTerminal) {
		this.arriveTerminal = arriveTerminal;
	}

	public String getCabinCode() {
		return cabinCode;
	}

	public void setCabinCode(String cabinCode) {
		this.cabinCode = cabinCode;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public String getAirCompanyName() {
		return airCompanyName;
	}

	public void setAirCompanyName(String airCompanyName) {
		this.airCompanyName = airCompanyName;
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

	public String getMeal() {
		return meal;
	}

	public void setMeal(String meal) {
		this.meal = meal;
	}

	public String getTransfer() {
		return transfer;
	}

	public void setTransfer(String transfer) {
		this.transfer = transfer;
	}

	public String getRefundInfo() {
		return refundInfo;
	}

	public void setRefundInfo(String refundInfo) {
		this.refundInfo = refundInfo;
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

	/**
	 * Returns the stored list itself, so adding or removing entries through it changes this
	 * Flight's passengers.
	 */
	public List<Passenger> getPassengers() {
		return passengers;
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so later changes the caller makes
	 * to that list show up here.
	 */
	public void setPassengers(List<Passenger> passengers) {
		this.passengers = passengers;
	}

	public String getBillContactTel() {
		return billContactTel;
	}

	public void setBillContactTel(String billContactTel) {
		this.billContactTel = billContactTel;
	}

	public String getTgqSummary() {
		return tgqSummary;
	}

	public void setTgqSummary(String tgqSummary) {
		this.tgqSummary = tgqSummary;
	}

	
	
}
