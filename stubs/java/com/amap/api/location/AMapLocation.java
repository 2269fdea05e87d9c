// Stand-in for the AMap location SDK 1.x AMapLocation: a platform Location with an error object and an
// address line.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final AMapLocException exception;
	private final String address;

	/** A good fix: the platform fix and its address line. */
	public AMapLocation(Location location, String address) {
		super(location);
		this.exception = new AMapLocException(0);
		this.address = address;
	}

	/** No fix: an empty location whose error code is not 0. */
	public AMapLocation(String provider, int errorCode) {
		super(provider);
		this.exception = new AMapLocException(errorCode);
		this.address = null;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public String getAddress() {
		return address;
	}
}
