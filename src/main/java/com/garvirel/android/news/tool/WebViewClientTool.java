/*
 * Builds the WebViewClient for the article WebView and decides where tapped links go. On API 11
 * and above the client intercepts every resource request. A MIME type comes from the URL path.
 * Depending on the saved image mode and the network type, images are served from locally cached
 * files or a default asset, and other resources are fetched through FileUtil and served from the
 * downloaded file. After each page load it runs JavaScript functions in the page for night mode,
 * initialisation and underlining, then tells the CallBackInterface that loading more data may
 * start. Tapped links go to loadingUrl, which stores the URL and channel code in fields read later
 * by the dialog buttons, and sends wiki links to the wiki app, an in-app activity or a dialog
 * according to a saved mode, the channel and whether the wiki app is installed.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ExternalPostActivity;
import com.garvirel.android.news.service.CallBackInterface;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint({ "NewApi", "DefaultLocale" })
public class WebViewClientTool {
    // Context from the first getInstance call; a later call with another context still gets this
    // one, and every preference, file, asset and startActivity call below uses it.
    private Context context;
    // Replaced by each getWebViewClient call and used as the owner for dialogs and for the
    // installed-app check, so clients built earlier also switch to the newest activity.
    private Activity activity;
    private static WebViewClientTool instance;
    // Assigned only inside getInstance, so getWebViewClient needs getInstance to have run at least
    // once before it is called.
    private static SharePrefUtil mSharePreferUtil;
    // Snapshot of the image-mode preference taken when a client is built; a later preference
    // change takes effect only at the next getWebViewClient call, and all clients share this one
    // field.
    private int imgMode;
    // Snapshot of the underline preference; string concatenation turns it into the literal true or
    // false inside the setUnderLine script.
    private boolean hasLine;

    public WebViewClientTool(Context context){
        this.context = context;
    }

    // Lazy single instance: the context and SharePrefUtil are captured only on the first call.
    public static WebViewClientTool getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewClientTool(context);
            mSharePreferUtil=SharePrefUtil.getInstance(context);
        }
        return instance;
    }
    /**
     * 根据不同的安卓版本，设置不同的WebClient
     * 注意：shouldInterceptRequest这个webViewClient回调方法仅在API11以上的版本中使用
     * @param currApiVersion
     *              当前安卓的版本
     * @param mLoadingLayout
     * @param mSkinPref
     * 				网页前景颜色Pref值，0 - 默认  1 - 夜间模式
     * @param mc
     *            	CallBackInterface回调接口
     * @param activity
     * @return 返回新建的WebViewClient类。
     */
    public WebViewClient getWebViewClient(int currApiVersion,final View mLoadingLayout , final int mSkinPref
            , final CallBackInterface mc, final Activity activity) {
        this.activity = activity;
        imgMode=mSharePreferUtil.getImgMode();
        hasLine=mSharePreferUtil.getHasLine();
        WebViewClient client = null;
        // Only the branch for API 11 and above overrides shouldInterceptRequest and
        // onReceivedSslError; on older devices every resource loads straight from the network.
        if (currApiVersion >= Build.VERSION_CODES.HONEYCOMB) {
            client = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    loadingUrl(view, url);
                    return true;
                }
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The scripts run in order: night mode first when the skin preference is 1,
                    // then initApp, then setUnderLine, e.g. setUnderLine(true) when the preference
                    // is on.
                    if (mSkinPref == 1) {
                        view.loadUrl("javascript:setNightMode(true)");// 修改网页背景色为黑色（调用JS）
                    }
                    view.loadUrl("javascript:initApp()");
                    view.loadUrl("javascript:setUnderLine(" + hasLine + ")");
                    // 当前页面加载完毕
                    mc.setDataLoadMore(true);
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view,
                                               SslErrorHandler handler, SslError error) {
                    // Cancelling the handler stops loading the resource that has the certificate
                    // error instead of going on with it.
                    handler.cancel();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    Log.e("shouldInterceptRequest", "url-----------" + url);
                    // A null response makes the WebView fetch the URL itself, which is what
                    // happens for a null or empty URL.
                    WebResourceResponse response=null;
                    if(url!=null && !"".equals(url)){
                        // Kept in locals: the WebView calls this on several threads at once.
                        String mimeType=getMimeType(url);
                        WebResourceResponse mResource=loadResourse(url,mimeType);
                        if(mResource!=null){
                            response=mResource;
                        }else{
                            // loadResourse returns null when the downloaded file can't be opened,
                            // and the request then falls back to the WebView's default handling.
                            response= super.shouldInterceptRequest(view, url);
                        }

                    }
                    return response;

                }

            };
        } else {
            client = new WebViewClient() {

                @Override
                public void onLoadResource(WebView view, String url) {
                    Log.e("onLoadResource", "url-----------" + url);
                    super.onLoadResource(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    loadingUrl(view, url);
                    return true;
                }
                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(mSkinPref == 1){
                        view.loadUrl("javascript:setNightMode(true)");//修改网页背景色为黑色（调用JS）
                    }
                    view.loadUrl("javascript:initApp()");
                    view.loadUrl("javascript:setUnderLine(" + hasLine + ")");
                    // 当前页面加载完毕
                    mc.setDataLoadMore(true);
                    super.onPageFinished(view, url);
                }
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            };
        }
        return client;
    }
    /**
     * 根据不同的文件类型，设置不同的mimeType
     * @param url
     *              请求下来的网络地址
     * @return
     *              返回下来的mimeType类型
     */
    private String getMimeType(String url){
        String mimeType=null;
        // Uri.parse takes any string, also one that is not a valid URI (e.g. with spaces).
        Uri uri = Uri.parse(url);
        String path="";
        if(!TextUtils.isEmpty(uri.getPath())){
            path = uri.getPath().toLowerCase();
        }

        // Only the path is tested, so a query string does not hide the extension: a path
        // /img/Photo.PNG lowercases to /img/photo.png and, if ImageValidator accepts it, png is
        // looked up in MimeTypeMap. A path matching none of the three tests leaves mimeType null.
        if(path.endsWith(".css")){
            mimeType = "text/css";
        }else if(path.endsWith(".js")){
            mimeType = "application/x-javascript";
        }else if(ImageValidator.getInstance().validate(path)){
            // lastIndexOf returns -1 when there is no dot, and the substring is then the whole
            // path.
            String mExtension=path.substring(path.lastIndexOf(".") + 1);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mExtension);
        }
        return mimeType;
    }
    private Md5FileNameGenerator fileNameGenerator=new Md5FileNameGenerator();
    // 此方法拦截URL所请求的本地资源
    private WebResourceResponse loadResourse(String url,String mimeType) {
        WebResourceResponse resource =null;
        // Here the full URL, query included, goes to ImageValidator, unlike getMimeType, which
        // tests only the path.
        if(ImageValidator.getInstance().validate(url)){
            NetworkUtil.getInstance();
            // The connection type string is compared with WIFI and noweb in the condition below.
            String mNetworkType = NetworkUtil.getConnectedType(context);
            /**
             * @imgMode 0.正常
             * @imgMode 1.WIFI显示
             * @imgMode 2.不显示
             */
            if(imgMode == 2 || (imgMode==1 && !"WIFI".equals(mNetworkType)) || "noweb".equals(mNetworkType)){

                // Reached when images are off (mode 2), when WIFI-only mode is on and the type is
                // not WIFI (e.g. mode 1 on a mobile network), or when there is no connection. The
                // URL's MD5 file name then picks a local copy, and nothing is fetched from the
                // network.
                String md5FileName= fileNameGenerator.generate(url);
                return loadImgRes(mimeType,md5FileName);
            }
        }

        // Every request not answered from the image cache, CSS, scripts and documents alike, is
        // downloaded by FileUtil and streamed from the resulting file, labelled utf-8 whatever its
        // type.
        FileUtil fileUtil = new FileUtil();
        File resFile = fileUtil.downloadFile(url,context);
        InputStream data;
        try {
            // If the file can't be opened the exception is swallowed and null is returned, so
            // shouldInterceptRequest falls back to the WebView's own loading.
            data = new FileInputStream(resFile);
            resource = new WebResourceResponse(mimeType, "utf-8", data);
        } catch (FileNotFoundException e) {
        }
        return resource;
    }

    // Serves a cached image by file name from a folder chosen by whether an SD card is present. A
    // missing file is replaced by the bundled default image asset, so pages get a placeholder
    // rather than an empty slot. An IOException leaves the result null.
    public WebResourceResponse loadImgRes(String mimeType,String md5FileName){
        WebResourceResponse resource =null;
        try {
            InputStream data;
            File resFile;
            if(CommonUtil.hasSDCard()){
                resFile=new File(CommonUtil.getRootFilePath()+"/garvirel_news/"+md5FileName);
            }else{
                resFile = new File(CommonUtil.getRootFilePath()+"/com.garvirel.android.news/files/"+md5FileName);
            }
            if(resFile.exists()){
                data = new FileInputStream(resFile);
                resource = new WebResourceResponse(mimeType, "utf-8", data);
            }else{
                data = context.getResources().getAssets().open("imgfile/ic_defalut.png");
                resource = new WebResourceResponse(mimeType, "utf-8", data);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return resource;
    }
    // webView Url监听
    private SharePrefUtil sharePrefUtil;
    private String url;
    private String channelCode;
    // Only the two wiki-related prefixes get any action. The URL and channel code are stored in
    // fields first because the dialog buttons and downLoadWiki read them later. openWikiMode picks
    // the action: 0 opens the wiki app, 1 opens the in-app activity, 2 asks in a dialog; any other
    // value does nothing.
    private void loadingUrl(WebView view, String url) {
        sharePrefUtil = SharePrefUtil.getInstance(context);
        int openWikiMode=sharePrefUtil.getOpenWikiMode();
        if (url.contains("http://wiki.newsapp.example")
                ||url.contains("http://www.newsapp.example/apps/news/?hmsr=news")) {
            CustomEventUtil.setCustomEvent(context, "ArticleClick", "dest", "百科链接"); //百科链接点击统计
            this.url=url;
            channelCode=MetaDataUtils.getChannelCode(context);
            // For this channel a missing wiki app always means direct browsing, whatever the mode,
            // so the download dialog never appears here.
            if(channelCode.equals("amazon")){
                Log.e("TAG", "channelCode" + channelCode);
                if(!IsInstallApp.checkApp(activity, "com.garvirel.android.wiki")){
                    directBrowse(url);
                }else{
                    switch(openWikiMode){
                        case 0:
                            openWiki(url);
                            break;
                        case 1:
                            directBrowse(url);
                            break;
                        case 2:
                            hasInstallDialog();
                            break;
                        default:
                            break;
                    }
                }
            }else if(IsInstallApp.checkApp(activity, "com.garvirel.android.wiki")){
                switch(openWikiMode){
                    case 0:
                        openWiki(url);
                        break;
                    case 1:
                        directBrowse(url);
                        break;
                    case 2:
                        hasInstallDialog();
                        break;
                    default:
                        break;
                }
            }else{
                // Wiki app absent on the other channels: modes 0 and 2 both show the download
                // dialog, since there is no app to open.
                switch(openWikiMode){
                    case 0:
                        noInstallDialog();
                        break;
                    case 1:
                        directBrowse(url);
                        break;
                    case 2:
                        noInstallDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }
    private View.OnClickListener cancelLis=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            jumpDialog.dismiss();
            Intent intent=new Intent();
            intent.setClass(context, ExternalPostActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    };
    private View.OnClickListener okLis=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            jumpDialog.dismiss();
            if (url != null) {
                Uri uri = Uri.parse("garvirel-wiki:garvirel-news://" + url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
    };
    private AlertDialog jumpDialog;

    /**
     * 未安装百科全书APP时，弹出未安装百科的对话框
     */
    private void noInstallDialog(){
        // The positive button label depends on the channel in the same way downLoadWiki picks its
        // target: the google channel goes to the Play Store listing, the others fetch the APK
        // directly.
        final String toDown;
        if(channelCode.equals("google")){
            toDown="去谷歌市场下载";
        }else{
            toDown="立即下载";
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v  = inflater.inflate(R.layout.dialog_download_mba_layout, null);
        CheckBox checkBoxRememberMyChoice = (CheckBox) v.findViewById(R.id.checkBox_remember_my_choice);
        checkBoxRememberMyChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean check) {
                // The checkbox writes its state as soon as it is toggled, and the buttons below
                // read it back to decide whether to remember the choice.
                sharePrefUtil.setDownLoadWikiChosen(check);
            }
        });
        new AlertDialog.Builder(activity).setView(v).setPositiveButton(toDown, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Choosing download records the answer but leaves openWikiMode unchanged, so the
                // dialog appears again on the next wiki link even with the box ticked.
                sharePrefUtil.setIsDownLoadWiki(true);
                downLoadWiki();
            }
        }).setNegativeButton("直接浏览", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sharePrefUtil.setIsDownLoadWiki(false);
                boolean downLoadWikiChosen=sharePrefUtil.getDownLoadWikiChosen();
                // With the box ticked, mode 1 is saved, so later wiki links skip the dialog and
                // open in the in-app activity.
                if(downLoadWikiChosen){
                    sharePrefUtil.setOpenWikiMode(1);
                    CustomEventUtil.setCustomEvent(context, "OpenWiki", "mode", "直接浏览");
                }
                directBrowse(url);
            }
        }).show();
    }
    /**
     * 已安装百科全书应用时，弹出打开应用或直接浏览的对话框
     */
    private void hasInstallDialog(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v  = inflater.inflate(R.layout.dialog_open_mba_layout, null);
        CheckBox checkBoxRememberMyChoice = (CheckBox) v.findViewById(R.id.checkBox_remember_my_choice);
        checkBoxRememberMyChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean check) {
                sharePrefUtil.setJumpToWikiChosen(check);
            }
        });
        new AlertDialog.Builder(activity).setView(v).setPositiveButton("打开应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sharePrefUtil.setIsJumpToWiki(true);
                boolean jumpToWikiChosen=sharePrefUtil.getJumpToWikiChosen();
                // A remembered choice saves mode 0, so later wiki links open the wiki app directly
                // without the dialog.
                if(jumpToWikiChosen){
                    sharePrefUtil.setOpenWikiMode(0);
                    CustomEventUtil.setCustomEvent(context, "OpenWiki", "mode", "打开应用");
                }
                openWiki(url);
            }

        }).setNegativeButton("直接浏览", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                sharePrefUtil.setIsJumpToWiki(false);
                boolean jumpToWikiChosen=sharePrefUtil.getJumpToWikiChosen();
                if(jumpToWikiChosen){
                    // A remembered choice here saves mode 1, the same outcome as the download
                    // dialog's browse button.
                    sharePrefUtil.setOpenWikiMode(1);
                    CustomEventUtil.setCustomEvent(context, "OpenWiki", "mode", "直接浏览");
                }
                directBrowse(url);
            }
        }).show();
    }
    /**
     * 跳转到谷歌市场或直接下载百科APP
     */
    private void downLoadWiki(){
        // Both branches hand an ACTION_VIEW intent to the system, which chooses the app that opens
        // the address.
        if(channelCode.equals("google")){
            String url = "https://play.google.com/store/apps/details?id=com.garvirel.android.wiki";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }else{
            Uri uri = Uri.parse("http://static.newsapp.example/apps/wiki-android.apk");
            Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    /**
     * 打开百科全书App
     * @param url
     *
     */
    private void openWiki(String url){
        // The tapped address is appended unchanged after the fixed wiki scheme prefix, so the wiki
        // app receives the full original URL; a null url opens nothing.
        if (url != null) {
            Uri uri = Uri.parse("garvirel-wiki:garvirel-news://" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }
    /**
     * 直接浏览
     * @param url
     *
     */
    private void directBrowse(String url){
        // ExternalPostActivity receives the address under the extra key url, and it is started
        // from the stored context rather than the activity.
        Intent intent=new Intent();
        intent.setClass(context, ExternalPostActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

}
