/*
 * Album page payload holding a base path for image URLs, the album item list and a total, all
 * filled through setters. CounselorDetailData reuses this type for its album field.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class AlbumData extends JsonBaseModel implements Serializable {

	private static final long serialVersionUID = -5264364085176184188L;
	private String imgUrlBase; // 图片url基路径

	private List<AlbumDataItem> list; // 相册列表

	/**
	 * Total is text, not a number, so callers must parse it.
	 */
	private String total;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getImgUrlBase() {
		return imgUrlBase;
	}

	public void setImgUrlBase(String imgUrlBase) {
		this.imgUrlBase = imgUrlBase;
	}

	public List<AlbumDataItem> getList() {
		return list;
	}

	public void setList(List<AlbumDataItem> list) {
		this.list = list;
	}
}
