/*
 * Discovery page payload holding two lists, recommended lines and recommended counselors, each set
 * and returned as the same reference.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class ExploreData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = 7314429954942660163L;

	/**
	 * Either list stays null until its setter runs.
	 */
	private List<RecommendLineDataItem> recommendLines;

	/**
	 * Reuses CounselorDataItem, so each recommended counselor has the full list-entry shape,
	 * including its evaluateList.
	 */
	private List<CounselorDataItem> recommendConsultant;

	/**
	 * 推荐线路
	 */
	public List<RecommendLineDataItem> getRecommendLines() {
		return recommendLines;
	}

	public void setRecommendLines(List<RecommendLineDataItem> recommendLines) {
		this.recommendLines = recommendLines;
	}

	/**
	 * 推荐咨询师
	 */
	public List<CounselorDataItem> getRecommendConsultant() {
		return recommendConsultant;
	}

	public void setRecommendConsultant(List<CounselorDataItem> recommendConsultant) {
		this.recommendConsultant = recommendConsultant;
	}

}
