package com.caltetor.base.widget.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers restyle the header or footer shown while pulling to refresh without reaching into
 * the layout's views.
 */
public interface ILoadingLayout {

	/**
	 * Set the Drawable to be used in the LoadingLayout animations. This is
	 * usually best used when the user has set this Drawable by resource id.
	 * 
	 * @param imageDrawable
	 *            - Drawable object.
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the text to display when the user has pulled the Heading/Footer
	 * 
	 * @param pullLabel
	 *            - String to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Sets the text to display when the user is pulling the Heading/Footer
	 * 
	 * @param releaseLabel
	 *            - String to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Sets the text to display when the list is refreshing
	 * 
	 * @param refreshingLabel
	 *            - String to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Sets the last update time text.
	 * 
	 * 
	 * @param label
	 *            the last update time formatted text.
	 */
	void setLastUpdatedLabel(CharSequence label);
	
	/**
	 * Applies tf to the layout's label text.
	 */
	void setTextTypeface(Typeface tf);
}
