/*
 * Holds one policy entry: an id, a price, a supportChild flag, a policy text and a rebate, all as
 * strings.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class PolicyDataItem extends JsonBaseModel implements Serializable{
	
	private static final long serialVersionUID = 7255592998492697385L;
	
	private String id;
	/**
	 * price, supportChild and rebate are text, so any numeric or yes/no handling is left to
	 * callers. A null means the value was never set or was set to null.
	 */
	private String price;
	private String supportChild;
	private String policyString;
	private String rebate;
	
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getSupportChild() {
		return supportChild;
	}
	public void setSupportChild(String supportChild) {
		this.supportChild = supportChild;
	}
	public String getPolicyString() {
		return policyString;
	}
	public void setPolicyString(String policyString) {
		this.policyString = policyString;
	}
	
	public String getRebate() {
		return rebate;
	}
	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	
}
