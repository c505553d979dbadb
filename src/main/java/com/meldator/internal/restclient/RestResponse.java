/*
 * Wraps either an HTTP response or a locally built error status, classifies the status code, and
 * reads the body on demand. toString buffers the body once and caches it. toJSONObject and
 * toJSONArray parse that cached text and also cache their results. Read and parse failures are
 * printed and give null instead of throwing.
 */
package com.meldator.internal.restclient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestResponse {

	private int statusCode;
	private HttpResponse response;
	private JSONObject jsonResponse;
	private JSONArray jsonArrayResponse;
	private String sResponse;
	/**
	 * Status for error responses built locally; because it is at least 500, isServerError has to
	 * exclude it explicitly.
	 */
	public static final int ERROR = 5555;
	private String errorMessage;
	public RestResponse(int statusCode, String errorMessage){
		this.statusCode = statusCode;
		this.errorMessage = errorMessage;
		this.response = null;
	}
	public RestResponse(HttpResponse response){
		this.statusCode = response.getStatusLine().getStatusCode();
		this.response = response;
	}
	
	public int getStatusCode(){
		return statusCode;
	}
	public HttpResponse getResponse(){
		return response;
	}
	public String getErrorMessage(){
		// Example: 200 and 404 give null. 500 or ERROR give the stored message, which is null for
		// a 500 built from a real reply. Other codes, such as 302, give the server's reason
		// phrase.
		if(isSuccess() || isFailed()){
			return null;
		}
		else if(isServerError() ||  isRequestError()){
			return errorMessage;
			}
		else{
			return getResponse().getStatusLine().getReasonPhrase();
		}
	}
	
	public boolean isSuccess(){
		return (statusCode >= 200 && statusCode < 300);
	}
	public boolean isFailed(){
		return( statusCode >= 400 && statusCode < 500);
	}
	public boolean isServerError(){
		return(statusCode >= 500) && statusCode != ERROR;
	}
	
	public boolean isRequestError(){
		return statusCode == ERROR;
	}
	@Override
	public String toString(){
		try {
			// The body stream can be consumed only once, so the text is cached. With no response
			// or entity it becomes an empty string, and after an IOException null is returned and
			// the next call reads again.
			if(sResponse == null){
				sResponse = response == null || response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(),"UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sResponse;
	 }
	public JSONObject toJSONObject() {
		try {
			if(this.jsonResponse == null){
				// An empty or non-object body is caught and leaves this null, so a later call
				// tries parsing again.
				this.jsonResponse = new JSONObject(toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.jsonResponse;
	}
	
	public  JSONArray toJSONArray(){
		try {
			if(this.jsonArrayResponse == null){
				this.jsonArrayResponse = new JSONArray(toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.jsonArrayResponse;
	}
	
	
	
	
}
