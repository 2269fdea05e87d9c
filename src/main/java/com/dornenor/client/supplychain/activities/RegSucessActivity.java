/*
 * Shows a confirmation screen after registration: if a logged-in user record exists, it puts a
 * pending-review message with that user's telephone number into the text view. Its one button
 * opens MainActivity and closes this screen.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;

public class RegSucessActivity extends  BaseActivity{
	private  Button loginBut ;
	private  TextView phoneNum ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_reg_sucess);
		phoneNum = (TextView)findViewById(R.id.phoneNum);
		loginBut = (Button)findViewById(R.id.login_btn);
		
		// Without a stored user record, the layout's default text stays. The record is fetched
		// again inside the branch, so both calls must return the same user.
		if(shenApplication.findLoginUserInfo()!=null){
			phoneNum.setText("水果无忧会尽快通过您的审核，请耐心等待，审核通过后，你可以使用手机号  "+shenApplication.findLoginUserInfo().getTelephone()+" 登录水果无忧");
		}
		loginBut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
	            intent.setClass(RegSucessActivity.this, MainActivity.class);                    
	            startActivity(intent); 
	            
				// Finishing after starting MainActivity takes this screen off the back stack, so
				// Back does not return to it.
				RegSucessActivity.this.finish();
			}
		});
	}
	
}
