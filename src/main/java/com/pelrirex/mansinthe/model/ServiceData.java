/*
 * JsonBaseModel payload holding a list of ServiceDataItem entries plus two String values, total
 * and serviceNum. All three start null and are filled separately through their setters, with no
 * check between them.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.util.List;

public class ServiceData extends JsonBaseModel {
	private String total;
	private List<ServiceDataItem> list;
	private String serviceNum;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<ServiceDataItem> getList() {
		return list;
	}

	public void setList(List<ServiceDataItem> list) {
		this.list = list;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public void setServiceNum(String serviceNum) {
		this.serviceNum = serviceNum;
	}
}
