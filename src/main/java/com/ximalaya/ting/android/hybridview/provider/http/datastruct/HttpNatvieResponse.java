/*
 * Extends NativeResponse with an HTTP status code kept next to the base code and message. Both
 * insertExt overrides write that status under "_httpCode", so it appears whether the result is
 * built as a JSONObject or through a JsonStrBuilder.ObjBuilder.
 */
package com.ximalaya.ting.android.hybridview.provider.http.datastruct;

import com.ximalaya.ting.android.hybridview.JsonStrBuilder;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public  class HttpNatvieResponse extends NativeResponse {
	
	/**
	 * Set by every constructor and by setStatusCode; it is read only when the result is built, so
	 * a later setStatusCode changes what is written.
	 */
	private int mStatusCode;

	public HttpNatvieResponse(long code, int statusCode, String message) {
		super(code, message);
		mStatusCode = statusCode;
	}
	
	public HttpNatvieResponse(long code, int statusCode, String message,
			Object jsonData) {
		super(code, message, jsonData);
		mStatusCode = statusCode;
	}

	public HttpNatvieResponse(long code, int statusCode, String message,
			Object jsonData, int mode) {
		super(code, message, jsonData, mode);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public void setStatusCode(int statusCode) {
		this.mStatusCode = statusCode;
	}

	@Override
	protected void insertExt(JSONObject resultObj) {
		if(resultObj != null) {
			try {
				// A failed put is swallowed, which leaves the result without _httpCode rather than
				// failing the whole response.
				resultObj.put("_httpCode", mStatusCode);
			} catch (JSONException e) {

			}
		}
	}

	@Override
	protected void insertExt(JsonStrBuilder.ObjBuilder objBuilder) {
		if(objBuilder != null){
			objBuilder.put("_httpCode", mStatusCode);
		}
	}
}
