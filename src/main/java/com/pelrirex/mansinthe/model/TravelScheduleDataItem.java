/*
 * Read-only day entry: title and content describe the day, the three meal fields and hotel are
 * separate strings, and images together with imageUrlBase build the day's picture addresses.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a trip schedule; images are names resolved against imageUrlBase.
 */
public class TravelScheduleDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1975754223280627640L;
	private String title;
	private String content;
	private String breakfast;
	private String lunch;
	private String supper;
	private String hotel;
	/**
	 * Holds names, not full addresses; each must be joined with imageUrlBase, and the list stays
	 * null when the reply has none.
	 */
	private List<String> images;
	private String imageUrlBase;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getBreakfast() {
		return breakfast;
	}

	public String getLunch() {
		return lunch;
	}

	public String getSupper() {
		return supper;
	}

	public String getHotel() {
		return hotel;
	}

	public List<String> getImages() {
		return images;
	}

	public String getImageUrlBase() {
		return imageUrlBase;
	}
}
