/*
 * One price entry inside RoomInfo's priceList. It holds an id, a rate and cashback as whole ints,
 * a note, and rateStatus, remain and specialHotel ints.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

public class RoomPriceInfo extends JsonBaseModel {
	private String roomTypeId;
	/**
	 * Rate and cashback are ints here, whereas HotelRoomPriceInfo keeps cashBack as text, so
	 * converting between the two requires parsing.
	 */
	private int ratailRate;
	private String rateNote;
	private int cashBack;
	private int rateStatus;

	private int remain;

	public String getRoomTypeId() {
		return roomTypeId;
	}

	public void setRoomTypeId(String roomTypeId) {
		this.roomTypeId = roomTypeId;
	}

	public int getRatailRate() {
		return ratailRate;
	}

	public void setRatailRate(int ratailRate) {
		this.ratailRate = ratailRate;
	}

	public String getRateNote() {
		return rateNote;
	}

	public void setRateNote(String rateNote) {
		this.rateNote = rateNote;
	}

	public int getCashBack() {
		return cashBack;
	}

	public void setCashBack(int cashBack) {
		this.cashBack = cashBack;
	}

	public int getRateStatus() {
		return rateStatus;
	}

	public void setRateStatus(int rateStatus) {
		this.rateStatus = rateStatus;
	}


    public int getSpecialHotel() {
        return specialHotel;
    }

    public void setSpecialHotel(int specialHotel) {
        this.specialHotel = specialHotel;
    }

    /**
     * Declared after its accessors; placement does not matter in Java, and the field still starts
     * at 0.
     */
    private int specialHotel;

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }
}
