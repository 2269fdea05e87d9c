/*
 * Shows a paged list of advance records from the server with available and total amounts. It lets
 * the user submit a new amount, or cancel when the first record has state 1. Each request builds a
 * Request, shows a progress dialog and passes a ThreadHelper to shenApplication.asyInvoke. The
 * Future it returns is stored in indexResponseFuture and read by the dialog's dismiss listener.
 * RecordListener appends a page and refreshes the screen. ApplayListener closes the screen on
 * success and shows the server message. isRequest and isLastPage gate paging, and the adapter asks
 * for the next page when it draws the last row.
 */
package com.dornenor.client.supplychain.activities.goods;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.AdvanceInfo;
import com.dornenor.client.supplychain.biz.json.AdvanceHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PriceUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class CashInActivity extends BaseActivity{

	private ListView list_adv_record;
	private EditText edt_apply_money;
	private Button addcart_btn;
	private TextView txt_apply_info;
	private TextView txt_total_money;
	private TextView txt_adv_money;
	
	private List<AdvanceInfo> dataList;
	private ListAdapter adapter;
	/**
	 * Both amounts are replaced from each record-list response and redrawn by initBaseData.
	 */
	private double availableMoney=0;
	private double totalMoney=0;
	
	/**
	 * The next page to load: starts at 1 and is advanced each time a page has loaded.
	 */
	private int page=1;

	/**
	 * True while a list request is outstanding; request does nothing while it is set. Every path
	 * through RecordListener clears it again, including errors.
	 */
	private boolean isRequest = false;
	/**
	 * Set once a page returns fewer than 10 records; after that request never fetches again.
	 */
	private boolean isLastPage = false;
	
	/**
	 * Shared by all three request kinds; each new request overwrites it, and the dialog's dismiss
	 * listener reads whatever is stored when it fires.
	 */
	private Future<Response> indexResponseFuture;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash_in);
		
		list_adv_record=(ListView)findViewById(R.id.list_adv_record);
		edt_apply_money=(EditText)findViewById(R.id.edt_apply_money);
		addcart_btn=(Button)findViewById(R.id.addcart_btn);
		txt_apply_info=(TextView)findViewById(R.id.txt_apply_info);
		txt_total_money=(TextView)findViewById(R.id.txt_total_money);
		txt_adv_money=(TextView)findViewById(R.id.txt_adv_money);
	
		init();
	}

	/**
	 * Runs after every page load: it redraws both amounts and, when the first record has state 1,
	 * hides the amount field and relabels the button as cancel. It also installs a new click
	 * listener each time, replacing the old one.
	 */
	public void initBaseData(){
		txt_adv_money.setText(PriceUtil.showPriceYang(availableMoney));
		txt_total_money.setText(PriceUtil.showPriceYang(totalMoney));
		if(dataList.size()>0){
			if(dataList.get(0).getState()==1){
				setViewGoneBySynchronization(edt_apply_money);
				addcart_btn.setText(getResources().getString(R.string.title_cancel));
			}
		}
		addcart_btn.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action is decided at click time: state 1 on the first record means cancel;
				// otherwise the typed amount is checked and submitted.
				if(dataList.size()>0){
					if(dataList.get(0).getState()==1){
						requestCancel();
						return;
					}
				}
				if(edt_apply_money.getText().toString().length()<1){
					toastShort(getResources().getString(R.string.toast_apply));
				}else{
					// The amount must not exceed availableMoney; with 150.5 available, 150 passes
					// and 151 is rejected with a toast.
					int money=Integer.valueOf(edt_apply_money.getText().toString());
					if(money>availableMoney){
						toastShort(R.string.toast_larger);
						return;
					}
					requestAdvance();
				}
				
			}
		});
	}
	
	public void init() {
		dataList = CollectionUtil.newArrayList();
		
		adapter = new ListAdapter(this);
		list_adv_record.setAdapter(adapter);
		
		request();
	}
	
	/**
	 * Fetches the page numbered by page. page only advances after a successful response, so a
	 * failed load retries the same page next time.
	 */
	public void request() {
		if (!isRequest&&!isLastPage) {
			
			isRequest = true;
			
			RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
			Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.drawCommissionRecord.url"));
			request.addParameter("deviceId", shenApplication.getDeviceId_2());
			request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
			request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
			request.addParameter("page", page);
			
			ProgressDialog progress = showProgressDialog(R.string.app_up_data);
			progress.show();
			// The listener is set before asyInvoke starts the work, so it is in place whenever
			// ThreadHelper dismisses the dialog.
			progress.setOnDismissListener(new RecordListener());
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
		} 
	}
	
	/**
	 * Sends the typed amount as text; ApplayListener handles the result.
	 */
	public void requestAdvance() {
			
			RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
			Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.drawCommission.url"));
			request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
			request.addParameter("applyMoney", edt_apply_money.getText().toString());
			request.addParameter("deviceId", shenApplication.getDeviceId_2());
			request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
			
			ProgressDialog progress = showProgressDialog(R.string.app_up_data);
			progress.show();
			progress.setOnDismissListener(new ApplayListener());
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}
	
	/**
	 * Sends only the user id, device id and password; no record identifier is included.
	 */
	public void requestCancel() {
			
			RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
			Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.cancelDrawCommissionApply.url"));
			request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
			request.addParameter("deviceId", shenApplication.getDeviceId_2());
			request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
			
			ProgressDialog progress = showProgressDialog(R.string.app_up_data);
			progress.show();
			progress.setOnDismissListener(new ApplayListener());
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}
	
	
	/**
	 * Runs when ThreadHelper dismisses the progress dialog; Future.get waits until call has
	 * returned its response.
	 */
	class RecordListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface arg0) {
			
			Response response = null;
			
			if (indexResponseFuture == null) {
				isRequest = false;
				toastShort("can't connection internet");
			} else {
				try {
					// An interrupt, or an exception thrown inside ThreadHelper, leaves response
					// null, which is handled below as a connection error.
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					isRequest = false;
					toastShort("can't connection internet");
					return;
				}
				if (response.isSuccess()) {
					JSONObject json=JsonUtil.getJsonObject(response.getModel());
					final List<AdvanceInfo> list =AdvanceHelper.getAdvanceInfo(json);
					availableMoney = AdvanceHelper.getAvailable(json);
					totalMoney = AdvanceHelper.getTotal(json);
					
					// Fewer than 10 records marks the last page: 7 records sets isLastPage, while
					// 10 lets the next last-row draw fetch the following page.
					if (CollectionUtil.isEmpty(list) || list.size() < 10) {
						isLastPage = true;
					}
					
					// The list, page counter and views are updated on the UI thread, since the
					// adapter reads dataList while drawing.
					runOnUiThread( new Runnable() {
						
						@Override
						public void run() {
							/*
							 * 显示布局
							 * */
							if (list != null) {
								dataList.addAll(list);
							}
							page++;
							isRequest = false;
							initBaseData();
							// The label reflects all records loaded so far, not just this page.
							if(dataList.size()<1){
								txt_apply_info.setText(getResources().getString(R.string.title_norecord));
							}
							if(dataList.size()>0){
								adapter.notifyDataSetChanged();
								txt_apply_info.setText(getResources().getString(R.string.title_record));
							}
							
						}
					});
				} else {
					isRequest = false;
					toastShort(response.getMessage());
				}
			}
		}
	}
	
	/**
	 * Shared by apply and cancel: on success the activity finishes. The server message is shown as
	 * a long toast whether the request succeeded or not.
	 */
	class ApplayListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface arg0) {
			
			Response response = null;
			
			if (indexResponseFuture == null) {
				
				toastShort("can't connection internet");
			} else {
				try {
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (response == null) {
					toastShort("can't connection internet");
					return;
				}
				if (response.isSuccess()) {
					finish();
				}
				toastLong(response.getMessage());
			}
		}
	}
	
	
	/**
	 * 提现记录列表的适配器
	 * */
	class ListAdapter extends BaseAdapter{
        
		public LayoutInflater mInflate ;
		public ListAdapter(Context context) {
			mInflate = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The row count comes straight from dataList, so notifyDataSetChanged after appending
			// shows the new rows.
			return dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses a recycled row through its ViewHolder tag and fills in money, status and date.
		 * The status text is orange when it matches the applied string, green when it matches the
		 * success string and grey otherwise.
		 */
		@Override
		public View getView(final int position, View v, ViewGroup arg2) {

			ViewHolder holder=null;
			if(v==null){
				v=mInflate.inflate(R.layout.layout_advance_listitem, null);
				holder=new ViewHolder();
				holder.txt_advance_info=(TextView)v.findViewById(R.id.txt_advance_info);
				holder.txt_advance_money=(TextView)v.findViewById(R.id.txt_advance_money);
				holder.txt_advance_statu=(TextView)v.findViewById(R.id.txt_advance_statu);
				holder.txt_advance_time=(TextView)v.findViewById(R.id.txt_advance_time);
				v.setTag(holder);
			}else{
				holder=(ViewHolder)v.getTag();
			}
			holder.txt_advance_money.setText(""+PriceUtil.showPriceYang(dataList.get(position).getMoney()));
			String status=dataList.get(position).getStatus();
			holder.txt_advance_statu.setText(status);
			if(status.equals(getResources().getString(R.string.state_apply))){
				holder.txt_advance_statu.setTextColor(getResources().getColor(R.color.orange_light));
			}else if(status.equals(getResources().getString(R.string.state_success))){
				holder.txt_advance_statu.setTextColor(getResources().getColor(R.color.green_light));
			}else{
				holder.txt_advance_statu.setTextColor(getResources().getColor(R.color.gray));
			}
			holder.txt_advance_time.setText(dataList.get(position).getDate());
			
			// Drawing the last row asks for the next page; request ignores this while a load is
			// running or after the last page.
			if(position==dataList.size()-1){
				request();
			}
			
			return v;
		}
		
		/**
		 * Cached row views kept in the row's tag, so findViewById runs only when a row is first
		 * inflated.
		 */
		class ViewHolder{
			public TextView txt_advance_info;
			public TextView txt_advance_money;
			public TextView txt_advance_statu;
			public TextView txt_advance_time;
		}
		
	}
}
