/*
 * Fetches the URL in params[0] on a background thread and returns the whole body as text, sending
 * the saved app info as User-agent with 10-second connect and read timeouts.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.os.AsyncTask;

import com.garvirel.android.news.tool.SharePrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;

public class ResAbstractTask extends AsyncTask<String, Void, String> {
    private String mAppInfo;
	
    public ResAbstractTask(Context context) {
        super();
        mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
    }
    
    @Override
    protected String doInBackground(String... params) {
        String urlString = params[0];
        
        URL url = null;
		InputStream is = null;
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
		// A socket timeout or other I/O failure returns null; a ConnectTimeoutException or
		// malformed URL is caught silently and falls through, returning whatever was buffered.
		try {
			url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			is = conn.getInputStream();
			byte[] buf = new byte[2048];
			int length = -1;
			while((length = is.read(buf)) != -1)
			{
				arrayBuffer.append(buf, 0, length);
			}
		} catch (ConnectTimeoutException e) {
    	} catch (SocketTimeoutException e) {
			return null;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			return null;
		}finally{
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		// Bytes are decoded with the platform default charset.
		return new String(arrayBuffer.toByteArray(),0,arrayBuffer.length());
    }

}
