/*
 * Serializable response base whose only field is the server's error object, read through getErr.
 */
package com.caltetor.base.bean;

import java.io.Serializable;

public class BaseRspDto implements Serializable{

	private static final long serialVersionUID = 1L;
	private ErrorDto err;
	public ErrorDto getErr() {
		return err;
	}
	
	
}
