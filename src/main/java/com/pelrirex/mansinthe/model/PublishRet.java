/*
 * Wraps a single PublishRetData payload on the ModelCustom base; Java serialization also requires
 * that payload to be serializable.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * 发布行程之后返回 发布id等信息
 */
public class PublishRet extends ModelCustom implements Serializable {

	private static final long serialVersionUID = 2242221371642172402L;
	private PublishRetData data;

	public PublishRetData getData() {
		return data;
	}

	public void setData(PublishRetData data) {
		this.data = data;
	}
}
