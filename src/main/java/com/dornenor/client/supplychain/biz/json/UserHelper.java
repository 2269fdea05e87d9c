/*
 * Parses a user-info JSON string into a UserDO, taking every field from the nested data object
 * rather than from the top level.
 */
package com.dornenor.client.supplychain.biz.json;

import com.dornenor.client.supplychain.biz.UserDO;
import com.dornenor.client.supplychain.util.JsonUtil;

import org.json.JSONObject;

public class UserHelper {
    
    /**
     * 
     * @param data 用户信息json字符串
     */
    public static UserDO getUserInfo(String data) {
        JSONObject obj=JsonUtil.getJsonObject(data);
        UserDO user=new UserDO();
        // Only keys under data are read; the outer object's other keys are ignored.
        JSONObject json=JsonUtil.getJSONObject(obj, "data");
        user.setPsw(JsonUtil.getString(json, "userPsw", ""));
        user.setUserFace(JsonUtil.getString(json, "userFace", ""));
        user.setTelephone(JsonUtil.getString(json, "telephone", ""));
        user.setUserId(JsonUtil.getString(json, "userId", ""));
        user.setScore(JsonUtil.getInt(json, "score", 0));
        // The amount is read as a double and cast to float for setCashe.
        user.setCashe((float)JsonUtil.getDouble(json, "walletAmount", 0));
        // isRecommend arrives as an int, default 0, and is turned into a boolean by intForBoolean.
        user.setIsRecommend(JsonUtil.intForBoolean(JsonUtil.getInt(json, "isRecommend", 0)));
        user.setRefferState(JsonUtil.getInt(json, "refferedState", 0));
        user.setRadiateCenterId(JsonUtil.getInt(json,"radiateCenterId",0));
        return user;
    }
}
