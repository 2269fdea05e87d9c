/*
 * Account and security menu with two rows: one opens the password editor, the other the
 * delivery-address list. Both rows are routed through onClick. Each target opens only when
 * shenApplication reports a logged-in user; otherwise a short toast asks the user to log in.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

public class SafeAndAcountActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout btn_address,btn_safe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_safe_and_acount);
		btn_safe = (RelativeLayout) findViewById(R.id.btn_safe);
		btn_address = (RelativeLayout) findViewById(R.id.btn_address);
		btn_safe.setOnClickListener(this);
		btn_address.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		// Views with any other id fall through the switch and do nothing.
		switch (view.getId()) {
		case R.id.btn_safe:
			clickToEditPsw();
			break;
		case R.id.btn_address:
			clickToAddressList();
			break;

		}

	}
	
	
	public void clickToEditPsw() {
		// This is the same login gate as clickToAddressList, so a logged-out user never reaches
		// EditPswActivity.
		if (shenApplication.isLogin()) {
			Intent i = new Intent(this, EditPswActivity.class);
			startActivity(i);
		} else {
			toastShort("请登录!");
		}
	}
	
	/**
	 * 点击进入收货地址页面
	 */
	public void clickToAddressList(){
		 // The check runs on every click, so logging in or out while this screen is open changes
		 // the outcome of the next tap.
		 if(shenApplication.isLogin()){
			 	Intent intent = new Intent();
	            intent.setClass(this.getBaseContext(), MyAddressActivity.class);                    
	            startActivity(intent); 
		 }else{
			 toastShort("请登录!");
		 }
	}

}
