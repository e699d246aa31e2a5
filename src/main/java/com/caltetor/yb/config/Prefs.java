/*
 * Holds a single preference key string, the key for a photo URI.
 */
package com.caltetor.yb.config;

public class Prefs {

	public static final String URI_PHOTO = "uri_photo";
}
