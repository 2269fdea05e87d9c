/*
 * Scans a QR code from the camera preview and returns its text to the caller. onResume starts a
 * "decode" HandlerThread and opens the camera. Preview starts once both the camera and the surface
 * exist, whichever comes second. While the decoding flag is clear, each preview frame is posted to
 * the decode thread. decode posts success or failure back to handler on the UI thread, which
 * either finishes with the text or clears the flag so the next frame is taken. onPause releases
 * the camera and quits the thread, so every resume builds both anew.
 */
package com.dornenor.client.supplychain.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.dornenor.client.supplychain.R;
import com.dornenor.client.supplychain.activities.common.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描二维码（推荐码）。识别成功后返回RESULT_OK，识别出的文字在"result"中。
 * 摄像头的每一帧预览交给解码线程，上一帧解码完成前到来的帧直接丢弃。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceHolder surfaceHolder;
	/**
	 * Tells onResume whether preview can start at once or must wait for surfaceCreated;
	 * surfaceDestroyed clears it again.
	 */
	private boolean hasSurface;
	private Camera camera;
	/**
	 * Read once per resume from the camera parameters and sent with every frame, so decode knows
	 * the size of the luminance plane.
	 */
	private int previewWidth;
	private int previewHeight;
	/** 正在解码一帧 */
	private boolean decoding;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/** 接收解码线程的结果，运行在UI线程 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A successful read ends the screen with RESULT_OK. A failed one only clears the flag,
			// so onPreviewFrame accepts the next frame.
			if (msg.what == R.id.decode_succeeded) {
				Intent data = new Intent();
				data.putExtra("result", (String) msg.obj);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == R.id.decode_failed) {
				decoding = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview_view.getHolder();
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			toastShort("无法打开摄像头");
			finish();
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Only the on-screen display is rotated; decode still uses the unrotated previewWidth and
		// previewHeight read above.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches
			// onPreviewFrame from a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		decodeThread.quit();
		// Reset so that the next resume, with its new decode thread, takes frames even if one was
		// in flight when this thread quit.
		decoding = false;
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			logError(e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while one is being decoded are dropped, so at most one frame waits on
		// the decode thread.
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
	}

	/**
	 * 在解码线程中识别一帧预览（YUV数据的亮度部分）
	 */
	private void decode(byte[] data, int width, int height) {
		Message message;
		try {
			// The crop covers the whole frame from 0,0, so only the leading width*height luminance
			// bytes are read, e.g. 307200 bytes for a 640x480 preview.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			Result result = new QRCodeReader().decode(bitmap);
			message = handler.obtainMessage(R.id.decode_succeeded, result.getText());
		} catch (ReaderException e) {
			message = handler.obtainMessage(R.id.decode_failed);
		}
		message.sendToTarget();
	}
}
