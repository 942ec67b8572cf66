/*
 * Shows a full-screen pager over a list of images passed in the intent, opened at the image whose
 * id matches the "key" extra, with a 1-based position counter. The save button copies the current
 * image from the file cache into the camera folder on a worker thread, which reports back through
 * handler for a toast. When opened with isImgAlbum set, onDestroy hands the adapter's opened-album
 * list to ArticleDetailActivity if one is live.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.ImagePagerAdapter;
import com.garvirel.android.news.bean.ImgAlbum;
import com.garvirel.android.news.cache.AbstractFileCache;
import com.garvirel.android.news.cache.FileCache;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.view.HackyViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片专编或文章的图片点击放大时的界面
 *
 * @ClassName:ImagePagerActivity
 * @Description: 用于图片放大显示
 */
public class ImagePagerActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Bundle key for the current page index written in onSaveInstanceState.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    HackyViewPager pager;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<ImgAlbum> imgAlbums;
    private static ImagePagerActivity imageActivity;
    private boolean isImgAlbum;
    private ImageView mBtnSavePic;
    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_FAILED = 1;
    private static final int NO_PHOTO = 2;

    /**
     * 1-based for the counter text; onClick and saveImage subtract 1 to index imgAlbums.
     */
    private int mCurrenIndex;

    private TextView mTotalCounts;
    private TextView mCurrenImgIndex;
    private AbstractFileCache fileCache;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_image_pager);
        PushAgent.getInstance(this).onAppStart();

        fileCache = new FileCache(this);

        mTotalCounts = (TextView) findViewById(R.id.tv_albums_total);
        mCurrenImgIndex = (TextView) findViewById(R.id.tv_curren_img);
        mBtnSavePic = (ImageView) findViewById(R.id.btn_save_pic);
        mBtnSavePic.setOnClickListener(this);
        imageActivity = this;
        Intent intent = getIntent();
        // The extra must be a non-null list, since the loop below calls size() on it.
        imgAlbums = (ArrayList<ImgAlbum>) intent.getSerializableExtra("imgAlbum");

        String imgId = intent.getStringExtra("key");
        isImgAlbum = intent.getBooleanExtra("isImgAlbum", false);

        // An unmatched key falls back to the first image. Example: ids a, b, c with key "b" give
        // imgIndex 1, so the counter shows "2" and "/3".
        int imgIndex = 0;
        for (int i = 0; i < imgAlbums.size(); i++) {
            ImgAlbum imgAlbum = imgAlbums.get(i);
            if (imgId.equals(imgAlbum.getId())) {
                imgIndex = i;
                break;
            }
        }

        mCurrenIndex = imgIndex + 1;
        mTotalCounts.setText("/" + imgAlbums.size());
        mCurrenImgIndex.setText("" + mCurrenIndex);

        pager = (HackyViewPager) findViewById(R.id.pager);

        imagePagerAdapter = new ImagePagerAdapter(imgAlbums, this);
        pager.setAdapter(imagePagerAdapter);

        pager.setCurrentItem(imgIndex);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so page 0 shows "1".
                mCurrenIndex = position + 1;
                Log.e("position", "" + position);
                mCurrenImgIndex.setText("" + mCurrenIndex);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    public static ImagePagerActivity getAct() {
        return imageActivity;
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, while the adapter still holds its opened-album list.
        if (isImgAlbum && null != imagePagerAdapter) {
            ArrayList<String> openedAlbum = imagePagerAdapter.getOpenedAlbum();
            ArticleDetailActivity act = ArticleDetailActivity.getAct();
            if (null != act) {
                act.setOpenedAlbum(openedAlbum);
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save_pic:
                // Converts the 1-based counter back to a list index.
                ImgAlbum imgAlbum = imgAlbums.get(mCurrenIndex - 1);
                saveImage(imgAlbum.getImgSrc());
                break;
        }
    }

    /**
     * 保存图片
     */
    private void saveImage(final String url) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ImgAlbum imgAlbum = imgAlbums.get(mCurrenIndex - 1);
                // The cache file is looked up by the image source; only a cached copy is saved,
                // nothing is downloaded.
                File cacheFile = fileCache.getFile(imgAlbum.getImgSrc());

                String path = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                long now = System.currentTimeMillis();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                // The name is the current time as yyyyMMdd_HHmmss plus the url's extension, so a
                // url ending in ".jpg" gives "<time>.jpg"; two saves in the same second write the
                // same file.
                String fileName = dateFormat.format(new Date(now));

                File file = new File(path, fileName + url.substring(url.lastIndexOf(".")));
                if (!file.getParentFile().exists()) {
                    // mkdir creates only the last folder level, Camera.
                    file.getParentFile().mkdir();
                }
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    if (cacheFile.exists()) {// 缓存卡中存在图片
                        in = new FileInputStream(cacheFile.getAbsolutePath());
                        out = new FileOutputStream(file);
                        // Copies in 1 KB chunks until read returns -1.
                        byte[] buffer = new byte[1024];
                        int count = 0;
                        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, count);
                        }
                        Log.i("saveImage", "保存成功" + file.getAbsolutePath());
                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        ImagePagerActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file.getAbsoluteFile())));

                        handler.sendEmptyMessage(SAVE_SUCCESS);
                    } else {
                        // No cached copy means nothing is written and the "not saved locally"
                        // toast is shown.
                        handler.sendEmptyMessage(NO_PHOTO);
                    }
                } catch (Exception e) {
                    // Any failure while opening, copying or broadcasting ends up here and shows
                    // the failure toast.
                    handler.sendEmptyMessage(SAVE_FAILED);
                } finally {
                    // Streams are closed whatever happened; errors while closing are ignored.
                    try {
                        if (in != null)
                            in.close();
                        if (out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }
        }).start();
    }

    /**
     * Created with the activity, so toasts for saves made on the worker thread run on the
     * activity's own thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_SUCCESS:
                    ToastUtils.showToast(ImagePagerActivity.this, "图片已为您保存到相册");
                    break;
                case SAVE_FAILED:
                    ToastUtils.showToast(ImagePagerActivity.this, "图片保存失败，请稍后重试");
                    break;
                case NO_PHOTO:
                    ToastUtils.showToast(ImagePagerActivity.this, "图片尚未保存到本地");
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
}
