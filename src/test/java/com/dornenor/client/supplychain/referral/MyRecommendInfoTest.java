/*
 * Tests the recommender screen under Robolectric against the in-process shop server. A caller with
 * no login is sent to LoginActivity. User 1 sees their recommender's name and code, and a QR image
 * that must decode back to that code. User 2 binds by a typed code, or fills the code field by
 * scanning. The QR check paints the ImageView's bitmap into a blank camera frame and decodes it
 * with ZXing. The binding test changes server state and depends on the user centre refreshing the
 * cached login when it resumes.
 */
package com.dornenor.client.supplychain.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.ShopTestCase;
import com.dornenor.client.supplychain.activities.CaptureActivity;
import com.dornenor.client.supplychain.activities.LoginActivity;
import com.dornenor.client.supplychain.activities.MyRecommendInfoActivity;
import com.dornenor.client.supplychain.activities.UserCenterActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.ShopServer;

/**
 * My recommender: shown when bound, bound by a typed or scanned 5-character code otherwise.
 */
public class MyRecommendInfoTest extends ShopTestCase {

	/** a camera preview frame (640x480, luminance first) with the bitmap drawn at its top left */
	static byte[] frame(Bitmap qr) {
		// The buffer is a 640x480 YUV 4:2:0 frame: 307200 luminance bytes followed by 153600
		// chroma bytes. All 255 gives a white background. PlanarYUVLuminanceSource reads only the
		// luminance plane.
		byte[] data = new byte[640 * 480 * 3 / 2];
		Arrays.fill(data, (byte) 255);
		for (int y = 0; y < qr.getHeight(); y++) {
			for (int x = 0; x < qr.getWidth(); x++) {
				// Only exact Color.BLACK becomes dark, so any grey pixel turns white. The bitmap
				// must fit in 640x480: a wider one spills into the next row. For example, pixel
				// (3, 2) lands at index 2 * 640 + 3 = 1283.
				data[y * 640 + x] = (byte) (qr.getPixel(x, y) == Color.BLACK ? 0 : 255);
			}
		}
		return data;
	}

	/** the text of the QR code an ImageView shows */
	static String qrText(ImageView view) throws Exception {
		// The ImageView must hold a BitmapDrawable, or the cast throws.
		byte[] data = frame(((BitmapDrawable) view.getDrawable()).getBitmap());
		// The source covers the whole frame, unmirrored. If no QR code is found, decode throws and
		// the calling test fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new PlanarYUVLuminanceSource(data, 640, 480, 0, 0, 640, 480, false)))).getText();
	}

	/** the user-centre tab, hosted alone (MainActivity's tab 0 layout is another area's), its login check done */
	static ActivityController<FragmentActivity> userCentre() {
		// setup() takes the host through create, start and resume, so the fragment committed next
		// gets attached and inflated.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserCenterActivity()).commit();
		// Waits until the fragment's views exist (user_score is present) and the latest dialog,
		// the one shown during the login check, has closed.
		idleUntil(() -> host.get().findViewById(R.id.user_score) != null && !ShadowDialog.getLatestDialog().isShowing());
		return host;
	}

	@Test
	public void notLoggedInGoesToLogin() {
		// With no login() call, the screen starts LoginActivity and finishes itself at once.
		Activity activity = Robolectric.buildActivity(MyRecommendInfoActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void boundUserSeesRecommenderNameCodeAndQrCode() throws Exception {
		login("13800000001");
		Activity activity = Robolectric.buildActivity(MyRecommendInfoActivity.class).setup().get();
		TextView name = activity.findViewById(R.id.recommend_name);
		// The name arrives after the server replies, so the test waits until the field is no
		// longer empty before comparing.
		idleUntil(() -> name.length() > 0);
		assertEquals("王推荐", name.getText().toString());
		assertEquals("推荐人推荐码: RF8K2", ((TextView) activity.findViewById(R.id.recommend_code)).getText().toString());
		assertEquals("RF8K2", qrText(activity.findViewById(R.id.recommend_img)));
		// A bound user must not see the binding form.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_bind).getVisibility());
	}

	@Test
	public void unboundUserBindsByFiveCharacterCodeThenUserCentreLogsInAgain() {
		login("13800000002");
		// The screen is opened through the user centre, so the test uses the exact Intent that the
		// app builds.
		ActivityController<FragmentActivity> userCentre = userCentre();
		userCentre.get().findViewById(R.id.layout_myreffer).performClick();
		Intent open = shadowOf(userCentre.get()).getNextStartedActivity();
		// The user centre is paused here so that its later resume() can be checked for a fresh
		// login fetch.
		userCentre.pause();
		Activity activity = Robolectric.buildActivity(MyRecommendInfoActivity.class, open).setup().get();
		assertEquals("绑定推荐人", ((TextView) activity.findViewById(R.id.txt_recommend_title)).getText().toString());
		EditText code = activity.findViewById(R.id.txt_recommend_code);
		View bind = activity.findViewById(R.id.btn_bind);

		// A four-character code is refused with a local toast before any binding happens.
		code.setText("RF8K");
		bind.performClick();
		assertEquals("请输入5位推荐码", ShadowToast.getTextOfLatestToast());
		// Five characters that match no recommender get the server's error, and the screen stays
		// open.
		code.setText("ZZZZZ");
		bind.performClick();
		idleUntilToast("推荐码不存在");
		assertFalse(activity.isFinishing());

		code.setText("RF8K2");
		bind.performClick();
		idleUntilToast("绑定成功");
		// Binding writes user 3 as user 2's recommender in the server store.
		assertEquals(3, ShopServer.store().user(2).recommenderId);
		assertTrue(activity.isFinishing());
		// The app's cached login still shows the user as unbound at this point. Only resuming the
		// user centre refreshes it, and that refresh also clears isNeedCheckLogin.
		assertFalse(app.findLoginUserInfo().isRecommend());
		userCentre.resume();
		idleUntil(() -> app.findLoginUserInfo().isRecommend());
		assertFalse(app.isNeedCheckLogin);
	}

	@Test
	public void scannedCodeFillsTheCodeField() {
		login("13800000002");
		Activity activity = Robolectric.buildActivity(MyRecommendInfoActivity.class).setup().get();
		activity.findViewById(R.id.btn_scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		// CaptureActivity is started for a result with request code 10. The code travels back with
		// the result, which lets the screen tell the scan's answer apart from other results.
		assertEquals(10, scan.requestCode);

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The private camera field is read reflectively so that Robolectric's camera shadow can
		// push a preview frame into it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A 400x400 QR image of RF8K2 fits inside the 640x480 frame that frame() builds.
		shadowOf(camera).invokePreviewCallback(frame(capture.createImage("RF8K2", 400, 400)));
		// Decoding ends with CaptureActivity finishing, so the test waits for that instead of a
		// fixed delay.
		idleUntil(capture::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

		// Hands the capture's result Intent back to the first screen, as the system would when
		// CaptureActivity returns.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("RF8K2", ((EditText) activity.findViewById(R.id.txt_recommend_code)).getText().toString());
	}
}
