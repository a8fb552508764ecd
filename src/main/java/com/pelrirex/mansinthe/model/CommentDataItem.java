/*
 * Read-only review entry. type1 to type3 carry this review's scores, with the same names as the
 * averages in CommentDataScore. images is used together with imageUrlBase to build thumbnail
 * addresses.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One review; images are names, shown as imageUrlBase + name + "_s.jpg".
 */
public class CommentDataItem extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 1354026917208600832L;
	private String name;
	private String avatar;
	private String time;
	private String evaluate;
	private String type1;
	private String type2;
	private String type3;
	/**
	 * Each entry is only a name; for example, name "p1" gives imageUrlBase + "p1_s.jpg". The list
	 * stays null when the reply has no images.
	 */
	private List<String> images;
	private String imageUrlBase;

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTime() {
		return time;
	}

	public String getEvaluate() {
		return evaluate;
	}

	public String getType1() {
		return type1;
	}

	public String getType2() {
		return type2;
	}

	public String getType3() {
		return type3;
	}

	public List<String> getImages() {
		return images;
	}

	public String getImageUrlBase() {
		return imageUrlBase;
	}
}
