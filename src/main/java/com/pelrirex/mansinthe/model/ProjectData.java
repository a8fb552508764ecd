/*
 * Read-only view of one project page, built from nested objects: the traveller, the daily
 * schedule, share data, a list of reviews, similar projects and the counselor. Only favors has a
 * setter, so the favourite count can change on the object after parsing while every other field
 * stays as parsed. Counts and prices are strings, so callers must parse them before doing
 * arithmetic.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A published trip project as shown on its own page.
 */
public class ProjectData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1339330899231770020L;
	private String title;
	private String type;
	private String date;
	private String days;
	private String adults;
	private String children;
	private TouristItem traveler;
	private String destinationsName;
	private String price;
	private String favors;
	private String views;
	private String homePageBg;
	/**
	 * ArrayList rather than List, holding one entry per day in the order received; days is a
	 * separate string, and nothing here checks it against the list's size.
	 */
	private ArrayList<TravelScheduleDataItem> schedule;
	private String scheduleUrl;
	private EventShare share;
	private List<CommentDataItem> evaluateList;
	private List<ProjectSimilarItem> projectSimilar;
	private CounselorDataItem consultant;

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getDate() {
		return date;
	}

	public String getDays() {
		return days;
	}

	public String getAdults() {
		return adults;
	}

	public String getChildren() {
		return children;
	}

	public TouristItem getTraveler() {
		return traveler;
	}

	public String getDestinationsName() {
		return destinationsName;
	}

	public String getPrice() {
		return price;
	}

	public String getFavors() {
		return favors;
	}

	public void setFavors(String favors) {
		this.favors = favors;
	}

	public String getViews() {
		return views;
	}

	public String getHomePageBg() {
		return homePageBg;
	}

	public ArrayList<TravelScheduleDataItem> getSchedule() {
		return schedule;
	}

	public String getScheduleUrl() {
		return scheduleUrl;
	}

	public EventShare getShare() {
		return share;
	}

	public List<CommentDataItem> getEvaluateList() {
		return evaluateList;
	}

	public List<ProjectSimilarItem> getProjectSimilar() {
		return projectSimilar;
	}

	public CounselorDataItem getConsultant() {
		return consultant;
	}
}
