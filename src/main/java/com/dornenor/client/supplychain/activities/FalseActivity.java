/*
 * Shows the activity_false layout in a window with no title bar; it reads no extras and sets no
 * listeners.
 */
package com.dornenor.client.supplychain.activities;

import android.os.Bundle;
import android.view.Window;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

public class FalseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_false);
	}
}
