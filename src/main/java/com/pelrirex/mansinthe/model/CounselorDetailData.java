/*
 * Full profile of one counselor for the detail page, covering identity, profile texts, ratings and
 * counts, service time and area, follow state, share data, an album and review tags. The nested
 * album has the same image-base, list and total shape as AlbumData. Many field names match
 * CounselorDataItem, but the two classes are unrelated, so a field added to one is not present in
 * the other.
 */
package com.pelrirex.mansinthe.model;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class CounselorDetailData extends JsonBaseModel implements Serializable {

	/**
	 * The serial ID is fixed; the nested share, album and reviewTags objects must also be
	 * serializable at runtime for Java serialization of this object to succeed.
	 */
	private static final long serialVersionUID = 3072578481214188996L;

	private String uid;

	private String name;

	/**
	 * Separate from the title field further down; the two are set and read independently.
	 */
	private String qualifications;// 头衔

	private String avatar;

	private String homePageBg;

	private String level;

	private String phone;

	/**
	 * Sex is kept as a String, and this class defines no set of values for it.
	 */
	private String sex;
	private String selfIntro; // 自我介绍
	private String selfIntroDetailUrl;
	private String tags; // 标签
	/**
	 * Credit and the other scores and counts are Strings, so numeric use needs parsing that
	 * tolerates null or malformed text.
	 */
	private String credit; // 分数
	private String grabCount;
	/**
	 * serviceTouristCount, serviceCityCount and evaluateCount are separate counts, and none is
	 * derived from another.
	 */
	private String serviceTouristCount; // 服务游客数
	private String serviceCityCount; // 服务城市数
	private String evaluateCount; // 总评价数
	private String totalScore; // 总分
	private String rateScore;
	private String beGoodAt;// 擅长
	/**
	 * Service time and area are free text here, and no structure is enforced.
	 */
	private String serviceTime; // 可服务时间
	private String serviceArea; // 可服务区域
	private String locateCN;
	private String days; // 咨询师上工作天数
	/**
	 * For binding and favored, test the flag with "1".equals(value), which also gives false on
	 * null instead of throwing.
	 */
	private String binding; // 是否绑定平台账号 0未绑定 1绑定
	private String favored; // 是否关注 ,0否，1是
	/**
	 * Nothing here keeps favorCount in step with favored; each one is set on its own.
	 */
	private String favorCount; // 关注数
	/**
	 * Same EventShare type that PublishRetData carries.
	 */
	private EventShare share; // 分享数据
	private String title;
	private String address;
	/**
	 * Holds an AlbumData directly rather than the Album wrapper, so there is no ModelCustom layer
	 * around it.
	 */
	private AlbumData album; // 相册列表
	private ReviewTagData reviewTags; // 评论标签
	/**
	 * busiProvince, busiInland and busiAbroad are independent Strings that are set one by one.
	 */
	private String busiProvince;
	private String busiInland;
	private String busiAbroad;
	private String agency; // 旅行社
	/**
	 * Themes, like tags, is a single String, and splitting it is left to the reader.
	 */
	private String themes;

	/**
	 * The accessors below store and return references as given, so a list or nested object fetched
	 * here is the same instance the setter received.
	 */
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQualifications() {
		return qualifications;
	}

	public void setQualifications(String qualifications) {
		this.qualifications = qualifications;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHomePageBg() {
		return homePageBg;
	}

	public void setHomePageBg(String homePageBg) {
		this.homePageBg = homePageBg;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getSelfIntroDetailUrl() {
		return selfIntroDetailUrl;
	}

	public void setSelfIntroDetailUrl(String selfIntroDetailUrl) {
		this.selfIntroDetailUrl = selfIntroDetailUrl;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getGrabCount() {
		return grabCount;
	}

	public void setGrabCount(String grabCount) {
		this.grabCount = grabCount;
	}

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

	public String getEvaluateCount() {
		return evaluateCount;
	}

	public void setEvaluateCount(String evaluateCount) {
		this.evaluateCount = evaluateCount;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getRateScore() {
		return rateScore;
	}

	public void setRateScore(String rateScore) {
		this.rateScore = rateScore;
	}

	public String getBeGoodAt() {
		return beGoodAt;
	}

	public void setBeGoodAt(String beGoodAt) {
		this.beGoodAt = beGoodAt;
	}

	public String getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(String serviceTime) {
		this.serviceTime = serviceTime;
	}

	public String getServiceArea() {
		return serviceArea;
	}

	public void setServiceArea(String serviceArea) {
		this.serviceArea = serviceArea;
	}

	public String getLocateCN() {
		return locateCN;
	}

	public void setLocateCN(String locateCN) {
		this.locateCN = locateCN;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getBinding() {
		return binding;
	}

	public void setBinding(String binding) {
		this.binding = binding;
	}

	public String getFavored() {
		return favored;
	}

	public void setFavored(String favored) {
		this.favored = favored;
	}

	public String getFavorCount() {
		return favorCount;
	}

	public void setFavorCount(String favorCount) {
		this.favorCount = favorCount;
	}

	public EventShare getShare() {
		return share;
	}

	public void setShare(EventShare share) {
		this.share = share;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public AlbumData getAlbum() {
		return album;
	}

	public void setAlbum(AlbumData album) {
		this.album = album;
	}

	public ReviewTagData getReviewTags() {
		return reviewTags;
	}

	public void setReviewTags(ReviewTagData reviewTags) {
		this.reviewTags = reviewTags;
	}

	public String getBusiProvince() {
		return busiProvince;
	}

	public void setBusiProvince(String busiProvince) {
		this.busiProvince = busiProvince;
	}

	public String getBusiInland() {
		return busiInland;
	}

	public void setBusiInland(String busiInland) {
		this.busiInland = busiInland;
	}

	public String getBusiAbroad() {
		return busiAbroad;
	}

	public void setBusiAbroad(String busiAbroad) {
		this.busiAbroad = busiAbroad;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

}
