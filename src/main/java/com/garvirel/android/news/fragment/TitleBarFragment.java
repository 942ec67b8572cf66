/*
 * Supplies a title bar for the host activity. onCreateView reads the stored skin type, inflates
 * head_layout and caches its views in initUI, so setTitle and setUInightMode work only after the
 * view has been created. Tapping the back button or the top menu area closes the activity and
 * cancels any pending toast. Resume and pause report a "MainScreen" page span to MobclickAgent.
 */
package com.garvirel.android.news.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 自定义标题栏
 */
public class TitleBarFragment extends Fragment implements View.OnClickListener {

    private View mLayout;
	private TextView mTitle;
	private Button mButton;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	private RelativeLayout mTitleBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mSkinManager = new SkinSettingManager(getActivity());
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
		// Inflated with no parent, so layout_* attributes on the root of head_layout are not
		// applied from a parent here.
		mLayout = inflater.inflate(R.layout.head_layout, null);
		initUI();
		return mLayout;
	}

	/**
	 * Value 0 applies the day title color and 1 the night color; any other value changes nothing.
	 * The edit button is recolored only while visible, so a hidden button keeps its old
	 * background.
	 */
	public void setUInightMode(int skinPref) {
		switch (skinPref) {
		case 0:
			if (mButton.getVisibility() == View.VISIBLE) {
				mButton.setBackgroundResource(R.color.title_bar_bg_color);
			}
			mTitleBar.setBackgroundResource(R.color.title_bar_bg_color);
			break;

		case 1:
			if (mButton.getVisibility() == View.VISIBLE) {
				mButton.setBackgroundResource(R.color.title_bar_bg_color_ng);
			}
			mTitleBar.setBackgroundResource(R.color.title_bar_bg_color_ng);
			break;
		}
	}

	private void initUI() {
		mLayout.findViewById(R.id.top_menu_layout).setOnClickListener(this);
		mLayout.findViewById(R.id.btn_back).setOnClickListener(this);
		mTitleBar = (RelativeLayout) mLayout.findViewById(R.id.title_bar);
		mTitle = (TextView) mLayout.findViewById(R.id.tv_title);
		mButton = (Button) mLayout.findViewById(R.id.btn_edit);
	}

	public void setTitle(String text) {
		mTitle.setText(text);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_menu_layout:
		case R.id.btn_back:
			// Both ids share this branch: the activity is finished and any toast shown through
			// ToastUtils is cancelled along with it.
			getActivity().finish();
			ToastUtils.cancelToast();
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page span covers only the time the
		// fragment is resumed.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
