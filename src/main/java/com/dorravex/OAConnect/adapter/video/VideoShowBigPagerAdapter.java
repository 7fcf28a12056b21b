/*
 * Supplies ViewPager pages that each show one URL from a list in a zoom-enabled PhotoView, loaded
 * with Glide when the network is available and the URL is non-empty. Each page's root view is both
 * added to the container and returned as its key, so isViewFromObject compares them directly and
 * destroyItem removes that same view. Page events go to an optional ItemListener.
 */
package com.dorravex.OAConnect.adapter.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.ui.control.PercentProgressBar;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.StringUtil;

import java.util.List;

/**
 *
 * 视频点击列表
 *
 */

public class VideoShowBigPagerAdapter extends PagerAdapter {
	/**
	 * getCount and each page's URL come straight from this list, so it must be non-null.
	 */
	private List<String> videoUrls;
	private LayoutInflater inflater;
	Context context;
	private List<Bitmap> bitmaps;

	public VideoShowBigPagerAdapter(List<String> videoList, Context mContext) {

		this.videoUrls = videoList;
		inflater = LayoutInflater.from(mContext);
		context = mContext;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return videoUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		View imageLayout = inflater.inflate(R.layout.video_big_show_item, view, false);
		assert imageLayout != null;
		final PhotoView photoView = (PhotoView) imageLayout.findViewById(R.id.PhotoView_Img);
		photoView.enable();

		// onPhotoReady reaches only pages created after setItemListener; the click and long-press
		// checks run at event time, so a later listener still gets those.
		if (itemListener != null) {
			itemListener.onPhotoReady(photoView);
		}

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoView.setVisibility(View.GONE);
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(position);
				}
			}
		});

		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemListener != null) {
					itemListener.onPhotoLongPress(photoView);
				}
				// Returning false leaves the long press unconsumed, so it is not marked handled.
				return false;
			}
		});

		final PercentProgressBar spinner = (PercentProgressBar) imageLayout.findViewById(R.id.loading);
		final TextView txtPercent = (TextView) imageLayout.findViewById(R.id.txtPercent);

		String videoUrl = videoUrls.get(position);
		// Without network or with an empty URL nothing is loaded into the PhotoView.
		if(NetworkManager.getInstance().isNetworkAvailable() && StringUtil.notEmpty(videoUrl) && StringUtil.notEmpty(videoUrl)){
			spinner.setVisibility(View.GONE);
			txtPercent.setVisibility(View.GONE);
			MyLogUtil.i("video--------------videoURL:" + videoUrl);
			Glide.with(context).load(videoUrl).placeholder(R.drawable.image_defalut_big).into(photoView);

		}
		// The pager expects instantiateItem to attach the page itself before returning it.
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * Nothing is saved or restored, so pages are rebuilt from videoUrls.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public interface ItemListener {
		void onItemClick(int position);

		void onPhotoReady(PhotoView photoView);

		void onPhotoLongPress(PhotoView photoView);
	}

	/**
	 * Null means page events are ignored.
	 */
	ItemListener itemListener;

	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}
}
