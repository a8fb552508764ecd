/*
 * List payload of ReviewTagDataItem entries with a count stored as a String; the two are set
 * separately, so count need not match the list size.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class ReviewTagData extends JsonBaseModel implements Serializable{
	private static final long serialVersionUID = -5264364085176184188L;
	private String count;
	private List<ReviewTagDataItem> list;
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public List<ReviewTagDataItem> getList() {
		return list;
	}
	public void setList(List<ReviewTagDataItem> list) {
		this.list = list;
	}
	
	
}
