/*
 * Holds one LastestMsgData payload on the ModelCustom base and is not declared Serializable.
 */
package com.pelrirex.mansinthe.model;

public class LastestMsg extends ModelCustom {
	private LastestMsgData data;

	public LastestMsgData getData() {
		return data;
	}

	public void setData(LastestMsgData data) {
		this.data = data;
	}
}
