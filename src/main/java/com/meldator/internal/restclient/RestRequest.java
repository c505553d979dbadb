/*
 * Bundles the HTTP method, endpoint and string parameters of one REST call, which are fixed at
 * construction and read back through getters.
 */
package com.meldator.internal.restclient;

import java.util.HashMap;
import java.util.Map;

public class RestRequest {

    public enum RestMethod {
        GET,
        PUT,
        POST,
        DELETE;
    }

    final private RestMethod method;
    final private String endPoint;
    final private Map<String, String> params;


    public RestRequest(RestMethod method, Map<String, String> params, String endPoint) {
        super();
        this.method = method;
        this.endPoint = endPoint;

        // A null map becomes a new empty HashMap, so getParams never returns null; a given map is
        // kept by reference, not copied.
        if (params == null) {
            this.params = new HashMap<String, String>();
        } else {
            this.params = params;
        }


    }

    public RestMethod getMethod() {
        return method;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public Map<String, String> getParams() {
        return params;
    }


}
