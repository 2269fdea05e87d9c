package com.dornenor.client.supplychain.localcache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

public class LocalCacheManagerFactory {

	public static LocalCacheManager createLocalCacheManager(Context context,String fileName){
		
		String state = Environment.getExternalStorageState();
		LocalCacheManager manager;
		// Only a card mounted writable is used. Every other state, including removed, unmounted
		// or read-only, selects private app storage.
		if(!Environment.MEDIA_MOUNTED.equals(state)){
			 Log.i("local cache factory","use private storage");
			 manager = new LocalCacheManagerFs(context, fileName);
		}else{
			Log.i("local cache factory","use sd card");
			manager = new LocalCacheManagerSd(fileName);
		}
		
		return manager;
		
	}
}
