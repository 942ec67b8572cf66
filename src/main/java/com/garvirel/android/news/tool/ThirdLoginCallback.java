/*
 * Callback for third-party login data and for deletion results.
 */
package com.garvirel.android.news.tool;

import com.garvirel.android.news.bean.base.WFBaseBean;

public interface ThirdLoginCallback {
   void DataComplete(WFBaseBean bean);
   void deleteResult(boolean result);
}
