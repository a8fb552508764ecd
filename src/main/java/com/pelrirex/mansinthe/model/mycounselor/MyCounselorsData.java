/*
 * Holds a list of MyCounselorsDataItem entries; getList returns the same list object it was given,
 * so callers must handle null and will see each other's edits.
 */
package com.pelrirex.mansinthe.model.mycounselor;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class MyCounselorsData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 3349691809056567952L;
	private List<MyCounselorsDataItem> list;

	public List<MyCounselorsDataItem> getList() {
		return list;
	}

	public void setList(List<MyCounselorsDataItem> list) {
		this.list = list;
	}

}
