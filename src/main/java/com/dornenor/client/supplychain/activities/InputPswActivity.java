/*
 * Sets a password for the phone number confirmed by the verification step, either to register a
 * new account or to reset a forgotten password. The extras "teleNum" and "code" are required. A
 * code equal to ActivityResultCode.REGISTER_CODE chooses registration; any other value chooses
 * reset. clickToSubmit picks the URL, the parameters and the dismiss listener from code, so the
 * listener that reads the shared future always matches the request sent. On success, registration
 * logs the user in and opens RegSucessActivity, while reset only closes the screen.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.biz.json.UserHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 验证码通过后设置密码："code"为8时注册，否则为找回密码（重设密码）
 */
public class InputPswActivity extends BaseActivity implements View.OnClickListener {

	private TextView inputpsw_name;
	private EditText new_psw;
	private EditText sure_psw;
	private Button btn_official_reg;
	/**
	 * From the "teleNum" extra; it is shown in inputpsw_name and sent as telephone.
	 */
	private String teleNum;
	/**
	 * From the "code" extra; getInt yields 0 when it is absent, which takes the reset path.
	 */
	private int code;
	private Future<Response> indexResponseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_psw);

		Intent intent = getIntent();
		// getExtras() is not null-checked, so the screen must be started with its extras.
		teleNum = intent.getExtras().getString("teleNum");
		code = intent.getExtras().getInt("code");

		inputpsw_name = (TextView) findViewById(R.id.inputpsw_name);
		new_psw = (EditText) findViewById(R.id.new_psw);
		sure_psw = (EditText) findViewById(R.id.sure_psw);
		btn_official_reg = (Button) findViewById(R.id.btn_official_reg);
		btn_official_reg.setOnClickListener(this);

		inputpsw_name.setText(teleNum);
		if (code == ActivityResultCode.REGISTER_CODE) {
			// Only the button label changes for registration; the layout's own label serves the
			// reset case.
			btn_official_reg.setText(getResources().getString(R.string.stringRegist));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_official_reg:
			clickToSubmit();
			break;
		default:
			break;
		}
	}

	public void clickToSubmit() {
		String psw = new_psw.getText().toString();
		String surePsw = sure_psw.getText().toString();
		if (StringUtil.isEmpty(psw) || StringUtil.isEmpty(surePsw)) {
			toastShort("请输入密码");
			return;
		}
		if (!psw.equals(surePsw)) {
			toastShort("两次输入的密码不一致");
			return;
		}
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request;
		// The dialog is shown before the branch, so each branch can attach its own listener before
		// asyInvoke starts the request.
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		if (code == ActivityResultCode.REGISTER_CODE) {
			request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.register.url"));
			request.addParameter("telephone", teleNum);
			request.addParameter("psw", psw);
			// Registration sends userRefer 1, the device id and clientId, the same as login does.
			request.addParameter("userRefer", 1);
			request.addParameter("deviceId", shenApplication.getDeviceId_2());
			request.addParameter("clientId", ChenApplication.clientId);
			progress.setOnDismissListener(new LoadRegister());
		} else {
			request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.resetpsw.url"));
			request.addParameter("telephone", teleNum);
			request.addParameter("psw", psw);
			progress.setOnDismissListener(new LoadResetPsw());
		}
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	/**
	 * 注册成功即为登录状态，进入注册成功页面
	 */
	class LoadRegister implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("注册失败，请检查网络连接");
					} else {
						if (response.isSuccess()) {
							// The model is turned into a string and parsed into a user, which is
							// saved as logged in; isLoginChange marks that the login state
							// changed.
							UserDO user = UserHelper.getUserInfo(response.getModel() + "");
							shenApplication.saveLoginUserInfo(user);
							shenApplication.changeLogin(true);
							ChenApplication.isLoginChange = true;
							Intent intent = new Intent(InputPswActivity.this, RegSucessActivity.class);
							startActivity(intent);
							finish();
						} else {
							toastLong(response.getMessage());
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 重设密码成功后返回，用户用新密码登录
	 */
	class LoadResetPsw implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("修改密码失败，请检查网络连接");
					} else {
						if (response.isSuccess()) {
							toastShort("密码设置成功，请使用新密码登录");
							// Reset saves nothing locally; the user goes back and logs in with the
							// new password.
							finish();
						} else {
							toastLong(response.getMessage());
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
