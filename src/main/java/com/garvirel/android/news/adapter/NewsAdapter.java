/*
 * Shows article rows with title, summary, vote count, publish time and thumbnail, and handles the
 * favourite and vote taps on each row. On each bind, getView reads the article from
 * NewsCacheSharePref, dims titles whose ids are in the read set from SharePrefUtil, and sets the
 * favourite label from DBManager state. A favourite tap first hands the label to every parent set
 * through setParent. When online, it then goes through isLogin, which either sends a token refresh
 * request or calls doCollectArticle to post the collect or cancel action. When offline with a
 * token, it records the pending change in DBManager instead. isLogin stores the token in mToken,
 * and doCollectArticle reads that field, so the token in use is the one from the last isLogin
 * call.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.LabelArticleActivity;
import com.garvirel.android.news.activity.WeeklyReadActivity;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.NewsFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsDetailHttpService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.ImageLoader;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.TimeTransferUtil;
import com.garvirel.android.news.tool.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NewsAdapter extends BaseAdapter {

    private ArrayList<String> mArticleIds;
    private Context mContext;
    private CallBackInterface mc;
    private ImageLoader mImageLoader;
    private boolean mBusy = false;
    /**
     * Each of the three parents may be null; a favourite tap notifies every one that has been set.
     */
    private NewsFragment parent;
    private LabelArticleActivity parentLab;
    private WeeklyReadActivity parentWeekly;
    /**
     * Looked up once in the constructor and sent with every request made here.
     */
    private String mAppInfo;
    private int mSkinPref;
    /**
     * Written only by isLogin; doCollectArticle sends whatever value it holds, null before any
     * isLogin call.
     */
    private String mToken;
    /**
     * Starts empty and is replaced from preferences only on SDK 11 or later, so on older versions
     * no title is dimmed.
     */
    private Set<String> readSet = new HashSet<>();
    private SharePrefUtil mSharePrefUtil;

    public NewsAdapter(ArrayList<String> articleIds, Context context, CallBackInterface mc, int skinPref) {
        mArticleIds = articleIds;
        if (mContext == null) {
            mContext = context;
        }
        mAppInfo = AppInfo.getInstance().AppInfoSearch(context);
        this.mc = mc;
        mSkinPref = skinPref;
        mImageLoader = new ImageLoader(context);
        mSharePrefUtil = SharePrefUtil.getInstance(context);
        if (Build.VERSION.SDK_INT >= 11) {
            readSet = mSharePrefUtil.getReadSet();
        }
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    public void setParent(NewsFragment parent) {
        this.parent = parent;
    }

    public void setParent(LabelArticleActivity parent) {
        this.parentLab = parent;
    }

    public void setParent(WeeklyReadActivity parent) {
        this.parentWeekly = parent;
    }

    public void setSkinPref(int mSkinPref) {
        this.mSkinPref = mSkinPref;
    }

    /**
     * Reloads the read set so articles read since the last load are dimmed on the next bind; the
     * list redraws only once the adapter is notified.
     */
    public void setArticleData(ArrayList<String> mArticleIds) {
        if (Build.VERSION.SDK_INT >= 11) {
            readSet = mSharePrefUtil.getReadSet();
        }
        this.mArticleIds = mArticleIds;
    }

    @Override
    public int getCount() {
        return mArticleIds.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View convertV = null;
        ViewHolder holder = null;
        // A new row is inflated and its views are cached in a ViewHolder tag; recycled rows reuse
        // it, so anything not reset below keeps the previous article's value.
        if (convertView == null) {
            convertV = LayoutInflater.from(mContext).inflate(
                    R.layout.home_list_item, null);
            holder = new ViewHolder();
            holder.zan = (TextView) convertV.findViewById(R.id.tv_zan);
            holder.btnMore = (ImageButton) convertV.findViewById(R.id.img_more);
            holder.favor = (TextView) convertV.findViewById(R.id.tv_favor);
            holder.line = (TextView) convertV.findViewById(R.id.textView2);
            holder.image = (ImageView) convertV
                    .findViewById(R.id.home_list_image);
            holder.title = (TextView) convertV.findViewById(R.id.home_list_title);
            holder.content = (TextView) convertV.findViewById(R.id.home_list_content);
            holder.imgFavor = (ImageView) convertV
                    .findViewById(R.id.img_favor);
            holder.imgZan = (ImageView) convertV.findViewById(R.id.img_zan);
            holder.rlFavor = (RelativeLayout) convertV
                    .findViewById(R.id.rl_favor);
            holder.rlZan = (RelativeLayout) convertV.findViewById(R.id.rl_zan);
            holder.time = (TextView) convertV.findViewById(R.id.tv_time);
            holder.imageCover = (ImageView) convertV.findViewById(R.id.home_list_image_cover);
            convertV.setTag(holder);
        } else {
            convertV = convertView;
            holder = (ViewHolder) convertV.getTag();
        }
        NewsInfo info = NewsCacheSharePref.getInstance(mContext)
                .getArticleInfo(mArticleIds.get(position));
        // With no cached info, the row is returned unbound, keeping any recycled content.
        if (info != null) {
            // Skin 0 hides the cover image and skin 1 shows it; in both, an id found in readSet
            // gets the content colour instead of the title colour. Other skin values leave the
            // recycled styling.
            if (mSkinPref == 0) {
                holder.line.setBackgroundResource(R.color.divider_bg_color);
                holder.favor.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
                holder.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
                holder.time.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
                if (readSet.contains(info.getId())) {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_content_color));
                } else {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color));
                }
                holder.imgFavor.setImageResource(R.drawable.layfav_ico);
                holder.imgZan.setImageResource(R.drawable.layzan_ico);
                holder.btnMore.setImageResource(R.drawable.laymore_ico);
                holder.imageCover.setVisibility(View.GONE);
            } else if (mSkinPref == 1) {
                holder.line.setBackgroundResource(R.color.divider_bg_color_ng);
                holder.favor.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
                holder.imageCover.setVisibility(View.VISIBLE);
                if (readSet.contains(info.getId())) {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_content_color_ng));
                } else {
                    holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color_ng));
                }
                holder.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
                holder.time.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
                holder.imgFavor.setImageResource(R.drawable.layfav_ico_ng);
                holder.imgZan.setImageResource(R.drawable.layzan_ico_ng);
                holder.btnMore.setImageResource(R.drawable.laymore_ico_ng);
            }
            // The status is looked up only when info exists; if it is null, the old vote count
            // stays.
            NewsStatus status = NewsCacheSharePref.getInstance(mContext)
                    .getArticleStatus(mArticleIds.get(position));
            String imagethumbUrl = info.getImagethumbUrl();
            // Falls back to the original image URL when there is no thumbnail URL.
            if (imagethumbUrl == null) {
                imagethumbUrl = info.getImageOriginalUrl();
            }
            holder.title.setText(info.title);
            holder.content.setText(info.summary);
            if (status != null) {
                holder.zan.setText(status.votes + "");
            }
            String time = TimeTransferUtil.getInstance().getTime(info.publishtime);
            holder.time.setText(time);
            // The placeholder is set before loading so the previous article's picture is not
            // shown; the busy flag selects the fourth DisplayImage argument.
            holder.image.setImageResource(R.drawable.no_pic);
            if (!mBusy) {
                mImageLoader.DisplayImage(imagethumbUrl, holder.image, null,
                        false, true, false);
            } else {
                mImageLoader.DisplayImage(imagethumbUrl, holder.image, null,
                        true, true, false);
            }
            // 收藏按钮状态设置
            final String mSelectArticleId = mArticleIds.get(position);
            // New listeners are attached on every bind, capturing this row's id and views, so a
            // recycled row never acts on the article it showed before.
            setFavor(holder.favor, mSelectArticleId);
            holder.rlFavor.setOnClickListener(new favorAction(mc, holder.favor, mSelectArticleId));
            holder.rlZan.setOnClickListener(new zanAction(mSelectArticleId, holder.zan));
        }
        return convertV;
    }

    /**
     * The label shows the first text when DBManager reports no favourite and the second when it
     * does; a null TextView is skipped.
     */
    public void setFavor(TextView favor, String mSelectArticleId) {
        boolean isFavor = DBManager.getInstance().isFavorNoCancelFavorFail(mContext, mSelectArticleId);
        if (favor != null) {
            if (!isFavor) {
                favor.setText("收藏");
            } else {
                favor.setText("取消收藏");
            }
        }
    }

    /**
     * Holds the article id, label and callback captured at bind time.
     */
    class favorAction implements View.OnClickListener {

        private TextView favor;
        private String mArticleId;
        private CallBackInterface callBack;

        public favorAction(CallBackInterface mc, TextView favor,
                           String mSelectArticleId) {
            mArticleId = mSelectArticleId;
            this.favor = favor;
            callBack = mc;
        }

        @Override
        public void onClick(View v) {
            // Every parent that has been set receives the label before any request starts.
            if (parent != null) {
                parent.setFavorView(favor);
            }
            if (parentLab != null) {
                parentLab.setFavorView(favor);
            }
            if (parentWeekly != null) {
                parentWeekly.setFavorView(favor);
            }
            // The state is read again at tap time, so changes made since the row was bound are
            // taken into account.
            boolean isFavor = DBManager.getInstance().isFavorNoCancelFavorFail(
                    mContext, mArticleId);
            if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
                isLogin(callBack, isFavor, mArticleId);
            } else {
                // Offline with a token, the intended change is stored in DBManager and confirmed
                // by toast at once: a cancel when already a favourite, otherwise a favourite plus
                // an analytics event labelled by whether the callback is WeeklyReadActivity.
                String token = SharePrefUtil.getInstance(mContext).getToken();
                if (token == null) {
                    ToastUtils.showToast(mContext, "请先登录！");
                } else {
                    if (isFavor) {
                        DBManager.getInstance().insert2CancelFarvorFailFroum(
                                mContext, mArticleId);
                        ToastUtils.showToast(mContext, "取消收藏");
                    } else {
                        DBManager.getInstance().insert2FarvorFailFroum(mContext,
                                mArticleId);
                        ToastUtils.showToast(mContext, "收藏成功");
                        if (mc instanceof WeeklyReadActivity) {
                            CustomEventUtil.setCustomEvent(mContext, "Favorite", "from", "每周精读");
                        } else {
                            CustomEventUtil.setCustomEvent(mContext, "Favorite", "from", "首页");
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tap builds a new NewsDetailHttpService and asks it to vote for the captured id, passing
     * the callback and the row's vote label.
     */
    class zanAction implements View.OnClickListener {

        TextView zan;
        private String mArticleId;

        public zanAction(String mSelectArticleId, TextView zan) {
            this.zan = zan;
            mArticleId = mSelectArticleId;
        }

        @Override
        public void onClick(View v) {
            NewsDetailHttpService mNewsDetailHttpService = new NewsDetailHttpService(
                    mContext);
            mNewsDetailHttpService.voteArticle(mArticleId, mc, zan, 0);
        }
    }

    /**
     * With no token, the user is asked to log in. A stored token time of 0 is never treated as
     * expired; otherwise a time earlier than now (for example 1000 against 1001) sends the refresh
     * request with the user name, login token and article id instead of posting the favourite. A
     * token still in time goes straight to doCollectArticle.
     */
    private void isLogin(CallBackInterface callBack, boolean isFavor, String mArticleId) {

        long mTokenTime = SharePrefUtil.getInstance(mContext).getTokenTime();
        // Milliseconds are divided by 1000 so the comparison with the stored token time is done in
        // seconds.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        mToken = SharePrefUtil.getInstance(mContext).getToken();
        if(mToken == null){
            ToastUtils.showToast(mContext, "请先登录！");
        }else if (mTokenTime != 0 && (currentTimeSeconds > mTokenTime)) {
            String mUserName = SharePrefUtil.getInstance(mContext).getUserName();
            String mLoginToken = SharePrefUtil.getInstance(mContext).getLoginToken();
            new MutualWithService().dataPost(mContext, mUserName, mLoginToken,
                    mArticleId, "11", null, mAppInfo,
                    6, "https://passport.newsportal.example/api2/accessToken", null,
                    callBack);
        } else {
            doCollectArticle(callBack, isFavor, mArticleId);
        }

    }

    /**
     * Sends the action "collect" with flag 1 when the article is not yet a favourite, also
     * recording an analytics event for it. Sends "cancelcollect" with flag 0 when it already is
     * one.
     */
    protected void doCollectArticle(CallBackInterface callBack, boolean isFavor, String mArticleId) {
        String mUserAction = "collect";
        int flag = 1;
        if (isFavor) {
            mUserAction = "cancelcollect";
            flag = 0;
        } else {
            if (callBack instanceof WeeklyReadActivity) {
                CustomEventUtil.setCustomEvent(mContext, "Favorite", "from", "每周精读");
            } else {
                CustomEventUtil.setCustomEvent(mContext, "Favorite", "from", "首页");
            }
        }
        // The article id, mToken, action and flag are posted together with the app info, and the
        // result is delivered through callBack.
        new MutualWithService().dataPost(mContext, mArticleId, mToken,
                mUserAction, null, flag + "", mAppInfo,
                19,
                "https://news.newsportal.example/api/updateCollect", null, callBack);
    }

    /**
     * Holds the views found once per inflated row.
     */
    static class ViewHolder {
        ImageView image;
        TextView title;
        TextView content;
        ImageView imge_vote;
        TextView zan;
        TextView favor;
        Button button;
        ImageButton btnMore;
        RelativeLayout rlFavor;
        RelativeLayout rlZan;
        ImageView imgFavor;
        ImageView imgZan;
        TextView line;
        TextView time;
        ImageView imageCover;
    }

}
