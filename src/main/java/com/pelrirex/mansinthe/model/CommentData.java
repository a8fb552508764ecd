/*
 * Read-only holder for one page of reviews and their summary figures. All numbers arrive as
 * strings, so callers must parse total or a score before doing any arithmetic.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Reviews payload: total count, the three average scores, rate and total score, one page of
 * reviews.
 */
public class CommentData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -1833855336932000519L;
	private String total;
	private CommentDataScore score;
	private String rateScore;
	private String totalScore;
	/**
	 * Holds only the current page, so its size can be smaller than total.
	 */
	private List<CommentDataItem> list;

	public String getTotal() {
		return total;
	}

	public CommentDataScore getScore() {
		return score;
	}

	public String getRateScore() {
		return rateScore;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public List<CommentDataItem> getList() {
		return list;
	}
}
