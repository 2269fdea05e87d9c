/*
 * Shows one category's products as a paged list, where each row's plus and minus buttons change
 * how many of that product are in the shopping cart, and a bottom bar shows the cart totals.
 * loadFruitItemList sends the list request. Page 1 waits behind a progress dialog, and that
 * dialog's dismiss listener reads the shared future. Later pages are asked for when the last row
 * is drawn, and they report to a ThreadListener. The isRequest and isLastRequest flags keep one
 * load in flight and stop paging at the end. Cart counts come from the locally cached cart through
 * initShopCart, and each button press updates the totals, the local cache and the server.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.json.FruitBaseHelper;
import com.dornenor.client.supplychain.biz.json.FruitItemHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.dornenor.client.supplychain.util.PriceUtil;
import com.dornenor.client.supplychain.weidght.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

public class ItemListActivity extends BaseActivity implements OnClickListener {

	private LinearLayout layout_bottom, layout_sure;
	private List<FruitItemBean> listItem;
	private FruitItemAdapter itemAdapter;
	private ListView fruitList;
	/**
	 * isRequest is true while a list load is in flight and blocks new loads. isLastRequest is set
	 * once the server has no more items and stays set until clearAllData resets it.
	 */
	private boolean isRequest = false, isLastRequest = false;
	/**
	 * Page number sent with the item-list request. It starts at 1, is raised before each next-page
	 * load and is lowered again when that load fails, so the same page is asked for on the next
	 * try.
	 */
	private int page = 1;
	private TextView text_sumPrice, text_sumPriceLeft, now_price, cat_title;
	private CheckBox check_fav;
	private View footView;
	private int cateId, upLevelId;
	private List<FruitItemBean> itemLocalList;
	/**
	 * Future of the request behind the current progress dialog. Both the page 1 load and the first
	 * add of a product store their future here, and the dismiss listeners LoadItemFruits and
	 * LoadCache read whichever was stored last.
	 */
	private Future<Response> indexResponseFuture;
	/**
	 * Totals are in the same units as item prices, and initShopCart divides them by 100 to show
	 * them, so 1250 shows as 12.50.
	 */
	private double sumPrice, marketSumPrice, largePrice;
	/**
	 * Total number of pieces in the cart, across all products.
	 */
	private int fruitCount;
	private RelativeLayout btn_sort, btn_salenum, layout_condition;
	private String cateName = "";
	private ShopCartBean shopLocalBean;
	private NotifyDialog myDialog;
	private DecimalFormat df;
	/**
	 * ASCE and DESC are negative, SALEVOLUME is 1 and REQUEST_DEFAULT is 0; the chosen value is
	 * sent unchanged as the sort parameter.
	 */
	private final int ASCE = -1, DESC = -2, SALEVOLUME = 1, REQUEST_DEFAULT = 0;
	/** the sort that page 1 was loaded with; later pages ask for it too */
	private int currentSort = REQUEST_DEFAULT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_item_list);

		df = new DecimalFormat("#0.00");
		cateName = getIntent().getStringExtra("cateName");
		// cateId and upLevelId default to 0 when the intent leaves them out. A negative upLevelId
		// switches to the often-bought list without paging, and -1 also hides layout_condition
		// below.
		cateId = getIntent().getIntExtra("cateId", 0);
		upLevelId = getIntent().getIntExtra("upLevelId", 0);
		check_fav = (CheckBox) findViewById(R.id.check_fav);

		cat_title = (TextView) findViewById(R.id.cat_title);
		fruitList = (ListView) findViewById(R.id.fruitList);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_item_bottom);
		layout_sure = (LinearLayout) findViewById(R.id.layout_sure);
		text_sumPrice = (TextView) findViewById(R.id.text_sumPrice);
		text_sumPriceLeft = (TextView) findViewById(R.id.text_sumPriceLeft);
		now_price = (TextView) findViewById(R.id.now_price);
		footView = findViewById(R.id.footview);
		btn_sort = (RelativeLayout) findViewById(R.id.btn_sort);
		btn_salenum = (RelativeLayout) findViewById(R.id.btn_salenum);
		layout_condition = (RelativeLayout) findViewById(R.id.layout_condition);
		cat_title.setText(cateName);
		text_sumPriceLeft.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		layout_sure.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
		btn_salenum.setOnClickListener(this);
		listItem = CollectionUtil.newArrayList();
		// 获取本地缓存数据
		shopLocalBean = PreferenceUtil.getCacheCart();

		// The cached cart is read before the first load, so that initShopCart can match the loaded
		// items against it when page 1 arrives.
		if (shopLocalBean != null && shopLocalBean.getItemList() != null) {
			itemLocalList = shopLocalBean.getItemList();
		}
		// Starts page 1 with the default sort; its result is handled by LoadItemFruits after the
		// progress dialog closes.
		loadFruitItemList(REQUEST_DEFAULT);
		itemAdapter = new FruitItemAdapter(getApplicationContext());
		fruitList.setAdapter(itemAdapter);
		itemAdapter.notifyDataSetChanged();
		// A user who is not logged in sees a notice strip that is as wide as the display and 0.07
		// of its height, placed at offset 0,0.
		if (!shenApplication.isLogin()) {
			myDialog = new NotifyDialog(this, R.style.notifyDialog, "", 0, 1,
					0.07);
			myDialog.showDialog(0, 0);
		}

		if (upLevelId != -1) {
			setViewVisiableBySynchronization(layout_condition);
		} else {
			setViewGoneBySynchronization(layout_condition);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the detail screen may have changed the cart, so the cart is read again
		// from the cache.
		shopLocalBean = PreferenceUtil.getCacheCart();
		if (shopLocalBean != null && shopLocalBean.getItemList() != null) {
			itemLocalList = shopLocalBean.getItemList();
		}
		// A cache that now holds no item list empties the list kept from before, so initShopCart
		// then sets every count to 0.
		if (itemLocalList != null && shopLocalBean != null
				&& shopLocalBean.getItemList() == null) {
			itemLocalList.clear();
		}
		// initShopCart adds onto sumPrice and marketSumPrice, so these and fruitCount are reset
		// first; otherwise the cart would be counted twice.
		sumPrice = 0;
		fruitCount = 0;
		marketSumPrice = 0;
		initShopCart();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				itemAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sure:
			clickToSubOrder();
			break;
		// isAsce starts false, so the first press asks for DESC and later presses alternate
		// between ASCE and DESC. The checkbox is only flipped to show the direction.
		case R.id.btn_sort:
			// The list is cleared and paging reset before each load. If a load is still in flight,
			// loadFruitItemList returns at once and nothing new is asked for.
			clearAllData();
			if (isAsce) {
				loadFruitItemList(ASCE);
				isAsce = false;
			} else {
				loadFruitItemList(DESC);
				isAsce = true;
			}
			check_fav.setChecked(!check_fav.isChecked());
			break;
		case R.id.btn_salenum:
			clearAllData();
			loadFruitItemList(SALEVOLUME);
			break;

		default:
			break;
		}
	}

	/**
	 * Resets paging and totals for a fresh load with another sort; isRequest is left as it is.
	 */
	public void clearAllData() {
		listItem.clear();
		itemAdapter.notifyDataSetChanged();
		isLastRequest = false;
		sumPrice = 0;
		marketSumPrice = 0;
		fruitCount = 0;
		page = 1;
	}

	/**
	 * Dialog whose size is set in onCreate as fractions of the display, so width 1 and height 0.07
	 * make a full-width strip. showDialog sets the animation, background and x,y offset before
	 * showing it.
	 */
	class NotifyDialog extends Dialog {
		private Context context;
		private int type;
		private String title;
		private TextView txt_tips_context, txt_tips_title;
		private Button btn_dialog_cancel;
		private ImageView img_cancel;
		private double wPercent, yPercent;

		public NotifyDialog(Context context) {
			super(context);
		}

		public NotifyDialog(Context context, int theme, String title, int type,
				double wPercent, double yPercent) {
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
			setContentView(R.layout.notify_dialog);

			Window window = this.getWindow();
			this.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
			WindowManager.LayoutParams params = window.getAttributes();
			// On a 1080 by 1920 display with wPercent 1 and yPercent 0.07 this gives 1080 by 134
			// pixels, since the cast drops the fraction of 134.4.
			params.width = (int) (window.getWindowManager().getDefaultDisplay()
					.getWidth() * wPercent);
			params.height = (int) (window.getWindowManager()
					.getDefaultDisplay().getHeight() * yPercent);
			window.setAttributes(params);
		}

		public void showDialog(int x, int y) {
			this.windowDeploy(x, y);
			this.setCanceledOnTouchOutside(true);
			this.show();
		}

		/**
		 * x and y are passed straight to the window's layout params as its position offset.
		 */
		public void windowDeploy(int x, int y) {
			Window window = this.getWindow();
			window.setWindowAnimations(R.style.dialogWindowAnim);
			window.setBackgroundDrawableResource(R.color.transparent);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = x;
			wl.y = y;
			window.setAttributes(wl);
		}
	}

	class FruitItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public FruitItemAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list.
			return (listItem != null && listItem.size() > 0) ? listItem.size()
					: 0;
		}

		@Override
		public FruitItemBean getItem(int position) {
			// Returns null when the list is empty; otherwise position must lie within the list.
			return (listItem != null && listItem.size() > 0) ? listItem
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row inflates the layout and stores its views in a
			// ViewHolder tag, while a reused row reads that holder back.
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
				holder.fruit_marketPrice = (TextView) convertView
						.findViewById(R.id.fruit_marketPrice);
				holder.txt_isshow = (TextView) convertView
						.findViewById(R.id.txt_isshow);
				holder.fruit_unitprice = (TextView) convertView
						.findViewById(R.id.fruit_unitprice);
				holder.fruit_weight = (TextView) convertView
						.findViewById(R.id.fruit_weight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FruitItemBean item = getItem(position);
			// Final copy so that the click listeners below can reach this row's views.
			final ViewHolder holder1 = holder;
			// A name containing the full-width closing parenthesis is broken after the first one,
			// so the text after the bracket goes onto a second line.
			StringBuffer names = new StringBuffer(item.getName());
			if (item.getName().contains("）")) {
				int index = names.indexOf("）");
				names.insert(index + 1, "\n");
			}
			holder.fruit_name.setText(names + "");
			holder.fruit_price.setText(PriceUtil.showPriceYang(item.getPrice())
					+ "/" + item.getUnit());
			holder.fruit_marketPrice.setText(PriceUtil.showPriceNonUnit(item
					.getMarketPrice()));
			holder.fruit_marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			// The unit-price line is only written when that price is positive, and emptied otherwise.
			if (Integer.valueOf(item.getUnitPrice()) > 0) {
				holder.fruit_unitprice.setText("单价："
						+ PriceUtil.showPriceYang(Integer.valueOf(item
								.getUnitPrice()).intValue()) + "/斤");
			} else {
				holder.fruit_unitprice.setText("");
			}
			holder.fruit_weight.setText(item.getWeight());

			shenApplication.display(holder.fruit_img, item.getImg());
			// Items flagged by isShow show the txt_isshow label instead of the three cart buttons.
			if (item.isShow()) {
				setViewVisiableBySynchronization(holder.txt_isshow);
				setViewGoneBySynchronization(holder.but_add, holder.but_deef,
						holder.but_count);
			} else {
				setViewGoneBySynchronization(holder.txt_isshow);
				setViewVisiableBySynchronization(holder.but_add,
						holder.but_deef, holder.but_count);
			}
			// With none of this item in the cart, the minus button and count keep their space but
			// are invisible, and the plus button shows its default image.
			if (item.getCarCount() == 0) {
				holder.but_add.setBackgroundResource(R.drawable.icon_add_default);
				holder.but_deef.setVisibility(View.INVISIBLE);
				holder.but_count.setVisibility(View.INVISIBLE);
			} else {
				holder.but_add.setBackgroundResource(R.drawable.icon_add);
				holder.but_deef.setVisibility(View.VISIBLE);
				holder.but_count.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.VISIBLE);
				holder.but_count.setText(item.getCarCount() + "");
			}

			// Adding raises the count in changeUi first. On the first add, which brings the count
			// to 1, the local cache is written only after the server confirms, through the dialog
			// path of updateUserCart. From a count of 2 on, the cache is written at once.
			holder.but_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeUi(1, item, holder1.but_count, holder1.but_deef,
							holder1.but_add, holder1.fruit_price);
					if (item.getCarCount() > 1) {
						saveShopCartCache(item);
					}
					// 更新购物车数据到服务器
					updateUserCart(item, true);
				}
			});

			// Removing writes the local cache at once and sends the new count to the server
			// without a progress dialog.
			holder.but_deef.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeUi(2, item, holder1.but_count, holder1.but_deef,
							holder1.but_add, holder1.fruit_price);
					saveShopCartCache(item);
					// 更新购物车数据到服务器
					updateUserCart(item, false);
				}
			});
			// Opens the product detail with the current totals and this item's count;
			// onActivityResult reloads the cart when that screen returns.
			holder.fruit_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GoodsDetailsActivity.class);
					intent.putExtra("fruitCount", fruitCount);
					intent.putExtra("carCount", item.getCarCount());
					intent.putExtra("sumPrice", sumPrice);
					intent.putExtra("marketPrice", marketSumPrice);
					intent.putExtra("itemId", item.getProductId());
					intent.putExtra("itemCount", item.getCarCount());
					intent.putExtra("unitPrice", item.getUnitPrice());
					startActivityForResult(intent, ActivityResultCode.ITEMDETAIL_CODE);
				}
			});

			// The bottom bar's final state follows fruitCount, whatever the carCount branch above
			// set.
			if (fruitCount == 0) {
				setViewGoneBySynchronization(layout_bottom);
			} else {
				setViewVisiableBySynchronization(layout_bottom);
			}
			// 滑到最后一项时加载下一页
			if (position == listItem.size() - 1 && !isRequest && !isLastRequest) {
				// Drawing the last row fetches the next page with the sort page 1 used, unless a
				// load is in flight or the end was reached. page is lowered again in
				// LoadFruitItemListener if that load fails.
				page++;
				loadFruitItemList(currentSort);
			}
			return convertView;
		}

		class ViewHolder {
			CircleImageView fruit_img;
			TextView fruit_name;
			TextView fruit_price;
			Button but_add, but_deef;
			Button but_count;
			TextView fruit_marketPrice;
			TextView txt_isshow;
			TextView fruit_unitprice, fruit_weight;
		}
	}

	/**
	 * Builds and sends one list request. It returns at once while a request is running or after
	 * the last page. The sort is recorded so that later pages ask for the same order.
	 */
	public void loadFruitItemList(int sort) {
		if (isRequest || isLastRequest)
			return;
		isRequest = true;
		currentSort = sort;
		RemoteManager remote = RemoteManager.getPostOnceRemoteManager();
		Request request = null;
		// A negative upLevelId asks for the often-bought list, which sends no page or sort.
		if (upLevelId < 0) {
			// 往常上次购买
			request = remote.createQueryRequest(Config.getConfig().getProperty(
					"weidu.oftenBuyList.url"));
			request.addParameter("catId", cateId);
			request.addParameter("psw", shenApplication.findLoginUserInfo()
					.getPsw());
			request.addParameter("userId", shenApplication.findLoginUserInfo()
					.getUserId());
		} else {
			// 获取商品列表
			request = remote.createQueryRequest(Config.getConfig().getProperty(
					"weidu.item.list.url"));
			request.addParameter("catId", cateId);
			request.addParameter("page", page);
			request.addParameter("sort", sort);
			request.addParameter("psw", shenApplication.findLoginUserInfo()
					.getPsw());
			request.addParameter("userId", shenApplication.findLoginUserInfo()
					.getUserId());
		}
		// Page 1 runs behind a progress dialog and is read in LoadItemFruits when the dialog
		// closes. Later pages report to LoadFruitItemListener without a dialog.
		if (page == 1) {
			ProgressDialog dialog = showProgressDialog(R.string.app_up_data);
			dialog.setOnDismissListener(new LoadItemFruits());
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(
					dialog, request));
		} else {
			shenApplication.asyInvoke(new ThreadAid(new LoadFruitItemListener(),
					request));
		}
	}

	/**
	 * Direction for the next price-sort press.
	 */
	private boolean isAsce;

	/**
	 * Handles pages after the first. A null or failed response steps page back and frees
	 * isRequest, so the same page is asked for again on the next scroll to the end. Unlike page 1,
	 * only an empty page ends paging here.
	 */
	class LoadFruitItemListener implements ThreadListener {
		@Override
		public void onPostExecute(Response response) {
			if (response == null) {
				page--;
				isRequest = false;
				return;
			} else if (response.isSuccess()) {
				final JSONObject json = JsonUtil.getJsonObject(response
						.getModel());
				final List<FruitItemBean> list = new FruitItemHelper(
						new FruitBaseHelper()).getFruitItemList(json);
				if (CollectionUtil.isEmpty(list) || list.size() < 1) {
					isLastRequest = true;
				}
				// The items are added, isRequest is freed and the adapter is refreshed in one run
				// posted to the UI thread. This means getView cannot ask for the next page before
				// these items are in the list.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (list != null) {
							listItem.addAll(list);
						}
						isRequest = false;
						itemAdapter.notifyDataSetChanged();
					}
				});
			} else {
				page--;
				isRequest = false;
				toastLong(response.getMessage());
			}
		}
	}

	/**
	 * Handles page 1 once its progress dialog closes, reading the result from indexResponseFuture
	 * with get(), which waits if the request has not finished.
	 */
	class LoadItemFruits implements OnDismissListener {
		@Override
		public void onDismiss(DialogInterface arg0) {
			if (indexResponseFuture != null) {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						isRequest = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toastShort("网络请求失败，请重新刷新");
							}
						});
					} else if (response.isSuccess()) {
						JSONObject json = JsonUtil.getJsonObject(response
								.getModel());

						final List<FruitItemBean> list = new FruitItemHelper(
								new FruitBaseHelper()).getFruitItemList(json);
						// A first page with fewer than 5 items is taken as the whole list, and no
						// more pages are requested. The often-bought list has no pages at all.
						if (CollectionUtil.isEmpty(list) || list.size() < 5 || upLevelId < 0) {
							isLastRequest = true;
						}
						// initShopCart runs after the items are added, so their cart counts and
						// the totals come from the cached cart.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (list != null) {
									listItem.addAll(list);

								}
								initShopCart();
								isRequest = false;
							}
						});
					} else {
						isRequest = false;
						toastShort(response.getMessage());
					}
					itemAdapter.notifyDataSetChanged();
				} catch (InterruptedException e) {
					logError(e.getMessage());
				} catch (ExecutionException e) {
					isRequest = false;
					logError(e.getMessage());
				}

			}
		}
	}

	/**
	 * Sends the item's current count as buyNum, so it must run after changeUi has changed that
	 * count. Only the first add, which takes the count to 1 with isFirst true, goes through a
	 * progress dialog; its LoadCache listener writes the local cache on success. Every other call
	 * reports to UpdateUserCartListener.
	 */
	public void updateUserCart(FruitItemBean item, boolean isFirst) {
		int num = item.getCarCount();
		RemoteManager remote = RemoteManager.getPostOnceRemoteManager();
		Request request = remote.createQueryRequest(Config.getConfig()
				.getProperty("weidu.updateUserCart.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo()
				.getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo()
				.getPsw());
		request.addParameter("itemId", item.getProductId());
		request.addParameter("buyNum", num);
		if (num == 1 && isFirst) {
			ProgressDialog dialog = showProgressDialog(R.string.app_up_data);
			dialog.setOnDismissListener(new LoadCache(item));
			// Replaces indexResponseFuture, the same field that the page 1 load uses, with this
			// request's future.
			indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(
					dialog, request));
		} else {
			shenApplication.asyInvoke(new ThreadAid(
					new UpdateUserCartListener(), request));
		}
	}

	/**
	 * Shows failures as toasts, while a success only logs the server message.
	 */
	class UpdateUserCartListener implements ThreadListener {
		@Override
		public void onPostExecute(Response response) {
			if (response == null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}
				});
			} else if (response.isSuccess()) {
				logError(response.getMessage());
			} else {
				toastShort(response.getMessage());
			}
		}
	}

	// 改变UI
	public void changeUi(int changeType, FruitItemBean item, TextView btn_count,
			TextView btn_jian, TextView btn_add, TextView fruit_price) {
		// Works on a local count and writes it back to the item further down. changeType 1 adds
		// one and 2 removes one, and the count never goes below zero. For example, a count of 2
		// and fruitCount of 5 with type 2 become 1 and 4, and sumPrice drops by one item price.
		int count = item.getCarCount();
		if (changeType == 1) {
			count++;
			fruitCount++;
		}
		if (changeType == 2 && count > 0) {
			count--;
			fruitCount--;
		}

		double countP = item.getPrice();
		double countMarket = item.getMarketPrice();
		if (changeType == 2) {
			sumPrice -= countP;
			marketSumPrice -= countMarket;
			if (countP < 1 && sumPrice > 1) {
				sumPrice -= item.getPrice();
				marketSumPrice -= item.getMarketPrice();
			}
		} else {
			sumPrice += countP;
			marketSumPrice += countMarket;
		}
		// Once the cart holds nothing, both totals are set to zero.
		if (fruitCount == 0) {
			sumPrice = 0;
			marketSumPrice = 0;
		}
		text_sumPrice.setText(cateName + "合计： " + PriceUtil.showPriceYang(sumPrice));
		text_sumPriceLeft.setText("市场价： "
				+ PriceUtil.showPriceYang(marketSumPrice));
		now_price.setText("购物车  (" + fruitCount + ")");
		btn_count.setText(count + "");
		item.setCarCount(count);
		if (changeType == 1) {
			if (fruitCount == 0) {
				setViewGoneBySynchronization(btn_jian);
				setViewGoneBySynchronization(btn_count);
			} else {
				setViewVisiableBySynchronization(btn_jian);
				setViewVisiableBySynchronization(btn_count);
				setViewVisiableBySynchronization(layout_bottom);
			}

			if (count > 0) {
				btn_add.setBackgroundResource(R.drawable.icon_add);
			} else {
				btn_add.setBackgroundResource(R.drawable.icon_add_default);
			}
		} else if (changeType == 2) {
			if (fruitCount == 0) {
				setViewGoneBySynchronization(btn_jian);
				setViewGoneBySynchronization(btn_count);
				setViewGoneBySynchronization(layout_bottom);
			} else {
				setViewVisiableBySynchronization(btn_jian);
				setViewVisiableBySynchronization(btn_count);
			}
			if (count == 0) {
				btn_add.setBackgroundResource(R.drawable.icon_add_default);
				setViewGoneBySynchronization(btn_jian);
				setViewGoneBySynchronization(btn_count);
			} else {
				btn_add.setBackgroundResource(R.drawable.icon_add);
			}
		}

		// The visibility set above is overridden here. The minus button and count end up following
		// this item's count, and in the next block the bottom bar follows fruitCount.
		if (count == 0) {
			btn_add.setBackgroundResource(R.drawable.icon_add_default);
			setViewGoneBySynchronization(btn_jian);
			setViewGoneBySynchronization(btn_count);
		} else {
			btn_add.setBackgroundResource(R.drawable.icon_add);
			setViewVisiableBySynchronization(btn_count);
			setViewVisiableBySynchronization(btn_jian);
		}
		if (fruitCount == 0) {
			setViewGoneBySynchronization(btn_jian);
			setViewGoneBySynchronization(btn_count);
			setViewGoneBySynchronization(layout_bottom);
		} else {
			setViewVisiableBySynchronization(btn_jian);
			setViewVisiableBySynchronization(btn_count);
			setViewVisiableBySynchronization(layout_bottom);
		}
		if (count == 0) {
			btn_add.setBackgroundResource(R.drawable.icon_add_default);
			setViewGoneBySynchronization(btn_jian);
			setViewGoneBySynchronization(btn_count);
		} else {
			btn_add.setBackgroundResource(R.drawable.icon_add);
			setViewVisiableBySynchronization(btn_count);
			setViewVisiableBySynchronization(btn_jian);
		}
		// Redraws the rows, so getView sets each row and the bottom bar again from the new counts.
		itemAdapter.notifyDataSetChanged();
	}

	/**
	 * Dismiss listener for the first-add request. On a successful response it writes this item
	 * into the local cache. A null response only shows a toast.
	 */
	class LoadCache implements OnDismissListener {
		private FruitItemBean item;

		public LoadCache(FruitItemBean item) {
			this.item = item;
		}

		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			if (indexResponseFuture != null) {
				try {
					Response response = indexResponseFuture.get();
					if (response == null) {
						isRequest = false;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toastShort("网络请求失败，请重新刷新");
							}
						});
					} else if (response.isSuccess()) {
						saveShopCartCache(item);
					}
				} catch (InterruptedException e) {
					logError(e.getMessage());
				} catch (ExecutionException e) {
					logError(e.getMessage());
				}

			}
		}
	}

	// 保存到本地
	public void saveShopCartCache(FruitItemBean item) {
		// Adds the item to the application's cart, then shows the cart's total count on the home
		// screen after a 10 ms pause.
		ShopCartBean shopBean = shenApplication.addItem(item, null);
		int allNums = shopBean.getAllNums();
		SystemClock.sleep(10);
		shenApplication.homeActivity.updateShoppingCartNum(allNums);
	}

	// 同步更新选购车数据
	public void initShopCart() {
		// With no cached items, every loaded item's count is set to 0 and the totals and bar are
		// left as they were.
		if (itemLocalList == null || itemLocalList.size() < 1) {
			for (FruitItemBean item : listItem) {
				item.setCarCount(0);
			}
			return;
		}
		// Each loaded item takes the count of the cached item with the same product id, or 0 when
		// none matches, and adds count times price to the totals. For example, 3 pieces at 450 add
		// 1350 to sumPrice, which shows as 13.50.
		for (FruitItemBean item : listItem) {
			for (FruitItemBean local : itemLocalList) {
				if (item.getProductId() == local.getProductId()) {
					item.setCarCount(local.getCarCount());
					double countP = item.getPrice();
					double countPmarket = item.getMarketPrice();
					sumPrice = sumPrice + item.getCarCount() * countP;
					marketSumPrice = marketSumPrice + item.getCarCount()
							* countPmarket;
					break;
				}
				item.setCarCount(0);
			}
		}
		if (shopLocalBean != null) {
			// The count in the bar comes from the whole cached cart, not only from this category's
			// items.
			fruitCount = shopLocalBean.getAllNums();
		} else {
			fruitCount = 0;
		}
		if (fruitCount > 0) {
			text_sumPrice.setText(cateName + "合计： ￥" + df.format(sumPrice / 100));
			text_sumPriceLeft.setText("市场价： ￥"
					+ df.format(marketSumPrice / 100));
			text_sumPriceLeft.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG
					| Paint.ANTI_ALIAS_FLAG);
			now_price.setText("购物车  (" + fruitCount + ")");
			setViewVisiableBySynchronization(text_sumPriceLeft);
			setViewVisiableBySynchronization(text_sumPrice);
			setViewVisiableBySynchronization(layout_bottom);
		} else {
			setViewGoneBySynchronization(layout_bottom);
		}
	}

	// 提交订单
	public void clickToSubOrder() {
		// Sets the application flag, then opens the main screen and closes this one.
		Intent intent = new Intent(this, MainActivity.class);
		shenApplication.is2TabShopoing = true;
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replaces the layout with an empty view and drops the view fields, then dismisses the
		// login notice if one was made.
		setContentView(R.layout.empty_view);
		fruitList = null;
		layout_bottom = null;
		layout_sure = null;
		check_fav = null;
		text_sumPrice = null;
		text_sumPriceLeft = null;
		now_price = null;
		cat_title = null;
		btn_sort = null;
		layout_condition = null;
		btn_salenum = null;
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = null;
	}

}
