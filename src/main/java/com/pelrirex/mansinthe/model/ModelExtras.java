/*
 * Serializable holder for a title, subtitle, remark, code, a long sort key and a long timestamp,
 * each filled through a setter. In this class only code has a getter, so the other fields are
 * written here but never read.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

public class ModelExtras implements Serializable {
	private String title;
	private String subtitle;
	private String remark;
	private String code;
	private long sortOrder = 0;

	private long timestamp;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	
}
