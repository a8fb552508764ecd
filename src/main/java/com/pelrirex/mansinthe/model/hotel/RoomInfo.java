/*
 * One room type as parsed from JSON: name, bed, area, floor, image and notes as text, an int
 * cashback marker, and two nested lists, its prices as RoomPriceInfo and its ValidInfo entries.
 * The accessors store and return fields directly, so each list handed out is the same object that
 * was set, and edits to it show here.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.util.List;

public class RoomInfo extends JsonBaseModel {
	
	private String roomName;
	private String bedDesc;
	/**
	 * Area and floor are strings, not numbers; both are null until set.
	 */
	private String area;
	private String note;
	private String imageUrl;
	/**
	 * Null, not empty, until setPriceList is called.
	 */
	private List<RoomPriceInfo> priceList;
	private String broadnetNote;
	private String floor;
	private String roomNote;
	/**
	 * A marker int with no named codes in this class; it reads as 0 when unset.
	 */
	private int cashBackSign;
	/**
	 * Each entry pairs an id with a name; the list is null until set.
	 */
	private List<ValidInfo> validList;
	private String guaranteeNote;

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getBedDesc() {
		return bedDesc;
	}

	public void setBedDesc(String bedDesc) {
		this.bedDesc = bedDesc;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<RoomPriceInfo> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<RoomPriceInfo> priceList) {
		this.priceList = priceList;
	}

	public String getBroadnetNote() {
		return broadnetNote;
	}

	public void setBroadnetNote(String broadnetNote) {
		this.broadnetNote = broadnetNote;
	}

	public String getRoomNote() {
		return roomNote;
	}

	public void setRoomNote(String roomNote) {
		this.roomNote = roomNote;
	}

	public int getCashBackSign() {
		return cashBackSign;
	}

	public void setCashBackSign(int cashBackSign) {
		this.cashBackSign = cashBackSign;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<ValidInfo> getValidList() {
		return validList;
	}

	public void setValidList(List<ValidInfo> validList) {
		this.validList = validList;
	}

	public String getGuaranteeNote() {
		return guaranteeNote;
	}

	public void setGuaranteeNote(String guaranteeNote) {
		this.guaranteeNote = guaranteeNote;
	}
}
