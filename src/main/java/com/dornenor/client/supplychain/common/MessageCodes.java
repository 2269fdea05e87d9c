/*
 * Integer result codes: 0 is success, client-side errors are negative, and 100 marks an expired
 * login.
 */
package com.dornenor.client.supplychain.common;

public interface MessageCodes {
	public final static int SUCCESS = 0;
	public final static int UNKNOW_ERROR = -1; // 未知错误
	public final static int JSON_PARSE_FAILED = -10;// json解析错误
	public final static int CONNECT_FAILED = -20; //连接失败
	public final static int HAS_NOT_NETWORK = -21; //网络不可用
	public final static int USER_NOT_LOGIN = -30;//用户未登陆
	public final static int SIGN_TIME_EXPIRE = -40;//SIGN 过期
	public final static int INVALIDATE_SIGN = -50;//无效SIGN
	/**
	 * This failure code is positive, so testing only for a negative value misses it.
	 */
	public final static int SSID_NOT_EXIST = 100;   //登录过期
}
