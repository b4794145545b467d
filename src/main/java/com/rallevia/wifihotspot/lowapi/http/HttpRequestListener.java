/*
 * Receives an HTTP response and its body text, one method for success and one for failure.
 */
package com.rallevia.wifihotspot.lowapi.http;

import org.apache.http.HttpResponse;

public interface HttpRequestListener {
	void requestFinished(HttpResponse localHttpResponse,String bodyEntity);
	void requestFailed(HttpResponse localHttpResponse,String bodyEntity);
}
