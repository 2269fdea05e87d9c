package com.dornenor.client.supplychain.androidext;

import android.app.Application;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.dornenor.client.supplychain.activities.MainActivity;
import com.dornenor.client.supplychain.biz.FruitItemBean;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.config.Config;
import com.dornenor.client.supplychain.localcache.LocalCacheManager;
import com.dornenor.client.supplychain.localcache.LocalCacheManagerFactory;
import com.dornenor.client.supplychain.tasks.TaskGroup;
import com.dornenor.client.supplychain.util.PreferenceUtil;
import com.igexin.sdk.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 应用: preferences, login state, the local cart, background requests and the image cache.
 */
public class ChenApplication extends Application {
	public static SharedPreferences mPref;
	public static NotificationManager mNotificationManager;
	public static String clientId;
	public static int notifyId;
	public static boolean is2TabOrderHistory;
	public static boolean isLoginChange;

	public MainActivity homeActivity;
	public boolean is2TabShopoing;
	public boolean isNeedCheckLogin;
	public boolean isOrderCanceled;

	private ExecutorService executor;
	private LocalCacheManager imageCache;
	private Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		mPref = getSharedPreferences(PreferenceUtil.SP_NAME, MODE_PRIVATE);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		executor = Executors.newCachedThreadPool();
		handler = new Handler(Looper.getMainLooper());
		imageCache = LocalCacheManagerFactory.createLocalCacheManager(this, "images");
		Config.load(this);
		PushManager.getInstance().initialize(this);
	}

	public <T> Future<T> asyInvoke(Callable<T> callable) {
		return executor.submit(callable);
	}

	/**
	 * Waits in the background until every request of the group has finished.
	 */
	public Future<?> asyCall(final TaskGroup group) {
		return executor.submit(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				for (Future<?> future : group.getMayFutures()) {
					future.get();
				}
				return null;
			}
		});
	}

	public UserDO findLoginUserInfo() {
		return PreferenceUtil.getUserInfo();
	}

	public void saveLoginUserInfo(UserDO user) {
		PreferenceUtil.setUserInfo(user);
	}

	public boolean isLogin() {
		return PreferenceUtil.getLoginFlag();
	}

	public void changeLogin(boolean login) {
		PreferenceUtil.setLoginFlag(login);
	}

	public static void saveNewMsg(boolean newMsg) {
		PreferenceUtil.setMsgFlag(newMsg);
	}

	public boolean isNewMsg() {
		return PreferenceUtil.getMsgFlag();
	}

	/**
	 * The device id kept in the preferences, made once when none is stored.
	 */
	public String getDeviceId_2() {
		String deviceId = PreferenceUtil.getDeviceId();
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			PreferenceUtil.addDeviceId(deviceId);
		}
		return deviceId;
	}

	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean isGoodNetWork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Puts the item's count into the cached cart (a count of 0 removes it) and stores the cart.
	 * 
	 * @param shopCart the cart to change, or null for the cached one
	 */
	public ShopCartBean addItem(FruitItemBean item, ShopCartBean shopCart) {
		if (shopCart == null) {
			shopCart = PreferenceUtil.getCacheCart();
		}
		if (shopCart == null) {
			shopCart = new ShopCartBean();
		}
		shopCart.add(item.getProductId(), item.getCarCount());
		PreferenceUtil.saveShppingList(shopCart);
		return shopCart;
	}

	/**
	 * Replaces the cached cart with the server's items and their counts.
	 */
	public void addAllShopCartData(List<FruitItemBean> items) {
		ShopCartBean shopCart = new ShopCartBean();
		shopCart.setItemList(items);
		shopCart.init();
		PreferenceUtil.saveShppingList(shopCart);
	}

	/**
	 * Shows the image at url, from the local cache or else downloaded into it.
	 */
	public void display(final ImageView imageView, final String url) {
		imageView.setTag(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = imageCache.getData(url);
				if (data == null) {
					data = download(url);
					if (data != null) {
						imageCache.putData(url, data);
					}
				}
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled row may meanwhile show another url.
						if (bitmap != null && imageView.getTag() == url) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private byte[] download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e("ChenApplication", "image " + url, e);
			return null;
		}
	}

	public static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}
}
