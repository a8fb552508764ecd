/*
 * Holds one MyCounselorsDataItem as consultant, stored and returned by reference; its
 * serialVersionUID matches the one in MyCounselorsData, which holds the same item type as a list.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class MyCounselorData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 3349691809056567952L;
	private MyCounselorsDataItem consultant;

	public MyCounselorsDataItem getConsultant() {
		return consultant;
	}

	public void setConsultant(MyCounselorsDataItem consultant) {
		this.consultant = consultant;
	}

}
