package com.dornenor.client.supplychain.activities.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.androidext.ChenApplication;

/**
 * Base of the home tabs, with the same thread-safe helpers as BaseActivity.
 */
public class BaseFragment extends Fragment {
	protected ChenApplication shenApplication;
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
		shenApplication = (ChenApplication) activity.getApplication();
	}

	public void toastShort(String msg) {
		BaseActivity.toast(mActivity, msg, Toast.LENGTH_SHORT);
	}

	public void toastLong(String msg) {
		BaseActivity.toast(mActivity, msg, Toast.LENGTH_LONG);
	}

	public ProgressDialog showProgressDialog(int resId) {
		return BaseActivity.progressDialog(mActivity, resId);
	}

	public void setViewVisiableBySynchronization(View... views) {
		BaseActivity.setVisibility(mActivity, View.VISIBLE, views);
	}

	public void setViewGoneBySynchronization(View... views) {
		BaseActivity.setVisibility(mActivity, View.GONE, views);
	}

	public boolean isLogin() {
		return shenApplication.isLogin();
	}

	public void logError(String msg) {
		Log.e(getClass().getSimpleName(), String.valueOf(msg));
	}

	/**
	 * 拨打客服电话
	 */
	public void call() {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.app_phone))));
	}
}
