/*
 * Home banner response holder, carrying one IndexBannerData payload on the ModelCustom base and
 * serializable along with it.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 首页Banner
 */
public class IndexBanner extends ModelCustom implements Serializable {

	private static final long serialVersionUID = -1748277661369776926L;
	private IndexBannerData data;

	public IndexBannerData getData() {
		return data;
	}

	public void setData(IndexBannerData data) {
		this.data = data;
	}
}
