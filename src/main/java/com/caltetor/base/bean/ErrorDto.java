/*
 * Holds an error's numeric code and message, both read through getters.
 */
package com.caltetor.base.bean;

public class ErrorDto{
	
	private int code;
	private String msg;
	
	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	
}
