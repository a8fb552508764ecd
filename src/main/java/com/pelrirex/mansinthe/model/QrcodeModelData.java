/*
 * Payload carried by QrcodeModel: a JsonBaseModel holding one CounselorInfoSummaryDataItem in its
 * tripConsultant field, read and written through a plain accessor pair and null until set.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;
import com.pelrirex.mansinthe.model.msg.CounselorInfoSummaryDataItem;

import java.io.Serializable;

public class QrcodeModelData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -9111054812683063984L;
	private CounselorInfoSummaryDataItem tripConsultant;

	public CounselorInfoSummaryDataItem getTripConsultant() {
		return tripConsultant;
	}

	public void setTripConsultant(CounselorInfoSummaryDataItem tripConsultant) {
		this.tripConsultant = tripConsultant;
	}
}
