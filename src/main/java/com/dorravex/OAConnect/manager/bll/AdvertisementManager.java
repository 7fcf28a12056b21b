/*
 * Refreshes the local advertisement table from server JSON and then pre-caches the ad images, all
 * inside one background task on the ThreadPools task pool.
 */
package com.dorravex.OAConnect.manager.bll;

import android.text.TextUtils;

import com.dorravex.OAConnect.manager.dao.AdvertisementDao;
import com.dorravex.OAConnect.manager.json.AdvertisementJsonParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.AdvertisementModel;
import com.dorravex.OAConnect.thirdparty.glide.CacheLoadListener;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 同步广告
 */
public class AdvertisementManager {

	static AdvertisementManager instance;

	public static AdvertisementManager getInstance() {
		if (instance == null)
			instance = new AdvertisementManager();
		return instance;
	}

	/** 广告数据同步 */
	public void syncAdvertisements(final JsonObject domainsJson) {

		// The caller returns as soon as the task is queued; parsing, the database write and image
		// caching then run on a pool thread in that order.
		PoolTask taskObject = new PoolTask();
		taskObject.setTaskName("AdvertisementDataBLLManager_SyncData");

		taskObject.setOnRunListener(new PoolTask.OnRunListener() {
			@Override
			public void onRun() {

				// 更新数据库
				List<AdvertisementModel> addlist = AdvertisementJsonParser.getInstance().parseList(domainsJson);
				// An empty or null parse result leaves the stored ads untouched instead of
				// clearing them.
				if (addlist != null && addlist.size() > 0) {
					AdvertisementDao.getInstance().replaceAll(addlist);
				}

				// 判断是否需要缓存广告图片到本地
				List<AdvertisementModel> adList = AdvertisementDao.getInstance().queryList("", null, "");
				if (adList != null && adList.size() > 0) {
					cacheAdImages(adList);
				}
			}
		});
		ThreadPools.getTaskPool().execute(taskObject);
	}

	/** 缓存广告图片到本地 */
	private void cacheAdImages(List<AdvertisementModel> adList) {
		// 遍历取出线上广告图片的URL地址
		for (AdvertisementModel model : adList) {
			if (model != null && !TextUtils.isEmpty(model.getAdImagePath())) {
				// Only ads whose isEnable is exactly "1" and whose image path is non-empty are
				// passed to GlideUtils for caching.
				if (model.isEnable.equals("1")) {
					// 缓存起来
					GlideUtils.loadImageToCacheFile(GlobalApplication.globalContext, model.getAdImagePath(),
							new CacheLoadListener() {

								@Override
								public void onLoadComplete(Object object) {
									onImageCached((String) object);
								}

								public void onImageCached(String adImageLocalPath) {
								}
							});
				}

			}
		}
	}

}
