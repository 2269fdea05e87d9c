package com.dornenor.client.supplychain.util;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Heights for ListViews placed inside a ScrollView, which would otherwise show about one row.
 * Rows are measured through the adapter, so the adapter's current data counts even before
 * notifyDataSetChanged.
 */
public class LvHeightUtil {

	private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

	/**
	 * Sets the height to the rows measured at their natural size plus the dividers.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		setHeight(listView, measureRows(listView, UNSPECIFIED));
	}

	/**
	 * Like setListViewHeightBasedOnChildren, but each row is measured at the list's width, so text
	 * that wraps onto several lines (the guarantee intros) is counted. Before the list is laid out
	 * its width is taken as the screen width.
	 */
	public static void setDetailForListView(ListView listView) {
		int width = listView.getWidth();
		if (width <= 0) {
			width = listView.getResources().getDisplayMetrics().widthPixels;
		}
		width -= listView.getPaddingLeft() + listView.getPaddingRight();
		setHeight(listView, measureRows(listView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)));
	}

	/**
	 * Makes room for count open panels, one row's height each (the first row is the measure):
	 * the height becomes the rows plus count rows. Returns the height set, which the caller hands
	 * back to decreaseListViewHeight.
	 */
	public static int increaseListViewHeight(ListView listView, int count) {
		int height = measureRows(listView, UNSPECIFIED) + count * firstRowHeight(listView);
		setHeight(listView, height);
		return height;
	}

	/**
	 * Takes one row's height off height (the value the last increaseListViewHeight returned), but
	 * never goes below the rows themselves, and returns the height set. A height of 0 means no
	 * panel is open: nothing changes and 0 is returned.
	 */
	public static int decreaseListViewHeight(ListView listView, int height) {
		if (height <= 0) {
			return 0;
		}
		height = Math.max(height - firstRowHeight(listView), measureRows(listView, UNSPECIFIED));
		setHeight(listView, height);
		return height;
	}

	/**
	 * Every row measured with widthSpec, plus the dividers between rows and the list's padding.
	 */
	private static int measureRows(ListView listView, int widthSpec) {
		ListAdapter adapter = listView.getAdapter();
		int count = adapter.getCount();
		int height = listView.getPaddingTop() + listView.getPaddingBottom();
		for (int i = 0; i < count; i++) {
			height += measureRow(listView, i, widthSpec);
		}
		if (count > 0) {
			height += listView.getDividerHeight() * (count - 1);
		}
		return height;
	}

	private static int firstRowHeight(ListView listView) {
		return listView.getAdapter().getCount() > 0 ? measureRow(listView, 0, UNSPECIFIED) : 0;
	}

	private static int measureRow(ListView listView, int position, int widthSpec) {
		View row = listView.getAdapter().getView(position, null, listView);
		row.measure(widthSpec, UNSPECIFIED);
		return row.getMeasuredHeight();
	}

	private static void setHeight(ListView listView, int height) {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height;
		listView.setLayoutParams(params);
	}
}
