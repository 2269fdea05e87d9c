package com.dornenor.client.supplychain.localcache;

import android.os.Environment;

import java.io.File;

/**
 * The same cache as LocalCacheManagerFs, in the directory fileName on external storage. While the
 * storage is not mounted writable, reads give null and writes do nothing.
 */
public class LocalCacheManagerSd extends LocalCacheManagerFs {

	public LocalCacheManagerSd(String fileName) {
		super(new File(Environment.getExternalStorageDirectory(), fileName));
	}

	@Override
	File getRootDir() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return super.getRootDir();
	}
}
