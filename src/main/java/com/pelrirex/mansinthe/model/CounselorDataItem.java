/*
 * One counselor entry as shown in lists, with identity, location, ratings, tags, recent client
 * comments and profile texts held as plain fields behind getters and setters. ExploreData reuses
 * it for recommended counselors. Besides the received data it keeps currentEvaluatePosition, a
 * cursor into evaluateList.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;
import java.util.List;

public class CounselorDataItem extends JsonBaseModel implements Serializable {

	/**
	 * A fixed serial ID keeps saved instances readable after compatible edits; change it only when
	 * old serialized copies must stop matching.
	 */
	private static final long serialVersionUID = 5667026012123441563L;
	private String uid;
	private String name;
	private String avatar;
	private String avatarBig;
	private String locateZoneID;
	private String locateCN;
	private String beGoodAt; // 擅长
	/**
	 * Credit, the scores and the counts below are all Strings, so callers must parse them and
	 * handle null or non-numeric text.
	 */
	private String credit;
	private String rateScore;
	private String grabRise;
	/**
	 * Tags come as one String, and any splitting into separate tags is left to the caller.
	 */
	private String tags; // 标签
	private String level; // 等级
	/**
	 * May be null or empty when no comments were set, so check before indexing.
	 */
	private List<CommentDataItem> evaluateList; // 客户评论
	/**
	 * Starts at 0 and the setter stores any int, so code that reads evaluateList at this index
	 * must first check it against the list size; for example, position 3 with two comments is out
	 * of range.
	 */
	private int currentEvaluatePosition = 0;
	private String grabCount;
	private String homePageBg; // 首页背景
	private String totalScore;
	private String selfIntro; // 自我介绍
	private String sex; // 性别
	private String phone; // 电话号码

	public String getAvatarBig() {
		return avatarBig;
	}

	public void setAvatarBig(String avatarBig) {
		this.avatarBig = avatarBig;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getHomePageBg() {
		return homePageBg;
	}

	public void setHomePageBg(String homePageBg) {
		this.homePageBg = homePageBg;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getGrabCount() {
		return grabCount;
	}

	public void setGrabCount(String grabCount) {
		this.grabCount = grabCount;
	}

	public int getCurrentEvaluatePosition() {
		return currentEvaluatePosition;
	}

	public void setCurrentEvaluatePosition(int currentEvaluatePosition) {
		this.currentEvaluatePosition = currentEvaluatePosition;
	}

	public String getBeGoodAt() {
		return beGoodAt;
	}

	public void setBeGoodAt(String beGoodAt) {
		this.beGoodAt = beGoodAt;
	}

	public String getLocateCN() {
		return locateCN;
	}

	public void setLocateCN(String locateCN) {
		this.locateCN = locateCN;
	}

	public String getName() {
		return name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLocateZoneID() {
		return locateZoneID;
	}

	public void setLocateZoneID(String locateZoneID) {
		this.locateZoneID = locateZoneID;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getRateScore() {
		return rateScore;
	}

	public void setRateScore(String rateScore) {
		this.rateScore = rateScore;
	}

	public String getGrabRise() {
		return grabRise;
	}

	public void setGrabRise(String grabRise) {
		this.grabRise = grabRise;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public List<CommentDataItem> getEvaluateList() {
		return evaluateList;
	}

	public void setEvaluateList(List<CommentDataItem> evaluateList) {
		this.evaluateList = evaluateList;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * These two fields sit after the accessors but are ordinary members; Java serialization
	 * matches fields by name, not by position.
	 */
	private String serviceTouristCount;

	private String serviceCityCount;

	public String getServiceTouristCount() {
		return serviceTouristCount;
	}

	public void setServiceTouristCount(String serviceTouristCount) {
		this.serviceTouristCount = serviceTouristCount;
	}

	public String getServiceCityCount() {
		return serviceCityCount;
	}

	public void setServiceCityCount(String serviceCityCount) {
		this.serviceCityCount = serviceCityCount;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSelfIntro() {
		return selfIntro;
	}

	public void setSelfIntro(String selfIntro) {
		this.selfIntro = selfIntro;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
