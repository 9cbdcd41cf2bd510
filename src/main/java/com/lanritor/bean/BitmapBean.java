/*
 * Mutable holder for the position and size of one tile, as floats. It has only getters and
 * setters, and every value is 0 until it is set.
 */
package com.lanritor.bean;

/**
 * 群组合头像中一张小图的位置和大小（raw/data 中的 "x,y,width,height"）
 */
public class BitmapBean {

	private float x;
	private float y;
	private float width;
	private float height;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
