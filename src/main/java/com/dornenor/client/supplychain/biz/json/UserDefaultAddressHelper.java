/*
 * Builds a UserDefaultAddress bean from one JSON object by copying each field through a JsonUtil
 * lookup, passing 0 or an empty string as the default for every key.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.UserDefaultAddress;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

public class UserDefaultAddressHelper {
    /**
     * Creates a fresh bean on every call, so callers get their own copy; ids use 0 as the JsonUtil
     * default and text fields use an empty string.
     */
    public static UserDefaultAddress getAddressBean(JSONObject uDAddress){
        UserDefaultAddress userDefealtAddress=new UserDefaultAddress();
        userDefealtAddress.setCityId(JsonUtil.getInt(uDAddress, "cityId", 0));
        userDefealtAddress.setAreaStr(JsonUtil.getString(uDAddress, "areaStr", ""));
        userDefealtAddress.setCityStr(JsonUtil.getString(uDAddress, "cityStr", ""));
        userDefealtAddress.setPostcode(JsonUtil.getString(uDAddress, "postcode", ""));
        userDefealtAddress.setAreaId(JsonUtil.getInt(uDAddress, "areaId", 0));
        userDefealtAddress.setId(JsonUtil.getInt(uDAddress, "id", 0));
        // Keys are matched by their exact literal names, so proviceId and proviceStr must be
        // spelled in the incoming JSON just as written here.
        userDefealtAddress.setProviceId(JsonUtil.getInt(uDAddress, "proviceId", 0));
        userDefealtAddress.setAddress(JsonUtil.getString(uDAddress, "address", ""));
        userDefealtAddress.setCellphone(JsonUtil.getString(uDAddress, "cellphone", ""));
        userDefealtAddress.setUserId(JsonUtil.getInt(uDAddress, "userId", 0));
        userDefealtAddress.setProviceStr(JsonUtil.getString(uDAddress, "proviceStr", ""));
        userDefealtAddress.setUserName(JsonUtil.getString(uDAddress, "userName", ""));
        // defaultValue is kept as a string with no conversion to a flag, unlike isRecommend in
        // UserHelper.
        userDefealtAddress.setDefaultValue(JsonUtil.getString(uDAddress,"defaultValue",""));
        userDefealtAddress.setTelephone(JsonUtil.getString(uDAddress,"telephone",""));
        return userDefealtAddress;
    }
}
