/*
 * Holds an int level, which defaults to 0, together with a label and a note; this class can set
 * note but never reads it back.
 */
package com.pelrirex.mansinthe.model.level;

public class LevelInfo {
	private int level;
	private String label;
	private String note;

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
