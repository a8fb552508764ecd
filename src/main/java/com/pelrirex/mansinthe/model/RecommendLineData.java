/*
 * Payload of RecommendLine: a count kept as a String and a list of RecommendLineDataItem entries.
 * Nothing here ties count to list.size(), and either field stays null until it is set.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class RecommendLineData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2944774719881207946L;
	private String count;
	private List<RecommendLineDataItem> list;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<RecommendLineDataItem> getList() {
		return list;
	}

	public void setList(List<RecommendLineDataItem> list) {
		this.list = list;
	}

}
