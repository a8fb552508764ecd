/*
 * Home banner payload made of a single list of banner entries.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.model.explore.ExploreConfigModelData;

import java.io.Serializable;
import java.util.List;

public class IndexBannerData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = 3188280897018408876L;

	/**
	 * The elements use the BannerEntity type nested in ExploreConfigModelData, so home and
	 * discovery banners share one shape.
	 */
	private List<ExploreConfigModelData.BannerEntity> list;

	public List<ExploreConfigModelData.BannerEntity> getList() {
		return list;
	}

	public void setList(List<ExploreConfigModelData.BannerEntity> list) {
		this.list = list;
	}
}
