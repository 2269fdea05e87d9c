/*
 * Distinct integer codes 1 through 11. The first four are named for screen changes and the rest,
 * under the Request banner, for requests. Values must stay unique for code that compares them.
 */
package com.dornenor.client.supplychain.util;

public class ActivityResultCode {
	public static final int CHANGETO_SCOREHELP = 1;
	public static final int CHANGETO_PROMOTIONHELP = 2;
	public static final int CHANGETOSOFTINFO = 3;
	public static final int CHANGETODELEGATE = 4;

	/********************** Request ****************/
	public static final int PSW_REG_CODE = 5;
	public static final int PSW_FIND_CODE = 6;
	public static final int ITEMDETAIL_CODE = 7;
	public static final int REGISTER_CODE = 8;
	public static final int FINDPASW_CODE = 9;
	public static final int SCAN_TO_CAPTURE = 10;
	public static final int CURVE = 11;
}
