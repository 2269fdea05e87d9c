package com.dornenor.client.supplychain.localcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class LocalCacheManagerFactory {

	public static LocalCacheManager createLocalCacheManager(Context context,String fileName){
		
		String state = Environment.getExternalStorageState();
		LocalCacheManager manager;
		// Only MEDIA_REMOVED selects private app storage. Every other state, including unmounted
		// or read-only, uses the SD card manager.
		if(Environment.MEDIA_REMOVED.equals(state)){
			 Log.i("local cache factory","use private storage");
			 manager = new LocalCacheManagerFs(context, fileName);
		}else{
			Log.i("local cache factory","use sd card");
			manager = new LocalCacheManagerSd(fileName);
		}
		
		return manager;
		
	}
}
