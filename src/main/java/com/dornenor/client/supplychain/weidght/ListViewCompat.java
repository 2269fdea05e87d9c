package com.dornenor.client.supplychain.weidght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows may be SlideViews: the touches of a gesture go to the touched row too, and once
 * the row is slid sideways the list and the row's children get a cancel instead.
 */
public class ListViewCompat extends ListView {

	private SlideView mFocusedItemView;

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			mFocusedItemView = child instanceof SlideView ? (SlideView) child : null;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
