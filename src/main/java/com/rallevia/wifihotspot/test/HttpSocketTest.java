/*
 * Sends an HTTP GET for a fixed device status URL through HttpSocket.httpGet, passing the path,
 * the name "status1" and a listener together in one Object array, along with a long value of 1000.
 * On success the listener logs the response entity as text; failures are ignored.
 */
package com.rallevia.wifihotspot.test;

import android.util.Log;

import com.rallevia.wifihotspot.lowapi.http.EntityAdapter;
import com.rallevia.wifihotspot.lowapi.http.HttpRequestListener;
import com.rallevia.wifihotspot.lowapi.http.HttpSocket;

import org.apache.http.HttpResponse;

public class HttpSocketTest
{
    private String path = "http://172.18.0.246:9001/Device1/xml_action.cgi?method=get&module=duster&file=status1";
    private String TAG = "HttpSocketTest";

    public void testhttpGet()
    {
        Object[] objects = { path, "status1", new HttpRequestListener()
                {

                    @Override
                    public void requestFailed(HttpResponse response, String result)
                    {
                    }

                    @Override
                    public void requestFinished(HttpResponse response, String result)
                    {
                        // Only the finished case builds a log line from the response entity.
                        EntityAdapter entity = new EntityAdapter(response.getEntity());
                        String t = entity.toString();
                        Log.d(HttpSocketTest.this.TAG, t);
                    }

                } };
        HttpSocket.httpGet(objects, 1000L);
    }
}
