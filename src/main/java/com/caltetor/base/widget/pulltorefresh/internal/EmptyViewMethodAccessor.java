package com.caltetor.base.widget.pulltorefresh.internal;

import android.view.View;

/**
 * Allows access to adapter views' setEmptyViewInternal methods (the ones with the internal suffix).
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Sets the empty view through the adapter view's own internal method rather than the
	 * overridden setEmptyView.
	 */
	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View emptyView);
}
