/*
 * Previews the image paths or URLs passed in "imageList", starting at "position", in a swipeable
 * pager with a page counter. A logged-in user can delete the shown image from the menu.
 * deleteCurrent then posts two EventBus events carrying the removed path and index, drops the
 * entry from the list the adapter shares, and rebuilds the pages. The screen closes when the last
 * image is gone. The page index and the current list are saved across recreation, so deletions are
 * not undone.
 */
package com.dorravex.OAConnect.ui.image;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.eventbus.domain.BasicMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.control.CustomViewPager;
import com.dorravex.OAConnect.ui.control.PinchZoom;
import com.dorravex.OAConnect.util.RegexURLUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.image.GlideUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowChooseImageActivity extends BaseActivity implements View.OnClickListener{

	RelativeLayout contentLayout;
	private CustomViewPager pager;
	
	PreviewPagerAdapter pagerAdapter;
	List<String> imageList = new ArrayList<String>();
	TextView pageNumber;
	ImageView pageMenu;
	/**
	 * The two stored ints are passed to Glide as the target width and height for every page.
	 */
	int imageWidth = ShareUtilMain.getInt("a1", 0);
	int imageHeight = ShareUtilMain.getInt("a2", 0);
	/**
	 * Current page index. onPageSelected keeps it in step, and deleteCurrent uses it to pick the
	 * entry to remove.
	 */
	int position;
	
	String currentUrl;
	
	private static final String statePositionKey = "STATE_POSITION";
	private static final String stateImageListKey = "STATE_IMAGE_LIST";

	
	private int showDelete = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_big_show);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		imageList = intent.getStringArrayListExtra("imageList");
		// A saved state replaces both intent values, so the list restored after recreation
		// reflects earlier deletions rather than the original extra.
		if (savedInstanceState != null && savedInstanceState.containsKey(statePositionKey)) {
			position = savedInstanceState.getInt(statePositionKey, position);
			imageList = savedInstanceState.getStringArrayList(stateImageListKey);
		}
		showDelete = intent.getIntExtra("isDelShow", 0);
		bindViews();
		bindListeners();
		
		pagerAdapter = new PreviewPagerAdapter(imageList);
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(position);
		pager.setOffscreenPageLimit(0);
		updateCounter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private void updateCounter(){
		 if(imageList!=null){
			 pageNumber.setText((position+1) + "/" + imageList.size(), null);
		 }
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(statePositionKey, pager.getCurrentItem());
		// The cast holds for lists from getStringArrayListExtra or a restored bundle, both of
		// which are ArrayLists.
		outState.putStringArrayList(stateImageListKey, (ArrayList<String>) imageList);
	}
	
	
	void bindViews(){
		contentLayout = (RelativeLayout) findViewById(R.id.image_content_layout);
		pager = (CustomViewPager) findViewById(R.id.pagerImage);
		pageNumber = (TextView) findViewById(R.id.pageNumberTextView);
		pageMenu = (ImageView) findViewById(R.id.pageMenuView);
		// Hiding the menu also hides delete, the only action it offers.
		if (!isLogin()){
			pageMenu.setVisibility(View.GONE);
		}else{
			pageMenu.setVisibility(View.VISIBLE);
		}
	}
	
	void bindListeners(){
		contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pageMenu.setOnClickListener(this);
		
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageSelected(int position) {
				currentUrl = imageList.get(position);
				ShowChooseImageActivity.this.position = position;
				updateCounter();
			}
		});
	}
	

	/**
	 * Holds the same list instance as imageList, so removals in deleteCurrent are seen by
	 * getCount.
	 */
	private class PreviewPagerAdapter extends PagerAdapter {

		private List<String> images;
		private LayoutInflater inflater;

		PreviewPagerAdapter(List<String> images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup view, int position) {
			// The page is inflated unattached and then added by hand at index 0 below, as
			// PagerAdapter requires.
			View imageLayout = inflater.inflate(R.layout.chat_big_pic_show_item, view,false);
			assert imageLayout != null;
			PinchZoom imageView = (PinchZoom)imageLayout.findViewById(R.id.image);
			imageView.setViewPager(pager);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			TextView txtPercent = (TextView) imageLayout.findViewById(R.id.txtPercent);
			txtPercent.setVisibility(View.GONE);
			
			String imgUrl = images.get(position);
			// Local paths load directly. URLs load with the big default placeholder while they
			// fetch.
			if(!RegexURLUtil.IsHttp(imgUrl)){
				GlideUtils.loadImageWithPath(imgUrl, imageWidth, imageHeight, imageView);
			}else{
				GlideUtils.loadImage(imgUrl, R.drawable.image_defalut_big, imageWidth,imageHeight, imageView);
			}
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
		// 刷新后需要重建的页数
		private int refreshCount = 0;
		/**
		 * The default answer keeps existing page views, so after a deletion stale pages would
		 * remain. Instead, the next refreshCount queries return POSITION_NONE so those pages are
		 * destroyed and re-instantiated; for example, deleting one of three images forces two
		 * rebuilds.
		 */
		@Override
		public int getItemPosition(Object object) {
			int result = 0;
			if (refreshCount > 0) {
				--refreshCount;
				result = PagerAdapter.POSITION_NONE;
			} else {
				result = super.getItemPosition(object);
			}
			return result;
		}

		@Override
		public void notifyDataSetChanged() {
			// Taken after the removal, so it matches the number of remaining pages.
			refreshCount = getCount();
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pageMenuView:
			DialogHelper.showList(mContext, new String[]{"删除"}, new MaterialDialog.ListCallback() {
				@Override
				public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
					// The list has a single entry, "删除", at index 0.
					if (which==0){
						deleteCurrent();
					}
				}
			});
			break;

		}
	}
	
	private void deleteCurrent() {
		if(imageList.size()>0){
			// Both events are posted before the removal because they read the list: one carries
			// the removed path and the other its index as a string, each with code 3.
			EventBus.getDefault().post(new MsgEvent(imageList.get(position),"",new Date(),3));
			EventBus.getDefault().post(new BasicMsgEvent(position+"","",new Date(),3));
			// Removes the first entry equal to the current path.
			imageList.remove(imageList.get(position));
		}
		pagerAdapter.notifyDataSetChanged();
		// Deleting the last image closes the preview.
		if (imageList.size()==0){
			finish();
		}
		updateCounter();
	}
}
