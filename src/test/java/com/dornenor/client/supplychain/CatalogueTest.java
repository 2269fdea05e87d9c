/*
 * Covers the catalogue screens: category lists with sorting and paging, product details, search,
 * sharing and the price chart. Each test builds an activity from the Intent the app would send,
 * then waits with idleUntil for background loads answered by ShopServer. The store is locked with
 * synchronized whenever the test reads or changes it, because the app's requests use it on other
 * threads. Holding the lock also holds back the server's replies, which some tests use to keep a
 * request in flight.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.GoodsDetailsActivity;
import com.dornenor.client.supplychain.activities.HelpActivity;
import com.dornenor.client.supplychain.activities.ItemListActivity;
import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.SearchGoodsActivity;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.ShopServer;
import backend.Store;

/**
 * The catalogue: product lists, product details, search, and the cart count kept in step.
 */
public class CatalogueTest extends ShopTestCase {

	/** the home screen as far as the catalogue needs it: it registers itself and holds the cart badge */
	private static MainActivity home() {
		// Only create() is run: the activity is never started or resumed.
		return Robolectric.buildActivity(MainActivity.class).create().get();
	}

	private static String badge(MainActivity home) {
		TextView num = home.findViewById(R.id.shopping_cart_num);
		// A hidden badge reads as "", so an empty cart is never mistaken for stale text.
		return num.getVisibility() == View.VISIBLE ? num.getText().toString() : "";
	}

	/**
	 * Passes the three extras a category tap sends: the category id, its title, and the parent
	 * level.
	 */
	private static ItemListActivity itemList(int cateId, String cateName, int upLevelId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemListActivity.class);
		intent.putExtra("cateId", cateId);
		intent.putExtra("cateName", cateName);
		intent.putExtra("upLevelId", upLevelId);
		return Robolectric.buildActivity(ItemListActivity.class, intent).setup().get();
	}

	/** the details of the item in row 0 of a list screen, opened as its picture does */
	private static GoodsDetailsActivity openDetails(Activity from, ListView list) {
		// Opens the details through the row's picture and waits for the weight text, which is
		// filled only once the item has loaded.
		row(list, 0).findViewById(R.id.fruit_img).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		GoodsDetailsActivity details = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		idleUntil(() -> text(details, R.id.weightInfo).length() > 0);
		return details;
	}

	/** the shown row of this position, after the list has laid out */
	private static View row(ListView list, int position) {
		// Rows are indexed from the first visible position. The wait covers rows not yet laid out
		// after a scroll.
		idleUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int serverCart(int userId, int itemId) {
		synchronized (ShopServer.store()) {
			return ShopServer.store().user(userId).buyNum(itemId);
		}
	}

	private static int localCart() {
		ShopCartBean cart = PreferenceUtil.getCacheCart();
		// No cached cart counts as 0 units.
		return cart == null ? 0 : cart.getAllNums();
	}

	@Test
	public void productListSortsAndPages() {
		login("13800000002");
		// Category 101 holds 12 apples, served in pages of 10.
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		View first = row(list, 0);
		assertEquals("苹果", text(activity, R.id.cat_title));
		assertEquals("红富士苹果（特级）\n烟台产", text(first, R.id.fruit_name));
		assertEquals("¥68.0/箱", text(first, R.id.fruit_Price));
		assertEquals("78.0", text(first, R.id.fruit_marketPrice));
		// The market price is drawn with the strike-through paint flag.
		assertTrue((((TextView) first.findViewById(R.id.fruit_marketPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("单价：¥6.8/斤", text(first, R.id.fruit_unitprice));
		assertEquals("约10斤", text(first, R.id.fruit_weight));
		assertTrue(shown(activity, R.id.layout_condition));
		// the unpriced 4th apple is bound into the recycled view of a priced one
		assertEquals("", text(list.getAdapter().getView(3, first, list), R.id.fruit_unitprice));

		CheckBox arrow = activity.findViewById(R.id.check_fav);
		// The first sort tap orders one way and checks the arrow; the second reverses the order
		// and clears it. The sales button then orders by sales.
		activity.findViewById(R.id.btn_sort).performClick();
		idleUntil(() -> text(row(list, 0), R.id.fruit_name).equals("蛇果（进口）\n"));
		assertEquals("花牛苹果（礼盒）\n", text(row(list, 1), R.id.fruit_name));
		assertTrue(arrow.isChecked());
		activity.findViewById(R.id.btn_sort).performClick();
		idleUntil(() -> text(row(list, 0), R.id.fruit_name).equals("丑苹果（散装）\n"));
		assertEquals("秦冠苹果", text(row(list, 1), R.id.fruit_name));
		assertFalse(arrow.isChecked());
		activity.findViewById(R.id.btn_salenum).performClick();
		idleUntil(() -> text(row(list, 1), R.id.fruit_name).equals("冰糖心苹果"));
		assertEquals("丑苹果（散装）\n", text(row(list, 0), R.id.fruit_name));

		// drawing the last row loads the next page in the same order, which the server ends after 12 apples
		list.setSelection(9);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		// Twelve distinct names show that the second page neither repeats nor skips items.
		assertEquals(12, new HashSet<>(names(list)).size());
		assertEquals("青苹果（进口）", names(list).get(11));
	}

	private static void password(String psw) {
		synchronized (ShopServer.store()) {
			ShopServer.store().user(2).password = psw;
		}
	}

	@Test
	public void aPageTheServerRefusesLeavesTheListReadyForTheNextLoad() {
		login("13800000002");
		// The real password is kept so it can be restored after each refused request.
		String psw = ShopServer.store().user(2).password;
		// the password was changed elsewhere: page 1 is refused, a tap on sales loads it once it is back
		password("changed");
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntilToast("登录信息已失效，请重新登录");
		password(psw);
		activity.findViewById(R.id.btn_salenum).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 10);

		// page 2 is refused, and asked for again when the last row is drawn again
		password("changed");
		// Toasts are reset, so the next wait can only be met by a new refusal.
		ShadowToast.reset();
		list.setSelection(9);
		idleUntilToast("登录信息已失效，请重新登录");
		password(psw);
		// Scrolling back and waiting for row 0 makes the later jump to row 9 a fresh draw of the
		// last row, which asks for page 2 again.
		list.setSelection(0);
		row(list, 0);
		list.setSelection(9);
		idleUntil(() -> list.getAdapter().getCount() == 12);

		// sort is tapped while the list still slides from a flick, before the sorted page is back
		synchronized (ShopServer.store()) {
			// While the lock is held the sorted page cannot arrive. idleFor lets the fling run 100
			// ms with the sort already tapped, and releasing the lock lets the sorted first page
			// of 10 replace the list.
			list.fling(3000);
			activity.findViewById(R.id.btn_sort).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		idleUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals("蛇果（进口）\n", text(row(list, 0), R.id.fruit_name));
	}

	@Test
	public void drawingTheLastRowAgainDuringALoadSkipsNoPage() {
		synchronized (ShopServer.store()) {
			// 22 apples: three pages
			for (int id = 30; id < 40; id++) {
				Store.Item apple = new Store.Item();
				apple.id = apple.sortValue = id;
				apple.catId = 101;
				apple.name = "苹果" + id;
				ShopServer.store().items.put(id, apple);
			}
		}
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		// page 2 is still on its way while the user scrolls up and down again
		synchronized (ShopServer.store()) {
			// The lock keeps page 2 pending while the last row is drawn twice. The counts 20 and
			// then 22 prove that no page was skipped or loaded twice.
			for (int position : new int[] { 9, 0, 9 }) {
				list.setSelection(position);
				row(list, position);
			}
		}
		idleUntil(() -> list.getAdapter().getCount() == 20);
		list.setSelection(19);
		idleUntil(() -> list.getAdapter().getCount() == 22);
	}

	/**
	 * Reads the adapter's items rather than the views, so rows that are not laid out are included.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FruitItemBean) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void oftenBoughtListsTheFruitTheUserOrderedBefore() throws InterruptedException {
		login("13800000001");
		// Category 901 with parent -1 is the often-bought list: nine items from user 1's earlier
		// orders, with no paging and no sort bar.
		ItemListActivity activity = itemList(901, "常购水果", -1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 9);
		// the list has no pages: drawing its last row loads nothing more
		list.setSelection(8);
		// The looper is idled, background work finished and the looper idled again, so any load
		// the last row might start has completed before counting.
		shadowOf(Looper.getMainLooper()).idle();
		finishBackgroundWork();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> names = names(list);
		assertEquals(9, names.size());
		assertTrue(names.toString(), names.containsAll(Arrays.asList("红富士苹果（特级）烟台产", "砂糖橘（精品）", "海南香蕉", "泰国山竹（进口）")));
		assertFalse(names.contains("上海青"));
		assertFalse(shown(activity, R.id.layout_condition));
	}

	@Test
	public void notLoggedInSeesTheNoticeAndAnAdditionTheServerRefusesIsNotCached() {
		// Not logged in, the list shows a notice that mentions logging in, yet still loads. The
		// server refuses the add, the progress dialog closes, and nothing is cached.
		ItemListActivity activity = itemList(101, "苹果", 1);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertTrue(((TextView) ((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0)).getText()
				.toString().contains("登录"));
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		row(list, 0).findViewById(R.id.btn_add_).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(() -> !progress.isShowing());
		assertEquals(0, localCart());
	}

	@Test
	public void addingAndRemovingUnitsKeepsBothCartsAndTheBadgeInStep() {
		login("13800000002");
		MainActivity home = home();
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		row(list, 0).findViewById(R.id.btn_add_).performClick();
		// Both the cache and the badge are waited on, because they update separately.
		idleUntil(() -> localCart() == 1 && "1".equals(badge(home)));
		assertEquals(1, serverCart(2, 1));
		row(list, 0).findViewById(R.id.btn_add_).performClick();
		idleUntil(() -> serverCart(2, 1) == 2);
		assertEquals(2, localCart());
		assertEquals("2", badge(home));
		assertEquals("2", text(row(list, 0), R.id.btn_count_));
		// 2 × 68.0 = 136.0 and 2 × 78.0 = 156.0 for the two units of item 1.
		assertEquals("苹果合计： ¥136.0", text(activity, R.id.text_sumPrice));
		assertEquals("市场价： ¥156.0", text(activity, R.id.text_sumPriceLeft));
		assertEquals("购物车  (2)", text(activity, R.id.now_price));
		assertTrue(shown(activity, R.id.layout_item_bottom));

		row(list, 0).findViewById(R.id.btn_deef_).performClick();
		idleUntil(() -> serverCart(2, 1) == 1);
		row(list, 0).findViewById(R.id.btn_deef_).performClick();
		idleUntil(() -> serverCart(2, 1) == 0);
		// At 0 units the badge reads "", and the bottom bar and the minus button are hidden.
		assertEquals(0, localCart());
		assertEquals("", badge(home));
		assertFalse(shown(activity, R.id.layout_item_bottom));
		assertTrue(row(list, 0).findViewById(R.id.btn_deef_).getVisibility() != View.VISIBLE);

		// The cart button opens MainActivity with is2TabShopoing set and finishes the list.
		activity.findViewById(R.id.layout_sure).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.is2TabShopoing);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHomeTabsCartSyncGivesTheListItsCounts() {
		login("13800000001");
		// A full setup of MainActivity syncs user 1's server cart into the cache (3 units). The
		// list then shows item 1's count of 2 without any tap.
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> "3".equals(badge(home)));
		assertEquals(3, localCart());
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		assertEquals("2", text(row(list, 0), R.id.btn_count_));
		assertEquals("购物车  (3)", text(activity, R.id.now_price));
		assertEquals("苹果合计： ￥136.00", text(activity, R.id.text_sumPrice));
	}

	/** the details of the first apple, opened from its category list */
	private static GoodsDetailsActivity appleDetails(ItemListActivity[] from) {
		ItemListActivity activity = itemList(101, "苹果", 1);
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> list.getAdapter().getCount() == 10);
		if (from != null) {
			from[0] = activity;
		}
		return openDetails(activity, list);
	}

	@Test
	public void detailsShowTheProductAndTheirButtonsChangeTheCarts() {
		login("13800000002");
		MainActivity home = home();
		GoodsDetailsActivity details = appleDetails(null);
		assertEquals("红富士苹果（特级）烟台产", text(details, R.id.goodsName));
		// The price here has no currency sign, the pager holds two pictures, and the guarantee
		// list's row 1 is read.
		assertEquals("68.0/箱", text(details, R.id.goodsPrice));
		assertEquals("市场均价 ¥78.0", text(details, R.id.marketPrice));
		assertEquals("约10斤", text(details, R.id.weightInfo));
		assertEquals("¥6.8/斤", text(details, R.id.unitPriceInfo));
		assertEquals("果径80mm以上", text(details, R.id.specificInfo));
		assertEquals("特级", text(details, R.id.gradeInfo));
		assertEquals("箱", text(details, R.id.goodsUnitInfo));
		assertEquals("山东烟台", text(details, R.id.placeOfOriginInfo));
		assertEquals(2, ((ViewPager) details.findViewById(R.id.goodsDetailsVp)).getAdapter().getCount());
		assertTrue(shown(details, R.id.layout_guarantee));
		ListView guarantees = details.findViewById(R.id.guaranteeList);
		assertEquals("坏果包赔", text(row(guarantees, 1), R.id.txt_gtitle));
		// The bottom bar stays hidden until the cart holds something.
		assertFalse(shown(details, R.id.layout_bottom));

		details.findViewById(R.id.item_btn_add).performClick();
		idleUntil(() -> serverCart(2, 1) == 1);
		assertEquals(1, localCart());
		assertEquals("1", badge(home));
		assertEquals("1", text(details, R.id.item_btn_count));
		assertEquals("合计： ¥68.0", text(details, R.id.text_sumPrice));
		assertEquals("购物车  (1)", text(details, R.id.now_price));
		assertTrue(shown(details, R.id.layout_bottom));
		details.findViewById(R.id.item_btn_deef).performClick();
		idleUntil(() -> serverCart(2, 1) == 0);
		assertEquals(0, localCart());
		assertEquals("", badge(home));
		assertFalse(shown(details, R.id.item_btn_deef));

		details.findViewById(R.id.layout_sure).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.is2TabShopoing);
		assertTrue(details.isFinishing());
	}

	@Test
	public void backToTheListRefreshesItsCounts() {
		login("13800000002");
		home();
		ItemListActivity[] from = new ItemListActivity[1];
		GoodsDetailsActivity details = appleDetails(from);
		details.findViewById(R.id.item_btn_add).performClick();
		idleUntil(() -> serverCart(2, 1) == 1);
		details.findViewById(R.id.item_btn_add).performClick();
		idleUntil(() -> serverCart(2, 1) == 2);
		details.findViewById(R.id.btn_backtolist).performClick();
		assertTrue(details.isFinishing());
		// The back-to-list button finishes with result code 1. The test hands that result to the
		// list by hand with request code 1, which makes the list reload its counts.
		assertEquals(1, shadowOf(details).getResultCode());

		ItemListActivity activity = from[0];
		shadowOf(activity).receiveResult(new Intent(activity, GoodsDetailsActivity.class), 1, shadowOf(details).getResultIntent());
		ListView list = activity.findViewById(R.id.fruitList);
		idleUntil(() -> "2".equals(text(row(list, 0), R.id.btn_count_)));
		assertTrue(row(list, 0).findViewById(R.id.btn_count_).getVisibility() == View.VISIBLE);
		assertEquals("购物车  (2)", text(activity, R.id.now_price));
		assertEquals("苹果合计： ￥136.00", text(activity, R.id.text_sumPrice));
	}

	@Test
	public void favouriteIsStoredOnTheServerOrAsksToLogIn() {
		login("13800000002");
		// Seeding item 1 as a favourite makes the box start checked. Each tap then removes it from
		// or adds it to the server's set.
		synchronized (ShopServer.store()) {
			ShopServer.store().user(2).favourites.add(1);
		}
		GoodsDetailsActivity details = appleDetails(null);
		CheckBox favourite = details.findViewById(R.id.collection_img);
		assertTrue(favourite.isChecked());
		favourite.performClick();
		idleUntil(() -> !favourites().contains(1));
		favourite.performClick();
		idleUntil(() -> favourites().contains(1));

		app.changeLogin(false);
		// Logged out, the tap leaves the box unchecked, shows the login toast and opens
		// LoginActivity with flags 1.
		favourite.performClick();
		assertFalse(favourite.isChecked());
		idleUntilToast("请登录!");
		Intent login = shadowOf(details).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("flags", 0));
	}

	private static Set<Integer> favourites() {
		synchronized (ShopServer.store()) {
			// The set is copied under the lock, so the check never reads it while a background
			// request changes it.
			return new HashSet<>(ShopServer.store().user(2).favourites);
		}
	}

	@Test
	public void pullingUpShowsTheGraphicDetails() {
		GoodsDetailsActivity details = appleDetails(null);
		shadowOf(Looper.getMainLooper()).idle();
		// With the scroll view at its bottom, a drag from y 400 up to 0 on the refresh view pulls
		// up the graphic details. The WebView then loads HTML headed with the product name.
		details.findViewById(R.id.scrollView).scrollTo(0, 100000);
		View refresh = details.findViewById(R.id.refreshView);
		int[] ys = { 400, 200, 0, 0 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 100, ys[i], 0));
		}
		WebView web = details.findViewById(R.id.webView);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>红富士苹果（特级）烟台产</h3>"));
	}

	@Test
	public void priceCurveLoadsTheSignedChartOfTheItem() throws Exception {
		GoodsDetailsActivity details = appleDetails(null);
		details.findViewById(R.id.btn_curve).performClick();
		Intent curve = shadowOf(details).getNextStartedActivity();
		// Type 11 makes HelpActivity show the price chart. Its URL is the configured chart address
		// with itemId, timestamp and a sign of 32 upper-case hex digits. Fetching it, with spaces
		// escaped, returns the chart page for the item.
		assertEquals(11, curve.getIntExtra("type", 0));
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, curve).setup().get();
		assertEquals("价格走势", text(help, R.id.help_name));
		String url = shadowOf((WebView) help.findViewById(R.id.sofwIntroduction_webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(Config.getConfig().getProperty("weidu.itemPriceChart.url") + "?itemId=1&timestamp="));
		assertTrue(url, url.matches(".*&sign=[0-9A-F]{32}"));
		try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("红富士苹果（特级）烟台产 价格走势"));
		}
	}

	@Test
	public void shareHandsTheProductToQqAndWechat() {
		GoodsDetailsActivity details = appleDetails(null);
		// The share title is the product name followed by its price in yuan and 元.
		String title = "红富士苹果（特级）烟台产68.0元";
		details.findViewById(R.id.vp_share_img).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// The QQ button closes the dialog and hands the title, summary, first picture URL and a
		// link ending in the package name to Tencent's share params.
		share.findViewById(R.id.btn_qq).performClick();
		assertFalse(share.isShowing());
		assertEquals(title, Tencent.getLastShareParams().getString("title"));
		assertEquals("能省干嘛不省,你也一起来吧", Tencent.getLastShareParams().getString("summary"));
		assertEquals(ShopServer.url("/img/item/1.png"), Tencent.getLastShareParams().getString("imageUrl"));
		assertTrue(Tencent.getLastShareParams().getString("targetUrl").endsWith("pkgname=com.dornenor.client.supplychain"));
		idleUntilToast("分享成功");

		int[] buttons = { R.id.btn_wechat, R.id.btn_friendster };
		// The two WeChat buttons send to the chat scene and the timeline scene respectively.
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			details.findViewById(R.id.vp_share_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			SendMessageToWX.Req req = WXAPIFactory.getLastReq();
			assertEquals(scenes[i], req.scene);
			assertEquals(title, req.message.title);
			assertTrue(req.message.mediaObject.webpageUrl.endsWith("pkgname=com.dornenor.client.supplychain"));
		}
		// the thumbnail is the first picture, downloaded in the background
		idleUntil(() -> {
			details.findViewById(R.id.vp_share_img).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_wechat).performClick();
			return WXAPIFactory.getLastReq().message.thumbImage != null;
		});
	}

	/**
	 * Builds the search screen, types the text and taps search; results are left to the caller's
	 * wait.
	 */
	private static SearchGoodsActivity search(String text) {
		SearchGoodsActivity activity = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.edit_search)).setText(text);
		activity.findViewById(R.id.btn_search).performClick();
		return activity;
	}

	@Test
	public void searchFindsItemsSaysWhenNothingIsFoundAndAnEmptyFieldClears() {
		SearchGoodsActivity activity = search("苹果");
		ListView list = activity.findViewById(R.id.searchFruitList);
		// The search for apples lists 11 items, and search rows hide the add button.
		idleUntil(() -> list.getAdapter().getCount() == 11);
		assertEquals("红富士苹果（特级）烟台产", text(row(list, 0), R.id.fruit_name));
		assertEquals("¥68.0/箱", text(row(list, 0), R.id.fruit_Price));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_add_).getVisibility());
		// the unpriced 4th apple is bound into the recycled view of a priced one
		View recycled = list.getAdapter().getView(3, row(list, 0), list);
		assertEquals("花牛苹果（礼盒）", text(recycled, R.id.fruit_name));
		assertEquals("", text(recycled, R.id.fruit_unitprice));

		EditText field = activity.findViewById(R.id.edit_search);
		field.setText("榴莲");
		activity.findViewById(R.id.btn_search).performClick();
		// No match shows the sorry toast and empties the list; an empty field clears the list as
		// well.
		idleUntilToast("很遗憾，暂时没有该商品");
		idleUntil(() -> list.getChildCount() == 0);

		field.setText("香蕉");
		activity.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> list.getChildCount() == 1);
		field.setText("");
		activity.findViewById(R.id.btn_search).performClick();
		idleUntil(() -> list.getChildCount() == 0);
	}

	@Test
	public void voiceSearchFillsTheFieldAndSearches() {
		SearchGoodsActivity activity = search("");
		activity.findViewById(R.id.btn_voice).performClick();
		// The voice dialog's content holds an edit field first and its confirm button second.
		// Confirming copies the text into the search field and runs the search.
		ViewGroup voice = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((EditText) voice.getChildAt(0)).setText("香蕉");
		voice.getChildAt(1).performClick();
		assertEquals("香蕉", text(activity, R.id.edit_search));
		ListView list = activity.findViewById(R.id.searchFruitList);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("海南香蕉", text(row(list, 0), R.id.fruit_name));
	}

	@Test
	public void aSearchResultOpensItsFullDetails() {
		SearchGoodsActivity activity = search("香蕉");
		ListView list = activity.findViewById(R.id.searchFruitList);
		idleUntil(() -> list.getAdapter().getCount() == 1);
		GoodsDetailsActivity details = openDetails(activity, list);
		// Opening details from a search result loads the full item, including unit price, market
		// price, origin and guarantees.
		assertEquals("¥2.8/斤", text(details, R.id.unitPriceInfo));
		assertEquals("市场均价 ¥32.0", text(details, R.id.marketPrice));
		assertEquals("本地基地", text(details, R.id.placeOfOriginInfo));
		assertTrue(shown(details, R.id.layout_guarantee));
	}
}
