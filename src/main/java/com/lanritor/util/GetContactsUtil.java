/*
 * Reads name and number pairs from the phone's contacts provider. It trims names, strips spaces
 * and hyphens from numbers, drops rows missing either, and sorts the rest by the upper-cased
 * pinyin of the name.
 */
package com.lanritor.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.lanritor.bean.ContactMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 读取手机通讯录中有号码的联系人，按姓名拼音排序（列表按首字母分组显示）
 */
public class GetContactsUtil {

	/** 在子线程中调用；没有联系人或无法读取时返回空列表 */
	public static List<ContactMember> getContact(Context context) {
		List<ContactMember> contacts = new ArrayList<ContactMember>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				// Columns 0 and 1 follow the projection order: name, then number.
				String name = cursor.getString(0) == null ? "" : cursor.getString(0).trim();
				// For example, "12 34-56" becomes "123456".
				String number = cursor.getString(1) == null ? "" : cursor.getString(1).replaceAll("[\\s-]", "");
				// 没有姓名的联系人无法按首字母分组
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)) {
					contacts.add(new ContactMember(name, number));
				}
			}
		} finally {
			cursor.close();
		}
		Collections.sort(contacts, new Comparator<ContactMember>() {
			@Override
			public int compare(ContactMember a, ContactMember b) {
				// Upper-casing makes the order ignore case differences in the pinyin text.
				return StringUtil.getPingYin(a.getContactName()).toUpperCase()
						.compareTo(StringUtil.getPingYin(b.getContactName()).toUpperCase());
			}
		});
		return contacts;
	}
}
