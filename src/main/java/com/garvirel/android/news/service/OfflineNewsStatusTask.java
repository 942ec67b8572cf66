/*
 * Runs the AbstractTask request for the given key and passes the result on to the superclass's
 * onPostExecute only when it is neither null nor empty.
 */
package com.garvirel.android.news.service;

import android.content.Context;

public class OfflineNewsStatusTask extends AbstractTask {

    private CallBackInterface mc;

    public OfflineNewsStatusTask(Context context, CallBackInterface callBackInterface, String key) {
        super(context, key);
        mc = callBackInterface;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null && !"".equals(result)) {
        	super.onPostExecute(result);
        }
    }
}
