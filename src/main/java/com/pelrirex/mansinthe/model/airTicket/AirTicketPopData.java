/*
 * Holds a filter option whose checked state is its only mutable field, toggled through setChoice,
 * while everything else is fixed at construction.
 */
package com.pelrirex.mansinthe.model.airTicket;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

/**
 * One row of a flight filter popup: id, shown name, time range for time rows, checked state.
 */
public class AirTicketPopData extends JsonBaseModel implements Serializable {
	private static final long serialVersionUID = 2642245020559517488L;
	private int id;
	private boolean choice;
	private String name;
	/**
	 * Only time rows carry a value here; other rows keep null, so check it before parsing.
	 */
	private String time;
	private int type;

	public AirTicketPopData(int id, boolean choice, String name, int type) {
		// Rows without a time range come through this constructor, which leaves time null.
		this(id, choice, name, null, type);
	}

	public AirTicketPopData(int id, boolean choice, String name, String time, int type) {
		this.id = id;
		this.choice = choice;
		this.name = name;
		this.time = time;
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}

	public String getName() {
		return name;
	}

	public String getTime() {
		return time;
	}
}
