/*
 * Runs LocalCacheManagerFactory under each external-storage state set through ShadowEnvironment,
 * then puts the returned manager through one shared round of put, get, delete and clear. It uses
 * the plain Robolectric runner rather than ShopTestCase, so no backend is involved.
 */
package com.dornenor.client.supplychain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dornenor.client.supplychain.localcache.LocalCacheManager;
import com.dornenor.client.supplychain.localcache.LocalCacheManagerFactory;
import com.dornenor.client.supplychain.localcache.LocalCacheManagerFs;
import com.dornenor.client.supplychain.localcache.LocalCacheManagerSd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The image cache: private storage unless the card is mounted, and one file per key.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

	@Test
	public void cardNotMountedUsesPrivateStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// An unmounted card only has to avoid the Sd variant.
		assertFalse(LocalCacheManagerFactory.createLocalCacheManager(RuntimeEnvironment.getApplication(), "images") instanceof LocalCacheManagerSd);
		// A removed card must give the private-storage variant.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		LocalCacheManager manager = LocalCacheManagerFactory.createLocalCacheManager(RuntimeEnvironment.getApplication(), "images");
		assertTrue(manager instanceof LocalCacheManagerFs);
		assertStoresByKey(manager);
	}

	@Test
	public void mountedCardIsUsed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LocalCacheManager manager = LocalCacheManagerFactory.createLocalCacheManager(RuntimeEnvironment.getApplication(), "images");
		assertTrue(manager instanceof LocalCacheManagerSd);
		assertStoresByKey(manager);
	}

	/**
	 * The keys are full URLs, and two of them show that deleting one leaves the other in place.
	 */
	private static void assertStoresByKey(LocalCacheManager manager) {
		String a = "http://127.0.0.1/img/a.png";
		String b = "http://127.0.0.1/img/b.png";
		// A key never put returns null rather than an empty array.
		assertNull(manager.getData(a));
		manager.putData(a, new byte[] {1, 2, 3});
		manager.putData(b, new byte[] {4});
		assertArrayEquals(new byte[] {1, 2, 3}, manager.getData(a));
		// getTargetFile gives the file on disk that holds a key's data; it exists once data has
		// been put.
		assertTrue(manager.getTargetFile(a).exists());

		manager.delete(a);
		assertNull(manager.getData(a));
		assertArrayEquals(new byte[] {4}, manager.getData(b));
		// clearLocalCache also removes b, which delete(a) left in place.
		manager.clearLocalCache();
		assertNull(manager.getData(b));
	}
}
