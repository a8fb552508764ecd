/*
 * Holds the list of PolicyDataItem entries. The list is null until setList runs, and getList
 * returns the same reference that was set.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class PolicyData extends JsonBaseModel implements Serializable {
	
	private List<PolicyDataItem> list;

	public List<PolicyDataItem> getList() {
		return list;
	}

	public void setList(List<PolicyDataItem> list) {
		this.list = list;
	}
	
	

	
}
