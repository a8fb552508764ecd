/*
 * Pairs a list of CounselorEvent objects with an endOfSegment string; both are stored and returned
 * exactly as given, with no copying, parsing or null checks.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.db.CounselorEvent;
import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.util.List;

public class MyCounselorEventData extends JsonBaseModel {
	private List<CounselorEvent> list;
	private String endOfSegment;

	public void setList(List<CounselorEvent> list) {
		this.list = list;
	}

	public List<CounselorEvent> getList() {
		return list;
	}

	public String getEndOfSegment() {
		return endOfSegment;
	}

	public void setEndOfSegment(String endOfSegment) {
		this.endOfSegment = endOfSegment;
	}

}
