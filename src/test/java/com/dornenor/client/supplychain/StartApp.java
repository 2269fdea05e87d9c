/*
 * Finds the launcher activity through the package manager, starts it under Robolectric and waits
 * until the category list has rows. It then walks the visible view tree and prints section
 * headers, texts and tagged images. The run only prints; it asserts nothing once the first screen
 * has loaded.
 */
package com.dornenor.client.supplychain;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * README's start: the backend stand-in serves, the manifest's launcher activity opens under Robolectric and
 * what its first screen shows is printed. Run with mvn -q test -Dtest=StartApp (not part of the suite).
 */
public class StartApp extends ShopTestCase {

	@Test
	public void start() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent's component names the class; asSubclass throws ClassCastException if
		// that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		ListView cateList = activity.findViewById(R.id.cateList);
		// The category rows arrive from the server after setup, so printing earlier would show an
		// empty list.
		idleUntil(() -> cateList.getChildCount() > 0);
		System.out.println("== " + launcher.getSimpleName() + " (backend on " + backend.ShopServer.url("/") + ")");
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Depth-first walk. Returning on a hidden view also skips its whole subtree.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == R.id.cateList) {
			System.out.println("-- categories:");
		} else if (v.getId() == R.id.fruitCateGrid) {
			System.out.println("-- sub-categories:");
		} else if (v.getId() == R.id.supplyFruitVp) {
			System.out.println("-- banners (" + ((ViewPager) v).getAdapter().getCount() + "):");
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ImageView && v.getTag() instanceof String) {
			System.out.println("  [image " + v.getTag() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
