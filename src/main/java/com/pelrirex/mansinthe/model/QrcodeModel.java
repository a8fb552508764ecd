/*
 * Response wrapper extending ModelCustom whose data field carries a QrcodeModelData payload; data
 * stays null until setData is called.
 */
package com.pelrirex.mansinthe.model;

import java.io.Serializable;

public class QrcodeModel extends ModelCustom implements Serializable {
	private static final long serialVersionUID = -519586980765687431L;
	private QrcodeModelData data;

	public QrcodeModelData getData() {
		return data;
	}

	public void setData(QrcodeModelData data) {
		this.data = data;
	}

}
