/*
 * Measures download and upload throughput against fixed HTTP endpoints on background daemon
 * threads, and reports progress through HttpSpeedListener. testDownloadSpeed first reads an XML
 * document that may name another download URL, then fetches that file again and again into a temp
 * file and times each round; testUploadSpeed PUTs a multipart body of zeros again and again. Each
 * test keeps its running thread in a static slot, and a null listener calls safeStop on that
 * thread and clears the slot. Byte and time totals are static fields, and a test ends when summed
 * time passes TEST_PERIOD, summed bytes pass TEST_SIZE, or a round fails.
 */
package com.rallevia.wifihotspot.lowapi.http;

import android.util.Log;

import com.rallevia.wifihotspot.supports.XmlFactory;
import com.rallevia.wifihotspot.supports.XmlParser;
import com.rallevia.wifihotspot.util.SafeThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTestSpeed {
	static final String uploadUri = "http://speedtest.example/android-upload-pak.jpg";
	static final String downloadUri = "http://speedtest.example/android_testspeed_download.bmp";
	static final String urlFileUri = "http://speedtest.example/APP_SPEED_TEST/android_url.txt";
	/**
	 * Byte count and duration of the latest download round; they are reported again if a later
	 * round fails before replacing them.
	 */
	static long trans_bytes = 0;
	static long trans_time = 0;
	/**
	 * Download totals (suffix 0) and upload totals (suffix 1), summed over rounds and reset when a
	 * test thread starts running.
	 */
	public static long trans_all_time0=0;
	public static long trans_all_time1=0;
	static long trans_all_byte0=0;
	static long trans_all_byte1=0;
	/**
	 * Non-null while a test of that kind runs; a running download blocks a new download or upload,
	 * but a running upload blocks only a new upload.
	 */
	static SafeThread testSpeedThread = null;
	static SafeThread testUploadThread = null;
	static final public long TEST_PERIOD=1000*10;
	/**
	 * 2,048,000 bytes; a test stops once its summed bytes pass this.
	 */
	static final public long TEST_SIZE=1024*1000*2;
	/**
	 * Multipart part header that precedes the raw body bytes, ending in the blank line that
	 * separates headers from content.
	 */
	private static String getPackagePrefexString(String BOUNDARY) {
		StringBuffer sb =new StringBuffer();
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition:form-data;" + "name=\"img\";" + "filename=\"upload-img.jpg\"").append("\r\n");
		sb.append("Content-Type:application/octet-stream;charset=utf-8").append("\r\n\r\n");
		
		return sb.toString();
	}

	/**
	 * Closing delimiter: a CRLF ends the body, then the boundary followed by "--" marks the end of
	 * the multipart message.
	 */
	private static String getPackageSurfexString(String BOUNDARY) {
		StringBuffer sb =new StringBuffer();
		sb.append("\r\n--").append(BOUNDARY).append("--\r\n");
		return sb.toString();
	}
	
	
	/**
	 * Callbacks run on the test thread, not on the caller's thread; each time value is in
	 * milliseconds.
	 */
	public interface HttpSpeedListener {
		public void onDownloadSpeedChanged( long bytes , long time);
		public void onUploadSpeedChanged( long bytes , long time);
		
		public void onDownloadFinished(long bytes,long time);
		public void onUploadFinished(long bytes,long time);
	}
	/**
	 * Returns false only when a test is already running; with a null listener it stops any
	 * download and returns true.
	 */
	public static boolean testDownloadSpeed(final HttpSpeedListener listener){
		if(listener ==null)
		{
			if(testSpeedThread !=null)
			{
				testSpeedThread.safeStop();
				testSpeedThread = null;
			}
		} else {
			if(testSpeedThread!=null)
				return false;
			if(testUploadThread!=null)
				return false;
			testSpeedThread = new SafeThread() {
				
				@Override
				public void run() {
					// Counters are reset when the thread starts running, not when the test is
					// requested.
					trans_time = 0;
					trans_bytes = 0;
					trans_all_byte0=0;
					trans_all_time0=0;
					String testUrl = downloadUri;
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(urlFileUri);
					try {
						HttpResponse response = httpClient.execute(httpGet);
				        int responseCode = response.getStatusLine().getStatusCode();
				        if (HttpStatus.SC_OK == responseCode) {
				            boolean isStreaming = response.getEntity().isStreaming();
				            if (isStreaming) {
				                //流
				                InputStream inputStream = null;
				                inputStream = response.getEntity().getContent();
					            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					            byte bytes[] = new byte[4096];
					            int count;
					            while ((count = inputStream.read(bytes)) != -1) {
					            	buffer.write(bytes, 0, count);
					            }
					            // Decoded with the platform default charset.
					            String contents=new String(buffer.toByteArray());
								Log.d("SpeedTest", contents);
								XmlParser xmlParser = XmlFactory.getDefaultParser();
					            {
					            	// Only a value longer than five characters replaces the
					            	// built-in download URL; otherwise downloadUri is kept.
					            	String 	downloadUrl = xmlParser.getString(contents, "url/download_url");
									if (downloadUrl != null && downloadUrl.length()>5) {
										testUrl = downloadUrl;
									}
								}
				                
				            }
				        }
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Failures in the URL lookup are only printed, so the test still goes on with
					// the current testUrl.
					httpClient.getConnectionManager().shutdown();
					while(!needStop)
					{
						
						// Each round uses a fresh client, which is shut down in the finally block.
						httpClient = new DefaultHttpClient();
						httpGet = new HttpGet(testUrl);
						try {
							HttpResponse response = httpClient.execute(httpGet);
					        int responseCode = response.getStatusLine().getStatusCode();
					        Log.i("HttpTestSpeed", "Download.responseCode="+responseCode);
					        if (HttpStatus.SC_OK == responseCode) {
				                HttpEntity entity = response.getEntity();
					            if (entity != null && entity.isStreaming()) {
					                //流
					                long start = System.currentTimeMillis();
					              
				                    // The timer starts before the temp file is created, so each
				                    // round's time covers file creation and the disk write as well
				                    // as the transfer.
				                    File entityFile = File.createTempFile("speedtest", null);
				                    FileOutputStream fos = new FileOutputStream(entityFile);
				                    try {
				                    entity.writeTo(fos);
				                    trans_time = System.currentTimeMillis() - start;
								
									trans_bytes=entityFile.length();
									trans_all_time0 +=trans_time;
									trans_all_byte0 +=trans_bytes;
				                    } finally {
									fos.close();
									entityFile.delete();
				                    }
					            } else {
					            	needStop = true;
					            }
					        } else {
					        	needStop = true;
					        }
							// If the response is not 200 or not streaming, the values from the
							// previous round are reported again and the test ends.
							if (listener != null) {
								listener.onDownloadSpeedChanged(trans_bytes, trans_time);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
							needStop = true;
						} catch (IOException e) {
							e.printStackTrace();
							needStop = true;
						} finally {
							httpClient.getConnectionManager().shutdown();
							// Runs after exceptions too, so a failed round still reports
							// onDownloadFinished with the totals so far before the loop ends.
							if(trans_all_time0 > TEST_PERIOD || trans_all_byte0> TEST_SIZE || needStop)
							{
								if(listener != null)
									listener.onDownloadFinished(trans_all_byte0, trans_all_time0);
								break;
							}
						}
					}
					// Clearing the slot lets a new test start, unless a new test holds it already.
					if(testSpeedThread==this)
						testSpeedThread=null;
				}
			};
			// As a daemon thread it does not keep the process alive on exit.
			testSpeedThread .setDaemon(true);
			testSpeedThread.start();
		}
		return true;
	}
	
	/**
	 * Unlike the download test, this does not check whether a download is running.
	 */
	public static boolean testUploadSpeed(final HttpSpeedListener listener){
		if(listener ==null)
		{
			if(testUploadThread !=null)
			{
				testUploadThread.safeStop();
				testUploadThread = null;
			}
			// A null listener returns true whether or not an upload was running.
			return true;
		} else {
			if (testUploadThread != null)
				return false;
			testUploadThread = new SafeThread() {
				
				@Override
				public void run() {
					trans_all_byte1=0;
					trans_all_time1=0;
					while(!needStop){
						try {
							URL url =new URL(uploadUri);
							// A random UUID gives each request its own multipart boundary.
							String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(5000); //连接超时为5秒
							conn.setDoInput(true);
							conn.setDoOutput(true);  
							conn.setUseCaches(false); //不使用缓存
							conn.setRequestMethod("PUT");  
							conn.setRequestProperty("Connection", "Keep-Alive"); 
							conn.setRequestProperty("Charset", "utf-8");  //设置编码
							conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY); 
							OutputStream outputSteam = conn.getOutputStream();
																												
							DataOutputStream dos = new DataOutputStream(outputSteam);  
							dos.writeBytes(getPackagePrefexString(BOUNDARY));

							// The loop condition time++<=100 holds for time 0 through 100, so 101
							// blocks of 1024 zero bytes are sent, 103424 bytes; the count used
							// below leaves out the boundary header and trailer.
							byte[] img_bytes = new byte[1024];
							int time=0;
							while(time++<=100){
								dos.write(img_bytes); 
							}
							dos.writeBytes (getPackageSurfexString(BOUNDARY));    //写结束边界
							// The clock starts only after the body is written, so each round's
							// time covers the flush and the wait for the response code.
							long start = System.currentTimeMillis();
							dos.flush();  
							int responseCode = conn.getResponseCode();
							conn.disconnect();
							// A non-200 reply still has its round reported and added to the totals
							// before the loop ends.
							if (responseCode != HttpStatus.SC_OK) {
								needStop = true;
							}
					        Log.i("HttpTestSpeed", "Upload.responseCode="+responseCode);
					        
							long end = System.currentTimeMillis(); 
							// Bytes per millisecond equals kB/s, so 500 ms gives about 206kB/s. A
							// round within one millisecond is logged as taking one.
							Log.e("UploadSpeed", 103424/Math.max(1, end-start)+"kB/s");
							// The round's bytes and time are added after the callback, so the
							// listener sees the per-round values and not totals.
							if (listener != null) {
								listener.onUploadSpeedChanged(103424,end-start);
							
								trans_all_time1 +=(end-start);
								trans_all_byte1 +=103424;
							} else {
								break;
							}
						}
						catch (MalformedURLException e) {
							needStop = true;
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							needStop = true;
						} catch (Exception e) {
							e.printStackTrace();
							needStop = true;
						} finally {
							// Each round adds 103424 bytes, so without the time limit the size
							// limit ends the test after 20 rounds.
							if(trans_all_time1 > TEST_PERIOD || trans_all_byte1> TEST_SIZE || needStop)
							{
								if(listener != null)
									listener.onUploadFinished(trans_all_byte1, trans_all_time1);
								break;
							}
						}
					}
					// Clears the slot only if it still holds this thread, so a test started after
					// a stop keeps its slot.
					if(testUploadThread==this)
						testUploadThread=null;
				}
			};
			testUploadThread .setDaemon(true);
			testUploadThread .start();
		}
		return true;
	}
}
