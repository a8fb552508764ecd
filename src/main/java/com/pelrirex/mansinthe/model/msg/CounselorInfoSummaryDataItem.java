/*
 * Adds nothing but its own serialVersionUID, so it parses and behaves exactly like
 * CounselorDataItem.
 */
package com.pelrirex.mansinthe.model.msg;

import com.pelrirex.mansinthe.model.CounselorDataItem;

/**
 * A counselor in brief (uid, name, avatar, phone): a subset of a counselor list item, so it is
 * that class under the name the callers use.
 */
public class CounselorInfoSummaryDataItem extends CounselorDataItem {
	private static final long serialVersionUID = -2306337818213457425L;
}
