/*
 * Keeps the app's settings and the signed-in user's data in a private SharedPreferences file named
 * newsSetting, behind one lazily created instance. getInstance builds the instance on its first
 * call and stores the context, the preferences and a single Editor in static fields that every
 * later call reuses. Each setter puts one or more values on that shared editor and commits at
 * once, so the change is written synchronously. Each getter reads straight from the preferences
 * with its own fallback default. The font helpers work differently: getDefaultFontSize measures
 * the device and caches the screen size and tablet flag, and getFontValue and getFontToggleIndex
 * then read those cached values.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.WFUserBean;

import java.util.HashSet;
import java.util.Set;

/**
 * 缓存类
 */
@SuppressLint("CommitPrefEdits")
public class SharePrefUtil {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SharePrefUtil instance;
    /**
     * These are static, so they outlive any one instance, and each is assigned only while it is
     * still null.
     */
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Context mContext;
    /**
     * Screen diagonal in inches and the tablet flag. getDefaultFontSize fills them, and the other
     * two font methods read them.
     */
    private double mDeviceInches;
    private boolean isTablet;

    private SharePrefUtil(Context context) {
        // Only the first context passed in is kept. Later contexts never reach this point, because
        // getInstance returns the cached instance instead.
        if (mContext == null) {
            mContext = context;
        }
        if (preferences == null) {
            preferences = mContext.getSharedPreferences("newsSetting",
                    Context.MODE_PRIVATE);
        }
        if (editor == null) {
            // Every method shares this one Editor. Values put on it stay pending until a commit
            // writes them, and each method here commits right after its own puts.
            editor = preferences.edit();
        }
    }

    public static SharePrefUtil getInstance(Context context) {
        // A second or later call returns the cached instance and does not use its context
        // argument.
        if (instance == null) {
            instance = new SharePrefUtil(context);
        }
        return instance;
    }

    /**
     * 退出后清除缓存
     */
    public void cleanCacheFile() {
        // Putting a null string removes the key, so these getters fall back to their null
        // defaults. The paired is* flags are reset to false and the token time to 0. Every change
        // here is written by the single commit at the end.
        editor.putString("avatar", null);
        editor.putString("nickname", null);
        editor.putBoolean("isNickname", false);
        editor.putString("email", null);
        editor.putBoolean("isEmail", false);
        editor.putString("website", null);
        editor.putBoolean("isWebsite", false);
        editor.putString("city", null);
        editor.putString("honor", null);
        editor.putBoolean("isHonor", false);
        editor.putString("sign", null);
        editor.putBoolean("isSign", false);
        editor.putString("access_token", null);
        editor.putLong("access_token_time", 0);
        // The three token keys are also written by saveTokenInfo. The username key, which that
        // method also writes, is left as it is here.
        editor.putString("login_token", null);

        editor.putString("subscribed", null);

        editor.commit();
    }

    /**
     * 记录当前的应用版本信息
     */
    public void setAppInfo(String mAppInfo) {
        editor.putString("appInfo", mAppInfo);
        editor.commit();
    }

    /**
     * 返回应用版本信息
     */
    public String getAppInfo() {
        // The default is computed by AppInfoSearch on every call, even when appInfo is already
        // stored, because Java evaluates the argument before getString runs.
        return preferences.getString("appInfo", AppInfo.getInstance()
                .AppInfoSearch(mContext));
    }

    /**
     * 获取默认字体大小
     */
    public int getDefaultFontSize() {
        int normalFont = 0;
        mDeviceInches = CommonUtil.getDeviceInches(mContext);
        isTablet = CommonUtil.isTablet(mContext);
        // Sets mDeviceInches and isTablet, which getFontValue and getFontToggleIndex read
        // afterwards. Call this first. Until then they hold 0.0 and false, so those methods fall
        // into the phone branch. Any non-tablet gets 16, whatever its size. For example, an 8-inch
        // tablet gets 22 and a 7.2-inch tablet gets 20.
        if (mDeviceInches < 7 || !isTablet) {
            normalFont = 16;
        } else if (mDeviceInches <= 7.3 && mDeviceInches >= 7) {
            normalFont = 20;
        } else if (mDeviceInches > 7.3) {
            normalFont = 22;
        }
        return normalFont;
    }

    /**
     * Maps a toggle index to a font size within the band chosen by the cached screen values. Index
     * 0 is the largest size, 1 equals getDefaultFontSize for that band, and 2 is the smallest. Any
     * other index returns 0. For example, on a 7.2-inch tablet index 0 gives 22, index 1 gives 20
     * and index 2 gives 16.
     */
    public int getFontValue(int value) {
        int mFont = 0;
        // Uses the same three bands as getDefaultFontSize. A 7.0-inch or 7.3-inch tablet falls in
        // the middle band, and a 7.31-inch tablet in the large one.
        if (mDeviceInches < 7 || !isTablet) {
            switch (value) {
                case 0:
                    mFont = 18;
                    break;
                case 1:
                    mFont = 16;;
                    break;
                case 2:
                    mFont = 12;;
                    break;
            }
        } else if (mDeviceInches <= 7.3 && mDeviceInches >= 7) {
            switch (value) {
                case 0:
                    mFont = 22;;
                    break;
                case 1:
                    mFont = 20;;
                    break;
                case 2:
                    mFont = 16;;
                    break;
            }
        } else if (mDeviceInches > 7.3) {
            switch (value) {
                case 0:
                    mFont = 28;;
                    break;
                case 1:
                    mFont = 22;;
                    break;
                case 2:
                    mFont = 18;;
                    break;
            }
        }
        return mFont;
    }

    /**
     * Reverses getFontValue for the smaller two sizes only. The smallest size gives 2 and the
     * middle size gives 1. Every other size, the largest included, falls through to 0, which is
     * also the largest size's index. On a phone: 12 gives 2, 16 gives 1, 18 gives 0, and an
     * unlisted 14 also gives 0.
     */
    public int getFontToggleIndex(int mFont) {
        int btnIndex = 0;
        if (mDeviceInches < 7 || !isTablet) {
            switch (mFont) {
                case 12:
                    btnIndex = 2;
                    break;
                case 16:
                    btnIndex = 1;
                    break;
            }
        } else if (mDeviceInches <= 7.3 && mDeviceInches >= 7) {
            switch (mFont) {
                case 16:
                    btnIndex = 2;
                    break;
                case 20:
                    btnIndex = 1;
                    break;
            }
        } else if (mDeviceInches > 7.3) {
            switch (mFont) {
                case 18:
                    btnIndex = 2;
                    break;
                case 22:
                    btnIndex = 1;
                    break;
            }
        }
        return btnIndex;

    }

    /**
     * 存储当前的版本信息
     */
    public void setVersionName(String versionName) {
        editor.putString("versionName", versionName);
        editor.commit();
    }

    /**
     * 获取版本信息
     */
    public String getVersionName() {
        // Returns null until setVersionName has stored a value.
        return preferences.getString("versionName", null);
    }

    /**
     * 保存图片的显示类型
     */
    public void setImgMode(int imgMode) {
        // Stored under the key network. It reads back as 0 until set.
        editor.putInt("network", imgMode);
        editor.commit();
    }

    /**
     * 返回当前图片显示的状态
     */
    public int getImgMode() {
        return preferences.getInt("network", 0);
    }

    /**
     * 打开wiki模式
     */
    public void setOpenWikiMode(int openWikiMode) {
        editor.putInt("openWiki", openWikiMode);
        editor.commit();
    }

    /**
     * 返回当前的wiki开启状态
     */
    public int getOpenWikiMode() {
        // Returns 2 when nothing has been stored.
        return preferences.getInt("openWiki", 2);
    }

    /**
     * 保存字体大小
     */
    public void setFontSize(int fontSize) {
        editor.putInt("font", fontSize);
        editor.commit();
    }

    /**
     * 返回当前的字体大小
     */
    public int getFontSize(int defaultSize) {
        // The caller supplies the fallback, for example the value from getDefaultFontSize, so an
        // unset font follows the device's band.
        return preferences.getInt("font", defaultSize);
    }

    /**
     * 保存当前的城市名称
     */
    public void setCityName(String cityName) {
        // Shares the city key with savePersonalInfo and cleanCacheFile, so whichever writes last
        // wins.
        editor.putString("city", cityName);
        editor.commit();
    }

    /**
     * 返回当前的城市名称
     */
    public String getCityName() {
        return preferences.getString("city", null);
    }

    /**
     * 保存当前是否是选择城市
     */
    public void setIsCityName(boolean value) {
        editor.putBoolean("isCityName", value);
        editor.commit();
    }

    /**
     * 返回当前是否是选择城市状态
     */
    public boolean getIsCityName() {
        return preferences.getBoolean("isCityName", false);
    }

    /**
     * 设置个人中心当前数据
     */
    public void savePersonalInfo(String mHonor, String mNickName,
                                 String mEmail, String mWebsite, String mCity,
                                 String mSign) {
        // The parameter list starts with honor, but each value goes to its own key. The is* flags
        // are not touched, and all six values are written in one commit.
        editor.putString("nickname", mNickName);
        editor.putString("email", mEmail);
        editor.putString("website", mWebsite);
        editor.putString("city", mCity);
        editor.putString("honor", mHonor);
        editor.putString("sign", mSign);

        editor.commit();
    }

    /**
     * 获取当前的tokenTime
     */
    public long getTokenTime() {
        // A value of 0 means the time was never set or was reset by cleanCacheFile.
        return preferences.getLong("access_token_time", 0);
    }

    /**
     * 设置当前的tokenTime
     */
    public void setTokenTime(long tokenTime) {
        editor.putLong("access_token_time", tokenTime);
        editor.commit();
    }

    /**
     * 同步头像
     */
    public void setAvatar(String mPhoto) {
        editor.putString("avatar", mPhoto);
        editor.commit();
    }

    /**
     * 获得当前的头像
     */
    public String getAvatar() {
        return preferences.getString("avatar", null);
    }

    /**
     * 保存当前的token
     */
    public void setToken(String token) {
        editor.putString("access_token", token);
        editor.commit();
    }

    /**
     * 返回当前的token
     */
    public String getToken() {
        return preferences.getString("access_token", null);
    }

    /**
     * 用户名
     */
    public void setUserName(String user) {
        // Writes the same username key that saveTokenInfo writes.
        editor.putString("username", user);
        editor.commit();
    }

    /**
     * 订阅信息
     */
    public String getSubscribed() {
        return preferences.getString("subscribed", null);
    }

    public void setSubscribed(String subscribed) {
        // cleanCacheFile removes this key, and then getSubscribed returns null.
        editor.putString("subscribed", subscribed);
        editor.commit();
    }

    /**
     * 设置昵称
     */
    public void setNickname(String nickname) {
        // Shares the nickname key with savePersonalInfo, and cleanCacheFile removes it.
        editor.putString("nickname", nickname);
        editor.commit();
    }

    /**
     * 设置是否是二次更改nickName
     */
    public void setIsNickname(boolean value) {
        editor.putBoolean("isNickname", value);
        editor.commit();
    }

    /**
     * 取值是否是二次更改nickName
     */
    public boolean getIsNickname() {
        return preferences.getBoolean("isNickname", false);
    }

    /**
     * 设置邮箱
     */
    public void setEmail(String email) {
        // Shares the email key with savePersonalInfo, and cleanCacheFile removes it.
        editor.putString("email", email);
        editor.commit();
    }

    /**
     * 设置是否是二次邮箱
     */
    public void setIsEmail(boolean value) {
        editor.putBoolean("isEmail", value);
        editor.commit();
    }

    /**
     * 取值是否是二次邮箱
     */
    public boolean getIsEmail() {
        return preferences.getBoolean("isEmail", false);
    }

    /**
     * 设置个人主页
     */
    public void setWebsite(String website) {
        editor.putString("website", website);
        editor.commit();
    }

    /**
     * 设置是否是二次个人主页
     */
    public void setIsWebsite(boolean value) {
        editor.putBoolean("isWebsite", value);
        editor.commit();
    }

    /**
     * 取值是否是个人主页
     */
    public boolean getIsWebsite() {
        return preferences.getBoolean("isWebsite", false);
    }

    /**
     * 设置头衔
     */
    public void setHonor(String honor) {
        editor.putString("honor", honor);
        editor.commit();
    }

    /**
     * 设置是否是二次更改头衔
     */
    public void setIsHonor(boolean value) {
        editor.putBoolean("isHonor", value);
        editor.commit();
    }

    /**
     * 取值是否是二次更改头衔
     */
    public boolean getIsHonor() {
        return preferences.getBoolean("isHonor", false);
    }

    /**
     * 设置最新验证时间
     */
    public void setVerifyTime(long verify_time) {
        // Not touched by cleanCacheFile, so it survives logout. It reads back as 0 until set.
        editor.putLong("verify_time", verify_time);
        editor.commit();
    }

    /**
     * 设置签名
     */
    public void setSign(String sign) {
        editor.putString("sign", sign);
        editor.commit();
    }

    /**
     * 设置是否是二次更改签名
     */
    public void setIsSign(boolean value) {
        editor.putBoolean("isSign", value);
        editor.commit();
    }

    /**
     * 取值是否是二次更改签名
     */
    public boolean getIsSign() {
        return preferences.getBoolean("isSign", false);
    }

    /**
     * 返回当前的用户名
     */
    public String getUserName() {
        return preferences.getString("username", null);
    }

    /**
     * 返回当前的昵称
     */
    public String getNickName() {
        return preferences.getString("nickname", null);
    }

    /**
     * 返回当前的邮箱
     */
    public String getEmail() {
        return preferences.getString("email", null);
    }

    /**
     * 返回当前的主页
     */
    public String getWebsite() {
        return preferences.getString("website", null);
    }

    /**
     * 返回当前的签名
     */
    public String getSign() {
        return preferences.getString("sign", null);
    }

    /**
     * 返回当前的头衔
     */
    public String getHonor() {
        return preferences.getString("honor", null);
    }

    /**
     * 返回当前的验证时间
     */
    public long getVerifyTime() {
        return preferences.getLong("verify_time", 0);
    }

    /**
     * 获取当前的长期token
     */
    public String getLoginToken() {
        // Set only through saveTokenInfo here, and cleanCacheFile removes it.
        return preferences.getString("login_token", null);
    }

    /**
     * 第一次启动
     */
    public boolean isFirstOpened() {
        // Returns true until setFirstOpened stores false.
        return preferences.getBoolean("isFirst", true);
    }

    /**
     * 第一次启动
     */
    public void setFirstOpened(boolean isFirst) {
        editor.putBoolean("isFirst", isFirst);
        editor.commit();
    }

    /**
     * 及时更新离线阅读条目
     */
    public void setOfflineItems(int num) {
        editor.putInt("offlineNums", num);
        editor.commit();
    }

    public int getOfflineItems() {
        // Returns 0 until a count is stored.
        return preferences.getInt("offlineNums", 0);
    }

    /**
     * 保存选中的radio
     */
    public void setOfflineDownIsChecked(int position, boolean isChecked) {
        // The key is the position followed by -checked, so position 3 uses 3-checked. A position
        // that was never stored reads false.
        editor.putBoolean(position + "-checked", isChecked);
        editor.commit();
    }

    /**
     * 获得保存的radio
     */
    public boolean getOfflineDownIsChecked(int position) {
        return preferences.getBoolean(position + "-checked", false);
    }

    /**
     * 离线资源更新CD
     */
    public void setResServerVersionCd(int resVersionCd) {
        editor.putInt("serverResVersion", resVersionCd);
        editor.commit();
    }

    public int getResServerVersionCd() {
        // Returns 1 when nothing has been stored.
        return preferences.getInt("serverResVersion", 1);
    }

    /**
     * 下载更新文件版本
     */
    public void setUpdateVersion(int updateVersion, boolean value) {
        // The key is the version number alone, turned into text, so version 5 uses the key 5.
        // getUpdateVersion builds the same text, so a read matches only a write with the same
        // number. Numbers never written read false.
        editor.putBoolean("" + updateVersion, value);
        editor.commit();
    }

    /**
     * 获得下载更新文件版本状态
     */
    public boolean getUpdateVersion(int mServerAndroidVersion) {
        return preferences.getBoolean(mServerAndroidVersion + "", false);
    }

    /**
     * 获取资源版本CD
     */
    public int getResVersionCd() {
        // Uses a separate key from serverResVersion. Both default to 1 when unset.
        return preferences.getInt("resVersionCd", 1);
    }

    public void setResVersionCd(int newVersionCd) {
        editor.putInt("resVersionCd", newVersionCd);
        editor.commit();
    }

    /**
     * 应用配置设置
     */
    public void setAppConfigContent(String appConfigContent) {
        // Written and read under the key serverAppConfigContet, so both methods must keep that
        // exact key.
        editor.putString("serverAppConfigContet", appConfigContent);
        editor.commit();
    }

    public String getAppConfigContent() {
        return preferences.getString("serverAppConfigContet", null);
    }

    /**
     * 设置个人推送状态
     */
    public boolean getUserPushFlag() {
        // Push is on by default until false is stored.
        return preferences.getBoolean("userPushSwitch", true);
    }

    public void setUserPushFlag(boolean flag) {
        editor.putBoolean("userPushSwitch", flag);
        editor.commit();
    }

    /**
     * 设置配置标识位
     */
    public int getAppConfigCd() {
        // Returns 0 when nothing has been stored.
        return preferences.getInt("serverAppConfig", 0);
    }

    public void setAppConfigCd(int appConfigCd) {
        editor.putInt("serverAppConfig", appConfigCd);
        editor.commit();
    }

    /**
     * 是否显示应用列表
     */
    public void setShowAppList(boolean isShow) {
        editor.putBoolean("showAppList", isShow);
        editor.commit();
    }

    public boolean getShowAppList() {
        return preferences.getBoolean("showAppList", false);
    }

    /**
     * 是否有超链接
     */
    public boolean getHasLine() {
        // Returns true when nothing has been stored.
        return preferences.getBoolean("hyperlinkLine", true);
    }

    public void setHasLine(boolean flag) {
        editor.putBoolean("hyperlinkLine", flag);
        editor.commit();
    }

    /**
     * 已读文章，存ID
     */
    @SuppressLint("NewApi")
    public void setReadSet(Set<String> values) {
        // Replaces the whole stored set. String sets need a newer API level than the rest of this
        // class, hence the lint suppression.
        editor.putStringSet("readSet", values);
        editor.commit();
    }

    @SuppressLint("NewApi")
    public Set<String> getReadSet() {
        // This fresh empty set is returned when nothing is stored, so callers never receive null.
        Set<String> readSet = new HashSet<String>();
        return preferences.getStringSet("readSet", readSet);
    }

    // 清空已读集合
    @SuppressLint("NewApi")
    public void clearReadSet() {
        // Removes the key instead of storing an empty set, and getReadSet then hands back a new
        // empty set.
        editor.remove("readSet");
        editor.commit();
    }

    // 动态栏目获取
    public String getColumnNames() {
        // Used until a columnNames value is stored. It holds 14 comma-separated names.
        String columnNames = "最新,推荐,推送,财经,商业,创业,管理,营销,人力资源,战略,品牌,财务,理财,职场";
        return preferences.getString("columnNames", columnNames);
    }

    public String getColumnIds() {
        // Used until a columnIds value is stored. It holds 14 comma-separated ids, the same count
        // as the default names.
        String columnIds = "0,-1,-2,1,2,12,3,4,8,7,10,9,5,6";
        return preferences.getString("columnIds", columnIds);
    }

    /**
     * 第三方登录的登录名
     */
    public void setLoginName(String loginName) {
        editor.putString("loginName", loginName);
        editor.commit();
    }

    public String getLoginName() {
        // Returns null until setLoginName runs. cleanCacheFile does not remove this key.
        return preferences.getString("loginName", null);
    }

    /**
     * 是否跳转到wiki
     */
    public void setIsJumpToWiki(boolean value) {
        editor.putBoolean("isJumpToWiki", value);
        editor.commit();
    }

    public boolean getIsJumpToWiki() {
        return preferences.getBoolean("isJumpToWiki", false);
    }

    /**
     * wiki订阅按钮状态
     */
    public void setJumpToWikiChosen(boolean check) {
        editor.putBoolean("jumpToWikiChosen", check);
        editor.commit();
    }

    public boolean getJumpToWikiChosen() {
        return preferences.getBoolean("jumpToWikiChosen", false);
    }

    /**
     * 是否下载wiki
     */
    public void setIsDownLoadWiki(boolean value) {
        editor.putBoolean("isDownLoadWiki", value);
        editor.commit();
    }

    public boolean getIsDownLoadWiki() {
        return preferences.getBoolean("isDownLoadWiki", false);
    }

    /**
     * wiki下载按钮状态
     */
    public void setDownLoadWikiChosen(boolean check) {
        editor.putBoolean("downLoadWikiChosen", check);
        editor.commit();
    }

    public boolean getDownLoadWikiChosen() {
        return preferences.getBoolean("downLoadWikiChosen", false);
    }

    /**
     * 离线文档取消选择的数量
     */
    public void setOfflineCancelSelectNum(int cancelSelect) {
        editor.putInt("cancelSelectNum", cancelSelect);
        editor.commit();
    }

    public int getOfflineCancelSelectNum() {
        // Returns 0 until a count is stored.
        return preferences.getInt("cancelSelectNum", 0);
    }

    /**
     * 离线下载成功数量
     */
    public String getOfflineSuccessNum() {
        // Kept as a String under the key offlineSussessNum. Returns null when nothing has been
        // stored.
        return preferences.getString("offlineSussessNum", null);
    }

    public void setOfflineSuccessNum(String offlineSuccessNum) {
        editor.putString("offlineSussessNum", offlineSuccessNum);
        editor.commit();
    }

    /**
     * 记录验证码发送成功的当前时间
     */
    public void setSendCodeTime(long sendCodeTime) {
        editor.putLong("sendCodeTime", sendCodeTime);
        editor.commit();
    }

    public long getSendCodeTime() {
        // The fallback is the current time. If no send was ever recorded, now minus this value is
        // about zero.
        long time = System.currentTimeMillis();
        return preferences.getLong("sendCodeTime", time);
    }

    /**
     * 设置微信unionid
     */
    public void setWXUnionid(String unionid) {
        editor.putString("WXUnionid", unionid);
        editor.commit();
    }

    public String getWXUnionid() {
        // Unlike the other string getters, this falls back to an empty string rather than null.
        return preferences.getString("WXUnionid", "");
    }

    /**
     * 保存登录获取的token信息
     */
    public void saveTokenInfo(WFUserBean user) {
        // A null user leaves storage unchanged. Otherwise the four token-related keys are written
        // in a single commit.
        if (user != null) {
            editor.putString("username", user.getUsername());
            editor.putString("access_token", user.getAccess_token());
            editor.putLong("access_token_time", user.getAccess_token_time());
            editor.putString("login_token", user.getLogin_token());
            editor.commit();
        }
    }

    public String getMobile() {
        // Returns null until setMobile runs. cleanCacheFile does not remove this key.
        return preferences.getString("mobile", null);
    }

    public void setMobile(String mobile) {
        editor.putString("mobile", mobile);
        editor.commit();
    }

    public String getTempMobile() {
        // Uses a key separate from mobile, so the two values never overwrite each other.
        return preferences.getString("tempMobile", null);
    }

    public void setTempMobile(String mobile) {
        editor.putString("tempMobile", mobile);
        editor.commit();
    }

    /**
     * 设置是否显示QQ
     */
    public void setIsShowQQAndroid(boolean isShowQQ) {
        editor.putBoolean("isShowQQ", isShowQQ);
        editor.commit();
    }

    public boolean getIsShowQQAndroid() {
        // Returns false until true is stored.
        return preferences.getBoolean("isShowQQ", false);
    }

    /**
     * 是否是从新手引导页启动的App
     */
    public void setIsFromGuide(boolean value) {
        editor.putBoolean("isFromGuide", value);
        editor.commit();
    }

    public boolean getIsFromGuide() {
        // Returns false when nothing has been stored.
        return preferences.getBoolean("isFromGuide", false);
    }

    // 保存新闻ID
    public void setNewsId(String newsId) {
        editor.putString("newsId", newsId);
        editor.commit();
    }

    public String getNewsId() {
        // Returns null until setNewsId stores an id.
        return preferences.getString("newsId", null);
    }

    /**
     * 是否从服务器获取了频道
     */
    public void setIsGetChannel(boolean value) {
        editor.putBoolean("isGetChannel", value);
        editor.commit();
    }

    public boolean getIsGetChannel() {
        // Returns false until setIsGetChannel stores true.
        return preferences.getBoolean("isGetChannel", false);
    }
}
