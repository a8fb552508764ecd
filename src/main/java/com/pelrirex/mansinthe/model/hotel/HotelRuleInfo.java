/*
 * Read-only values of a guarantee rule parsed from JSON; the two flags are strings, while
 * vouchMoneyType and roomCount are ints.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Values of a guarantee rule: whether room count or arrival time calls for a guarantee, and from
 * which count.
 */
public class HotelRuleInfo extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 4610808085205292830L;
	private String isRoomCountVouch;
	private String isArriveTimeVouch;
	private int vouchMoneyType;
	/**
	 * As an int, this cannot be null; a value that is never set reads as 0.
	 */
	private int roomCount;

	public String getIsRoomCountVouch() {
		return isRoomCountVouch;
	}

	public String getIsArriveTimeVouch() {
		return isArriveTimeVouch;
	}

	public int getVouchMoneyType() {
		return vouchMoneyType;
	}

	public int getRoomCount() {
		return roomCount;
	}
}
