/*
 * Shows the about screen, opens help pages for the software introduction and the user service
 * agreement, and runs the update check. Tapping the update row sends a query with version "1.2.1"
 * through RemoteManager and ThreadHelper, and keeps the returned Future in indexResponseFuture.
 * When the progress dialog is dismissed, CheckUpdateReportListener reads that Future and compares
 * the server's lastAndroidVersion with the installed version code. If the server version is newer,
 * it offers an update dialog. Accepting it downloads the package on a worker thread, after which
 * the handler opens the file with the package installer.
 */
package com.dornenor.client.supplychain.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout SoftwareIntroduction;
	private RelativeLayout User_service_agreement;
	private RelativeLayout btn_checkupdate;
	/**
	 * Set by requestCheckUpdate and read by CheckUpdateReportListener.onDismiss; it stays null
	 * until the first check is submitted.
	 */
	private Future<Response> indexResponseFuture;

	private TextView text_internet;
	private TextView text_weibo;
	/**
	 * Download address from the last successful check, shared with the worker thread started from
	 * the update dialog.
	 */
	private String lastAndroidClientUrl;
	private ImageView logo;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		SoftwareIntroduction = (RelativeLayout) this
				.findViewById(R.id.SoftwareIntroduction);
		User_service_agreement = (RelativeLayout) this
				.findViewById(R.id.User_service_agreement);
		btn_checkupdate = (RelativeLayout) findViewById(R.id.btn_checkupdate);

		text_internet = (TextView) findViewById(R.id.text_internet);
		text_weibo = (TextView) findViewById(R.id.weibo);
		logo = (ImageView) findViewById(R.id.logo);
		version = (TextView) findViewById(R.id.version);
		version.setText("v1.2.1");
		// the update package is kept in the app's own folder, where no other app can replace it
		DownLoad_FilePath = getFilesDir() + "/download_";
		SoftwareIntroduction.setOnClickListener(this);
		User_service_agreement.setOnClickListener(this);
		text_internet.setOnClickListener(this);
		text_weibo.setOnClickListener(this);
		btn_checkupdate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// text_internet and text_weibo are registered with this listener but have no case here, so
		// taps on them do nothing.
		switch (v.getId()) {
		case R.id.SoftwareIntroduction: {
			clickSoftwareIntroduction();
			break;
		}
		case R.id.btn_checkupdate: {
			clickCheckUpdate();
			break;
		}
		case R.id.User_service_agreement: {
			clickUser_service_agreement();
			break;
		}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Both help entries open HelpActivity and differ only in the type extra: CHANGETODELEGATE
	 * here, CHANGETOSOFTINFO in clickSoftwareIntroduction.
	 */
	public void clickUser_service_agreement() {
		Intent intent = new Intent();
		intent.setClass(this, HelpActivity.class);
		intent.putExtra("type", ActivityResultCode.CHANGETODELEGATE);
		startActivity(intent);
	}

	public void clickSoftwareIntroduction() {
		Intent intent = new Intent();
		intent.setClass(this, HelpActivity.class);
		intent.putExtra("type", ActivityResultCode.CHANGETOSOFTINFO);
		startActivity(intent);
	}

	public void clickCheckUpdate() {
		requestCheckUpdate();
	}

	/**
	 * 检查更新请求
	 */
	public void requestCheckUpdate() {
		RemoteManager remoteManager = RemoteManager.getFullFeatureRemoteManager();

		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.checkupdate.url"));
		request.addParameter("version", "1.2.1");

		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The dismiss listener is attached before the request is submitted, so the result is
		// handled when the progress dialog closes, by reading the Future stored below.
		progress.setOnDismissListener(new CheckUpdateReportListener());
		indexResponseFuture = shenApplication
				.asyInvoke(new ThreadHelper(progress, request));
	}

	class CheckUpdateReportListener implements DialogInterface.OnDismissListener {
		DialogInterface.OnClickListener updateClientOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Passes the download_ path to ChenApplication.delete before a new download
				// starts, then sends the user to the home launcher while the worker thread keeps
				// downloading.
				ChenApplication.delete(new File(DownLoad_FilePath));
				toastShort("正在下载，请耐心等待");
				new Thread(new Runnable(){

					@Override
					public void run() {
						downLoadFile(lastAndroidClientUrl);
						
					}
					
				}).start();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory(Intent.CATEGORY_HOME);
				shenApplication.startActivity(i);
			}
		};

		DialogInterface.OnClickListener doNotUpdateOnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		};
		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			// A null Future means no check was submitted; an interrupted or failed get leaves
			// response null and falls through to the network-failure toast.
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				if (response == null) {
					toastShort("网络请求失败，请重新刷新");
				} else {
					if (response.isSuccess()) {
						JSONObject jsonObject = JsonUtil.getJsonObject(response
								.getModel());
						try {
							JSONObject json = jsonObject.getJSONObject("data");
							// Missing fields fall back to version 1 and an empty URL. For example,
							// an installed versionCode of 3 against a server value of 4 shows the
							// update dialog, while a missing value of 1 reports the latest version
							// for any version code of 1 or more.
							int lastAndroidVersion = JsonUtil.getInt(json,
									"lastAndroidVersion", 1);
							lastAndroidClientUrl = JsonUtil.getString(json,
									"downAndroidUrl", "");
							int currentVersion =shenApplication.getVersionCode();

							if (currentVersion >= lastAndroidVersion) {
								toastLong("当前已是最新版本");
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Dialog dialog = new AlertDialog.Builder(AboutUsActivity.this)
												.setTitle("软件更新")
												.setMessage("有新的客户端版本，是否更新到最新版本？")
												.setPositiveButton("更新", updateClientOnClickListener)
												.setNegativeButton("不更新", doNotUpdateOnClickListener)
												.create();
										dialog.show();
									}
								});


							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						toastShort("连接服务器失败，请检查您的网络连接");
					}

				}
			}
		}
	}
	/*******
	 * 从服务器下载新版本
	 */
	private String DownLoad_FilePath;
	/**
	 * Returns the target file whatever happens; a malformed address, including the empty default
	 * URL, is only logged and nothing is downloaded.
	 */
	protected File downLoadFile(String httpUrl) {
		File tmpFile = new File(DownLoad_FilePath);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		// Same path the handler opens once the download finishes.
		final File file = new File(DownLoad_FilePath+"waimaiku.apk");
		try {
			URL url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {

					byte[] buf = new byte[256];
					conn.connect();
					double count = 0;
					// Responses of 400 or above skip the copy and post no message, so the
					// installer is not opened.
					if (conn.getResponseCode() < 400){
						// count is never changed, so copying ends only when read reports zero or
						// fewer bytes at the end of the stream.
						while (count <= 100 && is != null) {
							int numRead = is.read(buf);
							if (numRead <= 0) {
								break;
							} else {
								fos.write(buf, 0, numRead);
							}
						}
						// readable, not writable, by the package installer
						file.setReadable(true, false);
						// An empty message is enough: the handler ignores its content and uses it
						// only as a signal to run on its own thread.
						Message msg = new Message();
						handler.sendMessage(msg);
					}else{ 
						Toast.makeText(this, "连接超时", Toast.LENGTH_SHORT).show();
					}
				} finally {
					conn.disconnect();
				}

			} catch (IOException e) {
				e.printStackTrace();
				toastShort("下载失败，请检查您的网络连接");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}
	/**
	 * Created during activity construction on the main thread, so handleMessage, with its toast
	 * and installer launch, runs there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			toastLong("下载完成");
			openFile(new File(DownLoad_FilePath+"waimaiku.apk"));

		}
	};
	private void openFile(File file) { 
		Intent intent = new Intent(); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		intent.setAction(Intent.ACTION_VIEW); 
		// MIME type for Android package files, which directs the view intent to the package
		// installer.
		String type = "application/vnd.android.package-archive"; 	 	
		intent.setDataAndType(Uri.fromFile(file), type); 
		startActivity(intent); 
	}
}
