/*
 * Changes the logged-in user's password. clickToSave checks the fields locally, including
 * comparing the typed current password with the one saved for the user. It then sends the old and
 * new password to the configured edit-password URL on a worker while a progress dialog shows. The
 * dialog's dismissal runs LoadEditPsw, which reads the shared future and, on success, saves the
 * new password into the stored login info so later requests use it.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class EditPswActivity extends BaseActivity implements View.OnClickListener {

	private EditText now_psw;
	private EditText new_psw;
	private EditText sure_psw;
	private Button psw_save;
	/**
	 * Kept in a field because LoadEditPsw, which runs later, passes it as the fallback when
	 * reading userPsw from the response.
	 */
	private String newPsw;
	/**
	 * Set by clickToSave and read by the dismiss listener; null means asyInvoke gave no future.
	 */
	private Future<Response> indexResponseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_psw);
		now_psw = (EditText) findViewById(R.id.now_psw);
		new_psw = (EditText) findViewById(R.id.new_psw);
		sure_psw = (EditText) findViewById(R.id.sure_psw);
		psw_save = (Button) findViewById(R.id.psw_save);
		psw_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.psw_save:
			clickToSave();
			break;
		default:
			break;
		}
	}

	public void clickToSave() {
		UserDO user = shenApplication.findLoginUserInfo();
		String nowPsw = now_psw.getText().toString();
		newPsw = new_psw.getText().toString();
		String surePsw = sure_psw.getText().toString();
		if (StringUtil.isEmpty(nowPsw)) {
			toastShort("请输入当前密码");
			return;
		}
		// The current password is checked against the saved login info before any request, so a
		// wrong entry never reaches the server.
		if (!nowPsw.equals(user.getPsw())) {
			toastShort("当前密码不正确");
			return;
		}
		if (StringUtil.isEmpty(newPsw) || StringUtil.isEmpty(surePsw)) {
			toastShort("请输入新密码");
			return;
		}
		if (!newPsw.equals(surePsw)) {
			toastShort("两次输入的新密码不一致");
			return;
		}
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.editpsw.url"));
		request.addParameter("userId", user.getUserId());
		// The request authenticates with the saved password, which the check above has confirmed
		// equals what was typed.
		request.addParameter("psw", user.getPsw());
		request.addParameter("newPsw", newPsw);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The listener is attached before asyInvoke starts the request, so it is in place whenever
		// the dialog is dismissed.
		progress.setOnDismissListener(new LoadEditPsw());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	class LoadEditPsw implements DialogInterface.OnDismissListener {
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
							// 保存新密码，之后的请求和自动登录都用新密码
							JSONObject json = JsonUtil.getJSONObject(JsonUtil.getJsonObject(response.getModel()), "data");
							UserDO user = shenApplication.findLoginUserInfo();
							// Reads userPsw from the response's data object, with newPsw passed as
							// the fallback value, and writes the result into the saved user.
							user.setPsw(JsonUtil.getString(json, "userPsw", newPsw));
							shenApplication.saveLoginUserInfo(user);
							toastShort("密码修改成功");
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
