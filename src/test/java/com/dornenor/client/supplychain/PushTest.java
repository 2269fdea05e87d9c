/*
 * Checks the app's push handling. onCreate must obtain a client id, and a later login passes it to
 * the server. A pass-through broadcast must post a notification and set the new-message flag. push
 * sends a broadcast with the push SDK's pass-through action (action 10001 with payload bytes) to
 * the app's package, idles the looper so the receiver runs, and returns the latest notification.
 * title inflates the notification's RemoteViews to read the text shown.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.igexin.sdk.PushManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.ShopServer;

/**
 * The push receiver: the client id at start and pass-through messages.
 */
public class PushTest extends ShopTestCase {

	@Test
	public void startGivesTheClientIdThatLoginSends() {
		// The static id is cleared first, so the assertion proves that onCreate set it and not an
		// earlier test.
		ChenApplication.clientId = null;
		app.onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ChenApplication.clientId);

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.loginname)).setText("13800000002");
		((EditText) a.findViewById(R.id.loginpsw)).setText("123456");
		a.findViewById(R.id.login_btn).performClick();
		idleUntilToast("登录成功");
		assertEquals(ChenApplication.clientId, ShopServer.store().user(2).clientId);
	}

	private Notification push(String payload) {
		Intent i = new Intent(PushManager.ACTION).setPackage(app.getPackageName());
		i.putExtra("action", 10001);
		i.putExtra("payload", payload.getBytes());
		i.putExtra("taskid", "t1");
		i.putExtra("messageid", "m1");
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The last notification is taken, because notifications from earlier pushes in the same
		// test stay posted.
		return all.get(all.size() - 1);
	}

	private String title(Notification n) {
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(R.id.notification_title)).getText().toString();
	}

	@Test
	public void passThroughMessageNotifiesAndMarksNewMessage() {
		ChenApplication.saveNewMsg(false);
		// A JSON payload shows data.content as the title, and tapping the notification opens
		// MainActivity. The plain-text payload below is shown as it is.
		Notification n = push("{\"data\":{\"content\":\"今日新到一批荔枝\",\"type\":\"0\"}}");
		assertEquals("今日新到一批荔枝", title(n));
		assertTrue(app.isNewMsg());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		assertEquals("荔枝到货", title(push("荔枝到货")));
	}
}
