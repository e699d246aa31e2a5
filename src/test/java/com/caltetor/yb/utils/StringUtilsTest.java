/*
 * Checks StringUtils' name helpers: the head char is upper-case, pinyin is lower-case, Latin names
 * pass through, and a leading digit is its own head.
 */
package com.caltetor.yb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * 联系人列表按昵称拼音首字母分组、按全拼排序
 */
public class StringUtilsTest {

	@Test
	public void headLettersAndPinyinOfNames() {
		assertEquals("Z", StringUtils.getHeadChar("张三"));
		assertEquals("zhangsan", StringUtils.getPinyin("张三"));
		assertEquals("T", StringUtils.getHeadChar("tom"));
		assertEquals("tom", StringUtils.getPinyin("tom"));
		assertEquals("9", StringUtils.getHeadChar("9号"));
		assertFalse(StringUtils.getHeadChar("_小明").matches("[A-Z]"));
	}
}
