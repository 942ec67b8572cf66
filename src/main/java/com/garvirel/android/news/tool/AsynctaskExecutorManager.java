package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 使用自定义线程池执行AsyncTask,该类用于处理多个任务的时候使用
 * 
 *
 */
@SuppressLint("UseSparseArrays")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AsynctaskExecutorManager {
	// 核心1个线程，最多30个线程
	private static final int corePoolSize = 1;
	/**
	 * With one core thread and a queue bounded at 30, extra threads are only created once 30 tasks
	 * are waiting. Beyond 30 running and 30 queued, ThreadPoolExecutor's default policy rejects
	 * the task with RejectedExecutionException.
	 */
	private static final int maximumPoolSize = 30;
	/**
	 * Threads above the core one exit after 5 idle seconds.
	 */
	private static final int keepAliveTime = 5;

	/** 限定容量大小 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(
			maximumPoolSize);

	/** 创建一个可以执行任务的Executor */
	private static final Executor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize,
			maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);

	/**
	 * Created together with the singleton in getInstance.
	 */
	private static HashMap<Integer, AsyncTask<String, Integer, String>> taskMap;

	private static AsynctaskExecutorManager manager = null;

	public static AsynctaskExecutorManager getInstance() {
		if (manager == null) {
			manager = new AsynctaskExecutorManager();
			taskMap = new HashMap<Integer, AsyncTask<String, Integer, String>>();
		}
		return manager;
	}

	/**
	 * 添加任务，并且在map集合中添加该任务 如果task对象已经执行过，则重新实例化一个对象才能工作
	 * 
	 * @param asyncTask
	 * @param id
	 */
	public void addTaskInPool(AsyncTask<String, Integer, String> asyncTask,
			int id, String... params) {

		// A reused id replaces the earlier entry without cancelling it. Entries stay in the map
		// after their task finishes, until cancelTaskFromPool or removeAllTask removes them.
		taskMap.put(id, asyncTask);
		// 可以在并行下载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Tasks run in parallel on the shared pool; on older platforms the default execute is
			// used.
			asyncTask.executeOnExecutor(threadPoolExecutor, params);
		} else {
			asyncTask.execute(params);
		}

	}
	
	
	public void startTask(AsyncTask<String, Void, String> asyncTask,
			 String... params) {

		// 可以在并行下载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(threadPoolExecutor, params);
		} else {
			asyncTask.execute(params);
		}

	}


	/**
	 * 根据任务id，从任务池中去除任务
	 * 
	 * @param id
	 */
	public void cancelTaskFromPool(int id) {

		if (taskMap.containsKey(id)) {
			AsyncTask<String, Integer, String> value = taskMap.get(id);
			// cancel(true) may interrupt the running thread, and the entry is removed whether or
			// not the cancel succeeds.
			value.cancel(true); // 取消任务
			taskMap.remove(id);
		}

	}

	/**
	 * 根据id获取任务
	 * 
	 * @param id
	 * @return
	 */
	public AsyncTask<String, Integer, String> getTaskInPool(int id) {

		return taskMap.containsKey(id)

		? taskMap.get(id)

		: null;
	}
	
	public void removeAllTask(){
		// Only forgets the tasks; none of them is cancelled.
		taskMap.clear();
	}
}
