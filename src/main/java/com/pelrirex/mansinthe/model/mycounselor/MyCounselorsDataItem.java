/*
 * Adds only its serialVersionUID, so every field and getter comes unchanged from
 * CounselorDetailData.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.CounselorDetailData;

/**
 * The bound counselor (uid, name, avatar, sex, binding, days, phone, beGoodAt): the same JSON
 * shape as a counselor's detail, so it is that class under the name the callers use.
 */
public class MyCounselorsDataItem extends CounselorDetailData {
	private static final long serialVersionUID = 6016870453811960201L;
}
