package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.ItemListActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Tab 0 of the launcher: the categories and banners the backend serves, browsing them, the cart badge.
 */
public class CategoryTest extends ShopTestCase {

	private MainActivity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ListView cateList = main.findViewById(R.id.cateList);
		idleUntil(() -> cateList.getChildCount() > 0);
		return main;
	}

	/** the texts of a list's or grid's rows */
	private static List<String> names(ViewGroup list, int textId) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return names;
	}

	private static int color(View row) {
		return ((TextView) row.findViewById(R.id.txt_firtLevelName)).getCurrentTextColor();
	}

	@Test
	public void launcherOpensOnTheCategoriesAndBannersTheBackendServes() {
		MainActivity main = launch();
		assertEquals(0, main.mTabHost.getCurrentTab());
		ListView cateList = main.findViewById(R.id.cateList);
		assertEquals(Arrays.asList("水果", "蔬菜", "干果"), names(cateList, R.id.txt_firtLevelName));
		assertEquals(main.getResources().getColor(R.color.orange_red), color(cateList.getChildAt(0)));
		assertEquals(main.getResources().getColor(R.color.alphagray), color(cateList.getChildAt(1)));
		GridView grid = main.findViewById(R.id.fruitCateGrid);
		idleUntil(() -> grid.getChildCount() == 4);
		assertEquals(Arrays.asList("苹果", "柑橘", "热带水果", "瓜类"), names(grid, R.id.txt_cateName));
		ViewPager banners = main.findViewById(R.id.supplyFruitVp);
		assertEquals(backend.ShopServer.store().banners.size(), banners.getAdapter().getCount());
	}

	@Test
	public void pickingACategoryShowsItsSubCategoriesAndOpensTheItemList() {
		login("13800000001");
		MainActivity main = launch();
		ListView cateList = main.findViewById(R.id.cateList);
		GridView grid = main.findViewById(R.id.fruitCateGrid);
		// a logged-in user also gets the "often bought" category
		assertEquals(Arrays.asList("水果", "蔬菜", "干果", "常购清单"), names(cateList, R.id.txt_firtLevelName));
		cateList.performItemClick(cateList.getChildAt(2), 2, 2);
		idleUntil(() -> grid.getChildCount() == 0);
		cateList.performItemClick(cateList.getChildAt(3), 3, 3);
		idleUntil(() -> grid.getChildCount() == 2);
		assertEquals(Arrays.asList("常购水果", "常购蔬菜"), names(grid, R.id.txt_cateName));
		assertEquals(main.getResources().getColor(R.color.orange_red), color(cateList.getChildAt(3)));
		assertEquals(main.getResources().getColor(R.color.alphagray), color(cateList.getChildAt(0)));

		grid.getChildAt(0).findViewById(R.id.layout_secondCate).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ItemListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(901, started.getIntExtra("cateId", 0));
		assertEquals("常购水果", started.getStringExtra("cateName"));
		assertEquals(-1, started.getIntExtra("upLevelId", 0));
	}

	@Test
	public void bannersShowAndTurn() {
		MainActivity main = launch();
		ViewPager pager = main.findViewById(R.id.supplyFruitVp);
		LinearLayout dots = main.findViewById(R.id.dots_layout);
		// a dot and a space per banner
		assertEquals(2 * 3, dots.getChildCount());
		idleUntil(() -> pager.getChildCount() > 0
				&& ((android.widget.ImageView) pager.getChildAt(0)).getDrawable() != null);
		idleUntil(() -> pager.getCurrentItem() == 1);
		assertEquals(R.drawable.dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_focused, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
	}

	@Test
	public void cartBadgeShowsTheServerCart() {
		// anonymous: the server's empty cart empties the local one and hides the badge
		ShopCartBean stale = new ShopCartBean();
		stale.add(5, 2);
		PreferenceUtil.saveShppingList(stale);
		MainActivity main = launch();
		TextView badge = main.findViewById(R.id.shopping_cart_num);
		assertEquals("2", badge.getText().toString());
		idleUntil(() -> badge.getVisibility() == View.GONE);
		assertNull(PreferenceUtil.getCacheCart());

		// user 1's server cart holds 2 + 1
		login("13800000001");
		MainActivity again = launch();
		TextView badge2 = again.findViewById(R.id.shopping_cart_num);
		idleUntil(() -> badge2.getVisibility() == View.VISIBLE);
		assertEquals("3", badge2.getText().toString());
		assertEquals(3, PreferenceUtil.getCacheCart().getAllNums());
	}
}
