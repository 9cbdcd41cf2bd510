package com.lanritor.bean;

import com.google.gson.Gson;


/**
 * One row of a fixed picker list (education, job title).
 */
public class Wheel {
	private String id;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
