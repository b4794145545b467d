/*
 * Sends GET and POST requests to the device's xml_action.cgi, either once after a delay on a new
 * daemon thread or repeatedly on named background threads. The public methods pack the URL, a tag,
 * a listener and, for POST, the body into an Object array. A thread then runs asyncHttpGet or
 * asyncHttpPost, which builds the request, executes it on a newly built client and reports to the
 * listener by status code. Repeating threads live in the static threadPool keyed by scheduleName.
 * Scheduling a name again stops and replaces its thread, and stopSchedule removes it.
 */
package com.rallevia.wifihotspot.lowapi.http;

import android.net.Uri;
import android.util.Log;

import com.rallevia.wifihotspot.util.SafeThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HttpSocket负责发送所有网络POST或者GET请求，它所提供的服务主要
 * 有以下几类：<br>
 * <ul>
 * <strong class="tpc">1.	常规httpPost() httpGet():</strong><br>
 * 常规的POST与GET请求。这两个函数都是一次性执行，即不会多次循环执行，都带有一个可延时发送执行的功能。<br>
 * <strong class="tpc">2.	定时发送scheduleHttpPost,scheduleHttpGet</strong><br>
 * 用户可指定一个请求，然后根据约定时间循环执行。定时发送是通过开启新的后台线程的方式完成的。<br>
 * 内部使用HashMap以scheduleName为key维护这些线程：<br>
 * 1.在开启或者停止该定时请求时，使用这个key来定义或者停止该请求（见stopSchedule()）。<br>
 * 2.scheduleName同时作为tag传给监听器，用于识别是哪个请求的响应。<br>
 * 
 * 注意：在需要进行定时发送的请求时，scheduleName必须指定，不能为空。
 * 
 * </ul>
 */
public class HttpSocket {
    
    // The device's address: the system property hotspot.host, else 192.168.0.1.
    public static final String HOST = "http://" + System.getProperty("hotspot.host", "192.168.0.1") + "/";
    /**
     * A file name is appended to these prefixes, so "battery.xml" gives HOST +
     * "xml_action.cgi?method=get&module=duster&file=battery.xml".
     */
    private static final String HTTP_GET = HOST + "xml_action.cgi?method=get&module=duster&file=";
    private static final String HTTP_SET = HOST + "xml_action.cgi?method=set&module=duster&file=";
    /**
     * Overwritten on every getThreadSafeClient call; each request gets its own client rather than
     * sharing this one.
     */
    private static HttpClient customerHttpClient = null;
    /**
     * Holds at most one thread per scheduleName, because both schedule methods stop and remove any
     * existing entry before putting the new thread.
     */
    static Map<String,SafeThread> threadPool = new HashMap<String,SafeThread>();
    
    // Placeholder response used when the request could not be executed.
    private static final HttpResponse default_response = new BasicHttpResponse(new StatusLine() {
	// Starts as the response in both request methods, so a request whose execute threw still
	// reaches the listener with status 500, which requestFailed receives.
	@Override
	public int getStatusCode() {
	    return 500;
	}
	@Override
	public ProtocolVersion getProtocolVersion() {
	    return null;
	}
	@Override
	public String getReasonPhrase() {
	    // The same reason phrase is reported whatever exception stopped the request.
	    return "time out.";
	}});

    
    /**
     * Only static members are used, so no instance is created outside this class.
     */
    private HttpSocket() {
	customerHttpClient = null;
    }


    /**
     * Used for the form entity, the XML string entity, its Content-Type header and the client's
     * content charset.
     */
    private static final String CHARSET = "UTF-8";
    
    /**
     * Runs synchronously on the calling thread and expects prams as [url, tag, listener]. A null
     * listener fails the instanceof check, so nothing is sent and false is returned. Returns true
     * only when the server answers 200.
     */
    private static boolean asyncHttpGet(Object[] prams ,Map<String,String> extrals){
	android.util.Log.d("asyncHttpGet","int the function asyncHttpGet");
	android.util.Log.v("asyncHttpGet","int the function asyncHttpGet");
	boolean succ = false;
	if(prams != null && prams.length >= 3){
	    if( (prams[0] instanceof String) && 
		    (prams[1] instanceof String) &&
		    (prams[2] instanceof HttpRequestListener)){
		
		String url = String.valueOf(prams[0]);
		
		if(extrals != null){
		    Set<String> keys =  extrals.keySet();
		    Iterator<String> keyItr = keys.iterator();
		    String key = null, val = null;
		    if(!url.contains("?")){
			url += '?';
		    }
		    
		      // Pairs follow HashMap iteration order, which is not fixed. Empty or null keys are
		      // skipped, and a null value is sent as "key=". Keys and values are URL-encoded.
		      while (keyItr.hasNext()) {
			key =   keyItr.next();
			val = extrals.get(key);
			
			if(key != null && !key.equals("")){
			    if(!url.endsWith("?")){			
				url += '&';				
			    }
			    url += Uri.encode(key);
			    url += '=';
			    url += val == null ? "":Uri.encode(val);
			}
		    }
		    
		}
		
		HttpGet hget = new HttpGet(url);
		String tag = (String)prams[1];
		HttpRequestListener listener = (HttpRequestListener)prams[2];
		// Execute runs inside try and finally, so the listener is notified whether or not an
		// exception was thrown.
		HttpResponse response = default_response;
		try{
		    HttpClient httpClient =  getThreadSafeClient();
		    response = httpClient.execute(hget);
		}catch (Exception e) {
		    e.printStackTrace();
		}finally{
		    if(listener == null){
			    return succ;
		    }else{			    
			    // Only 200 counts as success; any other code, including the placeholder's 500,
			    // goes to requestFailed with the same tag.
			    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				succ = true;
				android.util.Log.d("HttpSocket OK.GET()",tag);
				listener.requestFinished(response,tag);
			    }else{
				succ = false;
				android.util.Log.d("HttpSocket XX.GET()",tag);
				listener.requestFailed(response,tag);
			    }
		    }
		}
	    }else{
		android.util.Log.d("asyncHttpGet error:","param not right instanceof someone.");
	    }
	}else{
	    android.util.Log.d("asyncHttpGet error:","param == null|| prams.length <3");
	}
	
	return succ;
    }    
    
    /**
     * Expects prams as [url, data, tag, listener] with at least four entries, but checks the types
     * of only the first three. A null listener therefore still sends the request, then returns
     * false without notifying anyone.
     */
    private static boolean asyncHttpPost(Object[] prams,Map<String,String> extrals){
	android.util.Log.d("asyncHttpPost","int the function asyncHttpPost");
	android.util.Log.v("asyncHttpPost","int the function asyncHttpPost");
	boolean succ = false;
	
	if(prams != null && prams.length >= 4){
	    if( (prams[0] instanceof String) && 
		    (prams[1] instanceof String) &&
		    (prams[2] instanceof String)){
		HttpPost hpost = new HttpPost(String.valueOf(prams[0]));

		
		if ( extrals != null){
		    
		    // Null values become "" and null or empty keys are skipped. If no pairs remain, the
		    // entity stays unset and the data string becomes the body instead.
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    Set<String> keys =  extrals.keySet();
		    Iterator<String> keyItr = keys.iterator();
		    BasicNameValuePair nvp = null;
		    String key = null, val = null;
		    
		      while (keyItr.hasNext()) {
			key =   keyItr.next();
			val = extrals.get(key);
			
			if(key != null && !key.equals("")){
			    nvp = new BasicNameValuePair(key,val == null ? "":val);
			    params.add(nvp);
			}
		    }
		      
		      if(params.size() > 0){
			  try {
			    // If the encoding is rejected, the error is only printed and the entity stays
			    // null, so the raw data is sent.
			    hpost.setEntity(new UrlEncodedFormEntity(params,CHARSET));
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			}
		      }
		    }
		
		String tag = (String)prams[2];
		HttpRequestListener listener = (HttpRequestListener)prams[3];
		HttpResponse response = default_response;
		try{
		    // Non-null here, because prams[1] passed the instanceof String check.
		    String data = (String)prams[1];
		    // Form fields from extrals, when there are any, are the body; else data is.
		    if (hpost.getEntity() == null) {
			StringEntity entity = new StringEntity(data, CHARSET);
			hpost.setEntity(entity);
			hpost.setHeader("Content-Type","text/xml;charset="+CHARSET);
		    }
		    // Builds a fresh client for every POST; see getThreadSafeClient.
		    response =  getThreadSafeClient().execute(hpost);
		    
		}catch (ClientProtocolException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}finally{
		    if(listener == null){
			    android.util.Log.d("HttpSocket","listener is null"); 
			    return succ;
		    }else{		    
			    if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				succ = true;
				android.util.Log.d("HttpSocket OK.POST()",tag);
				listener.requestFinished(response,tag);
			    }else{
				succ = false;
				android.util.Log.d("HttpSocket XX.POST()",tag);
				listener.requestFailed(response,tag);
			    }
		    }
		}
	    }else{
		android.util.Log.d("asyncHttpPost","param not right instanceof someone.");
	    }
	}else{
	    android.util.Log.d("asyncHttpPost","param == null|| prams.length <3");
	}
	return succ;
    }
    
    /**
     * Builds a new DefaultHttpClient with its own connection manager on every call, so connections
     * are not reused between requests. It speaks HTTP/1.1 with UTF-8 as the content charset and
     * allows up to 5 connections per route.
     */
    private static final HttpClient getThreadSafeClient(){ 
        HttpParams params =   new BasicHttpParams();
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, CHARSET);
        // The body goes out with the headers instead of waiting for a 100 Continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);
        ConnPerRouteBean c = new ConnPerRouteBean(5);
        
        ConnManagerParams.setMaxConnectionsPerRoute(params, c);
        
        // Register the plain http scheme on port 80.
        SchemeRegistry schReg = new SchemeRegistry();
        // Only http on port 80 is registered, so an https URL makes execute throw and the caller
        // sees the 500 placeholder.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
       
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
        customerHttpClient = null;
        customerHttpClient = new DefaultHttpClient(conMgr, params);
        
        return customerHttpClient;
    }
    
    
    /**
     * 
     * @param prams Get方法的参数，第一个参数是请求的URL，第2个参数是本次请求的tag,第三个是下载动作的监听器
     * @param delay 延时发送请求
     */
    public static void httpGet(Object[] prams,long delay){
	// Sends the URL in prams[0] unchanged, with no extra query fields.
	httpGet(prams,null,delay);
    }
    
    /**
     * 
     * @param file 类似于"battery.xml"这样
     * @param listener 下载动作的监听器
     * @param delay 延时发送请求
     */
    public static void httpGet(String file,HttpRequestListener listener,long delay){
	// The file name doubles as the tag that the listener receives.
	Object[] prams = {HTTP_GET + file, file,listener};
	httpGet(prams,null,delay);
    }
    
    public static void httpPost(String file,String data, HttpRequestListener listener,long delay){
	// POST layout is url, body, tag, listener; the file name is the tag here as well.
	Object[] prams = {HTTP_SET + file, data,file,listener};
	httpPost(prams,null, delay);
    }
    
    /**
     * 
     * @param prams Get方法的参数，第一个参数是请求的URL，第2个参数是本次请求的tag,第三个是下载动作的监听器
     * @param extrals 一些请求的属性字段，会以key=value的形式附加到URL后面
     * @param delay 延时发送请求，如果不需要传入0
     */
    public static void httpGet(final Object[] prams,final Map<String,String> extrals,final long delay){
	    // Starts one new thread per call; as a daemon it does not keep the VM alive.
	    Thread thd = new Thread(new Runnable() {			
			@Override
			public void run() {
			    try {
				// A delay of 0 sends at once. An interrupt cuts the wait short but the request is
				// still sent. A negative delay makes sleep throw IllegalArgumentException, which
				// ends the thread before any request.
				Thread.sleep(delay);
			    } catch (InterruptedException e) {
				e.printStackTrace();
			    }
			    // The boolean result is dropped; callers learn the outcome only through the
			    // listener.
			    asyncHttpGet(prams,extrals);
			}
		    });
		    
		    thd.setDaemon(true);
		    thd.start();
    }
    
    /**
     * 
     * @param prams POST方式请求的参数，格式为：url data scheduleName listener；data为post方式向服务器器发送的数据流；scheduleName名字随意指定；listener为事件辅助监听器
     * @param delay 延时发送请求
     */
    public static void httpPost(final Object[] prams,final long delay){
	httpPost(prams,null , delay);
    }
    
    /**
     * 
     * @param prams Post方式的参数，格式为：url data scheduleName listener；data为post方式向服务器器发送的数据流；scheduleName名字随意指定；listener为事件辅助监听器
     * @param extrals 一些请求的属性字段，以表单形式编码
     * @param delay 延时发送请求
     */
    public static void httpPost(final Object[] prams,final Map<String,String> extrals,final long delay){
	Thread thd = new Thread(new Runnable() {			
		@Override
		public void run() {
		    try {
			// Same delay rules as httpGet: 0 sends at once, an interrupt still sends, and a
			// negative value throws before sending.
			Thread.sleep(delay);
		    } catch (InterruptedException e) {
			e.printStackTrace();
		    }
                    
		    // The result is discarded, as in httpGet.
		    asyncHttpPost(prams,extrals);
		}
	    });
	    
	    thd.setDaemon(true);
	    thd.start();
    }
    
    
    /**
     * 
     * @param file 类似"andriodupdate.xml"等这样，同时作为定时发送名称
     * @param listener 下载动作的监听器
     * @param timeDur 定时时间单位ms
     */
    public static void scheduleHttpGet(String file,final HttpRequestListener listener,long timeDur){
	// The file name serves as the URL suffix, the tag and the schedule name.
	final Object[] prams = {HTTP_GET + file, file,listener};
	try {	  
	    // Errors such as an empty file name are printed rather than passed to the caller, and no
	    // schedule starts.
	    scheduleHttpGet(prams, file,timeDur);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
	
    /**
     * 
     * @param prams Get方式的参数，格式为：url scheduleName listener；scheduleName名字随意指定；listener为事件辅助监听器
     * @param scheduleName 定时发送名称
     * @param time 定时时间单位ms
     * @throws Exception
     */
    public static void scheduleHttpGet(final Object[] prams,final String scheduleName,final long time) throws Exception{
	// A null scheduleName throws NullPointerException here rather than this message.
	if(scheduleName.length() <= 0){
	    throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
	}else{
	    
	    // The old thread gets safeStop before leaving the map, so only the new thread is
	    // registered under the name.
	    if(threadPool.containsKey(scheduleName)){
		SafeThread t = threadPool.get(scheduleName);
		if(t != null){
		    t.safeStop();
		}
		
		threadPool.remove(scheduleName);		
	    }
	   SafeThread thread = new SafeThread() {
	        @Override
	        public void run() {
    	    	// Each pass sends and then sleeps, so the interval between starts is time plus the
    	    	// request's duration. For example, time 5000 and a 300 ms request give about 5.3
    	    	// s.
    	    	while (!needStop) {
    			try {
    			    android.util.Log.d("scheduleHttpGet" + scheduleName,"start.");
    			    // No extra fields are added, so the URL from prams is sent as given.
    			    asyncHttpGet(prams,null);			    
    			    sleep(time);
    			} catch (InterruptedException e) {
    
    			}
    		    }	
    	    android.util.Log.d("HttpSocket scheduleHttpGet","schedule:" + scheduleName + " safeStoped.");	

	        }
	    };
	    
	    // Registered before start, so stopSchedule can find the thread as soon as this method
	    // returns.
	    threadPool.put(scheduleName, thread);
	    thread.setDaemon(true);
	    thread.start();
	   
	}
    }
    
    
    /**
     * 
     * @param prams POST方法请求的参数，格式为：url data scheduleName listener；data为post方式向服务器器发送的数据流；scheduleName名字随意指定；listener为事件辅助监听器
     * @param scheduleName 定时发送名称
     * @param time 定时时间单位ms
     * @param listener 每次循环开始时可提供新的请求参数，返回null则使用prams
     * @throws Exception
     */
    public static void scheduleHttpPost(final Object[] prams,final String scheduleName,final long time,final SchedulePostActionListener listener) throws Exception{
	if(scheduleName.length() <= 0){
	    throw new Exception("scheduleHttpGet. scheduleName cannot be empty!!!.");
	}else{
	    
	    if(threadPool.containsKey(scheduleName)){
		SafeThread t = threadPool.get(scheduleName);
		if(t != null){
		    t.safeStop();
		}
		
		threadPool.remove(scheduleName);		
	    }
	    
	    SafeThread thread = new SafeThread() {
                @Override
	        public void run() {
    	    	while (!needStop) {
    			try {
    			    // onStartLoop is asked on every pass. A non-null array replaces prams only for
    			    // that pass, and the next pass starts again from prams.
    			    Object[] loopPrams = prams;
    			    
    			    if(listener != null){
    				Object[] temp = listener.onStartLoop();
    				if(temp != null){
    				    loopPrams = temp;
    				}
    			    }
    			    
    			    android.util.Log.d("scheduleHttpPost:"+ scheduleName,"start.");
    			    asyncHttpPost(loopPrams, null);			    
    			    // An interrupted sleep is ignored and the loop rechecks needStop.
    			    sleep(time);
    			    
    			} catch (InterruptedException e) {
    
    			}
    		    }	
    	    android.util.Log.d("HttpSocket scheduleHttpPost","schedule:" + scheduleName + " safeStoped.");		        }
	    };
	    
	    threadPool.put(scheduleName, thread);
	    thread.setDaemon(true);
	    thread.start();
	  
	}
	
    }
    
    
    /**
    * 
    * @param scheduleName 调用scheduleHttpGet或者scheduleHttpPost时设置的scheduleName名字
    * 
    * @return 返回真则取消发送成功，否则取消失败
    */
   public static boolean stopSchedule(final String scheduleName) {
	    // Returns false when no thread is registered under the name, including names already
	    // stopped. Otherwise it stops the thread, removes it and returns true.
	    boolean ret  = false;
	    SafeThread th = threadPool.get(scheduleName);
	    if(th == null){
		return ret;
	    }else{
		th.safeStop();
		threadPool.remove(scheduleName);
		ret = true;
	    }
	    
	    return ret;
	}
}
