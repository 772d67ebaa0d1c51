package com.syvotec.woreply.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.domain.IFaceResponse;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public final class JsonPoster {

    private static Gson gson = new Gson();

	public static void postJson(Context context, String url, final String body, final WxLogger callback) {
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String utf8Response = new String(s.getBytes("ISO-8859-1"), "UTF-8");
					callback.log(utf8Response);
                } catch (UnsupportedEncodingException e) {
                    AppLog.logError("", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                if (error != null){
					AppLog.logError("error when post " + url + ","+error.getMessage(),error);
					callback.logError(error.getMessage(), error.getCause());
                }
            }
        }) {
            public byte[] getBody() {
                try {
                    return body.toString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    AppLog.logError("",e);
                    return null;
                }
            }

            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            public Map<String, String> getHeaders() {
                HashMap<String, String> heardMap = new HashMap<>();
                heardMap.put("Accept", "application/json");
                heardMap.put("Content-Type", "application/json; charset=UTF-8");
                return heardMap;
            }
        };
		VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

	public static boolean isSuccessResponse(String response) {
		if (FormatValidator.isNotBlank(response)){
			try {
				IFaceResponse proxyResponse = gson.fromJson(response, IFaceResponse.class);
				return proxyResponse != null && proxyResponse.isSuccess();
			} catch (Exception e) {
				AppLog.logError("", e);
			}
		}
		return false;
	}
}
