/*
 * Wraps one MyCounselorEventData payload, whose list holds CounselorEvent objects from the db
 * package; no Serializable is declared here.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.ModelCustom;

public class MyCounselorEvent extends ModelCustom {
	private MyCounselorEventData data;

	public MyCounselorEventData getData() {
		return data;
	}

	public void setData(MyCounselorEventData data) {
		this.data = data;
	}
}
