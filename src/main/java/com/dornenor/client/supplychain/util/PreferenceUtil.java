/*
 * Reads and writes app settings and the cached user in ChenApplication.mPref, which must be set
 * before any call. Every setter opens an editor, writes, and commits at once, so each call is its
 * own synchronous write; getters fall back to defaults when a key is absent. setUserInfo stores
 * each user field under its own key and getUserInfo rebuilds a fresh UserDO from them. The cart is
 * stored as the one string from ShopCartBean.info and read back through ShopCartBean.parse.
 */
package com.dornenor.client.supplychain.util;

import android.content.SharedPreferences;

import com.dornenor.client.supplychain.androidext.ChenApplication;
import com.dornenor.client.supplychain.biz.ShopCartBean;
import com.dornenor.client.supplychain.biz.UserDO;

import java.util.Date;

public class PreferenceUtil {
	public static final String SP_NAME = "com.dornenor.client.supplychain";

	/**
	 * Key names inside the preferences file; changing one leaves data already saved under the old
	 * name unread.
	 */
	public static class KEYS {
		public static final String SHOPPINGLIST_PREFIX = "shoppinglist_prefix";
		public static final String USER_ID = "user_id";
		public static final String USER_PSW = "user_psw";
		public static final String USER_FACE = "user_face";
		public static final String USER_TELPHONE = "user_telephone";
		public static final String USER_SCORE = "user_score";
		public static final String USER_CASHE = "user_cashe";
		public static final String USER_ISRECOMMEND = "user_isrecommend";
		public static final String USER_REFFERSTATE = "user_refferstate";
		public static final String USER_RADIANTCENTERID = "user_radiatecenterid";
		public static final String CITY_ID = "city_id";
		public static final String LOGIN_FLAG = "login_flag";
		public static final String TIME = "service_time";
		public static final String IS_NEW_MSG = "user_newmsg";
		public static final String DEVICE_ID = "device_id";
	}
	
	public static void addDeviceId(String did){
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.DEVICE_ID, did);
		editor.commit();
	}
	/**
	 * Returns null, not "", when no device id has been saved.
	 */
	public static String getDeviceId(){
		return ChenApplication.mPref.getString(KEYS.DEVICE_ID, null);
	}
	/**
	 * Returns "" when nothing is saved; setUserId and setUserInfo both write this key.
	 */
	public static String getUserId() {
		return ChenApplication.mPref.getString(KEYS.USER_ID, "");
	}

	public static void setUserId(String id) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.USER_ID, id);
		editor.commit();
	}

	/**
	 * Stays false until setLoginFlag(true); JsonResponseParser sets it back to false on code -9.
	 */
	public static boolean getLoginFlag() {
		return ChenApplication.mPref.getBoolean(KEYS.LOGIN_FLAG,
				false);
	}

	public static void setLoginFlag(boolean flag) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putBoolean(KEYS.LOGIN_FLAG, flag);
		editor.commit();
	}
	
	public static void setMsgFlag(boolean flag) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putBoolean(KEYS.IS_NEW_MSG, flag);
		editor.commit();
	}
	
	public static boolean getMsgFlag() {
		return ChenApplication.mPref.getBoolean(KEYS.IS_NEW_MSG,
				false);
	}
	
	/**
	 * Each absent field takes a default ("" for strings, 0 for numbers, false for the recommend
	 * flag), so with nothing saved this still returns a UserDO, never null.
	 */
	public static UserDO getUserInfo() {
		UserDO userDO = new UserDO();
		userDO.setUserFace(ChenApplication.mPref.getString(KEYS.USER_FACE, ""));
		userDO.setUserId(ChenApplication.mPref.getString(KEYS.USER_ID, ""));
		userDO.setScore(ChenApplication.mPref.getInt(KEYS.USER_SCORE, 0));
		userDO.setCashe(ChenApplication.mPref.getFloat(KEYS.USER_CASHE, 0));
		userDO.setPsw(ChenApplication.mPref.getString(KEYS.USER_PSW, ""));
		userDO.setTelephone(ChenApplication.mPref.getString(
				KEYS.USER_TELPHONE, ""));
		userDO.setIsRecommend(ChenApplication.mPref.getBoolean(
				KEYS.USER_ISRECOMMEND, false));
		userDO.setRefferState(ChenApplication.mPref.getInt(
				KEYS.USER_REFFERSTATE, 0));
		userDO.setRadiateCenterId(ChenApplication.mPref.getInt(
				KEYS.USER_RADIANTCENTERID, 0));
		return userDO;
	}

	/**
	 * The default is CityEnum.HANGZHOU, the id "883", not the code "0571".
	 */
	public static String getCityId() {
		return ChenApplication.mPref.getString(KEYS.CITY_ID, CityEnum.HANGZHOU);
	}

	public static void setCityId(String cityId) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.CITY_ID, cityId);
		editor.commit();
	}
	public static String getServieceTime() {
		// With no saved time, returns the current device time in the same format APIHelper stamps,
		// so callers always get a string.
		return ChenApplication.mPref.getString(KEYS.TIME, DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
	}

	public static void setSeriviceTime(String time) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.TIME, time);
		editor.commit();
	}

	/**
	 * Writes all nine fields in one commit. Each key must be read with the type written here,
	 * since SharedPreferences throws ClassCastException when a stored type differs from the
	 * getter's.
	 */
	public static void setUserInfo(UserDO userDO) {
		SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.USER_ID, userDO.getUserId());
		editor.putString(KEYS.USER_PSW, userDO.getPsw());
		editor.putString(KEYS.USER_FACE, userDO.getUserFace());
		editor.putString(KEYS.USER_TELPHONE, userDO.getTelephone());
		editor.putInt(KEYS.USER_SCORE, userDO.getScore());
		editor.putFloat(KEYS.USER_CASHE, userDO.getCashe());
		editor.putBoolean(KEYS.USER_ISRECOMMEND, userDO.isRecommend());
		editor.putInt(KEYS.USER_REFFERSTATE, userDO.getRefferState());
		editor.putInt(KEYS.USER_RADIANTCENTERID, userDO.getRadiateCenterId());
		editor.commit();
	}

	public static ShopCartBean getCacheCart() {
		final String cartInfo = ChenApplication.mPref.getString(
				KEYS.SHOPPINGLIST_PREFIX, null);
		// Passes null to ShopCartBean.parse when no cart was saved, and "" after clearShopCart.
		return ShopCartBean.parse(cartInfo);
	}

	public static void saveShppingList(ShopCartBean shopLocalBean) {
		final String info = shopLocalBean.info();
		final SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		editor.putString(KEYS.SHOPPINGLIST_PREFIX, info);
		editor.commit();
	}

	public static void clearShopCart() {
		final SharedPreferences.Editor editor = ChenApplication.mPref.edit();
		// Stores an empty string rather than removing the key.
		editor.putString(KEYS.SHOPPINGLIST_PREFIX, "");
		editor.commit();
	}

}
