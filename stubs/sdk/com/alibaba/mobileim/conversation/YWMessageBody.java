// Part of the stand-in IM SDK: the body of a message (its content, and the summary that a
// conversation list shows for it).
package com.alibaba.mobileim.conversation;

import java.io.Serializable;

public class YWMessageBody implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String summary;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** The summary given, else the content. */
	public String getSummary() {
		return summary != null ? summary : content;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
