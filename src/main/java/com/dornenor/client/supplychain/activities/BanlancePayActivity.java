/*
 * Shows an order's total for balance payment. The submit button or the Back key returns to
 * MainActivity with ChenApplication.is2TabOrderHistory set, then closes this screen. The order
 * comes from the orderBean extra, and its total is formatted through PriceUtil.showPriceYang.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.OrderBean;
import com.dornenor.client.supplychain.util.PriceUtil;

/**
 * 外卖库余额支付页面
 */
public class BanlancePayActivity extends BaseActivity {

	private OrderBean orderBean;
	private TextView orderMoney;
	private Button subOrderByBalance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_banlance_pay);
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			orderBean = (OrderBean)bundle.get("orderBean");
		}
		orderMoney = (TextView) findViewById(R.id.orderMoney);
		subOrderByBalance = (Button) findViewById(R.id.subOrderByBalance);
		orderMoney.setText(PriceUtil.showPriceYang(orderBean.getTotal().getTotalPrice()));

		subOrderByBalance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleSubmit();
			}
		});
	}

	public void handleSubmit(){
		Intent intent = new Intent(this, MainActivity.class);
		// The flag is set before MainActivity starts; no payment request is sent here, so
		// submitting only navigates.
		ChenApplication.is2TabOrderHistory = true;
		startActivity(intent);
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) is taken over and routed to handleSubmit;
		// held-key repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			handleSubmit();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	

}
