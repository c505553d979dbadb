/*
 * Checks two parts of the REST client without Android: Util.sign over sorted parameters and a
 * secret, and how RestResponse sorts an HTTP status or a local request error into success, failure
 * or error. response wraps a plain Apache BasicHttpResponse with a string body.
 */
package com.meldator.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meldator.internal.restclient.RestResponse;
import com.meldator.internal.utils.Util;

import java.util.TreeMap;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;

public class RestResponseTest {

	private static RestResponse response(int status, String body) throws Exception {
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "reason");
		response.setEntity(new StringEntity(body));
		return new RestResponse(response);
	}

	@Test
	public void signatureIsTheMd5OfSecretAndSortedPairs() {
		// TreeMap keeps the keys sorted, so api_key comes before code whatever order they are put
		// in.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("code", "AB12");
		params.put("api_key", "key");
		assertEquals("76eb2dbb0480a3f5cf455ae9e0aab230", Util.sign(params, "secret"));
	}

	@Test
	public void responsesAreSuccessFailureOrError() throws Exception {
		RestResponse success = response(200, "[{\"unique_id\": \"a\"}]");
		assertTrue(success.isSuccess());
		assertEquals("a", success.toJSONArray().getJSONObject(0).getString("unique_id"));

		// A 409 with a JSON message is a failure, not an error: getErrorMessage stays null and the
		// message is read from the body.
		RestResponse failure = response(409, "{\"message\": \"Code already used\"}");
		assertTrue(failure.isFailed());
		assertFalse(failure.isSuccess());
		assertNull(failure.getErrorMessage());
		assertEquals("Code already used", failure.toJSONObject().getString("message"));

		// ERROR with a message stands for a request that never got an answer, so it is neither a
		// server error nor a failure.
		RestResponse error = new RestResponse(RestResponse.ERROR, "Could not connect to server");
		assertTrue(error.isRequestError());
		assertFalse(error.isServerError() || error.isFailed() || error.isSuccess());
		assertEquals("Could not connect to server", error.getErrorMessage());
	}
}
