package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class IndexBannerData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = 3188280897018408876L;

	/**
	 * May be null when the server sends no banners; treat that like an empty list.
	 */
	private List<IndexBannerDataItem> list;

	public List<IndexBannerDataItem> getList() {
		return list;
	}

	public void setList(List<IndexBannerDataItem> list) {
		this.list = list;
	}
}
