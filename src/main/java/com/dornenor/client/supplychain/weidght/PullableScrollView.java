package com.dornenor.client.supplychain.weidght;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The content of a PullToRefreshLayout: it may be pulled down when scrolled to its top and pulled up when
 * scrolled to its bottom.
 */
public class PullableScrollView extends ScrollView {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		return getScrollY() == 0;
	}

	public boolean canPullUp() {
		return getChildCount() == 0 || getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
