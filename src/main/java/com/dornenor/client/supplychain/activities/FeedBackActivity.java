/*
 * Sends the user's feedback text to the configured feedback URL. clickToSubmit trims and checks
 * the text, then adds the logged-in user's id and password and the device id. It starts the
 * request on a worker while a progress dialog shows. LoadFeedBack runs when that dialog is
 * dismissed and reads the shared future to report the outcome. On success the screen finishes; on
 * failure it stays open with the text kept, so the user can retry.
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
import com.dornenor.client.supplychain.util.StringUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_feedback;
	private Button feedback_save;
	private Future<Response> indexResponseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_back);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		feedback_save = (Button) findViewById(R.id.feedback_save);
		feedback_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_save:
			clickToSubmit();
			break;
		default:
			break;
		}
	}

	public void clickToSubmit() {
		// Trimmed so that input made only of spaces counts as empty and is rejected below.
		String content = edit_feedback.getText().toString().trim();
		if (StringUtil.isEmpty(content)) {
			toastShort("请输入反馈内容");
			return;
		}
		// Requires a logged-in user; that user's id and saved password go with the request.
		UserDO user = shenApplication.findLoginUserInfo();
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.feedback.url"));
		request.addParameter("userId", user.getUserId());
		request.addParameter("psw", user.getPsw());
		request.addParameter("deviceId", shenApplication.getDeviceId_2());
		request.addParameter("content", content);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new LoadFeedBack());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	class LoadFeedBack implements DialogInterface.OnDismissListener {
		public void onDismiss(DialogInterface dialog) {
			// Null here means asyInvoke returned no future. A null response further down means the
			// request gave no result and is shown as a network failure.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("提交失败，请检查网络连接");
					} else {
						if (response.isSuccess()) {
							toastShort("提交成功，感谢您的反馈");
							finish();
						} else {
							// A rejected submission shows the server's own message as a long
							// toast.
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
