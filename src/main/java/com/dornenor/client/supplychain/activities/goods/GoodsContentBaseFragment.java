/*
 * Base for the goods list fragments. onCreate records the context and network state. onCreateView
 * inflates a shared layout with a loading frame, a list and empty-state views. It then calls the
 * subclass's loadDataList before returning the view, so subclasses fill listView or the empty
 * views there.
 */
package com.dornenor.client.supplychain.activities.goods;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseFragment;

public abstract class GoodsContentBaseFragment extends BaseFragment{
	protected Context mContext;
	protected View wrapView;
	private FrameLayout largeLoadingLayout;
	private boolean isBottom = false;
	protected ListView listView;
	protected FrameLayout emptyFrameLayout;
	protected TextView emptyTv;
	protected boolean isGoodNetWork;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Network state is read once here and not refreshed anywhere in this class.
		isGoodNetWork = shenApplication.isGoodNetWork();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		wrapView = inflater.inflate(R.layout.layout_base_goods, container, false);
		largeLoadingLayout = (FrameLayout) wrapView.findViewById(R.id.large_more_process_framelayout);
		listView = (ListView) wrapView.findViewById(R.id.my_goods_list);
		emptyFrameLayout = (FrameLayout) wrapView.findViewById(R.id.item_empty_layout);
		emptyTv = (TextView) wrapView.findViewById(R.id.item_empty_tv);
		// Called after every view field is assigned, so loadDataList may use them; it runs again
		// each time the view is recreated.
		loadDataList();
		return wrapView;
	}
	protected abstract void loadDataList();
}
