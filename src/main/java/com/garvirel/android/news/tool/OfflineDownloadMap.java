/*
 * Process-wide registry mapping an integer id to its OfflineHttpService, created lazily by
 * getInstance; services are stored by id, looked up by id (null when absent) and cleared all at
 * once.
 */
package com.garvirel.android.news.tool;

import com.garvirel.android.news.service.OfflineHttpService;

import java.util.HashMap;

public class OfflineDownloadMap extends HashMap<Integer, OfflineHttpService> {

	private static final long serialVersionUID = 4361447705774986312L;

	private static OfflineDownloadMap instance = null;

	private OfflineDownloadMap() {

	}

	public static OfflineDownloadMap getInstance() {
		if (instance == null) {
			instance = new OfflineDownloadMap();
		}
		return instance;
	}

	/**
	 * Putting the same id again replaces the earlier service, as HashMap.put does.
	 */
	public void putOfflineService(int id, OfflineHttpService service) {
		instance.put(id, service);
	}

	public OfflineHttpService getOfflineService(int id) {
		if (instance.containsKey(id)) {
			return instance.get(id);
		}
		return null;
	}

	public void removeAllService() {
		instance.clear();
	}
}
