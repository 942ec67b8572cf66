/*
 * Drives a fixed settings list of thirteen rows whose positions map to itemTitles. The three empty
 * titles, at positions 3, 5 and 9, are drawn as plain separator rows. Subtitles are filled from
 * SharePrefUtil: font size, image loading mode, wiki opening mode and version name. The cache
 * row's size is computed off the main thread by FileSizeTask, and the push row stores the user's
 * choice and toggles the push agent. Row backgrounds depend on the skin type given at
 * construction, where 1 is night mode.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.FileManager;
import com.garvirel.android.news.tool.FileUtil;
import com.garvirel.android.news.tool.MetaDataUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.Utils;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import java.io.File;

public class SettingAdapter extends BaseAdapter {
	/**
	 * getView indexes this array directly by position, so its case labels must stay in step with
	 * any reordering.
	 */
	private static String[] itemTitles = { "字体大小", "加载图片", "百科条目打开方式", "", "清除缓存", "", "分享给朋友", "评价", "意见反馈", "", "推送通知", "检查新版本", "关于" };
	private Context mContext;
	private int mSkinPref;
	private PushAgent mPushAgent;
	/**
	 * Read once in the constructor and passed to getFontSize on each bind.
	 */
	private int defaultFontSize;
	private SharePrefUtil mSharePrefUtil;
	private FileUtil mFileUtil;
	private String channelCode;

	public SettingAdapter(Context c, int skinPref) {
		this.mContext = c;
		this.mSkinPref = skinPref;
		mPushAgent = PushAgent.getInstance(mContext);
		mSharePrefUtil = SharePrefUtil.getInstance(mContext);
		defaultFontSize = mSharePrefUtil.getDefaultFontSize();
		mFileUtil = new FileUtil();
		channelCode = MetaDataUtils.getChannelCode(mContext);
	}

	@Override
	public int getCount() {
		return itemTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused. Every call inflates a fresh row, so visibility and background
		// changes made for one position never carry over to another.
		View view = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
		TextView itemTitle = (TextView) view.findViewById(R.id.tv_title);
		RelativeLayout tv_layout = (RelativeLayout) view.findViewById(R.id.text_layout);
		TextView itemSubTitle = (TextView) view.findViewById(R.id.tv_subtitle);
		ImageView imgArrow = (ImageView) view.findViewById(R.id.img_arrow);
		ToggleButton switchPush = (ToggleButton) view.findViewById(R.id.toggle_offline_item);
		// The toggle's state is set before any listener is attached, so restoring it neither
		// writes the preference nor calls the push agent.
		boolean flag = mSharePrefUtil.getUserPushFlag();
		if (flag) {
			switchPush.setChecked(true);
		} else {
			switchPush.setChecked(false);
		}
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 4:
			itemTitle.setText(itemTitles[position]);
			// 夜间模式
			if (mSkinPref == 1) {
				view.setBackgroundResource(R.color.listview_bg_ng);
			}
			break;
		case 3:
		case 5:
		case 9:
			itemTitle.setVisibility(View.GONE);
			itemSubTitle.setVisibility(View.GONE);
			imgArrow.setVisibility(View.GONE);
			// 日间模式
			if (mSkinPref == 0) {
				view.setBackgroundResource(R.color.setting_item_diver);
			} else if (mSkinPref == 1) {// 夜间模式
				view.setBackgroundResource(android.R.color.black);
			}
			break;
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
			itemSubTitle.setVisibility(View.GONE);
			itemTitle.setText(itemTitles[position]);
			// 夜间模式
			if (mSkinPref == 1) {
				view.setBackgroundResource(R.color.listview_bg_ng);
			}
			break;
		case 10:
			view.setPadding(0, 0, 0, 0);
			itemTitle.setText(itemTitles[position]);
			imgArrow.setVisibility(View.GONE);
			// switch有无推送打开选择
			switchPush.setVisibility(View.VISIBLE);
			itemSubTitle.setVisibility(View.GONE);
			// Stores the choice before asking the push agent to enable or disable push.
			switchPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					mSharePrefUtil.setUserPushFlag(isChecked);
					if (isChecked) {
						// 开启推送
						mPushAgent.enable(new IUmengCallback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailure(String s, String s1) {
							}

						});
					} else {
						// 关闭推送
						mPushAgent.disable(new IUmengCallback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailure(String s, String s1) {
							}

						});
					}
				}
			});
			break;
		default:
			break;
		}

		// google渠道隐藏检查新版本
		if (position == 11 && channelCode.equals("google")) {
			tv_layout.setVisibility(View.GONE);
		}
		String strData = null;
		switch (position) {
		case 0:// 字体大小
			int mFont = mSharePrefUtil.getFontSize(defaultFontSize);
			// getFontToggleIndex maps the stored size to 0 (large), 1 (medium) or 2 (small). Any
			// other index leaves strData null and the subtitle empty.
			switch (mSharePrefUtil.getFontToggleIndex(mFont)) {
			case 0:
				strData = "大";
				break;
			case 1:
				strData = "中";
				break;
			case 2:
				strData = "小";
				break;

			default:
				break;
			}
			itemSubTitle.setText(strData);
			break;
		case 1:// 加载图片
			switch (mSharePrefUtil.getImgMode()) {
			case 0:
				strData = "所有网络";
				break;
			case 1:
				strData = "仅WIFI";
				break;
			case 2:
				strData = "不加载";
				break;
			default:
				break;
			}
			itemSubTitle.setText(strData);
			break;
		case 2:// 百科条目打开方式
			switch (mSharePrefUtil.getOpenWikiMode()) {
			case 0:
				strData = "智库百科";
				break;
			case 1:
				strData = "直接浏览";
				break;
			case 2:
				strData = "让我选择";
				break;
			default:
				break;
			}
			itemSubTitle.setText(strData);
			break;
		case 4:// 清除缓存
			// The size is computed in the background and written to this row's subtitle when the
			// task finishes.
			FileSizeTask fileSizeTask = new FileSizeTask(itemSubTitle);
			fileSizeTask.execute();
			break;
		case 11:// 检查新版本
			String versonName = SharePrefUtil.getInstance(mContext).getVersionName();
			// When no version name is stored, Utils.getVersionName is called and the preference is
			// read again. If it is still null, the subtitle stays empty.
			if (versonName == null) {
				Utils.getVersionName(mContext);
				versonName = SharePrefUtil.getInstance(mContext).getVersionName();
			}
			itemSubTitle.setText(versonName);
			break;
		}
		return view;
	}

	/**
	 * 计算文件大小的异步任务
	 */
	class FileSizeTask extends AsyncTask<Void, Void, String> {
		private TextView tvFileSize;

		public FileSizeTask(TextView v) {
			this.tvFileSize = v;
		}

		@Override
		protected String doInBackground(Void... params) {
			FileManager fm=new FileManager();
			String savedFilePath=fm.getSaveFilePath();
			// Adds the size of the newsCache.xml preferences file under the app's data directory
			// to the size of the saved-files path. A path that does not exist counts as zero
			// bytes.
			long cacheFileSize = getFileUsedSpace(Environment.getDataDirectory().getAbsolutePath() + "/data/com.garvirel.android.news/shared_prefs/newsCache.xml");
            long savedFilesSize=getFileUsedSpace(savedFilePath);
		    // FormetFileSize turns the byte total into the display string handed to onPostExecute.
		    return mFileUtil.FormetFileSize(cacheFileSize+savedFilesSize);
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, so the TextView can be updated here.
			tvFileSize.setText(result);
			super.onPostExecute(result);
		}

	}

	/**
	 * 获得文件已使用的大小(为文件或者文件夹)，单位为byte
	 * 
	 * @param path
	 *            路径
	 * @return 文件已使用的大小，单位为byte
	 */
	private long getFileUsedSpace(String path) {
		File myFile = new File(path);
		// 判断文件是否存在
		if (!myFile.exists()) {
			return 0L;
		} else {
			// Files are measured with getFileSizes and directories with getFileSize.
			if (myFile.isFile()) {
				return mFileUtil.getFileSizes(myFile);
			} else {
				return mFileUtil.getFileSize(myFile);
			}
		}
	}

}
