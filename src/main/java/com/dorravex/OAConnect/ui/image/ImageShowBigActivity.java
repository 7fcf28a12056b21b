/*
 * Shows a zoomable, swipeable full-screen pager of images, opened on the one the user tapped. The
 * "type" extra chooses where the image list comes from: stored single-chat, group-chat or
 * public-account records, an "imageUrls" extra, or just the tapped image. onCreate binds views,
 * fills localImages and netImages, wires listeners, initialises the download manager, and lets
 * setupPager find the tapped image's index. Page changes keep currentPosition, currentUrl and the
 * "n/total" counter in step. The menu opens a share dialog for currentUrl, and the share SDK
 * receives activity results and is released on destroy.
 */
package com.dorravex.OAConnect.ui.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.ImageShowBigPagerAdapter;
import com.dorravex.OAConnect.data.ImagePathSource;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.task.download.DownloadConfig;
import com.dorravex.OAConnect.task.download.DownloadManager2;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.ui.control.CustomViewPager;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.ImageShareUtils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

/**
 * @name 显示大的图片，可手势放大
 */
public class ImageShowBigActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Picks the branch in loadImageSources and is passed on to the share dialog.
	 */
	private String type = "";// 类型
	/**
	 * The tapped image. An "http" prefix decides whether it is looked up in netImages or
	 * localImages.
	 */
	private String imageUri = "";// 图片路径
	private String fromJid = "";// 谁发的消息

	/**
	 * Set only for the "circle" type; for other types the share dialog receives empty strings here
	 * and in the two fields below.
	 */
	private String archiveId = "";// 档案ID
	private String userName = "";// 档案用户名
	private String userIcon = "";
	private RelativeLayout contentLayout;

	private CustomViewPager pager;

	private ImageShowBigPagerAdapter adapter;
	/** 本地图片路径列表 */
	private List<String> localImages;

	/** 网络图片路径列表 */
	private List<String> netImages;

	/**
	 * Network URL of the shown page, taken from netImages by index; this is what the share dialog
	 * shares.
	 */
	private String currentUrl;

	private TextView pageNumber;
	private ImageView pageMenu;

	/**
	 * Bundle key under which the current page index survives activity recreation.
	 */
	private static final String statePositionKey = "STATE_POSITION";

	// 点击进来是第几张图片
	private int currentPosition = 0;

	/**
	 * Set only for the "group" type.
	 */
	private String roomId = "";// 群组聊天ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_big_show);
		Bundle bundle = getIntent().getExtras();
		assert bundle != null;
		type = bundle.getString("type");
		imageUri = bundle.getString("imageUri");// 点击的图片
		// With an empty imageUri nothing is bound and pager stays null, which is why
		// onSaveInstanceState checks it.
		if (!TextUtils.isEmpty(imageUri)) {
			bindViews();
			loadImageSources(bundle);
			bindListeners();
			DownloadManager2.getInstance(mContext).init(new DownloadConfig.TaskOptionsBuilder(mContext).build());
			setupPager(savedInstanceState);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pager != null) {
			outState.putInt(statePositionKey, pager.getCurrentItem());
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		contentLayout = (RelativeLayout) findViewById(R.id.image_content_layout);
		pageNumber = (TextView) findViewById(R.id.pageNumberTextView);
		pageMenu = (ImageView) findViewById(R.id.pageMenuView);
		pager = (CustomViewPager) findViewById(R.id.pagerImage);
		// The menu is shown only to logged-in users; onMenuRequested repeats the same check for
		// taps coming from the pager pages.
		if (!isLogin()){
			pageMenu.setVisibility(View.GONE);
		}else{
			pageMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载图片对象
	 */
	private void loadImageSources(Bundle bundle) {
		MyLogUtil.i("ImageShowBigActivity-type==" + type);
		// Each branch sets both lists. An unrecognised type leaves them null, and setupPager then
		// returns before building the pager.
		if (type.equals("single")) {
			fromJid = bundle.getString("fromJId");
			String toJId = bundle.getString("toJId");
			// Stored chat records are queried twice, once for local file paths and once for
			// network URLs, between the two JIDs.
			localImages = ChatMessageTable.getInstance()
					.listImagePaths(fromJid, toJId, ImagePathSource.path);
			netImages = ChatMessageTable.getInstance()
					.listImagePaths(fromJid, toJId, ImagePathSource.net);
		} else if (type.equals("group")) {
			roomId = bundle.getString("roomId");
			fromJid = bundle.getString("fromJId");
			localImages = GroupChatMessageDao.getInstance().getPathList(
					roomId, ImagePathSource.path,
					DBNMsgTypeEnum.img.toString());
			netImages = GroupChatMessageDao.getInstance().getPathList(roomId,
					ImagePathSource.net, DBNMsgTypeEnum.img.toString());
		} else if (type.equals("public")) {
			String publicId = bundle.getString("publicId");
			fromJid = bundle.getString("fromJId");
			localImages = PublicAccountMessageDao.getInstance()
					.listImagePaths(publicId, ImagePathSource.path);
			netImages = PublicAccountMessageDao.getInstance().listImagePaths(
					publicId, ImagePathSource.net);
		} else if (type.equals("circle")) {
			archiveId = bundle.getString("ArchiveId");
			userName = bundle.getString("UserName");
			userIcon = bundle.getString("UserIcon");
			// Extra-driven types put the same list object in both fields, so local and network
			// entries are identical.
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		} else if (type.equals("goods")) {
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		} else if (type.equals("collect")) {
			// This type shows only the tapped image, as a one-page pager.
			localImages = new ArrayList<String>();
			netImages = new ArrayList<String>();
			localImages.add(imageUri);
			netImages.add(imageUri);
		}else if (type.equals("appraise")) {
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		}else if (type.equals("znt_server")) {
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		}else if (type.equals("znt_supply")) {
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		}else if (type.equals("h5")){
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		}else if (type.equals("me")){
			localImages = new ArrayList<String>();
			netImages = new ArrayList<String>();
			localImages.add(imageUri);
			netImages.add(imageUri);
		}else if (type.equals("Contacts")){
			localImages = new ArrayList<String>();
			netImages = new ArrayList<String>();
			localImages.add(imageUri);
			netImages.add(imageUri);
		} else if (type.equals("note")){
			localImages = bundle.getStringArrayList("imageUrls");
			netImages = bundle.getStringArrayList("imageUrls");
		} else if (type.equals("company")) {
			localImages = new ArrayList<>();
			netImages = new ArrayList<>();
			localImages.add(imageUri);
			netImages.add(imageUri);
		}
	}

	/**
	 * 绑定点击监听
	 */
	private void bindListeners() {
		contentLayout.setOnClickListener(this);
		pager.setOnClickListener(this);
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
				// The page index is used on netImages, so the pager's list and netImages are
				// expected to line up by position.
				currentUrl = netImages.get(position);
				currentPosition = position;
				updateCounter();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Taps on the backdrop or the pager close the viewer.
			case R.id.image_content_layout:// 上层布局
				finish();
				break;
			case R.id.pageMenuView:// 菜单按钮
				showShareDialog();
				break;
			case R.id.pagerImage:// 大图点击
				finish();
				break;
		}
	}

	/**
	 * 初始化展示大图控件
	 */
	private void setupPager(Bundle savedInstanceState) {
		MyLogUtil.i("ImageShowBigActivity-imageUri==" + imageUri + "--netImageUrls:" + netImages);
		if (!imageUri.startsWith("http")) {// 不是网络路径
			if (localImages == null) {
				return;
			}
			currentPosition = localImages.indexOf(imageUri.replace("file://",
					""));
		} else {
			if (netImages == null) {
				return;
			}
			currentPosition = netImages.indexOf(imageUri);
			localImages = netImages;
		}
		// A tapped image that is not in the list falls back to the first page.
		if (currentPosition == -1) {
			currentPosition = 0;
		}
		if (localImages.size() >= currentPosition) {
			try {
				// A restored page index overrides the one found from imageUri.
				if (savedInstanceState != null){
					currentPosition = savedInstanceState.getInt(statePositionKey);
				}
				// currentUrl is set only when the index is inside netImages; otherwise it stays
				// null until a page change.
				if (netImages != null && netImages.size() > 0 && netImages.size() > currentPosition)
					currentUrl = netImages.get(currentPosition);
			} catch (Exception ext) {
				ext.printStackTrace();
			}

			// The pager always shows localImages, which for an "http" imageUri is the netImages
			// list.
			adapter = new ImageShowBigPagerAdapter(localImages, mContext);
			pager.setAdapter(adapter);
			pager.setCurrentItem(currentPosition);
			// ViewPager treats limits below 1 as 1, so one neighbour on each side stays loaded.
			pager.setOffscreenPageLimit(0);
			adapter.setActionListener(new ImageShowBigPagerAdapter.ActionListener() {
				@Override
				public void onImageAction() {
				}

				@Override
				public void onCloseRequested() {
					finish();
				}

				@Override
				public void onMenuRequested() {
					if (isLogin()){
						showShareDialog();
					}
				}
			});
		}
		updateCounter();
	}

	/**
	 * 更新页码显示
	 */
	private void updateCounter() {
		if (localImages != null) {
			// Shown one-based; for example, index 2 of 5 images reads "3/5".
			pageNumber.setText(currentPosition + 1 + "/" + localImages.size(),
					null);
		}
	}

	/**
	 * 显示分享弹出框
	 */
	private void showShareDialog() {
		Bundle params = new Bundle();
		params.putString("type", type);
		params.putString("imageUri", currentUrl);
		params.putString("ArchiveId", archiveId);
		params.putString("UserName", userName);
		params.putString("UserIcon", userIcon);
		ImageShareUtils.getInstance().showImageShareDialog(this, params);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Results are forwarded so the share SDK can complete its callbacks.
    	UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void onDestroy() {
    	// The share SDK is released before the activity is torn down.
    	UMShareAPI.get(this).release();
    	super.onDestroy();
    }

}
