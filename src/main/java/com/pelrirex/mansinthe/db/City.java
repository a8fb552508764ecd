/*
 * Serializable value object for one zone row as read by CityDao, with rank boxed as Integer so a
 * NULL column survives as null.
 */
package com.pelrirex.mansinthe.db;

import java.io.Serializable;

@SuppressWarnings("serial")
public class City implements Serializable {

	private String zoneId;

	private String cn;

	private String affiliation;

	private String letter;

	private Integer rank;


	public City() {
	}

	public City(String zoneId, String cn, String affiliation, String letter, Integer rank) {
		this.zoneId = zoneId;
		this.cn = cn;
		this.affiliation = affiliation;
		this.letter = letter;
		this.rank = rank;
	}

	public String getZoneId() {
		return this.zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getCn() {
		return this.cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	/**
	 * affiliation and letter have no setters, so they can only be set through the five-argument
	 * constructor.
	 */
	public String getAffiliation() {
		return this.affiliation;
	}

	public String getLetter() {
		return this.letter;
	}

	public Integer getRank() {
		return this.rank;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

}
