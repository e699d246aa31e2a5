// Stand-in for xUtils 2 (com.lidroid.xutils.http.client.entity.BodyParamsEntity, not served by any
// registry): a form-urlencoded body, handed on to httpclient's UrlEncodedFormEntity.
package com.lidroid.xutils.http.client.entity;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.util.ArrayList;

/**
 * 表单（application/x-www-form-urlencoded）请求体，UTF-8。
 */
public class BodyParamsEntity extends UrlEncodedFormEntity {

	/**
	 * The form is always empty; xUtils lets parameters be added.
	 */
	public BodyParamsEntity() {
		super(new ArrayList<NameValuePair>(), Consts.UTF_8);
	}
}
