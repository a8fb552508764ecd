/*
 * Project details shown within an order: text fields, a schedule of TravelScheduleDataItem entries
 * and attached Contract entries. Only stat has a setter, so the status can be changed on the
 * object while everything else stays as parsed.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.Contract;
import com.pelrirex.mansinthe.model.TravelScheduleDataItem;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A project as seen inside an order.
 */
public class OrderProjectData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 644927727784733602L;
	private String stat;
	private String title;
	private String type;
	private String departureCity;
	private String departureDate;
	private String tripDays;
	private String totalAmount;
	private String priceDetail;
	private String features;
	/**
	 * Declared as ArrayList rather than List, so getSchedule gives callers a value they can pass
	 * wherever an ArrayList is required.
	 */
	private ArrayList<TravelScheduleDataItem> schedule;
	/**
	 * A separate string beside schedule; nothing here ties the two together.
	 */
	private String scheduleUrl;
	private String otherTitle;
	private String otherContent;
	/**
	 * Holds Contract objects, not plain strings.
	 */
	private List<Contract> attach;

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getDepartureCity() {
		return departureCity;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getTripDays() {
		return tripDays;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public String getPriceDetail() {
		return priceDetail;
	}

	public String getFeatures() {
		return features;
	}

	public ArrayList<TravelScheduleDataItem> getSchedule() {
		return schedule;
	}

	public String getScheduleUrl() {
		return scheduleUrl;
	}

	public String getOtherTitle() {
		return otherTitle;
	}

	public String getOtherContent() {
		return otherContent;
	}

	public List<Contract> getAttach() {
		return attach;
	}
}
