/*
 * A titled group of PriceDetail entries, built through one constructor that takes both values.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class Price extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 7255592998492697385L;
	private String title;
	private List<PriceDetail> prices;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<PriceDetail> getPrices() {
		return prices;
	}

	public void setPrices(List<PriceDetail> prices) {
		this.prices = prices;
	}

	/**
	 * This is the only constructor, so new Price() does not compile; the list is stored as passed,
	 * not copied.
	 */
	public Price(String title, List<PriceDetail> prices) {
		super();
		this.title = title;
		this.prices = prices;
	}
}
