/*
 * Carries a single MyCounselorsDataItem under the field bindedConsultant, the same item type that
 * MyCounselorData keeps as consultant and MyCounselorsData keeps in its list.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class MyCounselorBindingData extends JsonBaseModel implements
		Serializable {
	private static final long serialVersionUID = -6300748601062951448L;
	private MyCounselorsDataItem bindedConsultant;

	public MyCounselorsDataItem getBindedConsultant() {
		return bindedConsultant;
	}

	public void setBindedConsultant(MyCounselorsDataItem bindedConsultant) {
		this.bindedConsultant = bindedConsultant;
	}

}
