/*
 * ModelCustom wrapper whose data is an ArrayList of Insurance entries; it starts null rather than
 * empty until setData is called.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.Insurance;
import com.pelrirex.mansinthe.model.ModelCustom;

import java.util.ArrayList;

public class AirTicketInsurancesData extends ModelCustom {
	private ArrayList<Insurance> data;

	public ArrayList<Insurance> getData() {
		return data;
	}

	public void setData(ArrayList<Insurance> data) {
		this.data = data;
	}
	
	
}
