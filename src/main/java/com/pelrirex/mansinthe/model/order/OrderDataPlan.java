/*
 * Read-only copy of a trip plan form. Every value stays the string the server sent, including
 * counts, days and budget, so callers must parse numbers themselves.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * The plan an order was made from, as the user filled it in.
 */
public class OrderDataPlan extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 3489952963533897518L;
	private String id;
	private String departureDate;
	private String departureDateExtra;
	private String tripDays;
	/**
	 * Adults and children are strings, so add them together only after Integer.parseInt.
	 */
	private String adults;
	private String children;
	private String budgetPerPerson;
	private String contactName;
	private String contactPhone;
	private String tripType;
	private String extraRequirement;
	/**
	 * needServices, tripThemes and destinationCities are each a single string; splitting them into
	 * several values is up to the caller.
	 */
	private String needServices;
	private String tripThemes;
	private String destinationCities;

	public String getId() {
		return id;
	}

	public String getDepartureDate() {
		return departureDate;
	}

	public String getDepartureDateExtra() {
		return departureDateExtra;
	}

	public String getTripDays() {
		return tripDays;
	}

	public String getAdults() {
		return adults;
	}

	public String getChildren() {
		return children;
	}

	public String getBudgetPerPerson() {
		return budgetPerPerson;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public String getTripType() {
		return tripType;
	}

	public String getExtraRequirement() {
		return extraRequirement;
	}

	public String getNeedServices() {
		return needServices;
	}

	public String getTripThemes() {
		return tripThemes;
	}

	public String getDestinationCities() {
		return destinationCities;
	}
}
