/*
 * Lists the user's messages and opens one in WebPromotionActivity when it is tapped. onCreate
 * binds ListAdapter to an empty dataList and calls requestData. requestData posts the user's id
 * and password to the configured message-list URL while a progress dialog shows. MsgListener runs
 * on the dialog's dismissal, replaces dataList with the parsed messages and refreshes the list.
 * The adapter and the click handler both read the dataList field itself, so replacing the field is
 * enough for both to see the new messages.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.MessageDO;
import com.dornenor.client.supplychain.biz.json.MsgHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * 消息中心：消息列表，点击消息查看详情
 */
public class MsgCenterActivty extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView msgList;
	/**
	 * Starts empty, so the adapter reports 0 rows until the response arrives; MsgListener replaces
	 * it rather than filling it.
	 */
	private List<MessageDO> dataList;
	private ListAdapter adapter;
	private Future<Response> indexResponseFuture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_msg_center_activty);
		msgList = (ListView) findViewById(R.id.namelist);
		dataList = CollectionUtil.newArrayList();
		adapter = new ListAdapter(this);
		msgList.setAdapter(adapter);
		msgList.setOnItemClickListener(this);
		requestData();
	}

	public void requestData() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.msg.list.url"));
		// Requires a logged-in user, because the result of findLoginUserInfo is used without a
		// null check.
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		progress.setOnDismissListener(new MsgListener());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	/**
	 * 点击消息，打开消息详情（detail为十六进制编码的HTML）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes dataList directly, which matches the rows because the adapter reads the
		// same list.
		MessageDO msg = dataList.get(position);
		Intent intent = new Intent(this, WebPromotionActivity.class);
		// The message detail is passed as the "url" extra and the title as "describe".
		intent.putExtra("url", msg.getDetail());
		intent.putExtra("describe", msg.getTitle());
		startActivity(intent);
	}

	class MsgListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("网络请求失败，请重新刷新");
					} else if (response.isSuccess()) {
						// A new list can be assigned because the adapter's methods read the field
						// on every call; notifyDataSetChanged then redraws from it.
						dataList = MsgHelper.getMessageList(JsonUtil.getJsonObject(response.getModel()));
						adapter.notifyDataSetChanged();
						// 消息已查看，清除新消息标记
						ChenApplication.saveNewMsg(false);
					} else {
						toastShort(response.getMessage());
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class ListAdapter extends BaseAdapter {
		public LayoutInflater mInflate;

		public ListAdapter(Context context) {
			this.mInflate = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position also serves as the row id.
			return position;
		}

		class ViewHolder {
			public TextView msg_title;
			public TextView msg_time;
			public TextView msg_descri;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused; the ViewHolder tag saves the three findViewById
			// lookups when a row is reused.
			if (convertView == null) {
				convertView = mInflate.inflate(R.layout.layout_msgitem, null);
				holder = new ViewHolder();
				holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
				holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
				holder.msg_descri = (TextView) convertView.findViewById(R.id.msg_descri);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageDO item = dataList.get(position);
			holder.msg_title.setText(item.getTitle());
			holder.msg_time.setText(item.getDate());
			holder.msg_descri.setText(item.getDescrible());
			return convertView;
		}
	}
}
