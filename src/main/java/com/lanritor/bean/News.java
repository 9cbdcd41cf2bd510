/*
 * Holds one news item's text, source and link, and turns a JSON array of such items into a list
 * through Gson.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 最新动态的一条新闻
 */
public class News {

	private String content;
	private String source;
	private String url;

	public String getContent() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Parses a JSON array of news items.
	 */
	public static List<News> parse(String content) {
		// Gson fills content, source and url by matching key names; a key missing from an item
		// leaves that field null.
		return new Gson().fromJson(content, new TypeToken<List<News>>() {
		}.getType());
	}
}
