/*
 * Reads the phone's contacts that have a name and a phone number and returns them as Item rows.
 * The rows are grouped under single-letter title rows by the first letter of each name's pinyin.
 * One pass adds a title row the first time a letter is seen. A single sort on the pinyin field
 * then puts every title directly ahead of its contacts, with the "#" group last.
 */
package com.mt.wbl.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.mt.wbl.android.entity.Item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 加载手机本地通讯录
 * 
 * 
 */
public class GetContactMember {
	static final String[] CONTACT_PROJECTION = new String[] {
			Contacts._ID,
			Contacts.DISPLAY_NAME,
			Contacts.PHOTO_ID, };

	public static List<Item> loadContacts(Context context) {
		List<Item> items = new ArrayList<Item>();
		List<Item> datas = new ArrayList<Item>();
		try {
			String selection = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
					+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
					+ Contacts.DISPLAY_NAME + " != '' ))";
			ContentResolver cr = context.getContentResolver();
			Cursor cursor = cr
					.query(Contacts.CONTENT_URI, CONTACT_PROJECTION, selection,
							null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

			// Each contact needs a second query for its numbers. The loop keeps overwriting uqid,
			// so a contact with several numbers ends up with the last one. For example, "+86 123
			// 4567" becomes "1234567".
			while (cursor.moveToNext()) {
				// 取得联系人
				String contactId = cursor.getString(cursor
						.getColumnIndex(Contacts._ID));
				String name = cursor.getString(cursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				// 根据联系人取电话
				Cursor phones = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
						+ " = " + contactId, null, null);
				Item item = new Item();
				item.setContent(name);
				while (phones.moveToNext()) {
					String phone = phones.getString(phones
							.getColumnIndex(Phone.NUMBER));
					phone = phone.replace("+86", "");
					phone = phone.replace(" ", "");
					item.setUqid(phone);
				}
				items.add(item);
				phones.close();
			}
			cursor.close();

			// 拼音首字母排序
			List<String> initials = new ArrayList<String>();
			for (Item contact : items) {
				String pinyin = PinYinUtils.toPinYin(contact.getContent());
				char firstChar;
				if (pinyin.equals("")) {
					firstChar = '#';
				} else {
					firstChar = pinyin.toUpperCase().charAt(0);
				}
				// Names whose pinyin is empty or starts with anything but a Latin letter, such as
				// a digit, fall into the "#" group.
				if (firstChar < 'A' || firstChar > 'Z') {
					firstChar = '#';
				}
				if (initials.contains(String.valueOf(firstChar)) == false) {
					Item titleItem = new Item();
					titleItem.setContent(String.valueOf(firstChar));
					titleItem.setTitle(true);
					// 设置拼音用于排序
					if (firstChar == '#') {
						titleItem.setPinyin("#");
					} else {
						// A title's pinyin is just its lowercase letter, e.g. "z". That sorts
						// before any contact pinyin starting with "z", such as "zhang", so each
						// title leads its group.
						titleItem.setPinyin(String.valueOf(firstChar)
								.toLowerCase());
					}
					datas.add(titleItem);
					initials.add(String.valueOf(firstChar));
				}
				contact.setTitle(false);
				// 设置拼音用于排序
				if (firstChar == '#') {
					contact.setPinyin("#");
				} else {
					contact.setPinyin(pinyin.toLowerCase());
				}
				datas.add(contact);
			}

			if (datas.size() != 0) {
				// 拼音排序
				Collections.sort(datas, new Comparator<Object>() {
					@Override
					public int compare(Object o1, Object o2) {
						Item item1 = (Item) o1;
						Item item2 = (Item) o2;
						return compareByPinyin(item1, item2);
					}

					public int compareByPinyin(Item frd1, Item frd2) {
						// "#" entries equal one another, so the stable sort keeps the "#" title first
						if (frd1.getPinyin().equals("#")) {
							return frd2.getPinyin().equals("#") ? 0 : 1;
						} else if (frd2.getPinyin().equals("#")) {
							return -1;
						} else {
							return frd1.getPinyin().compareTo(frd2.getPinyin());
						}
					}
				});
			}

		} catch (Exception e) {
			// Any failure, including a null cursor, ends the work early. The method then returns
			// whatever rows were built so far, possibly unsorted.
			e.printStackTrace();
		}

		return datas;
	}
}
