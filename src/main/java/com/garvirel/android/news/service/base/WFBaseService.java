/*
 * Sends HTTP GET and POST requests through WFAsyncHttpManager with a shared user-agent header, and
 * adds access-token handling on top of them. The plain GET and POST methods fill the static header
 * map and hand off. POST also adds a channel parameter, and it creates a params map when none is
 * given. The token variants fail with WFUnloginException when WFUserBean reports no login, and
 * otherwise attach or refresh the access token. WF_updateToken posts the stored login token, saves
 * the returned user and signals success, which the token variants use to start or retry their
 * request.
 */
package com.garvirel.android.news.service.base;

import android.text.TextUtils;
import android.util.Log;

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.Exception.WFUnloginException;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.wolf.http.WFAsyncHttpManager;
import com.wolf.http.WFHttpCachePolicy;
import com.wolf.http.WFHttpResponseHandler;
import com.wolf.http.util.WFHttpEnvironment;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONObject;

public class WFBaseService {
    
    /**
     * Read once when the class loads, so the context from WFHttpEnvironment must already be set by
     * the first use of this class, and later changes to the app info are not picked up.
     */
    protected static String  kWFUserAgent = SharePrefUtil.getInstance(WFHttpEnvironment.getContext()).getAppInfo();
    /**
     * Shared by every request; the shown methods only ever put the user-agent key, rewriting it
     * before each send.
     */
    protected static Map<String, String> header = new HashMap();
    public static void WF_Base_GET(String URLString,WFHttpCachePolicy cachePolicy,final WFHttpResponseHandler handle){
    	
    	header.put("user-agent", kWFUserAgent);
    	Log.e("", "kWFUserAgent   "+kWFUserAgent);
    	WFAsyncHttpManager.get(URLString, header, cachePolicy, handle);

	}
    
    public static void WF_Base_POST(String URLString,Map<String,String> params,WFHttpCachePolicy cachePolicy,final WFHttpResponseHandler handle){
    	
    	 // Delegates with a null cookie store.
    	 WF_Base_POST(URLString, params, cachePolicy, null, handle);
    	
    }
    
    public static void WF_Base_POST(String URLString,Map<String,String> params,WFHttpCachePolicy cachePolicy, CookieStore cookieStore, final WFHttpResponseHandler handle){
    	
    	// A null map is replaced so the channel parameter can still be added; a caller's map is
    	// changed in place and keeps the channel entry after the call.
    	if(params ==null){
    		params =new HashMap();
    	}
    	Log.e("", "kWFUserAgent   "+kWFUserAgent);
    	header.put("user-agent", kWFUserAgent);
    	
    	params.put("channel","news");
    	WFAsyncHttpManager.post(URLString, params, header, cachePolicy, cookieStore, handle);

	}
    
    public static void WF_Base_POST_SecurityToken(final String URLString, final Map<String,String> params, final WFHttpCachePolicy cachePolicy,final WFHttpResponseHandler handle){
    	
    	// Reports failure at once, without any network call, when no user is logged in.
    	if(!WFUserBean.isLogin()){
    		handle.onFailure(new WFUnloginException());
    		return;
    	}
    	
    	String token= WFUserBean.getToken();
    	// Writes into the caller's map, so params must be non-null and mutable here, unlike in the
    	// plain POST.
    	params.put("access_token", token);
    	
    	WF_Base_POST(URLString, params, cachePolicy, new WFHttpResponseHandler() {
    		@Override
    		public void onFailure(Throwable error) {
    			handle.onFailure(error);
    		}

    		@Override
    		public void onSuccess(byte[] responseByte, boolean isCache) {
    			handle.onSuccess(responseByte, isCache);
    		}

    		@Override
    		public void onSuccess(Object responseJSON, boolean isCache) {
    			// Null or non-JSON bodies pass straight through; only JSON objects are checked for
    			// a server error.
    			if(responseJSON ==null ||  !(responseJSON instanceof JSONObject)){
    				handle.onSuccess(responseJSON, isCache);
    				return;
    			}
    			
    			GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean.createBean((JSONObject)responseJSON, GarviRelErrorBean.class);
    			// An empty error field counts as success, so the body is forwarded unchanged.
    			if(error ==null ||  (TextUtils.isEmpty(error.getError()))){
    				handle.onSuccess(responseJSON, isCache);
    				return;
    			}
    			
    			
    			// Only errorno 10001 triggers a token refresh and a retry. The retry goes through
    			// plain WF_Base_POST with the caller's handler, so a second 10001 reaches the
    			// caller as a success body instead of refreshing again. Other error codes are also
    			// delivered through onSuccess, leaving the caller to inspect them.
    			if(error.getErrorno() ==10001){
	    			WF_updateToken(new WFHttpResponseHandler(){
	    				@Override
	    				public void onFailure(Throwable error) {
	    					handle.onFailure(error);
	    				}
	

	    				@Override
	    				public void onSuccess() {
	    					// token 更新后重新执行请求
	    					 String token= WFUserBean.getToken();
	    				     // Overwrites the token that was put before the first attempt with the
	    				     // refreshed one.
	    				     params.put("access_token", token);
	    					 WF_Base_POST(URLString, params, cachePolicy, handle);
	    					
	    				}
	    			});
    			}else{
    				handle.onSuccess(responseJSON, isCache);
    			}
    		}    
    		
    	});
    	
    }
    
    public static void WF_Base_GET_SecurityToken(final String URLString, final WFHttpCachePolicy cachePolicy, final WFHttpResponseHandler handle){
    	//1、判断是否登录
    	//2、登录的token 是否还有效  无效重新获取
    
    	if(!WFUserBean.isLogin()){
    		handle.onFailure(new WFUnloginException());
    		return;
    	}
    	
    	// Unlike the POST variant, GET checks token validity before sending and refreshes first,
    	// instead of reacting to an error in the response.
    	if(!WFUserBean.isLoginValid()){
    		
    		WF_updateToken(new WFHttpResponseHandler(){
				@Override
				public void onFailure(Throwable error) {
					((WFHttpResponseHandler)handle).onFailure(error);
				}

				@Override
				public void onSuccess() {
					// token 更新后执行请求
					WF_Base_GET(URLString, cachePolicy, handle);
				}
			});
    		
    	}else{
    	//正常请求
    	 WF_Base_GET(URLString, cachePolicy, handle);
    	}
    	
	}
    
    public static void WF_updateToken(final WFHttpResponseHandler handle){
    	
    	String URLString =WFURLHelper.Login_updateToken();
    
    	String loginToken = WFUserBean.getLoginToken();
   
    	// A fresh map carries only login_token; the plain POST then adds the channel parameter but
    	// no access token.
    	Map<String, String> params = new HashMap<String, String>();
		params.put("login_token", loginToken);
		
		WF_Base_POST(URLString, params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default, new WFHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error) {
				handle.onFailure(error);
			}
			

			@Override
			public void onSuccess(byte[] responseByte, boolean isCache) {
				// A raw byte response counts as a server failure, since only a JSON object can
				// carry the new token.
				handle.onFailure(new WFServerException());
			}

			@Override
			public void onSuccess(Object responseJSON, boolean isCache) {
				
				if(responseJSON ==null ||  !(responseJSON instanceof JSONObject)){
					handle.onFailure(new WFServerException());
					return;
				}
				
				JSONObject result =  (JSONObject) responseJSON; 
				// A present, non-null access_token marks success; otherwise the body is read as an
				// error bean.
				boolean isResultSuccess = !result.isNull("access_token");
				if (isResultSuccess) {
					
					WFUserBean  user = (WFUserBean) WFUserBean.createBean(result, WFUserBean.class);
					// The parsed user must have a non-empty username before it is saved; otherwise
					// failure is reported with a null error, so the handler's onFailure must
					// accept null.
					if( user !=null && user.getUsername() !=null && user.getUsername().length() >0){
						WFUserBean.save(user);
						 handle.onSuccess();
					}else {
						handle.onFailure(null);
					
					}
				} else {

					GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean.createBean(result, GarviRelErrorBean.class) ;
					
					// The parsed error bean goes to onFailure, so the caller receives the server's
					// error fields.
					handle.onFailure(error);
				}
				
			
			}});
    }
   
}
