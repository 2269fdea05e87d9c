// Stand-in for the AMap location SDK 1.x LocationManagerProxy. A request reports once: the most recent
// last-known fix of the platform LocationManager (any provider) with the Geocoder's first address line,
// or, when there is no fix, an AMapLocation whose error code is not 0. The lookup runs on a worker
// thread and the listener is called on the main thread, as the SDK calls back.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class LocationManagerProxy {

	/** Error code reported when the platform has no fix. */
	private static final int ERROR_NO_FIX = 12;

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<AMapLocationListener> listeners = new CopyOnWriteArraySet<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The stand-in reads the last fix of every provider, so this changes nothing. */
	public void setGpsEnable(boolean enable) {
	}

	/**
	 * Provider, minTime and minDistance are all ignored, and the listener hears at most once. The
	 * SDK's proxy keeps reporting every minTime milliseconds when minTime is positive, until
	 * removeUpdates is called.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		listeners.add(listener);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AMapLocation result = locate();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listeners.contains(listener)) {
							listener.onLocationChanged(result);
						}
					}
				});
			}
		}).start();
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destory() {
		listeners.clear();
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String name : lm.getAllProviders()) {
			Location l = lm.getLastKnownLocation(name);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best == null) {
			return new AMapLocation("lbs", ERROR_NO_FIX);
		}
		String line = "";
		try {
			List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
				line = found.get(0).getAddressLine(0);
			}
		} catch (IOException e) {
			// no address service: the fix is reported without an address line
		}
		return new AMapLocation(best, line);
	}
}
