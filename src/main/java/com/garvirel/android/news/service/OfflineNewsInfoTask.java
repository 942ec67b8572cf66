/*
 * Downloads one channel's news for offline reading in three stages on a background thread. First
 * it fetches the article id list and the titles and stats, then the full content of each uncached
 * article, then the article images, which it saves to local files. Resume state lives in the
 * OfflineDownloadService binder, keyed by mTag: the channel's OfflineHttpService remembers whether
 * the first stage finished and which ids it found, and the binder keeps the article and image
 * indexes, progress and status. Each pause or lost network saves the current index, sets status 3,
 * removes the task from the pool and cancels, so a later task for the same tag resumes there.
 * Progress runs 0–44 for content and 44–100 for images.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.CommonUtil;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class OfflineNewsInfoTask extends AsyncTask<String, Integer, String> {
    private Context mContext;
    /**
     * Shared by all instances and loaded once from SharePrefUtil; sent as the User-agent header on
     * every request.
     */
    private static String mAppInfo;
    private int mTag;
    private CallBackInterface mc;//每一次任务执行完成后调用
    /**
     * Maps an image URL to its file name on disk, so an image downloaded earlier is found again
     * from the same URL.
     */
    private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
    
    private ArrayList<String> idsList = new ArrayList<String>();
    private ArrayList<String> imgUrls = new ArrayList<String>();
    /**
     * Full list of images to fetch: the URLs parsed from article info in the first stage, with the
     * image-request results appended in downLoadImg.
     */
    private ArrayList<String> mThumbImgUrls = new ArrayList<String>();
    private OfflineHttpService offlineHttpService;
    
    /**
     * Copied from the channel's OfflineHttpService; true means an earlier run already fetched the
     * ids and info, so doInBackground goes straight to content.
     */
    private boolean isContentDownload;
    /**
     * Lets onProgressUpdate broadcast the change intent only for the first positive progress
     * value.
     */
    private boolean isFirstTime = true;
    private TextView progress;
    private OfflineDownloadService.OfflineBinder mBinder;
    private NewsCacheSharePref mCacheSharePref;
	/**
	 * Bound to the looper of the thread that constructs the task; getHttpResult posts here on
	 * timeouts and I/O errors, so the pause, toast and broadcast run on that thread and not on the
	 * worker.
	 */
	private Handler  mTimeOutHandler = new Handler(){
	    @Override
	    public void handleMessage(android.os.Message msg) {
	    	mBinder.setChannelDownloadStatus(mTag, 3);
	    	mBinder.pause();
	    	ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.internet_is_bad));
	    	Intent intent =new Intent("com.garvirel.android.news.offline.change");
	    	mContext.sendBroadcast(intent);
	    	super.handleMessage(msg);
	    }
	};
	    

    /**
     * The binder must already hold an OfflineHttpService for tag, since its download flag is read
     * here.
     */
    public OfflineNewsInfoTask(Context context, CallBackInterface mc, int tag,OfflineDownloadService.OfflineBinder binder,TextView mProgress) {
        super();
        if(mAppInfo == null)
        {
            mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
        }
        mContext =context;
        mTag = tag;
        this.mc = mc;
        mBinder = binder;
        progress = mProgress;
        mCacheSharePref = NewsCacheSharePref.getInstance(context);
        offlineHttpService = mBinder.getDownloadMap().get(mTag);
        isContentDownload = offlineHttpService.getDownloadStatus();
        
    }
    
    public void setProgressView(TextView progress)
    {
    	this.progress = progress;
    }
    
    @Override
    protected String doInBackground(String... params) {
    	if(!isContentDownload)
    	{
    		//请求列表id
    		String str = getHttpResult(params[0]);
    		
    		StringBuffer newArticleIds = new StringBuffer();//保存需要下载的新闻资讯ID
    		StringBuffer articleIds = new StringBuffer();//保存要下载的资讯ID
    		try {
				// getHttpResult returns an empty string on failure, which makes this parse throw
				// and sends control to the catch that stops the task.
				JSONArray array = new JSONArray(str);
				for(int i = 0; i < array.length(); i++)
				{
					String newsId = array.getString(i);
					articleIds.append(newsId+",");
					idsList.add(newsId);//所有需要下载的文章id
					boolean isOldArtile = NewsCacheSharePref.getInstance(mContext).isOldArticle(newsId);
					if(!isOldArtile)
					{
						newArticleIds.append(newsId+",");
					}
				}
			} catch (JSONException e) {
				//列表请求失败或返回无效数据 则设置状态 停止任务
				mBinder.setChannelDownloadStatus(mTag, 3);
				mBinder.cancelTaskFromPool(mTag);
				cancel(true);
				return null;
			} finally{
				// Runs on both paths and strips the trailing comma, e.g. "12,34," becomes "12,34".
				if(newArticleIds.length() != 0)
				{
					int start = newArticleIds.lastIndexOf(",");
					newArticleIds.deleteCharAt(start);
				}else
				{
					newArticleIds.append("");//如果没有新的资讯，就只下载状态
				}

				if(articleIds.length() != 0)
				{
					int start = articleIds.lastIndexOf(",");
					articleIds.deleteCharAt(start);
				}else
				{
					articleIds.append("");
				}
			}
			
			//判断是否暂停或网络是否已经断开 如果是 则设置状态 停止任务
			if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
			{
				mBinder.setChannelDownloadStatus(mTag, 3);
				mBinder.cancelTaskFromPool(mTag);
				cancel(true);
				return null;
			}
    		
			//获取还要下载的文章内容id 以及所有id(包括做过记录的)
			String newIdsArray = new String(newArticleIds);
			String articleIdsArray = new String(articleIds);
			offlineHttpService.setOffArticleIds(articleIdsArray);//保存最原始的id数组 以备下载图片用
			if(newIdsArray.length() == 0)
			{
				//如果是0 表示没有新的资讯  请求所有文章的状态级数
				String statusUrls = "http://content.example/api/GetArticle?ids=" + articleIdsArray + "&stats=true";
				// Stats are refreshed for every id even when no article is new.
				String newsContentStatusResult = getHttpResult(statusUrls);
				JsonAnalyse.getInstance().analyseNewsStatusJsonArr(newsContentStatusResult, mContext,0, null,false);
			}else
			{
	    		//请求文章内容  info=true表示只需要文章标题 content=true表示需要内容  请求内容时的参数不要乱改  因为内容会很大所以第一时间先只下载标题 等到资讯列表刷新出来后再下载内容
				String newsContentUrls = "http://content.example/api/GetArticle?ids=" + newIdsArray + "&info=true&author=true";
				String newsContentResult = getHttpResult(newsContentUrls);
				imgUrls = JsonAnalyse.getInstance().analyseOfflineNewsInfoJsonArr(newsContentResult, mContext);
				
				//文章内容下载完毕 下载文章状态级数
	    		String newsContentStatusUrls = "http://content.example/api/GetArticle?ids=" + articleIdsArray + "&stats=true";
	    		String newsContentStatusResult = getHttpResult(newsContentStatusUrls);
				JsonAnalyse.getInstance().analyseNewsStatusJsonArr(newsContentStatusResult, mContext,0, null,false);
			}
			
    		// The image URLs from the article info start the image list; downLoadImg appends more
    		// to it.
    		mThumbImgUrls = imgUrls;
    		// Kept in the channel's service so a resumed task, which skips this stage, can reuse
    		// the ids without fetching them again.
    		offlineHttpService.setOffArticleIdList(idsList);
    		offlineHttpService.setDownloadStatus(true);//标记 这个频道的资讯内容部分下载完毕
    	}
    	
    	// Read back from the service so a fresh run and a resumed one walk the same list.
    	idsList = offlineHttpService.getOffArticleIdList();
		//判断网络是否连接或是否暂停  如果是 则设置状态 停止任务
    	InputStream is = null;
    	// Both values come from the binder, so a run cancelled earlier continues from its saved
    	// article and progress.
    	int previousProgress = mBinder.getCurrenProgress(mTag);
    	int start = mBinder.getCurrenArticleIndex(mTag);
    	for(int i = start; i < idsList.size(); i++)
    	{
    		if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
			{
    			mBinder.setCurrenArticleIndex(mTag,i);
    			mBinder.setChannelDownloadStatus(mTag, 3);
    			mBinder.cancelTaskFromPool(mTag);
    			cancel(true);
    			return null;
			}
    		String articleId = idsList.get(i);
    		// Content takes the first 44 percent; with 10 ids, i=0 gives 4 and i=9 gives 44.
    		// Integer division can give neighbouring articles the same value, so progress is
    		// published only when it grows.
    		int curProgress = (i + 1) * 44 / idsList.size();
    		
    		//这里通过判断资讯的缓存情况  如果已经有缓存数据 则跳过这条数据
    		if("noneInfo".equals(mCacheSharePref.getArticleContent(articleId)))
    		{
    			try {
        			// Only articles whose cached content is still the "noneInfo" marker reach this
        			// request.
        			URL url = new URL("http://content.example/api/GetArticle?ids=" + articleId + "&content=true&offline=true");
    				HttpURLConnection conn=(HttpURLConnection)url.openConnection();
    				conn.setRequestProperty("User-agent", mAppInfo);
					conn.setRequestProperty("Accept-Encoding", "identity");
    				conn.setUseCaches(false);
    				conn.setReadTimeout(10000);
    				conn.setConnectTimeout(10000);

    				ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
	    			is = conn.getInputStream();
	    			byte[] buf = new byte[2048];
	    			int length = -1;
	    			while((length = is.read(buf)) != -1)
	    			{
	    				// Checked for each chunk, so a pause takes effect mid-article; index i is
	    				// saved so this article is fetched again on resume.
	    				if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
	    				{
	    					mBinder.setCurrenArticleIndex(mTag, i);
	    					mBinder.setChannelDownloadStatus(mTag, 3);
	    					mBinder.cancelTaskFromPool(mTag);
	    					cancel(true);
	    					return null;
	    				}
	    				arrayBuffer.append(buf, 0, length);
	    			}
	    			// Bytes are decoded with the platform default charset.
	    			String content = new String(arrayBuffer.toByteArray(),0,arrayBuffer.length());
	    			JsonAnalyse.getInstance().analyseNewsContentInfoArray(content, mContext);
				} catch (IOException e) {
					//process 可以在后台做计算,在publishProgress里进行UI更新  
					if(curProgress - previousProgress > 0)
					{
						// Progress earned up to this article is still reported before the task
						// stops at index i.
						publishProgress(curProgress,curProgress - previousProgress);
					}
					mBinder.setCurrenArticleIndex(mTag, i);
					mBinder.setChannelDownloadStatus(mTag, 3);
					mBinder.cancelTaskFromPool(mTag);
					cancel(true);
					return null;
				} finally{
					if(is != null)
					{
						try {
				    		is.close(); 
						} catch (IOException e) {
						}
					}
				}
    			
    			// previousProgress moves only when something is published, so each publish carries
    			// the rise since the last one as its second value.
    			if(curProgress - previousProgress > 0)
        		{
        			publishProgress(curProgress,curProgress - previousProgress); 
        			previousProgress = curProgress;
        		}
    		} else //表示已经缓存过 则跳过这条数据
        	{
    			if(curProgress - previousProgress > 0)
    			{
    				publishProgress(curProgress,curProgress - previousProgress); 
    				previousProgress = curProgress;
    			}
        	}
    	}
    	
    	//判断网络是否连接或是否暂停  如果是 则设置状态    	
    	if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
		{
    		mBinder.setCurrenArticleIndex(mTag,30);
			mBinder.setChannelDownloadStatus(mTag, 3);
			mBinder.cancelTaskFromPool(mTag);
			cancel(true);
			return null;
		}
    	//下载图片
    	//调用下载图片方法
        return downLoadImg();
    }

    /**
     * 开始下载图片
     */
    private String downLoadImg()
    {
    	// Fetches the image list for the articles, then downloads each image in turn.
    	ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
    	InputStream is = null;
    	FileOutputStream fos = null;
		try {
			// Uses the full id list saved by setOffArticleIds, not only the new ids, so images are
			// gathered for every article.
			URL url = new URL("http://content.example/api/GetArticle?ids=" + offlineHttpService.getOffArticleIds() + "&image=true");
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setRequestProperty("Accept-Encoding", "identity");
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			is = conn.getInputStream();
			byte[] buf = new byte[2048];
			// Reading stops early if the task is cancelled, leaving a partial body for the parse
			// below.
			while(!isCancelled())
			{
				int length = is.read(buf);
				if(length == -1)
				{
					break;
				}
				arrayBuffer.append(buf, 0, length);
			}
		} catch (IOException e) {
			// A failed image-list request returns null, so onPostExecute does not report
			// completion.
			return null;
		}finally{
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(fos != null)
			{
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		
		String result = new String(arrayBuffer.toByteArray(),0,arrayBuffer.length());
		ArrayList<String> imgArrayList = JsonAnalyse.getInstance().analyseOfflineImg(result);
		mThumbImgUrls.addAll(imgArrayList);
    	
		int previousProgress = mBinder.getCurrenProgress(mTag);
		// Resume point kept in the binder, as for articles.
		int start = mBinder.getCurrenImgIndex(mTag);
        for(int i = start ; i < mThumbImgUrls.size(); i++)
        {
        	//判断网络是否连接或是否暂停  如果是 则设置状态
    		if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
    		{
    			mBinder.setCurrenImgIndex(mTag,i);
    			mBinder.setChannelDownloadStatus(mTag, 3);
    			mBinder.cancelTaskFromPool(mTag);
    			cancel(true);
    			return null;
    		}
			// Images fill 44 to 100; with 4 URLs, i=0 gives 58 and i=3 gives 100.
			int curProgress = (i + 1) * 56 / mThumbImgUrls.size() + 44;
        	String imgUrl = mThumbImgUrls.get(i);

        	//这里 下载图片
			FileOutputStream imageOut = null;
        	String dir = null ;
			long freeSpace;
			// Images go under the SD card root when present, otherwise under the app files path;
			// free space is measured on the matching volume.
			if(CommonUtil.hasSDCard())
			{ 
				dir = CommonUtil.getRootFilePath() + "/garvirel_news/";
				freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();//SD卡剩余容量
			}else
			{
				dir = CommonUtil.getRootFilePath() + "/com.garvirel.android.news/files/";
				freeSpace = Environment.getDataDirectory().getFreeSpace();//手机剩余内存
			}
			
			File resFile = new File(dir+fileNameGenerator.generate(imgUrl));
			// An image already on disk under its MD5 name is not fetched again and only counts
			// toward progress.
			if(!resFile.exists()){
				if(!resFile.getParentFile().exists()){
					resFile.getParentFile().mkdirs();
				}
				try {
					URL url = new URL(imgUrl);
					HttpURLConnection conn=(HttpURLConnection)url.openConnection();
					conn.setRequestProperty("User-agent", mAppInfo);
					conn.setReadTimeout(30*1000);
					conn.setConnectTimeout(30*1000);
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);
					
					// getContentLength is -1 when the size is unknown, so the check passes then;
					// when space is short, break leaves the loop and the remaining images are
					// skipped.
					if(freeSpace < conn.getContentLength()){//mini验证，避免一些不可控因素导致SD卡过满。
						ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.postdetail_toast_neicun));
						break;
					} 
					
					if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
						imageOut = new FileOutputStream(resFile);
						byte[] buf = new byte[2048];
						int len = -1;
						while(-1 != (len = is.read(buf))){
							imageOut.write(buf, 0, len);
						}
						imageOut.flush();
					}else{
						// A non-200 reply skips the image without publishing progress for it.
						continue;
					}
				} catch (IOException e) {
					resFile.delete();//删除写了一半的图片
					// A failed image still counts toward progress, and the loop moves on to the
					// next one.
					if(curProgress - previousProgress > 0)
    				{
    					publishProgress(curProgress,curProgress - previousProgress);
    					previousProgress = curProgress;
    				}
				}finally{
					if(is != null)
					{
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if(imageOut != null)
					{
						try {
							imageOut.close();
						} catch (IOException e) {
						}
					}
				}
			}
			
    		if(curProgress - previousProgress > 0)
			{
				publishProgress(curProgress,curProgress - previousProgress); 
				previousProgress = curProgress;
			}
    	
			//判断网络是否连接或是否暂停  如果是 则设置状态
    		if(mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext))
    		{
    			mBinder.setCurrenImgIndex(mTag,i);
    			mBinder.setChannelDownloadStatus(mTag, 3);
    			mBinder.cancelTaskFromPool(mTag);
    			cancel(true);
    			return null;
    		}
        }
        
        // With no images, the remaining 56 percent is published one point at a time, from 45 to
        // 100, so the channel still reaches full progress.
        if(mThumbImgUrls.size() == 0)
		{
    		for(int i = 1; i <= 56; i ++)
    		{
    			publishProgress(44 + i,1);
    		}
		}
        return "success";
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    	// values[0] is the channel's percent and values[1] the rise since the last publish; the
    	// rise is added to the binder's total, which takes no tag.
    	if(values[0] > 0 && isFirstTime)
    	{
    		isFirstTime = false;
	    	Intent intent =new Intent("com.garvirel.android.news.offline.change");
	    	mContext.sendBroadcast(intent);
    	}
    	mBinder.setCurrenProgress(mTag, values[0]);
    	mBinder.setCurrenTotalProgress(mBinder.getCurrenTotalProgress() + values[1]);
    	progress.setText(values[0] + "%");
    }
    

    @Override
    protected void onPostExecute(String result) {
    	// Only a completed run returns "success"; after cancel(true), AsyncTask calls onCancelled
    	// instead of this method.
    	if("success".equals(result))
    	{
    		mc.offlineDownloadComplete();//执行完成后调用
    	}
        super.onPostExecute(result);
    }

	/**
	 * Returns whatever body was read, which is empty when the request fails; timeouts and other
	 * I/O errors also post to mTimeOutHandler, while a malformed URL fails silently. Callers
	 * detect failure only through the empty or invalid text.
	 */
	private String getHttpResult(String urlString) {
		URL url = null;
		InputStream is = null;
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
		try {
			url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			is = conn.getInputStream();
			byte[] buf = new byte[2048];
			while(!isCancelled())
			{
				int length = is.read(buf);
				if(length == -1)
				{
					break;
				}
				arrayBuffer.append(buf, 0, length);
			}
		} catch (ConnectTimeoutException e) {
			   Message msg = new Message();
			   mTimeOutHandler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			   Message msg = new Message();
			   mTimeOutHandler.sendMessage(msg);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			   Message msg = new Message();
			   mTimeOutHandler.sendMessage(msg);
		}finally{
			if(is != null)
			{
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return new String(arrayBuffer.toByteArray(),0,arrayBuffer.length());
	}
	
    @Override
    protected void onCancelled() {
    	// Pauses the whole binder and broadcasts the change so listeners refresh the channel
    	// state.
    	mBinder.pause();
    	Intent intent=new Intent("com.garvirel.android.news.offline.change");
    	mContext.sendBroadcast(intent);
    	Log.e("OfflineNewsContentTask", isCancelled()+"");
    	super.onCancelled();
    }

}
