/*
 * Home screen with four bottom tabs, each shown as a Fragment in realtabcontent rather than as
 * TabHost content. TAB_TAGS fixes the tags and their order, and addTab, newFragment and onResume
 * all refer to tabs by their index in it. On every tab change, showFragment attaches or adds the
 * chosen tab's Fragment and detaches the others. The cart badge is found in addTab for index 1 and
 * updated through updateShoppingCartNum, which may be called from any thread. Flags on the
 * application make onResume jump to the cart tab or the order tab.
 */
package com.dornenor.client.supplychain.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.broadcast.ActivityCallBrige;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

/**
 * 首页：底部四个标签（商品、购物车、订单、我的），每个标签是一个Fragment，显示在realtabcontent中。
 */
public class MainActivity extends FragmentActivity {

	/** 标签的tag，顺序即标签序号：0 商品，1 购物车，2 订单，3 我的 */
	private static final String[] TAB_TAGS = { "goods", "shoppingcart", "orderhistory", "usercenter" };

	/**
	 * Public so that code outside this activity can switch tabs.
	 */
	public TabHost mTabHost;
	private ChenApplication shenApplication;
	private TextView shopping_cart_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		shenApplication = (ChenApplication) getApplication();
		// Stored on the application object, so code that holds the application can reach this
		// activity.
		shenApplication.homeActivity = this;

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		addTab(0, R.string.tab_goods, R.drawable.nav_cate, R.layout.home_tab_layout);
		// The cart tab uses its own indicator layout, the one that holds the shopping_cart_num
		// badge looked up in addTab.
		addTab(1, R.string.tab_order, R.drawable.nav_shoppingcart, R.layout.home_tab_shoppingcart);
		addTab(2, R.string.tab_orderhistory, R.drawable.nav_history, R.layout.home_tab_layout);
		addTab(3, R.string.tab_usercenter, R.drawable.nav_userchenter, R.layout.home_tab_layout);
		// 切换标签时在realtabcontent中显示对应的Fragment；先显示当前标签（商品页）
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				showFragment(tabId);
			}
		});
		// The listener is set after the tabs are added, so the initial current tab gets no change
		// callback; its Fragment is shown here directly.
		showFragment(mTabHost.getCurrentTabTag());

		// 购物车角标显示本地缓存的购物车数量
		ShopCartBean localShop = PreferenceUtil.getCacheCart();
		int allNums = 0;
		if (localShop != null) {
			allNums = localShop.getAllNums();
		}
		updateShoppingCartNum(allNums);

		// 推送的币提醒消息（type为1）：用户的余额、积分已变化，回到“我的”页面时重新登录刷新用户信息
		ActivityCallBrige.getInstance().setOnMethodCallback(new ActivityCallBrige.OnMethodCallback() {
			@Override
			public void doMethod() {
				shenApplication.isNeedCheckLogin = true;
			}
		});
	}

	private void addTab(int index, int nameId, int iconId, int layoutId) {
		View indicator = LayoutInflater.from(this).inflate(layoutId, null);
		ImageView tab_icon = (ImageView) indicator.findViewById(R.id.tab_icon);
		TextView tab_name = (TextView) indicator.findViewById(R.id.tab_name);
		tab_icon.setImageResource(iconId);
		tab_name.setText(nameId);
		// shopping_cart_num stays null until tab 1 is added, so updateShoppingCartNum must not run
		// before these addTab calls; here it is called after them.
		if (index == 1) {
			shopping_cart_num = (TextView) indicator.findViewById(R.id.shopping_cart_num);
		}
		TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_TAGS[index]).setIndicator(indicator)
				.setContent(new TabHost.TabContentFactory() {
					@Override
					public View createTabContent(String tag) {
						// 标签内容由Fragment显示，这里只给一个空的View
						return new View(MainActivity.this);
					}
				});
		mTabHost.addTab(spec);
	}

	/**
	 * 显示tag对应的Fragment，其他标签的Fragment detach；每次显示都重新创建视图，标签页因此刷新数据
	 */
	private void showFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		// 上一次切换可能还未执行，先执行，才能找到已加入的Fragment
		fm.executePendingTransactions();
		FragmentTransaction ft = fm.beginTransaction();
		// All four tags are walked on every switch, so only the chosen tab stays attached.
		// Switching from goods to orderhistory, for example, detaches goods and adds an
		// OrderListActivity if none exists, or re-attaches the existing one.
		for (String t : TAB_TAGS) {
			Fragment f = fm.findFragmentByTag(t);
			if (t.equals(tag)) {
				if (f == null) {
					ft.add(R.id.realtabcontent, newFragment(t), t);
				} else {
					ft.attach(f);
				}
			} else if (f != null) {
				ft.detach(f);
			}
		}
		ft.commit();
	}

	private Fragment newFragment(String tag) {
		// Any tag other than tags 1 to 3 gets the goods Fragment, CategoryActivity.
		if (TAB_TAGS[1].equals(tag)) {
			return new ShoppingCartActivity();
		} else if (TAB_TAGS[2].equals(tag)) {
			return new OrderListActivity();
		} else if (TAB_TAGS[3].equals(tag)) {
			return new UserCenterActivity();
		}
		return new CategoryActivity();
	}

	/**
	 * 更新购物车角标的数量，为0时隐藏
	 */
	public void updateShoppingCartNum(final int num) {
		// Posted to the UI thread, so callers off the main thread can update the badge.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (num > 0) {
					shopping_cart_num.setText(String.valueOf(num));
					shopping_cart_num.setVisibility(View.VISIBLE);
				} else {
					shopping_cart_num.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从商品页“去购物车”或下单后回到首页时切换到对应的标签
		if (shenApplication.is2TabShopoing) {
			shenApplication.is2TabShopoing = false;
			mTabHost.setCurrentTab(1);
		}
		if (ChenApplication.is2TabOrderHistory) {
			ChenApplication.is2TabOrderHistory = false;
			mTabHost.setCurrentTab(2);
		}
	}
}
