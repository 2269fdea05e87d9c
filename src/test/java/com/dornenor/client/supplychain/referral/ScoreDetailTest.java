/*
 * Walks from the points label in the user centre to ScoreDetailActivity. On the way it checks the
 * total, the five records with their signed and coloured amounts, and the rules link, which must
 * carry type 1. It reuses MyRecommendInfoTest.userCentre() for the host, and user 1's records in
 * the server store.
 */
package com.dornenor.client.supplychain.referral;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.ShopTestCase;
import com.dornenor.client.supplychain.activities.HelpActivity;
import com.dornenor.client.supplychain.activities.ScoreDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ShopServer;
import backend.Store;

/**
 * Points, opened from the user centre: the total, the records with their signed amounts, and the rules page.
 */
public class ScoreDetailTest extends ShopTestCase {

	/**
	 * Returns the text of the TextView with that id inside the given row or window.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void userCentrePointsOpenTotalAndRecordsWithSignedAmountsAndRulesLink() {
		login("13800000001");
		FragmentActivity main = MyRecommendInfoTest.userCentre().get();
		// The label shows user 1's score of 128 after the app's prefix.
		assertEquals("积分：  128", text(main.getWindow().getDecorView(), R.id.user_score));
		main.findViewById(R.id.user_score).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		Activity activity = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
		assertEquals("128", text(activity.getWindow().getDecorView(), R.id.totalScore));

		ListView list = activity.findViewById(R.id.scoreList);
		// Records load asynchronously, so the test waits until all five rows exist.
		idleUntil(() -> list.getChildCount() == 5);
		// The newest record in the server store must be the first row, and its gmtCreate is shown
		// unchanged.
		Store.ScoreRecord newest = ShopServer.store().scoresOf(1).get(0);
		View spent = list.getChildAt(0);
		// A spent amount shows a minus sign and the score_out colour. An earned amount shows a
		// plus sign and score_in: for example, 75 appears as "+75".
		assertEquals("-68", text(spent, R.id.score_num));
		assertEquals(activity.getColor(R.color.score_out), ((TextView) spent.findViewById(R.id.score_num)).getCurrentTextColor());
		assertEquals("退货扣除", text(spent, R.id.score_title));
		assertEquals(newest.gmtCreate, text(spent, R.id.score_time));
		View earned = list.getChildAt(1);
		assertEquals("+75", text(earned, R.id.score_num));
		assertEquals(activity.getColor(R.color.score_in), ((TextView) earned.findViewById(R.id.score_num)).getCurrentTextColor());
		assertEquals("下单获得", text(earned, R.id.score_title));

		activity.findViewById(R.id.txt_help).performClick();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		// The default of 0 makes a missing extra fail this check.
		assertEquals(1, help.getIntExtra("type", 0));
	}
}
