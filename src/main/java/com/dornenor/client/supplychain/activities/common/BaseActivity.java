/*
 * Base for the app's screens. After onCreate it holds the application object cast to
 * ChenApplication, and it provides toasts, visibility changes, error logging, the request progress
 * dialog and QR image creation. The static helpers take the activity as a parameter and post their
 * work through runOnUiThread; the instance methods are thin wrappers over them.
 */
package com.dornenor.client.supplychain.activities.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Base of the screens. Its toast and visibility helpers may be called from worker threads: they
 * run on the UI thread.
 */
public class BaseActivity extends Activity {
	private static final int QR_SIZE = 300;
	/**
	 * Set in onCreate, so subclasses must call super.onCreate before they use it.
	 */
	protected ChenApplication shenApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shenApplication = (ChenApplication) getApplication();
	}

	public void toastShort(String msg) {
		toast(this, msg, Toast.LENGTH_SHORT);
	}

	public void toastShort(int resId) {
		toastShort(getString(resId));
	}

	public void toastLong(String msg) {
		toast(this, msg, Toast.LENGTH_LONG);
	}

	public ProgressDialog showProgressDialog(int resId) {
		return progressDialog(this, resId);
	}

	public void setViewVisiableBySynchronization(View... views) {
		setVisibility(this, View.VISIBLE, views);
	}

	public void setViewGoneBySynchronization(View... views) {
		setVisibility(this, View.GONE, views);
	}

	public void logError(String msg) {
		// String.valueOf turns a null message, such as that of an exception without one, into the
		// text "null", so Log.e always gets a string.
		Log.e(getClass().getSimpleName(), String.valueOf(msg));
	}

	/**
	 * Draws text as a QR code; a size of 0, as before the first layout, falls back to 300.
	 */
	public Bitmap createImage(String text, int width, int height) {
		if (width <= 0 || height <= 0) {
			width = QR_SIZE;
			height = QR_SIZE;
		}
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			// One int per pixel in row-major order: pixel (x, y) sits at y*width+x, so the default
			// 300x300 image needs 90000 entries.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			logError(e.getMessage());
			// Callers get null when encoding fails and must check for it.
			return null;
		}
	}

	static void toast(final Activity activity, final String msg, final int duration) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, duration).show();
			}
		});
	}

	/**
	 * A shown, non-cancelable bar dialog: its dismissal, after the request, delivers the result.
	 */
	static ProgressDialog progressDialog(Activity activity, int resId) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setMax(100);
		dialog.setMessage(activity.getString(resId));
		// Not cancelable, so the user cannot dismiss it before the request ends, which would run
		// the result listener early.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	static void setVisibility(Activity activity, final int visibility, final View... views) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (View view : views) {
					view.setVisibility(visibility);
				}
			}
		});
	}
}
