/*
 * Shows a list of download channels with a toggle per row: row 0 is an "all" switch and each row p
 * from 1 up maps to binder channel p-1. Per-row selection lives in isSelected, which is seeded
 * from SharePrefUtil in the constructor and written back to it on every toggle change. getView
 * reads the binder's pause flag and each channel's status code to choose which indicators to show,
 * and it calls start, restart or setProgressView on the binder when it is not paused. The toggle
 * listener updates isSelected, the stored flags, the binder and the stored counts, then calls
 * notifyDataSetChanged so every row is bound again.
 */
package com.garvirel.android.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvirel.android.news.R;
import com.garvirel.android.news.service.OfflineDownloadService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.util.HashMap;

/**
 * 离线下载适配器
 */
@SuppressLint("UseSparseArrays")
public class OfflineDownLoadAdapter extends BaseAdapter {

	private Context mContext;
	private OfflineDownloadService.OfflineBinder mBinder;
	/**
	 * Row titles; the array length fixes the row count, and its indexes are the keys of isSelected
	 * and of the stored checked flags.
	 */
	private String name[] = { "全部", "最新", "推荐", "财经", "商业", "管理", "营销", "人力资源", "战略","品牌", "财务", "理财", "职场" };
	/**
	 * Keyed by row position; the constructor fills every key from 0 to name.length-1, so the
	 * unboxing get calls in getView and the listener never meet a missing key.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private SharePrefUtil mSharePrefUtil;
	
	/**
	 * 构造方法
	 * @param context
	 * @param binder
	 */
	public OfflineDownLoadAdapter(Context context, OfflineDownloadService.OfflineBinder binder) {
		super();
		mContext = context;
		mBinder = binder;
		mSharePrefUtil = SharePrefUtil.getInstance(mContext);
		// The flag stored under index 0 is the "all" row; when it is set every row starts
		// selected, whatever its own stored flag says.
		boolean isAllChecked = mSharePrefUtil.getOfflineDownIsChecked(0);
		for (int i = 0; i < name.length; i++) {
			if (isAllChecked) {
				isSelected.put(i, true);
			} else {
				boolean offlineDownIsChecked = mSharePrefUtil.getOfflineDownIsChecked(i);
				isSelected.put(i, offlineDownIsChecked);
			}
		}

	}

	static public class ViewHolder {
		public ImageView mImage;
		public ToggleButton mToggle;
		public TextView mTitle;
		public TextView mUpdate;
		public TextView mUpdateProgress;

	}

	@Override
	public int getCount() {
		return name.length;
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
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.offline_download_list_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image_offline_item);
			holder.mToggle = (ToggleButton) convertView.findViewById(R.id.toggle_offline_item);
			holder.mTitle = (TextView) convertView.findViewById(R.id.tv1_offline_item);
			holder.mUpdateProgress = (TextView) convertView.findViewById(R.id.tv_offline_item1);
			holder.mUpdate = (TextView) convertView.findViewById(R.id.tv_offline_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Row 0 has no channel, so it hides the progress, update and image views and only changes
		// whether its toggle can be clicked.
		if (position == 0) {
			holder.mUpdateProgress.setVisibility(View.GONE);
			holder.mUpdate.setVisibility(View.GONE);
			holder.mImage.setVisibility(View.GONE);
			if (mBinder.isPause()) {
				holder.mToggle.setClickable(true);
			} else {
				holder.mToggle.setClickable(false);
			}
		} else {
			// Status 0 leads to start, 1 to progress display, 2 to the image and 3 to restart; in
			// the paused branch status 0 matches no case, so a recycled row keeps its previous
			// visibility.
			int status = mBinder.getChannelDownloadStatus(position - 1);
			// While the binder is paused the toggles can be clicked and no download is started
			// from here; otherwise toggles are locked and binding may drive the binder.
			if (mBinder.isPause()) {
				holder.mToggle.setClickable(true);
				if (isSelected.get(position)) {
					holder.mUpdateProgress.setVisibility(View.GONE);
					switch (status) {
					case 2:
						holder.mImage.setVisibility(View.VISIBLE);
						holder.mUpdate.setVisibility(View.GONE);
						break;
					case 1:
						holder.mImage.setVisibility(View.GONE);
						holder.mUpdateProgress.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.mImage.setVisibility(View.GONE);
						holder.mUpdateProgress.setVisibility(View.VISIBLE);
						break;
					}
				} else {
					holder.mImage.setVisibility(View.GONE);
					holder.mUpdate.setVisibility(View.GONE);
					holder.mUpdateProgress.setVisibility(View.GONE);
				}
			} else {
				holder.mToggle.setClickable(false);
				if (isSelected.get(position)) {
					switch (status) {
					case 0:
						holder.mImage.setVisibility(View.GONE);
						holder.mUpdateProgress.setVisibility(View.VISIBLE);
						// Binding has side effects: each bind of a selected row at status 0 calls
						// start and logs an event, and notifyDataSetChanged rebinds every row.
						mBinder.start(mContext, position - 1, holder.mUpdateProgress);
						CustomEventUtil.setCustomEvent(mContext, "OfflineDownloadModule", "module", name[position]);
						break;
					case 2:
						holder.mImage.setVisibility(View.VISIBLE);
						holder.mUpdateProgress.setVisibility(View.GONE);
						holder.mUpdate.setVisibility(View.GONE);
						break;
					case 1:
						holder.mImage.setVisibility(View.GONE);
						holder.mUpdate.setVisibility(View.GONE);
						holder.mUpdateProgress.setVisibility(View.VISIBLE);
						// A progress of 0 shows the mUpdate view instead of a percentage; for
						// example 45 shows "45%".
						if (mBinder.getCurrenProgress(position - 1) == 0) {
							holder.mUpdate.setVisibility(View.VISIBLE);
							holder.mUpdateProgress.setVisibility(View.GONE);
						} else {
							holder.mUpdateProgress.setText(mBinder.getCurrenProgress(position - 1) + "%");
						}
						// Hands this row's progress view to the binder for channel position-1, so
						// later updates go to the view now bound to that row.
						mBinder.setProgressView(position-1,holder.mUpdateProgress);
						break;
					case 3:
						holder.mImage.setVisibility(View.GONE);
						holder.mUpdateProgress.setVisibility(View.VISIBLE);
						holder.mUpdate.setVisibility(View.GONE);
						mBinder.restart(mContext, position - 1, holder.mUpdateProgress);
						break;
					}
				} else {
					holder.mImage.setVisibility(View.GONE);
					holder.mUpdate.setVisibility(View.GONE);
					holder.mUpdateProgress.setVisibility(View.GONE);
				}
			}
		}

		// The new listener is attached before setChecked, so it fires only when the recycled
		// toggle's state differs from the stored one, and then receives the stored value.
		holder.mToggle.setOnCheckedChangeListener(new ChangToggleStatus(position));
		holder.mToggle.setChecked(isSelected.get(position));
		holder.mTitle.setText(name[position]);
		return convertView;

	}

	/**
	 * A new instance is created on every bind, so cancelSelect counts from zero for each listener,
	 * while offlineNum is reset to 0 after each use.
	 */
	public class ChangToggleStatus implements CompoundButton.OnCheckedChangeListener {
		private int position;
		private int offlineNum;
		private int cancelSelect;

		public ChangToggleStatus(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (position == 0) {
				// The stored "all" flag, not the toggle, decides the branch: checking while it is
				// off selects and stores every row and resets each status to 0; unchecking while
				// it is on clears every row.
				if (!mSharePrefUtil.getOfflineDownIsChecked(position)) {
					if (isChecked) {
						for (int i = 0; i < name.length; i++) {
							isSelected.put(i, true);
							mSharePrefUtil.setOfflineDownIsChecked(i, isChecked);
							mBinder.setChannelDownloadStatus(i - 1, 0);
						}
					}
				} else {
					if (!isChecked) {
						for (int i = 0; i < name.length; i++) {
							isSelected.put(i, isChecked);
							mSharePrefUtil.setOfflineDownIsChecked(i, isChecked);
						}
					}
				}
				// Stores name.length - 1, 12 for the 13 names.
				mSharePrefUtil.setOfflineSuccessNum(name.length - 1 + "");
				notifyDataSetChanged();
			} else {
				if (position!=0) {
					// Unchecking one channel while "all" is on clears the "all" flag; otherwise,
					// if every row except row 0 and this one is already selected, checking this
					// one sets "all".
					if (mSharePrefUtil.getOfflineDownIsChecked(0)) {
						if (!isChecked) {
							isSelected.put(0, isChecked);
							mSharePrefUtil.setOfflineDownIsChecked(0, isChecked);
						}
					} else {
						@SuppressWarnings("unchecked")
						HashMap<Integer, Boolean> tempMap = (HashMap<Integer, Boolean>) isSelected.clone();
						tempMap.remove(0);
						tempMap.remove(position);
						if (!tempMap.containsValue(false)) {
							if (isChecked) {
								isSelected.put(0, true);
								mSharePrefUtil.setOfflineDownIsChecked(0, true);
							}
						}
					}
					isSelected.put(position, isChecked);
					mSharePrefUtil.setOfflineDownIsChecked(position, isChecked);
					// On uncheck: if paused and the channel's status is 2, the cancel count rises;
					// then status goes to 0, the channel's service is removed and its progress is
					// taken off the total, floored at 0, so a total of 80 with 45 becomes 35, and
					// a total of 30 with 45 becomes 0.
					if (!isChecked) {
						if (mBinder.isPause()) {
							if (mBinder.getChannelDownloadStatus(position - 1) == 2) {
                                cancelSelect++;
                                mSharePrefUtil.setOfflineCancelSelectNum(cancelSelect);
							}
						} 
			            mBinder.setChannelDownloadStatus(position-1, 0);
						mBinder.removeService(position - 1);
						int currenTotalProgress = mBinder.getCurrenTotalProgress();
						if (currenTotalProgress != 0) {
							if (currenTotalProgress < mBinder.getCurrenProgress(position-1)) {
								mBinder.setCurrenTotalProgress(0);
							} else {
								mBinder.setCurrenTotalProgress(currenTotalProgress-mBinder.getCurrenProgress(position-1));
							}
						}
					}

					// Counts every selected row, row 0 included, so with all selected the stored
					// value is 13.
					for (int i = 0; i < name.length; i++) {
						if (isSelected.get(i)) {
							offlineNum++;
						}
					}
					mSharePrefUtil.setOfflineSuccessNum(offlineNum + "");
					offlineNum = 0;
					notifyDataSetChanged();
				} 
			}
		}

	}

}
