/*
 * Name and number are set once in the constructor. There are no setters, so they keep those
 * values.
 */
package com.lanritor.bean;

/**
 * 手机通讯录中的一个联系人：姓名和号码
 */
public class ContactMember {

	private String contactName;
	private String contactNum;

	public ContactMember(String contactName, String contactNum) {
		this.contactName = contactName;
		this.contactNum = contactNum;
	}

	public String getContactName() {
		return contactName;
	}

	public String getContactNum() {
		return contactNum;
	}
}
