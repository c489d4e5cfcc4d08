/*
 * Sends one HTTP POST at a time to a configurable server host on a background thread and hands the
 * response text back through a Handler to a listener. Every send method first stamps the shared
 * fields action, key, delegate and requestTimeStamp. It then starts a worker thread that builds
 * the body, reads the whole response and posts a Message whose what is the request's timestamp
 * cast to int on success, or -1 on failure. A worker posts only if no newer send or cancelRequest
 * has replaced the timestamp and key meanwhile, so only the latest request reaches the listener.
 * Timeouts come from the params of the httpClient field.
 */
package apps.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 
 * http请求工具类
 *
 */
@SuppressLint("HandlerLeak")
public class AppsHttpRequest {
	
	/**
	 * 
	 * http请求回调接口
	 *
	 */
	public interface AppsHttpRequestListener {
		/**
		 * http请求成功
		 * @param request
		 * @param action
		 * @param result
		 * @param key
		 */
		public void httpRequestDidFinish(AppsHttpRequest request, String action, String result, String key);
		
		/**
		 * http请求失败
		 * @param request
		 * @param action
		 * @param key
		 */
		public void httpRequestDidFail(AppsHttpRequest request, String action, String key);
	}
	
	/**
	 * httpClient
	 */
	private DefaultHttpClient httpClient = createClient();
	/**
	 * 请求的url全路径
	 */
	public String absoluteUrl = "";
	/**
	 * 服务器地址
	 */
	private String serverHost = "";
	/**
	 * 请求逻辑的唯一标识
	 */
	public String action;
	/**
	 * 请求的时间戳
	 */
	public long requestTimeStamp;
	/**
	 * 是否正在加载
	 */
	private boolean isLoading = false;
	/**
	 * 自定义key
	 */
	public String key;
	
	/**
	 * 上下文
	 */
	private Context applicationContext;
	
	/**
	 * Listener of the most recent send; the handler reads it when a message arrives, so a result
	 * goes to whichever listener was set last.
	 */
	private AppsHttpRequestListener delegate;
	
	/**
	 * 消息处理
	 */
	final Handler handler = new Handler() {
		// Runs on the looper of the thread that built this object, since the Handler was made
		// without one. A message whose what equals the current timestamp cast to int is a success
		// and -1 is a failure. Any other value, from a request overtaken after its worker posted,
		// fires neither callback but still clears isLoading.
		@Override
		public void handleMessage(Message msg) {
			// 解析服务器返回的json数据
			String responseData = msg.obj==null?"":msg.obj.toString();
			// The key travels in the message bundle, so the listener gets the key of the request
			// that produced it rather than the field, which a later send may already have changed.
			String key = msg.getData().getString("key");
			AppsLog.e("responseData", responseData + " |");
			if (msg.what == (int) requestTimeStamp) {
				if (delegate != null) {
					delegate.httpRequestDidFinish(AppsHttpRequest.this, action, responseData, key);
				}
			} else if(msg.what == -1) {
				if (delegate != null) {
					delegate.httpRequestDidFail(AppsHttpRequest.this, action, key);
				}
			}
			isLoading = false;
		}
	};
	
	/**
	 * Keeps the 15-second client made by the field initializer.
	 */
	public AppsHttpRequest(String serverHost, Context context) {
		this.serverHost = serverHost;
		this.applicationContext = context;
	}
	
	public AppsHttpRequest(Context context) {
		this.serverHost = "http://api.example";
		this.applicationContext = context;
	}
	
	/**
	 * The field initializer has already built the 15-second client; this replaces it with one
	 * whose connect and socket timeouts are both millisecond.
	 */
	public AppsHttpRequest(Context context, int millisecond) {
		this.httpClient = createClientWithTimeout(millisecond);
		this.serverHost = "http://api.example";
		this.applicationContext = context;
	}

	/**
	 * Takes effect for any worker that has not yet built its HttpPost, since workers read
	 * serverHost when they build it.
	 */
	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}
	
	/**
	 * True from the start of any send until the handler handles a message or cancelRequest runs.
	 */
	public boolean isLoading() {
		return isLoading;
	}

	/**
	 * POST表单请求
	 * @param delegate
	 * @param urlAddress
	 * @param map
	 * @param key
	 */
	public void post(final AppsHttpRequestListener delegate, final String urlAddress, final Map<String, String> map, final String key) {
		// The fields are overwritten before the thread starts, which is what marks any earlier
		// request still running as stale.
		isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		// Wall-clock milliseconds used as the request's identity; the captured copy below is
		// compared with this field once the response is in.
		this.requestTimeStamp = new Date().getTime();
		//  记录的请求时间
		final long timestamp = requestTimeStamp;
		
		AppsLog.e("params", urlAddress + " = " + map + " |");
		// absoluteUrl is only a logged, readable form with the parameters as a query string; the
		// request itself carries them in a form-encoded body.
		absoluteUrl = toUrl(urlAddress, map);
		new Thread(){
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				// A fresh client per request, sharing only the timeout params of httpClient, so
				// concurrent workers share no connection manager; it is shut down in finally.
				DefaultHttpClient client = new DefaultHttpClient(httpClient.getParams());
				try {
					// The URL is serverHost, a slash and urlAddress joined as they are; for
					// example, host H and action a.action give H/a.action.
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					// The map entries are sent form-urlencoded as UTF-8 in the request body.
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
					post.setEntity(entity);
					
					// No status code is checked: any response whose body can be read counts as
					// success, and only an exception leads to -1.
					HttpResponse response = client.execute(post);
					
					StringBuffer sb = null;
			        final HttpEntity httpEntity = response.getEntity();
			        final InputStream is = httpEntity.getContent();
			        // Decoded with the platform default charset; readLine strips line breaks, so a
			        // multi-line body arrives as one joined line.
			        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			        sb = new StringBuffer();
			        String line = null;
			        while ((line = br.readLine()) != null) {
			        	sb.append(line);
			        }
		        
			        message.obj = sb == null ? "" : sb.toString();
					// Reads the field rather than the captured copy; if a newer send replaced it,
					// the check below drops this message anyway.
					result = requestTimeStamp;
				} catch (Exception e) {
					// Timeouts, I/O errors and unreadable responses all end here with result left
					// at -1, which the handler reports as a failure.
					e.printStackTrace();
				} finally {
					// Runs on both paths, releasing this request's connections before the outcome
					// is posted.
					client.getConnectionManager().shutdown();
				}
				// 如果请求时间和本次请求时间不同，说明有新的请求进入
				if (timestamp == requestTimeStamp) {
					// Besides the timestamp, the key must still match; a dropped request posts no
					// message, so neither listener method runs for it.
					if(TextUtils.equals(AppsHttpRequest.this.key, key)){
						// The long is cast to int here and the handler compares against the same
						// cast, so both sides agree even though a millisecond timestamp does not
						// fit in an int.
						message.what = (int) result;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}
	
	/**
	 * POST表单请求，可控制是否输出日志
	 * @param delegate
	 * @param urlAddress
	 * @param map
	 * @param key
	 * @param showLog
	 */
	public void post(final AppsHttpRequestListener delegate, final String urlAddress, final Map<String, String> map, final String key, final boolean showLog) {
		// Same flow as the four-argument post; showLog only switches the parameter and URL logging
		// on or off.
		isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();
		//  记录的请求时间
		final long timestamp = requestTimeStamp;
		
		if(showLog){
			AppsLog.e("params", urlAddress + " = " + map + " |");
		}
		absoluteUrl = toUrl(urlAddress, map, showLog);
		new Thread(){
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				DefaultHttpClient client = new DefaultHttpClient(httpClient.getParams());
				try {
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
					post.setEntity(entity);
					
					HttpResponse response = client.execute(post);
					
					StringBuffer sb = null;
			        final HttpEntity httpEntity = response.getEntity();
			        final InputStream is = httpEntity.getContent();
			        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			        sb = new StringBuffer();
			        String line = null;
			        while ((line = br.readLine()) != null) {
			        	sb.append(line);
			        }
			        
			        message.obj = sb == null ? "" : sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// 如果请求时间和本次请求时间不同，说明有新的请求进入
				if (timestamp == requestTimeStamp) {
					if(TextUtils.equals(AppsHttpRequest.this.key, key)){
						message.what = (int) result;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}
	
	/**
	 * POST文件上传请求
	 * @param delegate
	 * @param urlAddress
	 * @param map
	 * @param fileKey
	 * @param filePath
	 * @param key
	 */
	public void post(final AppsHttpRequestListener delegate, final String urlAddress, final Map<String, String> map, final String fileKey, final String filePath, final String key) {
		// Same stamping and stale check as the form post, but the body is multipart and is logged
		// as the entity together with filePath.
		isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();
		//  记录的请求时间
		final long timestamp = requestTimeStamp;
		
		absoluteUrl = toUrl(urlAddress, map);
		new Thread(){
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				DefaultHttpClient client = new DefaultHttpClient(httpClient.getParams());
				try {
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);
					// Multipart body: the file under fileKey, then each map entry as a UTF-8 text
					// part.
					MultipartEntity entity = new MultipartEntity();
					File file = new File(filePath);
					// The file part is always labelled image/jpg, whatever the file at filePath
					// holds.
					ContentBody cbFile = new FileBody(file, "image/jpg");
					entity.addPart(fileKey, cbFile);
					for (Map.Entry<String, String> entry : map.entrySet()) {
						entity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
					}
					post.setEntity(entity);
					
					AppsLog.e("entity", entity + " | " + filePath);
					
					HttpResponse response = client.execute(post);
					
					StringBuffer sb = null;
			        final HttpEntity httpEntity = response.getEntity();
			        final InputStream is = httpEntity.getContent();
			        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			        sb = new StringBuffer();
			        String line = null;
			        while ((line = br.readLine()) != null) {
			        	sb.append(line);
			        }
			        
			        message.obj = sb == null ? "" : sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// 如果请求时间和本次请求时间不同，说明有新的请求进入
				if (timestamp == requestTimeStamp) {
					if(TextUtils.equals(AppsHttpRequest.this.key, key)){
						message.what = (int) result;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}
	
	/**
	 * 请求
	 * @param delegate
	 * @param urlAddress
	 * @param map
	 * @param key
	 */
	public void request(final AppsHttpRequestListener delegate, final String urlAddress, final Map<String, String> map, final String key) {
		// Identical to the four-argument post except that the parameter map is not logged; toUrl
		// still logs the URL.
		isLoading = true;
		this.delegate = delegate;
		this.action = urlAddress;
		this.key = key;
		this.requestTimeStamp = new Date().getTime();
		//  记录的请求时间
		final long timestamp = requestTimeStamp;
		
		absoluteUrl = toUrl(urlAddress, map);
		new Thread(){
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				DefaultHttpClient client = new DefaultHttpClient(httpClient.getParams());
				try {
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);
					List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : map.entrySet()) {
						postData.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postData, "UTF-8");
					post.setEntity(entity);
					
					HttpResponse response = client.execute(post);
					
					StringBuffer sb = null;
			        final HttpEntity httpEntity = response.getEntity();
			        final InputStream is = httpEntity.getContent();
			        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			        sb = new StringBuffer();
			        String line = null;
			        while ((line = br.readLine()) != null) {
			        	sb.append(line);
			        }
			        
			        message.obj = sb == null ? "" : sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// 如果请求时间和本次请求时间不同，说明有新的请求进入
				if (timestamp == requestTimeStamp) {
					if(TextUtils.equals(AppsHttpRequest.this.key, key)){
						message.what = (int) result;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}
	
	/**
	 * 请求
	 * @param delegate
	 * @param urlAddress
	 * @param xml
	 * @param key
	 */
	public void postXmlRequest(final AppsHttpRequestListener delegate, final String urlAddress, final String xml, final String key) {
		// Unlike the other sends, this leaves absoluteUrl unchanged, so that field still holds the
		// previous request's URL.
		isLoading = true;
		this.requestTimeStamp = new Date().getTime();
		this.action = urlAddress;
		this.key = key;
		this.delegate = delegate;
		//  记录的请求时间
		final long timestamp = requestTimeStamp;
		
		new Thread(){
			public void run() {
				long result = -1;
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("key", key);
				message.setData(bundle);
				DefaultHttpClient client = new DefaultHttpClient(httpClient.getParams());
				try {
					HttpPost post = new HttpPost(serverHost + "/" + urlAddress);
					// The xml string is the whole body, encoded as UTF-8; the header marks it with
					// the SOAP 1.2 content type.
					StringEntity se = new StringEntity(xml, "UTF-8");
					post.setHeader("Content-Type", "application/soap+xml;charset=UTF-8");
					post.setEntity(se);
					
					HttpResponse response = client.execute(post);
					
					StringBuffer sb = null;
			        final HttpEntity httpEntity = response.getEntity();
			        final InputStream is = httpEntity.getContent();
			        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
			        sb = new StringBuffer();
			        String line = null;
			        while ((line = br.readLine()) != null) {
			        	sb.append(line);
			        }
			        
			        message.obj = sb == null ? "" : sb.toString();
					result = requestTimeStamp;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					client.getConnectionManager().shutdown();
				}
				// 如果请求时间和本次请求时间不同，说明有新的请求进入
				if (timestamp == requestTimeStamp) {
					if(TextUtils.equals(AppsHttpRequest.this.key, key)){
						message.what = (int) result;
						handler.sendMessage(message);
					}
				}
			};
		}.start();
	}

	/**
	 * 取消请求
	 */
	public void cancelRequest() {
		// Moving the timestamp forward makes any running worker fail its check, so its result is
		// discarded and no callback runs; the HTTP call itself continues until it ends or times
		// out.
		this.requestTimeStamp = new Date().getTime();
		isLoading = false;
	}

	/**
	 * 组装url
	 * @param action
	 * @param params
	 * @return
	 */
	public String toUrl(String action, Map<String, String> params) {
		// Builds host/action?k1=v1&k2=v2& with a trailing ampersand; keys and values are not
		// URL-encoded and their order follows the map's iteration. An empty map gives host/action?
		// and a null value appears as the text null.
		String urlAddress = this.serverHost + "/" + action;
		String paramsUrl = "";
		for (String key : params.keySet()) {
			String value = params.get(key);
			paramsUrl += key + "=" + value + "&";
		}
		urlAddress += "?" + paramsUrl;
		
		AppsLog.e("urlAddress", urlAddress + "");
		return urlAddress;
	}
	
	/**
	 * 组装url
	 * @param action
	 * @param params
	 * @param showLog
	 * @return
	 */
	public String toUrl(String action, Map<String, String> params, boolean showLog) {
		// Same construction as the two-argument toUrl; showLog only controls the log line.
		String urlAddress = this.serverHost + "/" + action;
		String paramsUrl = "";
		for (String key : params.keySet()) {
			String value = params.get(key);
			paramsUrl += key + "=" + value + "&";
		}
		urlAddress += "?" + paramsUrl;
		
		if(showLog){
			AppsLog.e("urlAddress", urlAddress + "");
		}
		return urlAddress;
	}
	
	/**
	 * 创建httpclient
	 * @return
	 */
	public static DefaultHttpClient createClient(){
		int Timeout = 15000; // 连接超时和响应超时均为15秒
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, Timeout);
		// Only this client's params are used later, since each worker builds its own client from
		// them.
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		return client;
	}
	
	/**
	 * 创建指定超时时间的httpclient
	 * @return
	 */
	public static DefaultHttpClient createClientWithTimeout(int Timeout){
		// Timeout is applied in milliseconds both to connecting and to waiting for data; in this
		// HttpClient API a value of 0 means no limit.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, Timeout);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		return client;
	}
}
