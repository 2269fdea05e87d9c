/*
 * Shows one product's details screen and lets the user change that product's cart quantity,
 * favourite it, share it and open a related help screen. onCreate reads the cart figures passed in
 * the Intent and starts the detail request; the rest waits for the progress dialog to close. When
 * it closes, LoadItemInfoFruits reads the response, builds item, fills the image pager and the
 * guarantee list, and renders the text. Each +/− press updates the local counters and labels
 * first, then the cached cart, then the server. Banner auto-scroll runs on a scheduled thread but
 * moves the pager through a main-thread Handler, sharing currentItem with the page listener.
 */
package com.dornenor.client.supplychain.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.dornenor.client.supplychain.activities.common.ThreadAid;
import com.dornenor.client.supplychain.activities.common.ThreadHelper;
import com.dornenor.client.supplychain.activities.common.ThreadListener;
import com.dornenor.client.supplychain.biz.BannerBean;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.Guarantee;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.json.FruitBaseHelper;
import com.dornenor.client.supplychain.biz.json.FruitInfoHelper;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.remote.RemoteManager;
import com.dornenor.client.supplychain.remote.Request;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.ActivityResultCode;
import com.dornenor.client.supplychain.util.CollectionUtil;
import com.dornenor.client.supplychain.util.JsonUtil;
import com.dornenor.client.supplychain.util.LvHeightUtil;
import com.dornenor.client.supplychain.util.PriceUtil;
import com.dornenor.client.supplychain.util.StringUtil;
import com.dornenor.client.supplychain.weidght.PullToRefreshLayout;
import com.dornenor.client.supplychain.weidght.PullableScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null until the detail response is parsed; click handlers and the share code read it without
	 * checking.
	 */
	private FruitItemBean item;
	private List<BannerBean> bannerList;
	private CheckBox collection_img;
	private ImageView btn_share, btn_curve;
	private DecimalFormat df;
	private Button btn_add, btn_deef, btn_count;
	/**
	 * Cart total shown on both total labels; changed by one unit price per +/− press.
	 */
	private double sumPrice;
	private TextView goodsPrice, marketPrice, text_sumPrice, text_sumPrice_left, now_price, goodsInfo, weightInfo,
			specificInfo, gradeInfo, discountInfo, goodsUnitInfo, placeOfOriginInfo, unitPriceInfo, goodsName;
	/**
	 * carCount drives which quantity buttons show, fruitCount is the cart-wide count shown in the
	 * cart label, and count is the value written into item and sent to the server.
	 */
	private int carCount, fruitCount, count,itemId;
	/**
	 * Result of the detail request; read once, when the progress dialog is dismissed.
	 */
	private Future<Response> indexResponseFuture;
	private RelativeLayout layout_guarantee, layout_graphicinfo, btn_backtolist;
	private LinearLayout dots_details, layout_sure, layout_bottom;
	private List<ImageView> imageViews;
	private List<View> dots;
	private MyAdapter myadapter;
	private ViewPager goodsDetailsVp;
	private PullToRefreshLayout refreshView;
	private WebView webView;
	private ShareDialog shareDialog;
	private IWXAPI wxApi;
	private Tencent mTencent;
	private BaseUiListener listener;
	/**
	 * Created in updateBanner and shut down in onStop; onStart does not recreate it, so
	 * auto-scroll stays stopped after the activity returns.
	 */
	private ScheduledExecutorService scheduledExecutorService;
	private ListView guaranteeList;
	private View split_guarantee;
	private PullableScrollView scrollView;
	private Bitmap bitmap;
	/**
	 * Kept as a string and parsed as an int in showItemData.
	 */
	private String unitPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_details);
		df = new DecimalFormat("#0.00");
		Bundle fromItemListData = this.getIntent().getExtras();
		if (fromItemListData != null) {
			fruitCount = fromItemListData.getInt("fruitCount", 0);
			carCount = fromItemListData.getInt("carCount", 0);
			sumPrice = fromItemListData.getDouble("sumPrice", 0.00);
			itemId = fromItemListData.getInt("itemId",0);
			count = fromItemListData.getInt("itemCount",0);
			unitPrice = fromItemListData.getString("unitPrice","");
		}

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// The request starts before the views below are looked up, but the response is only
		// rendered from the dialog's dismiss listener.
		initData();
		scrollView = (PullableScrollView) findViewById(R.id.scrollView);
		goodsDetailsVp = (ViewPager) findViewById(R.id.goodsDetailsVp);
		dots_details = (LinearLayout) findViewById(R.id.dots_details);
		btn_add = (Button) findViewById(R.id.item_btn_add);
		btn_count = (Button) findViewById(R.id.item_btn_count);
		btn_deef = (Button) findViewById(R.id.item_btn_deef);
		goodsPrice = (TextView) findViewById(R.id.goodsPrice);
		text_sumPrice = (TextView) findViewById(R.id.text_sumPrice);
		text_sumPrice_left = (TextView) findViewById(R.id.text_sumPriceLeft);
		now_price = (TextView) findViewById(R.id.now_price);
		marketPrice = (TextView) findViewById(R.id.marketPrice);
		goodsUnitInfo = (TextView) findViewById(R.id.goodsUnitInfo);
		placeOfOriginInfo = (TextView) findViewById(R.id.placeOfOriginInfo);
		weightInfo = (TextView) findViewById(R.id.weightInfo);
		discountInfo = (TextView) findViewById(R.id.discountInfo);
		specificInfo = (TextView) findViewById(R.id.specificInfo);
		gradeInfo = (TextView) findViewById(R.id.gradeInfo);
		unitPriceInfo = (TextView)findViewById(R.id.unitPriceInfo);
		btn_share = (ImageView) findViewById(R.id.vp_share_img);
		btn_curve = (ImageView)findViewById(R.id.btn_curve);
		layout_graphicinfo = (RelativeLayout) findViewById(R.id.layout_graphicinfo);
		layout_guarantee = (RelativeLayout) findViewById(R.id.layout_guarantee);
		btn_backtolist = (RelativeLayout) findViewById(R.id.btn_backtolist);
		goodsName = (TextView) findViewById(R.id.goodsName);
		goodsInfo = (TextView) findViewById(R.id.goodsInfo);
		collection_img = (CheckBox) findViewById(R.id.collection_img);
		layout_sure = (LinearLayout) findViewById(R.id.layout_sure);
		layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
		refreshView = (PullToRefreshLayout) findViewById(R.id.refreshView);
		webView = (WebView) findViewById(R.id.webView);
		guaranteeList = (ListView) findViewById(R.id.guaranteeList);
		split_guarantee = findViewById(R.id.split_guarantee);

		refreshView.setWebView(webView);
		marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		btn_add.setOnClickListener(this);
		btn_deef.setOnClickListener(this);
		collection_img.setOnClickListener(this);
		layout_sure.setOnClickListener(this);
		btn_backtolist.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_curve.setOnClickListener(this);
		refreshView.setOnRefreshListener(new PullToLoadDetailListener());
		// Zero items in the cart shows only the add button; otherwise the count and minus buttons
		// show too.
		if (carCount == 0) {
			setViewVisiableBySynchronization(btn_add);
			setViewGoneBySynchronization(btn_count);
			setViewGoneBySynchronization(btn_deef);
		} else {
			btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_add));
			setViewVisiableBySynchronization(btn_add);
			setViewVisiableBySynchronization(btn_count);
			setViewVisiableBySynchronization(btn_deef);
		}
		// Lists start empty and are filled in initBannerList and updateBanner after the response
		// arrives.
		dots = CollectionUtil.newArrayList();
		imageViews = CollectionUtil.newArrayList();
		bannerList = CollectionUtil.newArrayList();

	}

	public void showItemData() {

		// Renders the unit price with the product's unit after a slash.
		goodsPrice.setText(PriceUtil.showPriceNonUnit(item.getPrice()) + "/" + item.getUnit());

		if (item.getIsCollect() == 1) {
			collection_img.setChecked(true);
		} else {
			collection_img.setChecked(false);
		}
		goodsName.setText(item.getName());
		goodsInfo.setText(item.getInfos());
		weightInfo.setText(item.getWeight());
		specificInfo.setText(item.getSpecification());
		gradeInfo.setText(item.getGrade());
		// unitPrice comes from the Intent, not from the response.
		unitPriceInfo.setText(PriceUtil.showPriceYang(Integer.valueOf(unitPrice).intValue())+"/斤");
		marketPrice.setText("市场均价 " + PriceUtil.showPriceYang(item.getMarketPrice()));
		btn_count.setText("" + carCount);
		goodsUnitInfo.setText(item.getGoodsUnit());
		placeOfOriginInfo.setText(item.getGoodsAddr());
		text_sumPrice.setText("合计： " + PriceUtil.showPriceYang(sumPrice));
		text_sumPrice_left.setText("总额： " + PriceUtil.showPriceYang(sumPrice));
		now_price.setText("购物车  (" + fruitCount + ")");

		// The bottom cart bar and its divider show only when the cart holds at least one item.
		if (fruitCount < 1) {
			setViewGoneBySynchronization(layout_bottom,split_guarantee);
		} else {
			setViewVisiableBySynchronization(layout_bottom,split_guarantee);
		}

		// The guarantee section is hidden when the product has no guarantee entries.
		if (item.getGuaranteeList().size() < 1) {
			setViewGoneBySynchronization(layout_guarantee);
		} else {
			setViewVisiableBySynchronization(layout_guarantee);
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				guaranteeList.setAdapter(new GuaranteeAdapter(GoodsDetailsActivity.this));
				// Resizes the list to fit its rows.
				LvHeightUtil.setDetailForListView(guaranteeList);

			}
		});

		// Loads the thumbnail used for WeChat sharing in the background
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The stream is closed in the finally block even if decoding fails; on failure
				// bitmap stays null and sharing goes on without a thumbnail.
				try {
					InputStream in = new URL(item.getFirstImg()).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Order matters: updateUI writes the new count into item, so the cache and the server call
		// both receive the updated quantity.
		case R.id.item_btn_add:
			updateUI(1);
			saveShopCartCache(item);
			updateUserCart(item.getProductId(), item.getCarCount());
			break;
		case R.id.item_btn_deef:
			updateUI(2);
			saveShopCartCache(item);
			updateUserCart(item.getProductId(), item.getCarCount());
			break;
		case R.id.layout_sure:
			clickShopCart();
			break;
		case R.id.btn_backtolist:
			clickToBack();
			break;
		case R.id.collection_img:
			changeCollect(v);
			break;
		case R.id.vp_share_img:
			clickToShare();
			break;
		case R.id.btn_curve:
			clickToCurve();
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Stops further banner scroll ticks.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}

	public void saveShopCartCache(FruitItemBean item) {
		// addItem returns the whole cached cart; its item total goes to the home screen's cart
		// badge.
		ShopCartBean shopBean = shenApplication.addItem(item, null);
		int allNums = shopBean.getAllNums();
		// Blocks the calling thread for 10 ms before the badge update.
		SystemClock.sleep(10L);
		shenApplication.homeActivity.updateShoppingCartNum(allNums);
	}

	public void initData() {
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		// Server address comes from configuration; the user id and password go with every request.
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.goodsdetails.url"));
		request.addParameter("itemId", itemId);
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		ProgressDialog progress = showProgressDialog(R.string.app_up_data);
		// The dismiss listener is the only place the response is consumed.
		progress.setOnDismissListener(new LoadItemInfoFruits());
		indexResponseFuture = shenApplication.asyInvoke(new ThreadHelper(progress, request));
	}

	/**
	 * Splits a comma-separated image list into banners, for example "a.jpg,b.jpg" gives ids 0 and
	 * 1; null or empty input adds nothing and does not start the pager.
	 */
	public void initBannerList(String imgs) {
		if (StringUtil.isNotEmpty(imgs)) {
			String[] img = imgs.split(",");
			int size = img.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					BannerBean b = new BannerBean();
					b.setId(i);
					b.setImageUrl(img[i]);
					bannerList.add(b);
				}
				updateBanner();
			}
		}

	}

	/**
	 * For each banner builds a page ImageView and a 15×15 dot followed by a 15×15 spacer, with the
	 * first dot focused.
	 */
	public void updateBanner() {
		if (bannerList != null && bannerList.size() > 0) {
			int i = 0;
			for (BannerBean b : bannerList) {
				i++;
				ImageView imageView = new ImageView(getBaseContext());
				shenApplication.display(imageView, b.getImageUrl());
				ViewGroup.LayoutParams img_param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(img_param);
				imageView.setDrawingCacheEnabled(true);
				imageViews.add(imageView);
				View v = new View(getBaseContext());
				if (i == 1) {
					// 默认选中第一张图片
					v.setBackgroundResource(R.drawable.dot_focused);
				} else {
					v.setBackgroundResource(R.drawable.dot_normal);
				}
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(15, 15);
				v.setLayoutParams(params);
				View space = new View(getBaseContext());
				ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(15, 15);
				space.setLayoutParams(param);
				dots_details.addView(v);
				dots_details.addView(space);
				dots.add(v);
			}
		}
		// First scroll tick after 1 second, then one every 2 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
		myadapter = new MyAdapter();
		// 加载视图
		goodsDetailsVp.setAdapter(myadapter);
		// The page listener keeps the dots and currentItem in step with manual swipes.
		goodsDetailsVp.setOnPageChangeListener(new MyPageChangeListener());

	}

	/**
	 * Type 1 adds one unit and any other value removes one. Example: carCount 1, price 500, type 2
	 * gives carCount 0, so the add button takes its default icon, the count and minus buttons
	 * hide, and sumPrice drops by 500.
	 */
	public void updateUI(int type) {
		double countP = item.getPrice();

		if (type == 1) {
			carCount += 1;
			fruitCount += 1;
			count += 1;
		} else {
			carCount -= 1;
			fruitCount -= 1;
			count -= 1;
		}

		if (carCount > 0) {
			btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_add));
			setViewVisiableBySynchronization(btn_add);
			setViewVisiableBySynchronization(btn_count);
			setViewVisiableBySynchronization(btn_deef);
		} else {
			btn_add.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_add_default));
			setViewVisiableBySynchronization(btn_add);
			setViewGoneBySynchronization(btn_count);
			setViewGoneBySynchronization(btn_deef);
		}

		// Shows the bare price without the unit suffix that showItemData added.
		goodsPrice.setText(PriceUtil.showPriceNonUnit(countP));

		item.setCarCount(count);
		btn_count.setText("" + count);
		if (type == 1) {
			sumPrice += countP;
		} else {
			sumPrice -= countP;
		}
		text_sumPrice.setText("合计： " + PriceUtil.showPriceYang(sumPrice));
		text_sumPrice_left.setText("总额： " + PriceUtil.showPriceYang(sumPrice));
		now_price.setText("购物车  (" + fruitCount + ")");
		// Unlike showItemData, only the bottom bar is toggled here; the guarantee divider keeps
		// its earlier state.
		if (fruitCount < 1) {
			setViewGoneBySynchronization(layout_bottom);
		} else {
			setViewVisiableBySynchronization(layout_bottom);
		}
	}

	/**
	 * The checkbox has already toggled when the click arrives, so isChecked is the new state:
	 * checked sends 1, unchecked sends 2.
	 */
	public void changeCollect(View v) {
		if (shenApplication.isLogin()) {
			if (v.getId() == R.id.collection_img) {
				if (collection_img.isChecked()) {
					loadCollectionData(1);
				} else {
					loadCollectionData(2);
				}
			}
		} else {
			toastShort("请登录!");
			// A logged-out user's tick is undone before the login screen opens with flags 1.
			collection_img.setChecked(false);
			Intent intent = new Intent();
			intent.setClass(getBaseContext(), LoginActivity.class);
			intent.putExtra("flags", 1);
			startActivity(intent);
		}
	}

	public void clickShopCart() {
		Intent intent = new Intent(this, MainActivity.class);
		// Sets an application-wide flag before opening MainActivity, then closes this screen.
		shenApplication.is2TabShopoing = true;
		startActivity(intent);
		finish();
	}

	public void clickToBack() {
		Intent i = new Intent(this, ItemListActivity.class);
		// Returns result code 1 to the caller before closing.
		setResult(1, i);
		finish();
	}

	public void clickToCurve(){
		Intent i = new Intent(this,HelpActivity.class);
		i.putExtra("itemId",itemId);
		i.putExtra("type",ActivityResultCode.CURVE);
		startActivity(i);
	}
	
	/**
	 * Passes the full screen width and half the screen height as the dialog's window offsets.
	 */
	public void clickToShare() {
		Window window = getWindow();
		int width = window.getWindowManager().getDefaultDisplay().getWidth();// 宽
		int halfHeight = window.getWindowManager().getDefaultDisplay().getHeight() / 2;// 高

		// 1.0 and 0.15 are the dialog's width and height as fractions of the screen.
		shareDialog = new ShareDialog(this, R.style.notifyDialog, 1.0, 0.15);
		shareDialog.showDialog(width, halfHeight);
	}

	public void loadCollectionData(int isCollection) {
		RemoteManager remoteManager = RemoteManager.getPostOnceRemoteManager();
		Request request = remoteManager.createQueryRequest(Config.getConfig().getProperty("weidu.item.collect.url"));
		request.addParameter("operationId", item.getProductId());
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		request.addParameter("isCollection", isCollection);
		request.addParameter("type", 1);
		// Result is handled by UpdateCollectionListener; the checkbox is not reverted on failure.
		shenApplication.asyInvoke(new ThreadAid(new UpdateCollectionListener(), request));
	}

	public void updateUserCart(int id, int num) {
		RemoteManager manager = RemoteManager.getPostOnceRemoteManager();
		Request request = manager.createQueryRequest(Config.getConfig().getProperty("weidu.updateUserCart.url"));
		request.addParameter("userId", shenApplication.findLoginUserInfo().getUserId());
		request.addParameter("psw", shenApplication.findLoginUserInfo().getPsw());
		request.addParameter("itemId", id);
		request.addParameter("buyNum", num);

		shenApplication.asyInvoke(new ThreadAid(new UpdateUserCartListener(), request));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mTencent exists only after the QQ button has been pressed, so the result is forwarded
		// only then.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void share() {
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", "http://a.app.qq.com/o/simple.jsp?pkgname=com.dornenor.client.supplychain");
		// Price is divided by 100 to show yuan, for example name "Pear" with price 1250 gives
		// "Pear12.5元".
		bundle.putString("title",
				item.getName() + item.getPrice() / 100.00 + "元");
		bundle.putString("imageUrl", item.getFirstImg());
		bundle.putString("summary", "能省干嘛不省,你也一起来吧");
		// Needs mTencent and listener, which the QQ button sets just before calling here.
		mTencent.shareToQQ(this, bundle, listener);
	}

	private void wechatShare(int flag) throws MalformedURLException {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.dornenor.client.supplychain";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = item.getName() + item.getPrice() / 100.00 + "元";
		msg.description = "能省干嘛不省,你也一起来吧";
		// The thumbnail is used only if the background download has finished; it is scaled to
		// 150×150.
		if (bitmap != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
			msg.setThumbImage(thumbBmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Flag 0 sends to a chat; any other value posts to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Swaps in an empty layout and then drops this activity's references to its views.
		setContentView(R.layout.empty_view);
		goodsDetailsVp = null;
		dots_details = null;
		btn_add = null;
		btn_deef = null;
		btn_count = null;
		goodsPrice = null;
		marketPrice = null;
		text_sumPrice = null;
		text_sumPrice_left = null;
		now_price = null;
		goodsName = null;
		goodsInfo = null;
		goodsUnitInfo = null;
		placeOfOriginInfo = null;
		weightInfo = null;
		discountInfo = null;
		specificInfo = null;
		gradeInfo = null;
		layout_graphicinfo = null;
		btn_backtolist = null;
		layout_guarantee = null;
		layout_sure = null;
		layout_bottom = null;
		btn_share = null;
		guaranteeList = null;
		split_guarantee = null;
	}

	/**
	 * Turns each QQ share outcome (success, error, cancel) into a short toast.
	 */
	private class BaseUiListener implements IUiListener {

		protected void doComplete(JSONObject values) {
			toastShort("分享成功");
		}

		@Override
		public void onComplete(Object response) {
			doComplete((JSONObject) response);

		}

		@Override
		public void onError(UiError e) {
			toastShort("分享失败");

		}

		@Override
		public void onCancel() {
			toastShort("用户取消分享");
		}

	}

	class ShareDialog extends Dialog {

		private RelativeLayout btn_wechat, btn_friendster, btn_qq;
		/**
		 * Fractions of screen width and height applied when the dialog is first created.
		 */
		private double wPercent, yPercent; // 宽高占屏幕的比例

		public ShareDialog(Context context) {
			super(context);
		}

		public ShareDialog(Context context, int theme, double wPercent, double yPercent) {
			super(context, theme);
			this.wPercent = wPercent;
			this.yPercent = yPercent;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_share);

			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// For example a 1080×1920 display with 1.0 and 0.15 gives a 1080×288 window.
			params.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * wPercent); // 宽度
			params.height = (int) (window.getWindowManager().getDefaultDisplay().getHeight() * yPercent); // 高度
			window.setAttributes(params);

			btn_wechat = (RelativeLayout) findViewById(R.id.btn_wechat);
			btn_friendster = (RelativeLayout) findViewById(R.id.btn_friendster);
			btn_qq = (RelativeLayout) findViewById(R.id.btn_qq);

			btn_qq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A new instance and listener are created on every press, just before share()
					// reads them.
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext()); // 参数分别为腾讯申请的APP_ID，以及自已的appContext。
					listener = new BaseUiListener();
					share();
					shareDialog.cancel();
				}
			});
			btn_wechat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						wechatShare(0);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					shareDialog.cancel();
				}
			});
			btn_friendster.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						wechatShare(1);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					shareDialog.cancel();
				}
			});

		}

		/**
		 * Window position and animation are set before show(), which triggers onCreate and sizing
		 * on first display.
		 */
		public void showDialog(int x, int y) {
			windowDeploy(x, y);
			// 设置点击外围可取消
			setCanceledOnTouchOutside(true);
			show();
		}

		// 设置窗口显示
		public void windowDeploy(int x, int y) {
			Window window = getWindow(); // 得到对话框
			window.setWindowAnimations(R.style.dialogWithShare); // 设置对话框动画
			window.setBackgroundDrawableResource(R.color.white); // 设置对话框背景为白色
			WindowManager.LayoutParams wl = window.getAttributes();
			// Offsets for the window's position on screen.
			wl.x = x;
			wl.y = y;
			window.setAttributes(wl);
		}
	}

	/**
	 * Reports cart-sync failures; the local counts and cache are not rolled back.
	 */
	class UpdateUserCartListener implements ThreadListener {

		@Override
		public void onPostExecute(Response response) {
			if (response == null) {
				// A null response is reported on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}
				});
			} else {
				if (!response.isSuccess()) {
					toastShort(response.getMessage());
				}
			}

		}
	}

	// 下拉加载 图文详情
	class PullToLoadDetailListener implements PullToRefreshLayout.OnRefreshListener {

		/**
		 * Only ends the pull-down gesture after 2 seconds, reporting code 0.
		 */
		@Override
		public void onRefresh(final PullToRefreshLayout layout) {
			new Handler() {
				public void handleMessage(Message msg) {
					layout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			// Passes the product's detail link and this activity to the layout, then ends the
			// gesture after 2 seconds.
			pullToRefreshLayout.setLinkurl(item.getGraphicDetails());
			pullToRefreshLayout.setmContext(GoodsDetailsActivity.this);
			new Handler() {
				public void handleMessage(Message msg) {
					pullToRefreshLayout.refreshFinish(0);
				}
			}.sendEmptyMessageDelayed(0, 2000);

		}

	}

	// 收藏
	class UpdateCollectionListener implements ThreadListener {

		@Override
		public void onPostExecute(Response response) {
			if (response == null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						toastShort("网络请求失败，请重新刷新");
					}
				});
			} else {
				if (!response.isSuccess()) {
					toastShort(response.getMessage());
				}
			}

		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently focused, so only it is reset on the next selection.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Writing currentItem lets auto-scroll continue from the page the user swiped to.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}

	/**
	 * Pages are the prebuilt ImageViews in imageViews; the same instance is added and removed for
	 * a position, so identity is enough in isViewFromObject.
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * 获得当前界面数
		 */
		@Override
		public int getCount() {
			return bannerList.size();
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * 是从ViewGroup中移出当前View
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 返回一个对象，这个对象表明了PagerAdapter适配器选择哪个对象放在当前的ViewPager中
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// No pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	/**
	 * Page index shared by ScrollTask, MyPageChangeListener and the handler.
	 */
	private int currentItem = 0;

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (goodsDetailsVp) {
				// Advances and wraps, for example with 3 images index 2 becomes 0; the page change
				// is posted to handler because the pager must be changed on the UI thread.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * Created along with the activity, so its messages are handled on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			goodsDetailsVp.setCurrentItem(currentItem);
		};
	};

	/**
	 * Rows come straight from item's guarantee list; getView reuses recycled rows through
	 * ViewHolder.
	 */
	private class GuaranteeAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GuaranteeAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return item.getGuaranteeList().size();
		}

		@Override
		public Object getItem(int position) {
			return item.getGuaranteeList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_guarantee, null);
				holder = new ViewHolder();
				holder.txt_gtitle = (TextView) convertView.findViewById(R.id.txt_gtitle);
				holder.txt_gintro = (TextView) convertView.findViewById(R.id.txt_gintro);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Guarantee guarantee = item.getGuaranteeList().get(position);
			holder.txt_gtitle.setText(guarantee.getTitle());
			holder.txt_gintro.setText(guarantee.getIntro());
			return convertView;
		}

		final class ViewHolder {
			TextView txt_gtitle;
			TextView txt_gintro;
		}
	}

	/**
	 * Runs on dialog dismissal: get() waits for the response, then the "data" object is parsed
	 * into item and the banner and text are rendered. A null response does nothing, a failed one
	 * shows its message, and any exception shows a network toast.
	 */
	class LoadItemInfoFruits implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (indexResponseFuture != null) {
				try {
					Response response = indexResponseFuture.get();
					if (response != null) {
						if (response.isSuccess()) {
							JSONObject json = JsonUtil.getJSONObject(JsonUtil.getJsonObject(response.getModel()),
									"data");
							item = new FruitInfoHelper(new FruitBaseHelper()).getJsonData(json);
							// Rendering is skipped if parsing gives no item.
							if (item != null) {
								initBannerList(item.getImgs());
								showItemData();
							}
						} else {
							toastShort(response.getMessage());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					toastShort("网络请求失败，请重新刷新");
				}
			}
		}
	}
}
