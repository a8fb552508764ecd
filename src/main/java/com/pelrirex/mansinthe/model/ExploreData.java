package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Explore page payload with two independent lists, either of which may be null or empty.
 */
public class ExploreData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = 7314429954942660163L;

	private List<ExploreDataRecommendLineItem> recommendLines;

	/**
	 * Named in the singular but holds a list of consultant items.
	 */
	private List<ExploreDataRecommendConsultantItem> recommendConsultant;

	/**
	 * 推荐线路
	 */
	public List<ExploreDataRecommendLineItem> getRecommendLines() {
		return recommendLines;
	}

	public void setRecommendLines(List<ExploreDataRecommendLineItem> recommendLines) {
		this.recommendLines = recommendLines;
	}

	/**
	 * 推荐咨询师
	 */
	public List<ExploreDataRecommendConsultantItem> getRecommendConsultant() {
		return recommendConsultant;
	}

	public void setRecommendConsultant(List<ExploreDataRecommendConsultantItem> recommendConsultant) {
		this.recommendConsultant = recommendConsultant;
	}

}
