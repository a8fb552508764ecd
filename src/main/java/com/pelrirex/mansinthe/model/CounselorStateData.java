/*
 * Work or vacation state of one counselor, with a recommended substitute carried in onVocation.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class CounselorStateData extends JsonBaseModel {
	/**
	 * Compare vacation with these constants using equals, for example
	 * IN_VACATION.equals(vacation); null or any other text matches neither.
	 */
	public static final String IN_VACATION = "1"; // 咨询师休假中
	public static final String WORKING = "0"; // 咨询师工作中

	private String uid; // 咨询师id

	private String vacation; // 休假状态 0，工作中；1休假中
	/**
	 * CounselorStateDataOnVocation repeats the same constant values.
	 */
	private CounselorStateDataOnVocation onVocation; // 休假时信息，推荐咨询师

	public CounselorStateDataOnVocation getOnVocation() {
		return onVocation;
	}

	public void setOnVocation(CounselorStateDataOnVocation onVocation) {
		this.onVocation = onVocation;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getVacation() {
		return vacation;
	}

	public void setVacation(String vacation) {
		this.vacation = vacation;
	}

}
