/*
 * Logs in with a phone number and password, and is also the entry to registration and password
 * recovery. clickToLogin checks both fields and posts them, with the device and client ids, to the
 * configured login URL on a worker while a progress dialog shows. LoadLogin runs on the dialog's
 * dismissal and reads the shared future. On success it saves the returned user, marks the
 * application as logged in and finishes. The register and forgot-password links open
 * GetVeryfyActivity with a "code" extra that later steps use to choose the flow.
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
 * 登录页面；也是注册和找回密码（GetVeryfyActivity）的入口
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText loginname;
	private EditText loginpsw;
	private Button login_btn;
	private TextView btn_reg;
	private TextView forgetpsw;
	private Future<Response> indexResponseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		loginname = (EditText) findViewById(R.id.loginname);
		loginpsw = (EditText) findViewById(R.id.loginpsw);
		login_btn = (Button) findViewById(R.id.login_btn);
		btn_reg = (TextView) findViewById(R.id.btn_reg);
		forgetpsw = (TextView) findViewById(R.id.forgetpsw);
		login_btn.setOnClickListener(this);
		btn_reg.setOnClickListener(this);
		forgetpsw.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			clickToLogin();
			break;
		case R.id.btn_reg:
			// Both links open the same verification screen; only the code differs, and
			// InputPswActivity later compares it with REGISTER_CODE.
			clickToVeryfy(ActivityResultCode.REGISTER_CODE);
			break;
		case R.id.forgetpsw:
			clickToVeryfy(ActivityResultCode.FINDPASW_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 进入获取验证码页面：注册或找回密码
	 */
	public void clickToVeryfy(int code) {
		Intent intent = new Intent(this, GetVeryfyActivity.class);
		intent.putExtra("code", code);
		startActivity(intent);
	}

	/**
	 * 登录
	 */
	public void clickToLogin() {
		// The phone number is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		String telephone = loginname.getText().toString().trim();
		String psw = loginpsw.getText().toString();
		if (StringUtil.isEmpty(telephone)) {
			toastShort("请输入手机号码");
			return;
		}
		if (StringUtil.isEmpty(psw)) {
			toastShort("请输入密码");
			return;
		}
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.login.url"));
		request.addParameter("userRefer", 1);
		request.addParameter("deviceId", shenApplication.getDeviceId_2());
		request.addParameter("telephone", telephone);
		request.addParameter("psw", psw);
		// clientId is read from a static field on ChenApplication and sent as it stands at click
		// time.
		request.addParameter("clientId", ChenApplication.clientId);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new LoadLogin());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	class LoadLogin implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("请检查网络连接");
					} else {
						if (response.isSuccess()) {
							// Success is handled as in registration: the model is parsed into a
							// user, the user is saved, the login flag is set and isLoginChange is
							// raised.
							UserDO user = UserHelper.getUserInfo(response.getModel() + "");
							shenApplication.saveLoginUserInfo(user);
							shenApplication.changeLogin(true);
							ChenApplication.isLoginChange = true;
							toastShort("登录成功");
							finish();
						} else {
							// Unlike the other screens, a rejected login shows the server message
							// as a short toast.
							toastShort(response.getMessage());
						}
					}
				} catch (InterruptedException e) {
					// If the task fails or the wait is interrupted, the trace is printed and the
					// screen stays open with no message.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
