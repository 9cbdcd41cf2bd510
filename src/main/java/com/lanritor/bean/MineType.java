/*
 * Pairs a title with an int icon id through plain getters and setters, and nothing here parses or
 * checks either value.
 */
package com.lanritor.bean;

public class MineType {
	private String typeTitle;
	private int typeIconId;
	public String getTypeTitle() {
		return typeTitle;
	}
	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}
	public int getTypeIconId() {
		return typeIconId;
	}
	public void setTypeIconId(int typeIconId) {
		this.typeIconId = typeIconId;
	}
	
	
}
