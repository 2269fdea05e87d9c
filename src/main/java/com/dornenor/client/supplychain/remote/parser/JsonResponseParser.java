/*
 * Turns a response body into a Response. The body is decoded with the given charset, or UTF-8 when
 * that is null or unsupported, then parsed as a JSON object and read for its integer "code" and
 * optional "msg", with the whole object attached as the model. A body without "code" becomes a
 * Response built from the raw text. Any failure, including a body that is not a JSON object,
 * yields a Response with MessageCodes.JSON_PARSE_FAILED and the exception message.
 */
package com.dornenor.client.supplychain.remote.parser;

import android.util.Log;

import com.dornenor.client.supplychain.common.MessageCodes;
import com.dornenor.client.supplychain.remote.Response;
import com.dornenor.client.supplychain.util.PreferenceUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonResponseParser implements ResponseParser {
	private static final String CODE = "code";
	private static final String MESSAGE = "msg";
	public JsonResponseParser() {
	}
	
	@Override
	public Response parse(byte[] content, String charset, String sessionId) {
		Response response = null;
		try{
		    String bodyStr = null;
		    try {
		        bodyStr = new String(content, (charset == null) ? "utf-8" : charset);
		    } catch(final UnsupportedEncodingException e) {
		        try {
		            bodyStr = new String(content, "utf-8"); // try with default encode
		        } catch(final UnsupportedEncodingException exception) {
		            throw new RuntimeException(exception);
		        }
		    }
		    // Throws for a body that is not a JSON object, which lands in the outer catch.
		    JSONObject json = new JSONObject(bodyStr);
		    if (json.has(CODE)) {
		        int code = json.getInt(CODE);
		        String message = null;
		        if (json.has(MESSAGE)) {
		            message = json.getString(MESSAGE);
		        }
		        response = new Response(code, message);
		        response.setModel(json);
		        // -9: session invalid, mark user as logged out
		        if(code == -9){
		        	PreferenceUtil.setLoginFlag(false);
		        }
		    } else {
		        response = new Response(bodyStr);
		    }
		} catch(Exception e){
			Log.e("json parse", e.getMessage(), e);
			response = new Response(MessageCodes.JSON_PARSE_FAILED,e.getMessage());
		}
		return response;
	}
}
