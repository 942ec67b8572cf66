/*
 * Stores the day or night skin choice in the private "newsSetting" preferences and applies the
 * matching activity theme. setSkinType picks the theme from the skin and a navigation flag, then
 * saves the skin. getSkinType reads it back, returning 0 when nothing has been saved.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.garvirel.android.news.R;

@SuppressLint("CommitPrefEdits")
public class SkinSettingManager {

    private Activity mActivity;
    public SharedPreferences skinSettingPreference;
    /**
     * One editor, created in the constructor, is reused for every write. The lint suppression
     * above covers holding it without an immediate commit.
     */
    private SharedPreferences.Editor mEditor;

    public SkinSettingManager(Activity activity){
        mActivity = activity;
        skinSettingPreference = mActivity.getSharedPreferences("newsSetting", Context.MODE_PRIVATE);
        mEditor = skinSettingPreference.edit();
    }

    public int getSkinType() {
        return skinSettingPreference.getInt("skinSetting",0);
    }

    public void setSkinType(int skinSettings,int navigationSettings) {
        // Navigation 0 selects the Main styles and any other value the App styles. Skin values
        // other than 0 and 1 set no theme but are still saved.
        switch (skinSettings){
            case 0 : //白天皮肤
                if(navigationSettings == 0){
                    mActivity.setTheme(R.style.MainThemeDefault);
                }else{
                    mActivity.setTheme(R.style.AppThemeDefault);
                }
                break;

            case 1 : //夜间皮肤
                if(navigationSettings == 0){
                    mActivity.setTheme(R.style.MainThemeNight);
                }else{
                    mActivity.setTheme(R.style.AppThemeNight);
                }
                break;
        }
        mEditor.putInt("skinSetting", skinSettings);
        // commit writes synchronously, so a following getSkinType sees the new value.
        mEditor.commit();
    }
}
