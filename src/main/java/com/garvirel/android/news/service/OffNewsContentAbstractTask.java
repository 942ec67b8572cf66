/*
 * Downloads the body at the first URL given on a background thread and parses it into a list of
 * news content items through JsonAnalyse. The request sends the stored app info as its User-agent
 * and bypasses caches, with 10 second connect and read timeouts. Reading stops at the end of the
 * stream or when the task is cancelled. After a timeout, URL or I/O error, the bytes read so far,
 * possibly none, are still parsed and returned.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;

public class OffNewsContentAbstractTask extends AsyncTask<String, Void, ArrayList<NewsContentInfo>> {

	private static String mAppInfo;
	private Context mContext;
	
	public OffNewsContentAbstractTask(Context context) {
		// The app info is static and set only by the first instance; later instances keep it.
		if(mAppInfo == null){
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		if(mContext == null){
			mContext = context;
		}
	}

	@Override
	protected ArrayList<NewsContentInfo> doInBackground(String... params) {
		// Only the first parameter is used; any further URLs are ignored.
		String urlString = params[0];
	    InputStream is = null;

	    int current = 0;
	    // 4000 is only the starting capacity; append grows the buffer as chunks arrive.
	    ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
	    try {
	      URL url = new URL(urlString);
	      URLConnection conn = url.openConnection();
	      conn.setRequestProperty("User-agent", mAppInfo);
	      conn.setUseCaches(false);
	      conn.setReadTimeout(10000);
	      conn.setConnectTimeout(10000);
	      // The length is only logged; it is -1 when the server does not send it.
	      int contentLength = conn.getContentLength();
	      Log.e("contentLength", contentLength+"");
	      is = conn.getInputStream();
		    byte data[] = new byte[2048];
		    // Cancellation is checked once per chunk, so cancel stops the loop between reads and
		    // keeps what was already buffered.
		    while (!isCancelled()) {
		    	current = is.read(data);
		    	// read returns -1 at the end of the stream; otherwise between 0 and 2048 bytes are
		    	// appended.
		    	if(current != -1){
		    		arrayBuffer.append(data, 0, current);
		    	}else{
		    		break;
		    	}
		    }
	    } catch (ConnectTimeoutException e) {
			if(is != null){
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
	    } catch (SocketTimeoutException e) {
			if(is != null){
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
	    } catch (MalformedURLException ex) {
			if(is != null){
				try {
					is.close();
				} catch (IOException ie) {
				}
			}
	    } catch (IOException ex) {
			if(is != null){
				try {
					is.close();
				} catch (IOException ie) {
				}
			}
	    } finally {
			// The finally block closes the stream on every path, including after the catch blocks
			// have already tried.
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
	    }
	    // The bytes are decoded with the platform default charset.
	    String response= new String(arrayBuffer.toByteArray(), 0, arrayBuffer.length());
        Log.e("str", response);
        return JsonAnalyse.getInstance().analyseNewsContentInfoArray(response, mContext);
	}
}
