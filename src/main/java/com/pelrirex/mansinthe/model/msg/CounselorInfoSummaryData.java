/*
 * Holds a list of CounselorInfoSummaryDataItem entries; getInfos hands back the stored list
 * itself, not a copy, so edits made through it change this object, and it is null until set.
 */
package com.pelrirex.mansinthe.model.msg;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class CounselorInfoSummaryData extends JsonBaseModel implements
		Serializable {
	private static final long serialVersionUID = 486831698039777592L;
	private List<CounselorInfoSummaryDataItem> infos;

	public List<CounselorInfoSummaryDataItem> getInfos() {
		return infos;
	}

	public void setInfos(List<CounselorInfoSummaryDataItem> infos) {
		this.infos = infos;
	}

}
