/*
 * A page of contacts plus helpers for an alphabetic contact list. sort gives each contact a head
 * letter and a pinyin key, then orders the list with PinyinComparator. getNameLetter drops a
 * second entry in nameList that repeats the first. isEqual tells whether two contact lists hold
 * the same user ids with the same modification times.
 */
package com.caltetor.yb.bean.rsp;

import android.annotation.SuppressLint;
import android.util.Log;

import com.caltetor.base.bean.BasePageDto;
import com.caltetor.yb.utils.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 返回通讯录信息的
 * <br>
 * 
 */
public class ContactsRspDto extends BasePageDto {

	/**序列化版本*/
	private static final long serialVersionUID = 1L;
	
	/**联系人列表*/
	private List<ContactRspDto> contacts;
	/**联系人姓名*/
	private List<String> nameList ;
	
	public List<ContactRspDto> getContacts() {
		return contacts;
	}
	public void setContacts(List<ContactRspDto> contacts) {
		this.contacts = contacts;
	}
	
	/**
	 * 对Contact类中的姓名首字母进行区别排序
	 * <br>
	 * @param contacts	
	 * @return
	 */
	public List<ContactRspDto> sort(List<ContactRspDto> contacts){
		// The list is changed in place and the same reference is returned; a null or empty list
		// comes back untouched. A head character in A-Z keeps that letter and the full pinyin. A
		// digit head gets "#" but keeps the pinyin. Any other head character, or a null or empty
		// nickname, gets "#" and a single space.
		String headchar;
		String wholechar;
		
		if(contacts == null || contacts.size() == 0) {
			return contacts;
		}
		
		for(ContactRspDto contact : contacts){
			if(contact.getNickname() != null && !contact.getNickname().equals("")){
				headchar=StringUtils.getHeadChar(contact.getNickname());
				wholechar=StringUtils.getPinyin(contact.getNickname());
				if (headchar.matches("[A-Z]")) {
					contact.setNameHeadLetter(headchar);
					contact.setNameWholeLetter(wholechar);
				} else {
					if (headchar.matches("[0-9]")){
						contact.setNameWholeLetter(wholechar);
					}else{
						contact.setNameWholeLetter(" ");	
					}
					contact.setNameHeadLetter("#");
				}
			}else{
				contact.setNameHeadLetter("#");
				contact.setNameWholeLetter(" ");
			}
		}
		// Every contact was given a non-null whole-letter key above, which the comparator calls
		// toLowerCase on.
		Collections.sort(contacts,new PinyinComparator());
		return contacts;
	}
	public List<String> getNameList() {
		return nameList;
	}
	/**
	 * 去掉与第一个letter重复的第二个letter
	 * <br>少于两个letter时返回null
	 * @return
	 */
	public String[] getNameLetter() {
		// newNameList is the same list object as nameList, so remove changes the field itself. For
		// example, [A, A, B] returns [A, B] and leaves nameList as [A, B]. Only index 1 is
		// compared against index 0. A null list or a list of fewer than two entries returns null.
		String[] strings = null;
		List<String> newNameList = nameList;
		
		if(newNameList != null && newNameList.size() != 0) {
			int i = 1;
			if(i < newNameList.size()){
				if(newNameList.get(i).equals(newNameList.get(0))){
					newNameList.remove(i);
					i--;
				}
				strings = newNameList.toArray(new String[newNameList.size()]);
			}
		}
		return strings;
	}
	
	/**
	 * 比较两个联系人列表中各用户的修改时间是否一致
	 * <br>
	 * @param contacts1	联系人列表1
	 * @param contacts2	联系人列表2
	 * @return			布尔值
	 */
	public boolean isEqual(List<ContactRspDto> contacts1, List<ContactRspDto> contacts2) {
		// Lists of different sizes are unequal at once. Otherwise the first list is indexed by
		// user id, a later duplicate id overwriting an earlier one. Each id in the second list
		// must be present with a non-null time that compares equal. For example, ids 7 and 9 with
		// matching times in both lists give true.
		if(contacts1.size() != contacts2.size()) {
			Log.i("123", "return1");
			return false;
		}else{
			Map<Integer, Date> map = new HashMap<Integer, Date>();
			for(ContactRspDto contact1 : contacts1) {
				map.put(contact1.getUserId(), contact1.getUserModified());
			}
			for(ContactRspDto contact2 : contacts2) {
				if(map.get(contact2.getUserId()) == null) {
					Log.i("123", "return3");
					return false;
				}
				if(map.get(contact2.getUserId()).compareTo(contact2.getUserModified()) != 0) {
					Log.i("123", "return2");
					return false;
				}
			}
		}
		return true;
	}
	
	
	
	/**
	 * 按姓名拼音比较联系人，空格排在最后，数字排在字母之后
	 * <br>
	 *
	 */
	private class PinyinComparator implements Comparator<ContactRspDto> {
		/**
		 * Compares keys character by character in lower case; at the first difference, a space
		 * sorts after anything and a digit sorts after a non-digit, otherwise the character codes
		 * decide. If the second key runs out first, the first sorts later. For example, "ab"
		 * against "a1" meets '1' at index 1 and returns -1, so "ab" comes first.
		 */
		@Override
		@SuppressLint("DefaultLocale")
		public int compare(ContactRspDto o1, ContactRspDto o2) {
			String str1 = o1.getNameWholeLetter().toLowerCase();
			String str2 = o2.getNameWholeLetter().toLowerCase();
			int i = 0;
			char char1;
			char char2;
			for(i = 0; i < str1.length(); i++) {
				char1 = str1.charAt(i);
				if(i >= str2.length()){
					return 1;
				}
				char2 = str2.charAt(i);
				if(char1 == char2)
					continue;
				else if(Character.toString(char1).equals(" ")){
					return 1;
				}else if(Character.toString(char2).equals(" ")){
					return -1;
				}else if(Character.toString(char1).matches("[0-9]") && !Character.toString(char2).matches("[0-9]")){
					return 1;
				}else if(Character.toString(char2).matches("[0-9]") && !Character.toString(char1).matches("[0-9]")){
					return -1;
				}
				else
					return char1 - char2;
			}
			// str1 is a prefix of str2, or equal to it.
			return str1.length() - str2.length();
		}
	}

	
}
