/*
 * Fetches the signed-in user's favourite article ids from the server in one request and mirrors
 * them into the local favourites table. The stored token is appended to the favourites URL along
 * with the offset and a page size of 10000, so one call covers a list of up to that size. On a
 * JSON array response the table is cleared and refilled, and then the handle's onSuccess runs. Any
 * other response goes to the server-exception helper, and failures go straight to
 * handle.onFailure.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.helper.WFServiceHelper;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.base.WFBaseService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.wolf.http.WFAsyncHttpManager;
import com.wolf.http.WFHttpCachePolicy;
import com.wolf.http.WFHttpResponseHandler;

import org.json.JSONArray;

/**
 * 
 * 文章service
 *
 */
public class WFArticleService extends WFBaseService{

    /**下载我的收藏id列表*/
    public static void Action_downLoadMyFavorId(final Context context,int offset, final WFUICallBackHandle handle){
    	String token = SharePrefUtil.getInstance(context).getToken();
    	StringBuilder builder = new StringBuilder(WFURLHelper.User_getFavorIds())
    	.append(token)
    	.append("&start=").append(offset)
    	.append("&num=").append(10000);
		String URLString = builder.toString();
		// The request runs asynchronously and the handle is called back later, so callers must not
		// expect the table to be updated when this method returns.
		WFAsyncHttpManager.get(URLString, null, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
	   			new WFHttpResponseHandler() {
				@Override
            	public void onSuccess(byte[] responseByte, boolean isCache) {
            		super.onSuccess(responseByte, isCache);
            		WFServiceHelper.handleServerException(handle);
            	}
                @Override
                public void onFailure(Throwable error) {
                    handle.onFailure(error);
                }

                @Override
                public void onSuccess(Object response, boolean isCache) {
                    if(response != null && response instanceof JSONArray){
                    	// Clears old ids before inserting, so the table ends up holding exactly
                    	// the server's non-empty ids; empty entries in the array are skipped.
                    	DBManager.getInstance().deleAllFromFavorFroum(context);
                        JSONArray ids = (JSONArray)response;
                        if(ids != null){
                            for (int index = 0; index < ids.length(); index++) {
                                String newsId = ids.optString(index);
                                if(!TextUtils.isEmpty(newsId)){
                                    DBManager.getInstance().insert2FarvorFroum(context,newsId);
                                }
                            }
                        }
                        handle.onSuccess();
                    }else{
                    	WFServiceHelper.handleServerException(handle);
                    }
                }
            }); 
    }
    
}
