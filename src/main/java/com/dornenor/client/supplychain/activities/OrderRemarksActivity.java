/*
 * Lets the user edit an order remark and returns it to the caller. onCreate fills the field from
 * the "remark" extra and toggles the soft keyboard; tapping OK sends the text back as the "remark"
 * extra with RESULT_OK and finishes.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

public class OrderRemarksActivity extends BaseActivity implements View.OnClickListener {

	private TextView remarks_ok;
	private EditText remarks;
	private String remark = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fruit_order_remarks);

		InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		Bundle b = getIntent().getExtras();
		// Both the extras and the remark string must be non-null, because setSelection below reads
		// the remark's length to put the cursor at the end.
		remark = b.getString("remark");
		remarks = (EditText) findViewById(R.id.remarks);
		remarks.setFocusable(true);
		imm.toggleSoftInput(0,  
				InputMethodManager.HIDE_NOT_ALWAYS);
		remarks_ok = (TextView) findViewById(R.id.remarks_ok);
		remarks.setText(remark);
		remarks.setSelection(remark.length());
		//注册单击事件
		remarks_ok.setOnClickListener(this);

	}

	public void onClick(View view) {
		switch(view.getId()){
			case R.id.remarks_ok://备注
				clickToreamrks();
				break;
		}
	}

	
	/**
	 * 备注
	 */
	public void clickToreamrks() {
		String remark = remarks.getEditableText().toString();
		// Text equal to this exact prompt string is returned as an empty remark.
		if(remark.equals("给餐厅留言，提出自己的要求")){
			remark = "";
		}
		Intent intent = new Intent();
		intent.putExtra("remark", remark);
		intent.setClass(getBaseContext(), SubOrderActivity.class);
		//设置返回的标识
		setResult(RESULT_OK, intent);
		finish(); 
	}

}
