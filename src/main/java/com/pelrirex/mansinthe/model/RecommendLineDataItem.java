/*
 * Read-only route card parsed whole from the reply, with no setters. It nests a full
 * CounselorDataItem, so the card carries its counselor with it.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One recommended route: texts, price range, counts, link and its counselor.
 */
public class RecommendLineDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -3278509017410692605L;
	private String title;
	private String imgUrl;
	private String link;
	private String tags;
	private String price;
	/**
	 * Upper end of the range that price begins; both are strings, and nothing here checks that
	 * priceMax is not below price.
	 */
	private String priceMax;
	private String hits;
	private String sale;
	private CounselorDataItem consultant;

	public String getTitle() {
		return title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLink() {
		return link;
	}

	public String getTags() {
		return tags;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceMax() {
		return priceMax;
	}

	public String getHits() {
		return hits;
	}

	public String getSale() {
		return sale;
	}

	public CounselorDataItem getConsultant() {
		return consultant;
	}
}
