package com.dornenor.client.supplychain.weidght;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.dornenor.client.supplychain.R;

/**
 * A list row that slides left to show its delete area. It holds the row (setContentView) in
 * R.id.view_content and, off its right edge, the RelativeLayout R.id.holder with the R.id.delete button
 * (layout slide_view_merge). ListViewCompat hands it the touches of the row.
 */
public class SlideView extends LinearLayout {

	private static final int STATUS_OFF = 0;
	private static final int STATUS_SLIDING = 1;
	private static final int STATUS_ON = 2;

	/** Told when a row starts being touched (1) and when it ends closed (0) or open (2). */
	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private final ViewGroup mViewContent;
	private final RelativeLayout mHolder;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private OnSlideListener mOnSlideListener;
	private float mDownX, mDownY;
	private int mDownScrollX;
	private boolean mSliding, mBlocked;

	public SlideView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (ViewGroup) findViewById(R.id.view_content);
		mHolder = (RelativeLayout) findViewById(R.id.holder);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/** Closes the delete area. */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * Takes one touch event of this row (coordinates of the list). Returns true while the row is being
	 * slid sideways, so the list stops handling the gesture.
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSliding = false;
			mBlocked = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownScrollX = getScrollX();
			notifySlide(STATUS_SLIDING);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			if (!mSliding && !mBlocked) {
				if (Math.abs(dy) > mTouchSlop) {
					mBlocked = true;
				} else if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
					mSliding = true;
				}
			}
			if (mSliding) {
				int x = Math.max(0, Math.min(mHolder.getWidth(), mDownScrollX - (int) dx));
				scrollTo(x, 0);
			}
			return mSliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSliding) {
				return false;
			}
			mSliding = false;
			int target = getScrollX() > mHolder.getWidth() / 2 ? mHolder.getWidth() : 0;
			smoothScrollTo(target);
			notifySlide(target == 0 ? STATUS_OFF : STATUS_ON);
			return true;
		default:
			return mSliding;
		}
	}

	private void notifySlide(int status) {
		if (mOnSlideListener != null) {
			mOnSlideListener.onSlide(this, status);
		}
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		mScroller.startScroll(scrollX, 0, destX - scrollX, 0, Math.abs(destX - scrollX) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
