/*
 * Builds text for list display and name sorting. getPinyin spells each Chinese character as a
 * toneless lowercase reading and keeps every other character unchanged, and getHeadChar takes the
 * first letter of that spelling as an index key. Each call builds its own output format, so calls
 * share no state.
 */
package com.caltetor.yb.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;
import java.util.Locale;

/**
 * 字符串工具：列表拼接，昵称的拼音排序键
 */
public class StringUtils {

	/**
	 * 用分隔符拼接列表元素，如 [5, 9] 得 "5,9"；空列表得 ""
	 */
	public static String listToString(List<?> list, char separator) {
		StringBuilder sb = new StringBuilder();
		// A separator goes before every item except the first, so there is none at the end; a null
		// item is written as "null" by StringBuilder.append(Object).
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * 拼音首字符的大写，如 "张三" 得 "Z"、"tom" 得 "T"；数字和其他字符原样返回，由调用方归入 "#"
	 */
	public static String getHeadChar(String str) {
		String pinyin = getPinyin(str);
		// Every character appends at least itself, so only an empty input gives an empty spelling
		// and maps to "#".
		return pinyin.length() == 0 ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ENGLISH);
	}

	/**
	 * 汉字转成小写无声调的全拼（多音字取第一个读音），其他字符原样保留，如 "张三a1" 得 "zhangsana1"
	 */
	public static String getPinyin(String str) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the vowel ü as "v", so 女 becomes "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyins = null;
			try {
				// Non-Chinese characters give null here and fall to the else branch; if the format
				// throws, it is only printed and the character is kept as it is.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				sb.append(pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
