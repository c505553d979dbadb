/*
 * Sends signed HTTP requests to a REST API and wraps the replies as RestResponse objects. send
 * builds the URL from the base URL and the request's endpoint. It then adds the app key and
 * session credentials to the request's own parameter map, signs the parameters with the app
 * secret, and executes GET, POST, PUT or DELETE with a fresh client. asyncRequest runs send on a
 * background AsyncTask and routes the result to one of three callback methods on the main thread.
 * Exceptions never escape send; they become ERROR responses.
 */
package com.meldator.internal.restclient;

import android.os.AsyncTask;
import android.util.Log;

import com.meldator.internal.Session;
import com.meldator.internal.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;

public class RestClient {
    private final String app_key;
    private final String app_secret;
    private final String api_base_url;
    /**
     * Read on every send, so credential changes in the session apply to later requests.
     */
    private final Session session;
    private static final String API_KEY = "api_key";
    private static final String API_SIGNATURE = "api_sig";
    /**
     * Timeouts are in seconds and are multiplied by 1000 when applied.
     */
    private static final int CONNECTION_TIMEOUT = 30;
    private static final int SOCKET_TIMEOUT = 30;
    private static final String TAG = "RESTCLIENT";

    public RestClient(String api_base_url, String api_key, String api_secret, Session session) {
        this.app_key = api_key;
        this.app_secret = api_secret;
        this.api_base_url = api_base_url;
        this.session = session;
    }

    /*
     * Send asynchronous request to the API. 
     */
    public void asyncRequest(RestRequest restRequest, RequestCallback requestCallback) {
        // A new task is created per call, since an AsyncTask instance can be executed only once.
        AsyncRequestTask asyncRequest = new AsyncRequestTask(requestCallback);
        asyncRequest.execute(restRequest);
    }

    /*
     * Send synchronous request to the API. 
     */
    public RestResponse send(RestRequest request) {

        HttpResponse response = null;
        RestResponse restResponse = null;
        // A new client is created per request, and the finally block shuts down its connection
        // manager, so no connection is shared between calls.
        HttpClient httpClient = new DefaultHttpClient();
        try {

            HttpConnectionParams.setSoTimeout(httpClient.getParams(), SOCKET_TIMEOUT * 1000);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT * 1000);

            // This is the request's own map, so reusing a RestRequest carries over the api_key and
            // credential entries added here.
            Map<String, String> params = request.getParams();
            params.put(API_KEY, app_key);
            updateSessionParams(params);
            String urlWithParams = api_base_url + request.getEndPoint() + "/?";
            switch (request.getMethod()) {
                case GET:
                    for (Map.Entry<String, String> entry : getSignedParameters(params, app_secret).entrySet()) {
                        // Only values are URL-encoded; keys are inserted as they are, and the URL
                        // ends with an &.
                        urlWithParams += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
                    }
                    response = httpClient.execute(new HttpGet(urlWithParams));
                    break;
                case POST:
                    Log.d(TAG, "posting to url: " + urlWithParams);
                    HttpPost httpPost = new HttpPost(urlWithParams);
                    httpPost.setEntity(convertParameterstoUrlEncodedFormEntity(getSignedParameters(params, app_secret)));
                    response = httpClient.execute(httpPost);
                    break;
                case PUT:
                    HttpPut httpPut = new HttpPut(urlWithParams);
                    httpPut.setEntity(convertParameterstoUrlEncodedFormEntity(getSignedParameters(params, app_secret)));
                    response = httpClient.execute(httpPut);
                    break;
                case DELETE:
                    for (Map.Entry<String, String> entry : getSignedParameters(params, app_secret).entrySet()) {
                        urlWithParams += entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8") + "&";
                    }
                    response = httpClient.execute(new HttpDelete(urlWithParams));
                    break;
                default:
                    break;
            }
            // Any HTTP status, including 4xx and 5xx, becomes an ordinary response here; only
            // exceptions produce ERROR responses.
            restResponse = new RestResponse(response);
            restResponse.toString(); // reads the body here, off the main thread, before the connection is shut down
        } catch (ClientProtocolException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            restResponse = new RestResponse(RestResponse.ERROR, "Could not connect to server");
        } catch (IOException e) {
            Log.e(TAG, "IOException");
            e.printStackTrace();
            restResponse = new RestResponse(RestResponse.ERROR, "Could not connect to server");
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            restResponse = new RestResponse(RestResponse.ERROR, "Try again later, try again later");
        } finally {
            // Runs after toString has buffered the body, so the returned response can still be
            // read once the connection is closed.
            httpClient.getConnectionManager().shutdown();
        }
        return restResponse;
    }

    /**
     * Adds one credential set, by priority: the access token; else the provider token with its
     * provider name; else email and password when both are set. With none, only the api key is
     * sent. These entries are added before signing, so the signature covers them.
     */
    private void updateSessionParams(Map<String, String> params) {

        if (session.getAccessToken() != null) {
            params.put("access_token", session.getAccessToken());
        } else if (session.getAuthProviderToken() != null) {
            params.put("auth_provider_token", session.getAuthProviderToken());
            params.put("auth_provider", session.getAuthProvider());
        } else if (session.getUser().getEmailAddress() != null && session.getUser().getPassword() != null) {
            params.put("email", session.getUser().getEmailAddress());
            params.put("password", session.getUser().getPassword());
        }

    }

    /**
     * Turns each map entry into one form field, in the map's iteration order.
     */
    public UrlEncodedFormEntity convertParameterstoUrlEncodedFormEntity(Map<String, String> params) throws UnsupportedEncodingException {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(params.size());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return new UrlEncodedFormEntity(nameValuePairs);
    }

    /**
     * Runs send off the main thread and hands the response to the callback on the main thread.
     */
    private class AsyncRequestTask extends AsyncTask<RestRequest, Void, RestResponse> {
        private RequestCallback callback;

        public AsyncRequestTask(RequestCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected RestResponse doInBackground(RestRequest... params) {
            // Only the first request is sent; asyncRequest always passes exactly one.
            return RestClient.this.send(params[0]);
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // Example: 201 calls onSuccess and 404 calls onFailure. 503 or the ERROR status calls
            // onError with getErrorMessage's text, and a 3xx also reaches onError, carrying the
            // reason phrase.
            if (response.isSuccess()) {
                callback.onSuccess(response);
            } else if (response.isFailed()) {
                callback.onFailure(response);
            } else {
                callback.onError(response.getErrorMessage());

            }
        }

    }

    /**
     * Three outcomes: 2xx, 4xx, and everything else, which is passed only as a message.
     */
    public interface RequestCallback {
        public void onSuccess(RestResponse response);

        public void onFailure(RestResponse response);

        public void onError(String errorMessage);
    }

    /**
     * Generate Authorization signature
     *
     * @param params request parameters to sign
     * @param secret secret used for the signature
     * @return copy of the parameters with the signature added
     */
    public static Map<String, String> getSignedParameters(Map<String, String> params, String secret) {
        // The returned map is a copy, so the caller's map never gains api_sig.
        Map<String, String> newMap = new HashMap<String, String>(params);
        // Util.sign receives the parameters sorted by key, so its input order does not depend on
        // HashMap iteration order.
        TreeMap<String, String> tMap = new TreeMap<String, String>(params);
        String signature = Util.sign(tMap, secret);
        // The signature covers every parameter except api_sig itself, which is added after
        // signing.
        newMap.put(API_SIGNATURE, signature);
        return newMap;
    }

}
