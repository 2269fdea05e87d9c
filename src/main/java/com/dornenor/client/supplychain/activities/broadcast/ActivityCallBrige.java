/*
 * Holds one shared callback so a broadcast receiver can run work that an activity registered: the
 * activity calls setOnMethodCallback, and invokeMethod later runs whatever callback is stored.
 */
package com.dornenor.client.supplychain.activities.broadcast;

public class ActivityCallBrige {
	
	private ActivityCallBrige(){}
	static ActivityCallBrige mBridge = null;
	private OnMethodCallback mCallback ;
	public static ActivityCallBrige getInstance(){
		if(mBridge == null){
			mBridge = new ActivityCallBrige();
		}
		return mBridge;
	}
	
	/**
	 * 调用要执行的方法
	 */
	public void invokeMethod(){
		// Does nothing while no callback has been set, so a message can arrive before any activity
		// registers.
		if(mCallback != null){
			mCallback.doMethod();
		}
	}
	
	
	/**
	 * 设置调用方法
	 * @param l
	 */
	public void setOnMethodCallback(OnMethodCallback l){
		mCallback = l;
	}
	/**
	 * 回调接口
	 * @ClassName: OnMethodCallback
	 */
	public interface OnMethodCallback{
		public void doMethod();
	}
}
