/*
 * Searches goods by a name that is typed or dictated, and lists the matching items. onCreate binds
 * the views and init creates an empty shared list, its adapter and a voice-result listener. The
 * search button and a voice result both go to clickSearch. clickSearch clears the list, and
 * loadFruitItemList posts the query in the background with the logged-in user's id and password
 * while a progress dialog shows. When that dialog is dismissed, LoadItemFruits reads the stored
 * Future, parses the reply into listItem and tells the adapter to redraw. Tapping an item's image
 * opens GoodsDetailsActivity.
 */
package com.dornenor.client.supplychain.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.json.FruitBaseHelper;
import com.dornenor.client.supplychain.biz.json.FruitItemHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PriceUtil;
import com.dornenor.client.supplychain.util.StringUtil;
import com.dornenor.client.supplychain.weidght.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener {

	private int cateId;
	private String cateName = "";
	/**
	 * Set by clickSearch from the edit box and sent by loadFruitItemList as the itemName
	 * parameter.
	 */
	private String searchStr;
	/**
	 * The adapter and the dismiss handler share this field. The handler replaces the whole list,
	 * so the adapter must always read the field and never keep its own reference.
	 */
	private List<FruitItemBean> listItem; // 商品列表容器
	private ListView fruitList; // lst控件
	private EditText edit_search;
	private RelativeLayout btn_search;
	private RelativeLayout btn_voice;

	/**
	 * Future of the latest search request; set in loadFruitItemList and read by LoadItemFruits
	 * once the progress dialog closes.
	 */
	private Future<Response> indexResponseFuture;
	private FruitItemAdapter itemAdapter;
	private DecimalFormat df;
	/**
	 * fruitCount and sumPrice are passed unchanged to GoodsDetailsActivity when an item image is
	 * tapped.
	 */
	private int fruitCount;
	private double sumPrice;
	private double largePrice;

	private DialogRecognitionListener mRecognitionListener; // 语音识别监听器
	/**
	 * At most one recognition dialog is kept: clickVoice dismisses the previous one and onDestroy
	 * dismisses the last.
	 */
	private BaiduASRDigitalDialog mDialog = null; // 弹窗对象
	private int mCurrentTheme = 16777217;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_goods);
		btn_search = (RelativeLayout) findViewById(R.id.btn_search);
		btn_voice = (RelativeLayout) findViewById(R.id.btn_voice);
		fruitList = (ListView) findViewById(R.id.searchFruitList);
		edit_search = (EditText) findViewById(R.id.edit_search);
		btn_search.setOnClickListener(this);
		btn_voice.setOnClickListener(this);
		// init runs after the views are found because it sets the adapter on fruitList.
		init();

	}

	public void init() {
		listItem = CollectionUtil.newArrayList();
		itemAdapter = new FruitItemAdapter(getBaseContext()); // 自定义适配器
		fruitList.setAdapter(itemAdapter); // 设置Adapter
		itemAdapter.notifyDataSetChanged();

		// Takes only the first recognition candidate, drops its last character, puts it into the
		// search box and runs the same search as the button. For example, a result of "苹果。"
		// becomes "苹果".
		mRecognitionListener = new DialogRecognitionListener() {
			@Override
			public void onResults(Bundle results) {
				// A null bundle or a missing key gives null, and then nothing happens.
				ArrayList<String> rs = results != null ? results
						.getStringArrayList("results_recognition") : null;

				if (rs != null && rs.size() > 0) {
					String res = rs.get(0);
					if (StringUtil.isNotBlank(res)) {
						// 去掉识别结果末尾的标点
						edit_search.setText(res.substring(0, res.length() - 1));
						clickSearch();
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_search:
			clickSearch();
			break;
		case R.id.btn_voice:
			clickVoice();
			break;
		default:
			break;
		}
	}

	public void clickSearch() {
		// Clearing before the text is checked means an empty query leaves a blank list instead of
		// the old results.
		listItem.clear();
		itemAdapter.notifyDataSetChanged();
		searchStr = edit_search.getText().toString();
		if (StringUtil.isNotEmpty(searchStr)) {
			loadFruitItemList();
		}

	}

	public void clickVoice() {
		// Dismissing the old dialog keeps repeated taps from stacking dialogs.
		if (null != mDialog) {
			mDialog.dismiss();
		}

		Bundle params = new Bundle();
		params.putString("open_api_key", "YOUR_API_KEY");
		params.putString("open_secret_key", "YOUR_SECRET_KEY");
		params.putInt("BaiduASRDigitalDialog_theme", mCurrentTheme);

		mDialog = new BaiduASRDigitalDialog(this, params);
		// The listener is attached before show, so results reach the one built in init.
		mDialog.setDialogRecognitionListener(mRecognitionListener);
		// Further options go into the dialog's own parameter bundle after construction: Mandarin
		// in simplified Chinese, and start, end and tip tones on.
		mDialog.getParams().putInt("prop", 20000);
		mDialog.getParams().putString("language",
				"cmn-Hans-CN");
		mDialog.getParams().putBoolean(
				"start_tone_enable", true);
		mDialog.getParams().putBoolean(
				"end_tone_enable", true);
		mDialog.getParams().putBoolean(
				"tips_tone_enable", true);
		mDialog.show();
	}

	/**
	 * 加载商品列表
	 */
	public void loadFruitItemList() {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		// The search URL comes from the configuration key weidu.item.search.url, and the request
		// goes through the post-once manager.
		Request request = remoteManager.createQueryRequest(Config.getConfig()
				.getProperty("weidu.item.search.url"));
		request.addParameter("itemName", searchStr);
		request.addParameter("userId", shenApplication.findLoginUserInfo()
				.getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo()
				.getPsw());

		ProgressDialog progressDialog = showProgressDialog(R.string.app_up_data);
		// The dismiss listener is the only consumer of the reply: it reads the Future stored below
		// once this dialog closes.
		progressDialog.setOnDismissListener(new LoadItemFruits());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(
				progressDialog, request));
	}

	/**
	 * 商品适配器
	 */
	class FruitItemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;// 动态布局映射
		private Context mContext;

		public FruitItemAdapter(Context context) {

			this.mContext = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports zero rows for a null or empty list.
			return listItem == null || listItem.size() <= 0 ? 0 : listItem
					.size();
		}

		@Override
		public FruitItemBean getItem(int position) {

			// Returns null on an empty list; any other position must lie within the list.
			return listItem == null || listItem.size() <= 0 ? null : listItem
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: only a new row is inflated and has its children looked up, and a
			// reused row gets its holder back from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fruit_item_layout,
						null);
				holder = new ViewHolder();

				holder.fruit_img = (CircleImageView) convertView
						.findViewById(R.id.fruit_img);
				holder.fruit_name = (TextView) convertView
						.findViewById(R.id.fruit_name);
				holder.fruit_price = (TextView) convertView
						.findViewById(R.id.fruit_Price);

				holder.but_add = (Button) convertView
						.findViewById(R.id.btn_add_);
				holder.but_count = (Button) convertView
						.findViewById(R.id.btn_count_);
				holder.but_deef = (Button) convertView
						.findViewById(R.id.btn_deef_);

				holder.fruit_marketPrice = (TextView) convertView.findViewById(R.id.fruit_marketPrice);
				holder.fruit_unitprice = (TextView) convertView.findViewById(R.id.fruit_unitprice);
				holder.fruit_weight = (TextView) convertView.findViewById(R.id.fruit_weight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every field is rewritten on each bind because a recycled row still shows the
			// previous item's values.
			final FruitItemBean item = getItem(position);
			holder.fruit_name.setText("" + item.getName());
			holder.fruit_price.setText(PriceUtil.showPriceYang(item.getPrice())
					+ "/" + item.getUnit());
			holder.fruit_marketPrice.setText(PriceUtil.showPriceNonUnit(item.getMarketPrice()));
			// setPaintFlags replaces all paint flags, so anti-aliasing is set again next to the
			// strike-through.
			holder.fruit_marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);

			// The unit-price line is written only for a positive value and is shown per jin; otherwise it is emptied.
			if(Integer.valueOf(item.getUnitPrice()) > 0){
				holder.fruit_unitprice.setText("单价："+PriceUtil.showPriceYang(Integer.valueOf(item.getUnitPrice()).intValue())+"/斤");
			} else {
				holder.fruit_unitprice.setText("");
			}
			holder.fruit_weight.setText(item.getWeight());

			shenApplication.display(holder.fruit_img, item.getImgs());
			setViewGoneBySynchronization(holder.but_add);
			// item is final, so this listener captures the row's current item; each bind sets a
			// new listener in place of the old one.
			holder.fruit_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(mContext, GoodsDetailsActivity.class);
					// The cart count is sent twice, under both "carCount" and "itemCount".
					intent.putExtra("carCount", item.getCarCount());
					intent.putExtra("itemId", item.getProductId());
					intent.putExtra("fruitCount", fruitCount);
					intent.putExtra("sumPrice", sumPrice);
					intent.putExtra("itemCount", item.getCarCount());
					intent.putExtra("unitPrice", item.getUnitPrice());
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * 控件容器
	 */
	class ViewHolder {

		/**
		 * The holder keeps the looked-up children, so findViewById runs once per inflated row and
		 * not on every bind.
		 */
		CircleImageView fruit_img;// 商品图片
		TextView fruit_name;// 水果名字
		TextView fruit_price;// 价格
		TextView fruit_marketPrice;//大市场价格
		TextView fruit_unitprice;//单价
		TextView fruit_weight;//重量
		Button but_add;
		Button but_count;
		Button but_deef;

	}

	/**
	 * Runs when the search progress dialog is dismissed and turns the finished request into list
	 * rows.
	 */
	class LoadItemFruits implements DialogInterface.OnDismissListener {
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (indexResponseFuture != null) {
				try {
					// get() blocks the calling thread until the request finishes. A failure inside
					// the request arrives as ExecutionException and is reported like a network failure.
					Response response = indexResponseFuture.get();
					// A null response shows the failure toast on the UI thread and stops, so the
					// cleared list stays empty.
					if (response == null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toastShort("网络请求失败，请重新刷新");
							}
						});
						return;
					}
					if (response.isSuccess()) {
						JSONObject json = JsonUtil.getJsonObject(response
								.getModel());

						// The parsed list replaces the shared field; the adapter sees it only
						// after the notify that follows.
						listItem = new FruitItemHelper(new FruitBaseHelper())
								.getFruitItemList(json);
						// An empty result shows the "not available" toast, but the notify still
						// runs so the cleared list is redrawn empty.
						if (listItem.size() < 1) {
							toastShort("很遗憾，暂时没有该商品");
						}

						// Adapter changes are signalled on the main thread, because list views may
						// only be touched there.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								itemAdapter.notifyDataSetChanged();
							}
						});
					} else {
						// An unsuccessful reply shows the server's message, and the list stays
						// cleared.
						toastShort(response.getMessage());
					}

				} catch (InterruptedException e) {
					// An interrupted wait is only printed; no toast is shown and the list stays
					// empty.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					toastShort("网络请求失败，请重新刷新");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The recognition dialog is dismissed first so that it does not outlive the activity's
		// window.
		if (null != mDialog) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}

}
