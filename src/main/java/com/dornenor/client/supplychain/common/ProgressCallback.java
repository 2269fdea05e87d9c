package com.dornenor.client.supplychain.common;

/**
 * 进度回调接口.
 */
public interface ProgressCallback {

	
	/**
	 * 设置最大值.
	 * 
	 * @param maxSize
	 *            最大值
	 */
	public void onSetMaxSize(int maxSize);

	/**
	 * 进度回调. 当进度改变时，会调用此函数.
	 * 
	 * @param percent
	 *            当前进度.
	 */
	public void onProgress(int percent);

	/**
	 * 完成回调. 当进度完成时回调此函数.
	 */
	public void onFinish();

	/**
	 * 错误回调. 当加载过程中出现问题时，回调此函数.
	 * 
	 * @param ex
	 *            异常
	 */
	public void onException(Exception ex);
}
