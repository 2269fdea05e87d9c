// Stand-in for the AMap location SDK 1.x AMapLocationListener (it extends the platform LocationListener,
// as in the 1.x SDK).
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
