/*
 * Shows how much space four cache directories (images, voice, files, short videos) use and clears
 * one of them when the user asks. Sizes are measured on a background thread and posted to the
 * main-thread handler as message 0, which fills the four labels and dismisses the loading dialog
 * opened in initViews. Tapping a row asks for confirmation, then clearCache starts a
 * CachClearThread whose type 1–4 picks the directory. On completion the thread posts the same
 * type, and the handler reports the freed size from the last measurement, zeroes that label and
 * measures again.
 */
package com.dorravex.OAConnect.ui.me;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.CacheUtil;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.ToastUtil;

import java.io.File;

public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {
	private TextView imageCacheView, audioCacheView, fileCacheView, videoCacheView;
	/**
	 * Last measured sizes in bytes, written only by the handler on message 0; the success toast
	 * reads them, so they hold the size from before the clear.
	 */
	private long imageCacheSize, audioCacheSize, fileCacheSize, videoCacheSize;
	/**
	 * progressDialog is shown once in initViews and dismissed after the first measurement;
	 * clearDialog is replaced on each clearCache call and dismissed by the handler.
	 */
	private MaterialDialog clearDialog, progressDialog;
	private RelativeLayout imageCacheLayout, audioCacheLayout, fileCacheLayout, videoCacheLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_cache);
		initViews();
		bindListeners();
		calcCacheSize();
	}

	void initViews() {
		initTitleBar(getString(R.string.me_setting_clear), null);
		imageCacheView = (TextView) findViewById(R.id.txtImageCache);
		audioCacheView = (TextView) findViewById(R.id.txtAudioCache);
		fileCacheView = (TextView) findViewById(R.id.txtFileCache);
		videoCacheView = (TextView) findViewById(R.id.txtVideoCache);

		imageCacheLayout = (RelativeLayout) findViewById(R.id.txtImageCache_layout);
		audioCacheLayout = (RelativeLayout) findViewById(R.id.txtAudioCache_layout);
		fileCacheLayout = (RelativeLayout) findViewById(R.id.txtFileCache_layout);
		videoCacheLayout = (RelativeLayout) findViewById(R.id.txtVideoCache_layout);
		// The loading dialog stays up until message 0 arrives; if measuring throws, no message is
		// sent.
		progressDialog = DialogHelper.showMessage(mContext, R.string.progress_load_data);
	}

	void bindListeners() {
		imageCacheLayout.setOnClickListener(this);
		audioCacheLayout.setOnClickListener(this);
		fileCacheLayout.setOnClickListener(this);
		videoCacheLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Each row maps to a type code 1–4 passed to clearCache, matching the cases in
			// CachClearThread and the handler.
			case R.id.txtImageCache_layout:
				DialogHelper.showChoice(mContext, R.string.clear_image_text, R.string.confirm, R.string.cancel, (dialog, which) -> clearCache(1));
				break;
			case R.id.txtAudioCache_layout:
				DialogHelper.showChoice(mContext, R.string.clear_sound_text, R.string.confirm, R.string.cancel, (dialog, which) -> clearCache(2));
				break;
			case R.id.txtFileCache_layout:
				DialogHelper.showChoice(mContext, R.string.clear_file_text, R.string.confirm, R.string.cancel, (dialog, which) -> clearCache(3));
				break;
			case R.id.txtVideoCache_layout:
				DialogHelper.showChoice(mContext, R.string.clear_video_text, R.string.confirm, R.string.cancel, (dialog, which) -> clearCache(4));
				break;
		}
	}

	/**
	 * Scans four directories off the main thread, images with getImageFileSizes and the rest with
	 * getFileSizes, and bundles the results under keys that handler case 0 reads back.
	 */
	void calcCacheSize() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long imageCache = CacheUtil.getInstance().getImageFileSizes(new File(AppKeys.imageDir));
					long audioCache = CacheUtil.getInstance().getFileSizes(new File(AppKeys.mediaDir));
					long fileCache = CacheUtil.getInstance().getFileSizes(new File(AppKeys.fileDir));
					long videoCache = CacheUtil.getInstance().getFileSizes(new File(AppKeys.videoDir));
					// obtainMessage ties the message to this handler, so handleMessage runs on the
					// handler's thread rather than this worker.
					Message msg = handler.obtainMessage();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putLong("imageCache", imageCache);
					bundle.putLong("audioCache", audioCache);
					bundle.putLong("fileCache", fileCache);
					bundle.putLong("videoCache", videoCache);
					msg.setData(bundle);
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	class CachClearThread extends Thread {
		/**
		 * The constructor replaces 1000; any value outside 1–4 ends in the default branch.
		 */
		int type = 1000;

		public CachClearThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			super.run();
			// Cases 1–4 each clear one directory and post their own type; images use
			// clearImageCache and the others use clearFileCache.
			switch (type) {
				case 1:
					CacheUtil.getInstance().clearImageCache(new File(AppKeys.imageDir));
					handler.sendEmptyMessage(type);
					break;
				case 2:
					CacheUtil.getInstance().clearFileCache(new File(AppKeys.mediaDir));
					handler.sendEmptyMessage(type);
					break;
				case 3:
					CacheUtil.getInstance().clearFileCache(new File(AppKeys.fileDir));
					handler.sendEmptyMessage(type);
					break;
				case 4:
					CacheUtil.getInstance().clearFileCache(new File(AppKeys.videoDir));
					handler.sendEmptyMessage(type);
					break;

				default:
					// 100 is the failure code that the handler turns into an error toast.
					handler.sendEmptyMessage(100);
					break;
			}

		}
	}

	void clearCache(int type) {
		// The dialog is shown before the thread starts, so it already exists when the handler
		// dismisses it.
		clearDialog = DialogHelper.showMessage(mContext, R.string.progress_shanchu);
		new CachClearThread(type).start();
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that builds the
	 * activity, the main thread; every label and dialog update goes through here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Bundle bundle = msg.getData();
					imageCacheSize = bundle.getLong("imageCache");
					audioCacheSize = bundle.getLong("audioCache");
					fileCacheSize = bundle.getLong("fileCache");
					videoCacheSize = bundle.getLong("videoCache");

					imageCacheView.setText("清除图片缓存（" + FileUtil.formatFileMSize(imageCacheSize) + "）");
					audioCacheView.setText("清除语音缓存（" + FileUtil.formatFileMSize(audioCacheSize) + "）");
					fileCacheView.setText("清除文件缓存（" + FileUtil.formatFileMSize(fileCacheSize) + "）");
					videoCacheView.setText("清除小视频缓存（" + FileUtil.formatFileMSize(videoCacheSize) + "）");

					progressDialog.dismiss();
					break;
				case 1:
					// Example: if the last measurement gave 5 MB for images, the toast reports 5
					// MB freed and the label shows zero. calcCacheSize then measures again, and
					// message 0 overwrites the label with the size actually left.
					ToastUtil.showToastShort("已成功清除" + FileUtil.formatFileMSize(imageCacheSize) + "空间");
					imageCacheSize = 0;
					imageCacheView.setText("清除图片缓存（" + FileUtil.formatFileMSize(imageCacheSize) + "）");
					clearDialog.dismiss();
					calcCacheSize();
					break;
				case 2:
					ToastUtil.showToastShort("已成功清除" + FileUtil.formatFileMSize(audioCacheSize) + "空间");
					audioCacheSize = 0;
					audioCacheView.setText("清除语音缓存（" + FileUtil.formatFileMSize(audioCacheSize) + "）");
					clearDialog.dismiss();
					calcCacheSize();
					break;
				case 3:
					ToastUtil.showToastShort("已成功清除" + FileUtil.formatFileMSize(fileCacheSize) + "空间");
					fileCacheSize = 0;
					fileCacheView.setText("清除文件缓存（" + FileUtil.formatFileMSize(fileCacheSize) + "）");
					clearDialog.dismiss();
					calcCacheSize();
					break;
				case 4:
					ToastUtil.showToastShort("已成功清除" + FileUtil.formatFileMSize(videoCacheSize) + "空间");
					videoCacheSize = 0;
					videoCacheView.setText("清除小视频缓存（" + FileUtil.formatFileMSize(videoCacheSize) + "）");
					clearDialog.dismiss();
					calcCacheSize();
					break;
				case 100:
					// The failure path does not measure again, so sizes and labels stay as they
					// were.
					ToastUtil.showToastShort("清除缓存失败");
					clearDialog.dismiss();
					break;

				default:
					break;
			}
		}
	};
}
