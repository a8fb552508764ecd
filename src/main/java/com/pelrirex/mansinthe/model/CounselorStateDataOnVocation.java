/*
 * Vacation detail for a counselor, made of a flag string and a recommended-counselor summary held
 * in a static nested class. The single RecommendConsultantEntity reference may be null when none
 * was set.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class CounselorStateDataOnVocation extends JsonBaseModel {
	/**
	 * These hold the same values as the constants in CounselorStateData; changing one pair without
	 * the other makes the two checks disagree.
	 */
	public static final String IN_VACATION = "1"; // 咨询师休假中
	public static final String WORKING = "0"; // 咨询师工作中

	private RecommendConsultantEntity recommendConsultant;
	private String onVocation;
	public void setRecommendConsultant(RecommendConsultantEntity recommendConsultant) {
		this.recommendConsultant = recommendConsultant;
	}
	public void setOnVocation(String onVocation) {
		this.onVocation = onVocation;
	}
	public RecommendConsultantEntity getRecommendConsultant() {
		return recommendConsultant;
	}
	public String getOnVocation() {
		return onVocation;
	}
	
	/**
	 * Static, so it can be built without an outer instance; it holds only level, name, avatar and
	 * uid as Strings.
	 */
	public static class RecommendConsultantEntity extends JsonBaseModel  {
		private String level;
		private String name;
		private String avatar;
		private String uid;

		public void setUid(String uid) {
			this.uid = uid;
		}
		public void setLevel(String level) {
			this.level = level;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
		public String getUid() {
			return uid;
		}
		public String getLevel() {
			return level;
		}
		public String getName() {
			return name;
		}
		public String getAvatar() {
			return avatar;
		}
	}
}
