/*
 * Parses an article-content response into a list of NewsContentInfo with JsonAnalyse and passes it
 * to loadData4DetailContent. NewsDetailHttpService starts this task when an article is not cached
 * and the network is up.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class NewsContentTask extends AbstractTask {
    private Context mContext;
    private CallBackInterface mc;

    public NewsContentTask(Context context,CallBackInterface callBack){
        super(context);
        if(mContext==null){
            mContext = context;
        }
        mc=callBack;
    }

    @Override
    protected void onPostExecute(String result) {
            ArrayList<NewsContentInfo> newsContentInfo = JsonAnalyse.getInstance().analyseNewsContentInfoArray(result,mContext);
            mc.loadData4DetailContent(newsContentInfo);
            super.onPostExecute(result);
    }

}
