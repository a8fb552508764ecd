/*
 * Envelope fields shared by every response wrapper, kept as strings. Callers must parse code
 * before testing its sign; for example, "-1" parses to -1, which marks a failure.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

/**
 * Base of the response wrappers: the envelope's code (negative = failure) and msg, the text the
 * server sends along; each subclass adds its data.
 */
public class ModelCustom implements Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
