/*
 * Lets the user submit a return request for order items passed in through the intent. onCreate
 * reads the item list and order id, and init adds up the refund total and builds comma-separated
 * item id and quantity strings. Tapping the reason field opens MyDialog, whose PostWayAdapter rows
 * set refundReasonType. The commit button sends the request only once a reason is chosen. The
 * request runs asynchronously, and LoadOrderDetail reads its Future when the progress dialog is
 * dismissed, finishing with result code 101 on success.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.OrderDetailBean;
import com.dornenor.client.supplychain.biz.Reason;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class CommitReturnActivity extends BaseActivity implements
		View.OnClickListener{
	private Button btn_commit;
	private Future<Response> indexResponseFuture;
	private MyDialog reasonDialog;
	private int orderId;
	private EditText edt_reason;
	private EditText edt_price;
	private EditText edt_detail;
	/**
	 * Items to return, read from the "list" extra; init walks it once, so it must be set before
	 * init runs.
	 */
	private List<OrderDetailBean> returnList;
	private Reason[] reasons ;
	/**
	 * Built by init with a trailing comma after each entry, in the same order as nums, so the nth
	 * id pairs with the nth quantity.
	 */
	private String itemIds="";
	private String nums="";
	/**
	 * Chosen reason id; 0 means none picked yet and blocks the commit, while the reasons array
	 * supplies ids 1 to 4.
	 */
	private int refundReasonType=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_return);
		// Both extras are required here; a missing "orderId" would unbox null on the next line.
		returnList=(List<OrderDetailBean>) this.getIntent().getExtras().get("list");
		orderId=(Integer) this.getIntent().getExtras().get("orderId");
		btn_commit=(Button) findViewById(R.id.btn_commit);
		edt_reason=(EditText) findViewById(R.id.edt_reason);
		edt_price=(EditText) findViewById(R.id.edt_price);
		edt_detail=(EditText) findViewById(R.id.edt_detail);
		edt_reason.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		init();
	}
	private void init() {
		double countPrice=0;
		// Example: items with ids 7 and 9, priced 2.5 x 2 and 1.0 x 3, give a total of 8.0,
		// itemIds "7,9," and nums "2,3,".
		for (OrderDetailBean item : returnList) {
			countPrice+=item.getPrice()*item.getReturnNum();
			itemIds+=item.getItemId()+",";
			nums+=item.getReturnNum()+",";
		}
		edt_price.setText(countPrice+"");
		
		// The array index is the row position shown in the dialog, and the id is the value sent as
		// refundReasonType.
		reasons = new Reason[] {
				new Reason(1,this.getResources().getString(R.string.reason_quality)),
				new Reason(2,this.getResources().getString(R.string.reason_price)),
				new Reason(3,this.getResources().getString(R.string.reason_notmyfault)),
				new Reason(4,this.getResources().getString(R.string.reason_other))
		};
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edt_reason://选择原因框
			// A new dialog is built on every tap and kept in reasonDialog so the adapter rows and
			// the cancel icon can close it.
			reasonDialog = new MyDialog(this,
					R.style.CustomDialog,
					"请选择退货原因");
			reasonDialog.show();
			break;
		case R.id.btn_commit:
			if(refundReasonType==0){
				toastShort("请选择退换货原因");
			}else{
				commitReturn();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Stores the Future before the progress dialog can be dismissed, so LoadOrderDetail has
	 * something to read.
	 */
	public void commitReturn() {
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config
				.getConfig().getProperty(
						"weidu.commitReturn.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		request.addParameter("orderId", orderId);
		// Drops the trailing comma, so "7,9," becomes "7,9"; this relies on returnList having at
		// least one item.
		request.addParameter("itemIds", itemIds.substring(0, itemIds.length()-1));
		request.addParameter("nums", nums.substring(0, nums.length()-1));
		request.addParameter("refundReasonType", refundReasonType);
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The listener is attached before the call starts, so the result is handled whenever the
		// dialog closes.
		progress.setOnDismissListener(new LoadOrderDetail());
		indexResponseFuture = shenApplication
				.asyInvoke(new ThreadHelper(progress, request));
	}
	final class ViewHolder {
		public View itemView;
		public TextView item_title;
	}
	private class PostWayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public PostWayAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return reasons.length;
		}
		
		@Override
		public Integer getItem(int position) {
			// The position doubles as the item key; getItemId below always returns 0 and is not
			// used to tell rows apart.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.layout_dialog_cate_item, null);
				holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
				holder.itemView = convertView.findViewById(R.id.item_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The key equals the position and is stored as the title's tag.
			int key = getItem(position);
			holder.item_title.setText(reasons[position].getContent());
			holder.item_title.setTag(key);
			// A row tap copies the reason text into the field, records its id and closes the
			// dialog; position is final, so each listener keeps its own row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edt_reason.setText(reasons[position].getContent());
					refundReasonType=reasons[position].getId();
					reasonDialog.cancel();
				}
			});
			
			return convertView;
		}
	}
	/**
	 * 自定义dialog
	 */
	class MyDialog extends Dialog {
		private Context context;
		private String title;
		private ImageView img_cancel;
		ListView listview;
		public MyDialog(Context context) {
			super(context);
		}
		
		public MyDialog(Context context, int theme, String title) {
			super(context, theme);
			this.context = context;
			this.title = title;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.dialog_category_seleted);
			
			Window dialogWindow = getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// The dialog takes 80% of the display width and 40% of its height, so a 1080x1920
			// display gives 864x768.
			lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay()
					.getWidth() * 0.8); // 宽度
			lp.height = (int) (dialogWindow.getWindowManager().getDefaultDisplay()
					.getHeight() * 0.4); // 高度
			dialogWindow.setAttributes(lp);
			
			TextView dialog_title = (TextView) findViewById(R.id.txt_dialog_title);
			listview = (ListView) findViewById(R.id.dialog_cate_list);
			img_cancel=(ImageView)findViewById(R.id.img_dialog_cancel);
			img_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Closes through the activity's reasonDialog field, which is this dialog when
					// it was opened from onClick.
					reasonDialog.cancel();
				}
			});
			//*单选
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        listview.setItemsCanFocus(false);
			listview.setAdapter(new PostWayAdapter(context));
			dialog_title.setText(title);
			
		}
		
	}
	
	/**
	 * Runs when the progress dialog closes; get blocks until the request completes if it has not
	 * already.
	 */
	class LoadOrderDetail implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						toastShort("订单详情加载失败");
					} else {
						if (response.isSuccess()) {
							toastShort("申请提交成功请等待审核");
							Intent intent=new Intent(CommitReturnActivity.this,OrderDetailActivity.class);
							// Result code 101, with an intent aimed at OrderDetailActivity, goes
							// back to the activity that started this one.
							setResult(101,intent);
							finish();
						} else {
							toastShort(response.getMessage());
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					toastShort("提交失败，请检查网络连接");
				}
			}
		}
	}
}
