package com.dornenor.client.supplychain.weidght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose height never exceeds the maximum set with setMaxHeight (no cap while it is 0 or less).
 */
public class HiehgtListView extends ListView {

	private int maxHeight;

	public HiehgtListView(Context context) {
		super(context);
	}

	public HiehgtListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (maxHeight > 0) {
			int mode = View.MeasureSpec.getMode(heightMeasureSpec);
			int size = View.MeasureSpec.getSize(heightMeasureSpec);
			if (mode == View.MeasureSpec.UNSPECIFIED) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
			} else if (size > maxHeight) {
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, mode);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
