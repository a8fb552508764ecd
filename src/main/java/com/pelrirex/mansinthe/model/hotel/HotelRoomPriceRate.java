/*
 * Read-only pair of a night's date and its member rate, both left as strings, so callers parse the
 * number themselves.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * Member rate of one night.
 */
public class HotelRoomPriceRate extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = -29331077177149435L;
	private String date;
	private String memberRate;

	public String getDate() {
		return date;
	}

	public String getMemberRate() {
		return memberRate;
	}
}
