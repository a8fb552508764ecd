/*
 * Describes one order in a summary list: an id and a stat string, the consultant, and two nested
 * records for the project and the plan. PlanEntity and ProjectEntity are non-static inner classes,
 * so each instance is tied to an enclosing OrderSummaryDataItem and can only be created through
 * one. Every value, including counts, money and dates, is kept as a string and returned as stored,
 * with no parsing or validation.
 */
package com.pelrirex.mansinthe.model.order;

import com.pelrirex.mansinthe.model.CounselorDataItem;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class OrderSummaryDataItem extends JsonBaseModel{
	private String stat;
	private ProjectEntity project;
	/**
	 * This id belongs to the order item itself; PlanEntity and ProjectEntity each carry their own
	 * separate id field.
	 */
	private String id;
	private PlanEntity plan;
	private CounselorDataItem consultant;

	public void setStat(String stat) {
		this.stat = stat;
	}

	public void setProject(ProjectEntity project) {
		this.project = project;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPlan(PlanEntity plan) {
		this.plan = plan;
	}

	public String getStat() {
		return stat;
	}

	public ProjectEntity getProject() {
		return project;
	}

	public String getId() {
		return id;
	}

	public PlanEntity getPlan() {
		return plan;
	}
	public CounselorDataItem getConsultant() {
		return consultant;
	}

	public void setConsultant(CounselorDataItem consultant) {
		this.consultant = consultant;
	}

	/**
	 * Trip request fields, each a string with exactly one setter and one getter; callers must
	 * parse adults, children, tripDays and budgetPerPerson themselves and handle null or
	 * non-numeric text.
	 */
	public class PlanEntity extends JsonBaseModel {
		private String budgetPerPerson;
		private String departureDateExtra;
		private String children;
		private String departureCity;
		private String adults;
		private String destinationCities;
		private String tripDays;
		/**
		 * Plan id, separate from the outer item's id and from ProjectEntity's id; setting one
		 * never changes the others.
		 */
		private String id;
		private String departureDate;
		private String createAt;

		public void setBudgetPerPerson(String budgetPerPerson) {
			this.budgetPerPerson = budgetPerPerson;
		}

		public void setDepartureDateExtra(String departureDateExtra) {
			this.departureDateExtra = departureDateExtra;
		}

		public void setChildren(String children) {
			this.children = children;
		}

		public void setDepartureCity(String departureCity) {
			this.departureCity = departureCity;
		}

		public void setAdults(String adults) {
			this.adults = adults;
		}

		public void setDestinationCities(String destinationCities) {
			this.destinationCities = destinationCities;
		}

		public void setTripDays(String tripDays) {
			this.tripDays = tripDays;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setDepartureDate(String departureDate) {
			this.departureDate = departureDate;
		}

		public void setCreateAt(String createAt) {
			this.createAt = createAt;
		}

		public String getBudgetPerPerson() {
			return budgetPerPerson;
		}

		public String getDepartureDateExtra() {
			return departureDateExtra;
		}

		public String getChildren() {
			return children;
		}

		public String getDepartureCity() {
			return departureCity;
		}

		public String getAdults() {
			return adults;
		}

		public String getDestinationCities() {
			return destinationCities;
		}

		public String getTripDays() {
			return tripDays;
		}

		public String getId() {
			return id;
		}

		public String getDepartureDate() {
			return departureDate;
		}

		public String getCreateAt() {
			return createAt;
		}

	}

	/**
	 * Project figures kept as strings; deposit and totalAmount are never parsed or compared here,
	 * so any arithmetic on them must convert them first and handle null or malformed text.
	 */
	public class ProjectEntity extends JsonBaseModel {
		private String departureDate;
		private String departureCity;
		private String destinationCities;
		private String deposit;
		private String tripDays;
		private String totalAmount;
		private String id;

		public String getDepartureDate() {
			return departureDate;
		}

		public String getDepartureCity() {
			return departureCity;
		}

		public void setDepartureCity(String departureCity) {
			this.departureCity = departureCity;
		}

		public String getDestinationCities() {
			return destinationCities;
		}

		public void setDestinationCities(String destinationCities) {
			this.destinationCities = destinationCities;
		}

		/**
		 * Although it is placed away from its getter, this setter writes the same departureDate
		 * field that getDepartureDate reads.
		 */
		public void setDepartureDate(String departureDate) {
			this.departureDate = departureDate;
		}

		public String getTripDays() {
			return tripDays;
		}

		public void setTripDays(String tripDays) {
			this.tripDays = tripDays;
		}

		public void setTotalAmount(String totalAmount) {
			this.totalAmount = totalAmount;
		}

		public void setDeposit(String deposit) {
			this.deposit = deposit;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTotalAmount() {
			return totalAmount;
		}

		public String getDeposit() {
			return deposit;
		}

		public String getId() {
			return id;
		}
	}
}
