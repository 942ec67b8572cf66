/*
 * Loads an image from the Uri string in "photoBitmap", downsampled so neither side exceeds 1024,
 * and shows it. OK crops the centred square of the shorter side, scales it to 200x200 and returns
 * it as JPEG bytes in "bitmap" with PersonalInfoActivity.PHOTORESOULT; cancel or a failed load
 * returns NONE.
 */
package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：显示拍照或相册选出的图片("photoBitmap"为图片Uri)，确定后取中间的正方形，
 * 以JPEG字节放在"bitmap"里，结果码PersonalInfoActivity.PHOTORESOULT返回。
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {

	/** 读图时的最大边长 */
	private static final int MAX_SIDE = 1024;
	/** 返回的头像边长 */
	private static final int AVATAR_SIDE = 200;

	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		String uri = getIntent().getStringExtra("photoBitmap");
		// A missing Uri and a failed load both finish before the listeners are set, so onClick
		// never sees a null mBitmap.
		mBitmap = uri == null ? null : loadBitmap(Uri.parse(uri));
		if (mBitmap == null) {
			ToastUtils.showToast(this, "图片读取失败");
			setResult(PersonalInfoActivity.NONE);
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(mBitmap);
		findViewById(R.id.clip_ok).setOnClickListener(this);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
	}

	/**
	 * 按比例缩小读取，避免大图占满内存
	 */
	private Bitmap loadBitmap(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass decodes only the dimensions into options, without allocating pixels.
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// The sample doubles until both sides fit; for a 4000x3000 image, 1 and 2 are too
			// large and 4 gives 1000x750.
			while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
				sample *= 2;
			}
			// New options so inJustDecodeBounds is false for the real decode.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// Reached after an IOException or SecurityException; decodeStream can also return null for
		// data it cannot decode.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_ok:
			// For an 800x600 bitmap the side is 600 and the crop starts at x 100, y 0.
			int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2,
					(mBitmap.getHeight() - side) / 2, side, side);
			Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIDE, AVATAR_SIDE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The avatar is stored as JPEG at quality 90.
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
			Intent data = new Intent();
			data.putExtra("bitmap", out.toByteArray());
			setResult(PersonalInfoActivity.PHOTORESOULT, data);
			finish();
			break;
		case R.id.clip_cancel:
			setResult(PersonalInfoActivity.NONE);
			finish();
			break;
		default:
			break;
		}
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
}
