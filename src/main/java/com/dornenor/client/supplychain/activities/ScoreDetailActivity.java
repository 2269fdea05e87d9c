/*
 * Shows the user's points history. The total comes from the launching intent's "score" extra,
 * while the entries are fetched from the server. requestData posts the query in the background
 * through shenApplication.asyInvoke and a ThreadHelper given the progress dialog. When that dialog
 * is dismissed, RecordListener reads the Future, replaces dataList and refreshes ListAdapter,
 * which shows gains and losses in different colours. The market and exchange rows open a
 * FriendlyDialog popup, and the help text opens HelpActivity.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.Score;
import com.dornenor.client.supplychain.biz.json.ScoreHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.LvHeightUtil;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ScoreDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private ListView scoreList;
	private TextView totalScore;
	private TextView txt_help;
	private RelativeLayout btn_market;
	private RelativeLayout btn_exchange;
	/**
	 * ListAdapter reads this field on every getCount and getView call. RecordListener swaps in a
	 * new list, so the adapter must be notified after each swap.
	 */
	private List<Score> dataList;
	private int userScore;
	private String helpInfo;
	/**
	 * Set by requestData and read by RecordListener; if it is null, RecordListener shows a
	 * connection-failure toast.
	 */
	private Future<Response> indexResponseFuture;
	private ListAdapter adapter;
	private FriendlyDialog myDialog;
	private ScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_score_detail);
		// getExtras() is dereferenced directly, so the launching intent must carry extras. A
		// missing "score" key yields 0.
		userScore = this.getIntent().getExtras().getInt("score");//用户积分
		scoreList = (ListView) findViewById(R.id.scoreList);
		totalScore = (TextView) findViewById(R.id.totalScore);
		txt_help = (TextView) findViewById(R.id.txt_help);
		scroll = (ScrollView) findViewById(R.id.scroll);
		btn_market = (RelativeLayout) findViewById(R.id.btn_market);
		btn_exchange = (RelativeLayout) findViewById(R.id.btn_exchange);
		// init must run before requestData because RecordListener refreshes the adapter and list
		// that init creates.
		init();
		requestData();
	}
	public void init(){
		// The list starts empty, so the adapter reports 0 rows until the server answers.
		dataList = CollectionUtil.newArrayList();
		adapter = new ListAdapter(this);
		scoreList.setAdapter(adapter);
		btn_market.setOnClickListener(this);
		btn_exchange.setOnClickListener(this);
		txt_help.setOnClickListener(this);
		totalScore.setText(userScore + "");

	}
	
public void requestData(){
	RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();//选择Post方式提交
	Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.scoredetail.url"));
	// findLoginUserInfo() is dereferenced without a check, so this screen requires a logged-in
	// user.
	request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
	request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
	request.addParameter("userName", shenApplication.findLoginUserInfo().getTelephone());
	request.addParameter("userRefer",  1);
	// Only page 1 is ever requested; no later pages are fetched.
	request.addParameter("page", 1);
	ProgressDialog progress=showProgressDialog(R.string.app_up_data);
	// The result is handled in RecordListener when this progress dialog is dismissed, not inside
	// the background task.
	progress.setOnDismissListener(new RecordListener());
	indexResponseFuture=shenApplication.asyInvoke(new ThreadHelper(progress, request));
	
}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_help:
			clickHelp();
			break;
		case R.id.btn_market:
			clickToPs();
			break;
		// Both rows open the same popup.
		case R.id.btn_exchange:
			clickToPs();
			break;
		default:
			break;
		}
		
	}
/**
 * 点击去逛逛
 */
	public void clickToPs() {
		Window window = getWindow();
		int dialogWidth = (int) (window.getWindowManager().getDefaultDisplay()
				.getWidth() * 0.5);
		int dialogHeight = (int) (window.getWindowManager().getDefaultDisplay()
				.getHeight() * 0.5);
		// With type 0 the layout's default title and text are kept. The dialog's onCreate sizes it
		// to 70% of screen width and 25% of screen height.
		myDialog = new FriendlyDialog(this, R.style.myDialog, "", 0, 0.7, 0.25);
		myDialog.showDialog(-dialogWidth, -dialogHeight);

	}
/**
 * 点击积分规则
 */
	public void clickHelp() {
		Intent i = new Intent(this, HelpActivity.class);
		i.putExtra("type", ActivityResultCode.CHANGETO_SCOREHELP);
		startActivity(i);
	}
	
	
	
	
	  /**
	   * Popup sized as a fraction of the display. It is an inner class so its close handlers can
	   * reach the activity's myDialog field.
	   */
	  class FriendlyDialog extends Dialog {
		private Context context;
		private int type;
		private String title;
		private double wPercent;
		private double yPercent;
		private ImageView img_cancel;
		private Button btn_dialog_cancel;
		private TextView txt_tips_title;
		private TextView txt_tips_context;

		public FriendlyDialog(Context context) {
			super(context);
		}

		public FriendlyDialog(Context context, int theme, String title,
				int type, double wPercent, double yPercent) {
			super(context, theme);
			this.context = context;
			this.title = title;
			this.type = type;
			this.wPercent = wPercent;
			this.yPercent = yPercent;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.my_tips_dialog);
			Window window = this.getWindow();
			this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			WindowManager.LayoutParams p = window.getAttributes();
			// The fraction is applied to the display size and truncated by the cast. For example,
			// 1080 px wide with wPercent 0.7 gives 756.
			p.width = (int) (window.getWindowManager().getDefaultDisplay()
					.getWidth() * wPercent);
			p.height = (int) (window.getWindowManager().getDefaultDisplay()
					.getHeight() * yPercent);
			window.setAttributes(p);
			img_cancel = (ImageView) findViewById(R.id.img_tips_cancel);
			btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
			txt_tips_title = (TextView) findViewById(R.id.txt_tips_title);
			txt_tips_context = (TextView) findViewById(R.id.txt_tips_context);
			txt_tips_context.setMovementMethod(ScrollingMovementMethod
					.getInstance());
			// Only type 1 fills in the rules title, helpInfo text and button label; other types
			// keep the layout's defaults.
			if (type== 1) {
				txt_tips_title.setText("积分规则");
				txt_tips_context.setText(helpInfo.toString());
				btn_dialog_cancel.setText("知道了");
			}
			img_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancels through the activity field, which holds the dialog most recently
					// created by clickToPs.
					myDialog.cancel();
				}
			});
			btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					myDialog.cancel();
				}
			});
		}

		/**
		 * windowDeploy runs before show so the animation and window attributes are in place when
		 * the window first appears.
		 */
		public void showDialog(int x, int y) {
			this.windowDeploy(x, y);
			// Besides the two close controls, a touch outside the window also dismisses it.
			this.setCanceledOnTouchOutside(true);
			this.show();
		}

		public void windowDeploy(int x, int y) {
			Window window = this.getWindow();
			window.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = 0;
			wl.y = 0;
			window.setAttributes(wl);
		}
	}

	class RecordListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			Response response = null;
			if (indexResponseFuture == null) {
				toastShort("无法连接服务器");
			} else {
				try {
					response = indexResponseFuture.get();
				} catch (InterruptedException e) {

					// After either exception the response stays null, which leads to the
					// connection-failure toast below.
					e.printStackTrace();
				} catch (ExecutionException e) {

					e.printStackTrace();
				}

				if (response != null && response.isSuccess()) {
					JSONObject json = JsonUtil.getJsonObject(response.getModel());
					// The list is replaced, not appended to, since only page 1 is loaded.
					dataList = ScoreHelper.getScores(json);
					LvHeightUtil.setListViewHeightBasedOnChildren(scoreList);
					adapter.notifyDataSetChanged();
					 // A 100 ms delay lets the refreshed rows be laid out first, so the scroll
					 // back to the top is not overridden by the new layout.
					 new Handler().postDelayed(new Runnable() {
					        @Override
					        public void run() {
					        scroll.scrollTo(0, 0);  
					        }
					        }, 100L);  
				} else {
					// A null response means get() failed; otherwise the server's own failure
					// message is shown.
					toastShort(response == null ? "无法连接服务器" : response.getMessage());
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
			// dataList is read at call time, so reassigning it in RecordListener takes effect on
			// the next notifyDataSetChanged.
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Caches a row's text views in the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder{
				public TextView score_num;
				public TextView  score_time;
				public TextView  score_title;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
		// A new row is inflated only when the list has no recycled view to reuse.
		if(convertView==null){
			convertView = mInflate.inflate(R.layout.layout_scroedetail, null);
			holder =new ViewHolder();
			holder.score_num = (TextView) convertView.findViewById(R.id.score_num);
			holder.score_time =  (TextView) convertView.findViewById(R.id.score_time); 
			holder.score_title = (TextView) convertView.findViewById(R.id.score_title); 
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		Score item =  dataList.get(position);
		// Zero counts as a loss. A score of 5 shows "+5" in the score_in colour, -3 shows "-3" and
		// 0 shows "-0", both in the score_out colour.
		if(item.getScore()>0){
			holder.score_num.setText("+"+item.getScore());
			holder.score_num.setTextColor(getResources().getColor(R.color.score_in));

		}else{
			holder.score_num.setText("-"+Math.abs(item.getScore()));
			holder.score_num.setTextColor(getResources().getColor(R.color.score_out));
		}
		holder.score_time.setText(item.getTime());
		holder.score_title.setText(item.getTitle());
			
			return convertView;
		}
	}
}
