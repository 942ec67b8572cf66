/*
 * Downloads a verification-code image in the background and shows it in an ImageView.
 * registerVerifyTask creates an ImageTask and runs it on the given URL. The request sends the app
 * info as its User-agent header, and the decoded bitmap is passed through PhotoUtils.big with 96
 * and 44 before onPostExecute sets it on the UI thread.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.garvirel.android.news.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VerifyImageTask {

    public static void registerVerifyTask(Activity context, String url, String mAppInfo, ImageView mImgCode, int style) {
        ImageTask mTask = new ImageTask(context, mAppInfo, mImgCode, style);
        mTask.execute(url);
    }

    @SuppressLint({"NewApi", "ShowToast"})
    @SuppressWarnings("deprecation")
    public static class ImageTask extends AsyncTask<String, Void, Bitmap> {

        // Holds the cookies of the HTTP client that fetched the image.
        private CookieStore cookieStore;
        private ImageView mImgCode;
        private String mAppInfo;
        private int style;

        public ImageTask(Activity parent, String mAppInfo, ImageView mImgCode, int style) {
            // With no network only a toast is shown; the task is still created and run.
            if (!NetworkUtil.getInstance().isNetworkConnected(parent)) {
                String message = parent.getResources().getString(R.string.no_internet);
                ToastUtils.showToast(parent, message);
            }
            this.mAppInfo = mAppInfo;
            this.mImgCode = mImgCode;
            this.style = style;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bm = null;
            // params[0] is the image URL passed to execute.
            HttpGet httpRequest = new HttpGet(params[0]);
            HttpResponse httpResponse;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            httpRequest.setHeader("User-agent", mAppInfo);
            try {
                httpResponse = httpClient.execute(httpRequest);
                HttpEntity entity = httpResponse.getEntity();
                InputStream bis = entity.getContent();
                bm = BitmapFactory.decodeStream(bis);
                this.cookieStore = httpClient.getCookieStore();
                // A stream that cannot be decoded gives null, and the resizing step is skipped.
                if (bm != null) {
                    bm = PhotoUtils.big(bm, 96, 44);
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returns null after any request or decode failure, which leaves the view unchanged.
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mImgCode.setImageBitmap(result);
                switch (style) {
                    default:
                        break;
                }
            }
        }
    }
}
