/*
 * Drives MainActivity under Robolectric against the ShopServer backend and checks tab 0's category
 * list, sub-category grid, banner pager and cart badge, plus tab changes driven by application
 * flags. Every test that builds the launcher goes through launch(), which seeds a stale local
 * cart, records the controller in opened so stopActivities can stop it afterwards, and blocks
 * until the badge reflects the server cart. Tests that start further loads end with
 * idleUntilNoDialog, so no request outlives its test.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.CategoryActivity;
import com.dornenor.client.supplychain.activities.ItemListActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.activities.OrderListActivity;
import com.dornenor.client.supplychain.activities.ShoppingCartActivity;
import com.dornenor.client.supplychain.activities.UserCenterActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ShopServer;

/**
 * Tab 0 of the launcher: the categories and banners the backend serves, browsing them, the cart badge.
 */
public class CategoryTest extends ShopTestCase {

	/**
	 * Only controllers built by launch() are kept here; the crash test builds its own and destroys
	 * it itself.
	 */
	private final List<ActivityController<MainActivity>> opened = new ArrayList<>();

	/** stops the tab's banner timer, which would turn an old banner during a later test */
	@After
	public void stopActivities() {
		for (ActivityController<MainActivity> controller : opened) {
			// Pause comes before stop to follow the activity lifecycle order; the activities are
			// stopped but not destroyed.
			controller.pause().stop();
		}
	}

	/**
	 * Opens the launcher over a stale local cart of 2 and waits until the tab has loaded and its sync has put the
	 * server's cart in the badge (so that nothing of it lands in a later test).
	 */
	private ActivityController<MainActivity> launch() {
		// The stale count of 2 is what the wait below treats as not yet synced, so a server cart
		// that also holds exactly 2 would make launch() wait forever.
		ShopCartBean stale = new ShopCartBean();
		stale.add(5, 2);
		PreferenceUtil.saveShppingList(stale);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms that the manifest's launcher entry is MainActivity, so the tests start the
		// screen a user would.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		opened.add(controller);
		TextView badge = controller.get().findViewById(R.id.shopping_cart_num);
		// The wait ends once the cached count has moved off 2 and the badge agrees: hidden for 0,
		// otherwise showing the number; a null cache counts as 0. For example, user 1's server
		// cart of 3 ends it when the cache holds 3 and the badge reads "3".
		idleUntil(() -> {
			ShopCartBean cart = PreferenceUtil.getCacheCart();
			int n = cart == null ? 0 : cart.getAllNums();
			return n != 2 && (n == 0 ? badge.getVisibility() == View.GONE : badge.getText().equals("" + n));
		});
		return controller;
	}

	/** the texts of a list's or grid's rows */
	private static List<String> names(ViewGroup list, int textId) {
		List<String> names = new ArrayList<>();
		// ListView and GridView children are only the rows laid out on screen, so a list longer
		// than the screen would give just its visible rows.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return names;
	}

	/**
	 * The selected category row's name is drawn in orange_red and the others in alphagray; the
	 * tests compare this colour to tell which row is selected.
	 */
	private static int color(View row) {
		return ((TextView) row.findViewById(R.id.txt_firtLevelName)).getCurrentTextColor();
	}

	/** the tabs' requests have answered (and start nothing in the next test) */
	private static void idleUntilNoDialog() {
		// Looks at every dialog shown so far, not just the latest, and waits until none of them is
		// still showing.
		idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	@Test
	public void launcherOpensOnTheCategoriesAndBannersTheBackendServes() {
		MainActivity main = launch().get();
		assertEquals(0, main.mTabHost.getCurrentTab());
		ListView cateList = main.findViewById(R.id.cateList);
		assertEquals(Arrays.asList("水果", "蔬菜", "干果"), names(cateList, R.id.txt_firtLevelName));
		// The first category starts out selected.
		assertEquals(main.getResources().getColor(R.color.orange_red), color(cateList.getChildAt(0)));
		assertEquals(main.getResources().getColor(R.color.alphagray), color(cateList.getChildAt(1)));
		GridView grid = main.findViewById(R.id.fruitCateGrid);
		// The grid fills after the list, so it needs its own wait; the first category has four
		// sub-categories.
		idleUntil(() -> grid.getChildCount() == 4);
		assertEquals(Arrays.asList("苹果", "柑橘", "热带水果", "瓜类"), names(grid, R.id.txt_cateName));
		ViewPager banners = main.findViewById(R.id.supplyFruitVp);
		// The page count is compared with the backend's banner list rather than with a fixed
		// number.
		assertEquals(ShopServer.store().banners.size(), banners.getAdapter().getCount());
	}

	@Test
	public void tabsSwitchAndTheFlagsOpenTheCartAndTheOrders() {
		login("13800000002");
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		// Tab index i must hold a fragment of class tabs[i].
		Class<?>[] tabs = { CategoryActivity.class, ShoppingCartActivity.class, OrderListActivity.class,
				UserCenterActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.mTabHost.setCurrentTab(i);
			// Each tab starts its own request when shown; waiting lets it finish before the next
			// tab is selected.
			idleUntilNoDialog();
			// The fragment is looked up by the current tab's tag, which shows that the tab host
			// attached the right class and that its view is on screen.
			Fragment shown = main.getSupportFragmentManager().findFragmentByTag(main.mTabHost.getCurrentTabTag());
			assertEquals(tabs[i], shown.getClass());
			assertTrue(shown.getView().isShown());
		}
		app.is2TabShopoing = true;
		// pause().resume() runs onResume without recreating the activity; this flag moves it to
		// tab 1, and the order-history flag moves it to tab 2.
		controller.pause().resume();
		assertEquals(1, main.mTabHost.getCurrentTab());
		ChenApplication.is2TabOrderHistory = true;
		controller.pause().resume();
		assertEquals(2, main.mTabHost.getCurrentTab());
		idleUntilNoDialog();
		// Both flags are cleared once used, so a later resume does not switch tabs again.
		assertFalse(app.is2TabShopoing || ChenApplication.is2TabOrderHistory);
	}

	@Test
	public void pickingACategoryShowsItsSubCategoriesAndOpensTheItemList() {
		login("13800000002");
		MainActivity main = launch().get();
		ListView cateList = main.findViewById(R.id.cateList);
		GridView grid = main.findViewById(R.id.fruitCateGrid);
		// a logged-in user also gets the "often bought" category
		assertEquals(Arrays.asList("水果", "蔬菜", "干果", "常购清单"), names(cateList, R.id.txt_firtLevelName));
		// The view, position and id are all the row index; the third category has no
		// sub-categories, so the grid empties.
		cateList.performItemClick(cateList.getChildAt(2), 2, 2);
		// Waiting for the empty grid first keeps the next wait for 2 children from matching stale
		// content from an earlier category.
		idleUntil(() -> grid.getChildCount() == 0);
		cateList.performItemClick(cateList.getChildAt(3), 3, 3);
		idleUntil(() -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList("常购水果", "常购蔬菜"), names(grid, R.id.txt_cateName));
		assertEquals(main.getResources().getColor(R.color.orange_red), color(cateList.getChildAt(3)));
		assertEquals(main.getResources().getColor(R.color.alphagray), color(cateList.getChildAt(0)));

		// The click goes to the inner layout of the grid cell, not through the grid's item click.
		grid.getChildAt(0).findViewById(R.id.layout_secondCate).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), started.getComponent().getClassName());
		// getIntExtra defaults to 0 here, so a missing cateId or upLevelId fails these assertions
		// instead of passing; 0 differs from both 901 and -1.
		assertEquals(901, started.getIntExtra("cateId", 0));
		assertEquals("常购水果", started.getStringExtra("cateName"));
		assertEquals(-1, started.getIntExtra("upLevelId", 0));
	}

	@Test
	public void bannersShowAndTurn() {
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		ViewPager pager = main.findViewById(R.id.supplyFruitVp);
		LinearLayout dots = main.findViewById(R.id.dots_layout);
		// a dot and a space per banner
		assertEquals(2 * 3, dots.getChildCount());
		// Waits until the first page's image has been loaded into its ImageView.
		idleUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// The banner timer moves the pager from page 0 to page 1 without any input.
		idleUntil(() -> pager.getCurrentItem() == 1);
		// Dots sit at even child indices with spaces between them, so child 2 is the second dot
		// and is focused for page 1, while child 0 goes back to normal.
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());

		// back after a login change the tab loads again, and shows each banner and dot once
		Object before = pager.getAdapter();
		// With this flag set, the tab reloads on resume; a new adapter instance is the sign that
		// the reload happened.
		ChenApplication.isLoginChange = true;
		controller.pause().resume();
		idleUntil(() -> pager.getAdapter() != before);
		// Still 6 children rather than 12, so the old dots were removed before the new ones were
		// added.
		assertEquals(2 * 3, dots.getChildCount());
		idleUntilNoDialog();
	}

	@Test
	public void closingTheLauncherBeforeTheCategoriesArriveDoesNotCrash() {
		Dialog loading;
		// The activity is built, its loading dialog captured, and the activity destroyed, all
		// while the store's monitor is held; the wait runs only after the lock is released.
		synchronized (ShopServer.store()) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			loading = ShadowDialog.getLatestDialog();
			controller.pause().stop().destroy();
		}
		// The test passes if the dialog is dismissed without an exception after the activity has
		// gone.
		idleUntil(() -> !loading.isShowing());
	}

	@Test
	public void cartBadgeShowsTheServerCart() {
		// anonymous: the server's empty cart empties the stale local one and hides the badge
		MainActivity main = launch().get();
		assertEquals(View.GONE, main.findViewById(R.id.shopping_cart_num).getVisibility());
		// The server's empty cart leaves no cached cart at all, not an empty one, which launch()
		// counts as 0.
		assertNull(PreferenceUtil.getCacheCart());

		// user 1's server cart holds 2 + 1
		login("13800000001");
		TextView badge = launch().get().findViewById(R.id.shopping_cart_num);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(3, PreferenceUtil.getCacheCart().getAllNums());
	}
}
