package com.dornenor.client.supplychain.localcache;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 本地缓存.
 */
public interface LocalCacheManager {

	/**
	 * 加载本地缓存.
	 * @param key
	 * 
	 * @return 返回的缓存数据
	 */
	public byte[] getData(String key);

	/**
	 * 保存为本地缓存.
	 * 
	 * @param key
	 * @param data
	 *            数据
	 */
	public void putData(String key, byte[] data);

	/**
	 * Removes the entry under key. The same key indexes getData, putData, getTargetFile and both
	 * streams.
	 */
	public void delete(String key);
	
	/**
	 * 获取存数据的文件.
	 * 
	 * @param key
	 *            索引值
	 * @return 文件
	 */
	public File getTargetFile(String key);
	
	/**
	 * 获取读取缓存的输入流
	 * @param key
	 */
	public ObjectInputStream getInputStream(String key);
	/**
	 * 获取缓存到本地的输出流.
	 * @param key
	 */
	public ObjectOutputStream getOutputStream(String key);
	/**
	 * 清空缓存.
	 */
	public void clearLocalCache();

}
