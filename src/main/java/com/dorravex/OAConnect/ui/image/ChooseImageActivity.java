/*
 * Lets the user pick device images from the media store in a three-column grid and returns the
 * chosen file paths to the caller. onCreate reads the caller's limits and builds a main-thread
 * handler. It then asks for storage permission. On grant, loadImages fills imagePaths on a worker
 * thread and posts message 0 so the grid adapter is attached on the UI thread. Each cell's
 * ImageSelectListener toggles its path in selectedPaths and posts message 1 or 2 to relabel the
 * confirm button. Confirming returns the selection under "imageList", with "source" echoed back.
 */
package com.dorravex.OAConnect.ui.image;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseActivity;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
*@name 图片选择
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout leftBar;
	private GridView imageGrid;
	/**
	 * Computed once when the class loads, as the stored int divided by three so three square cells
	 * fill a row; for example, 1080 gives 360-pixel cells. Later changes to the stored value are
	 * not seen.
	 */
	private static final int thumbSize = ShareUtilMain.getInt("a1", 0) / 3;
	/**
	 * Filled by the loader thread with non-GIF paths, newest modified first; the adapter indexes
	 * it by grid position.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	/**
	 * Paths in tap order; the same list instance is returned as the result.
	 */
	public List<String> selectedPaths = new ArrayList<String>();
	private Handler handler;
	/**
	 * Total image limit for the caller. It defaults to 9 and is replaced by the "imageAllSize"
	 * extra.
	 */
	private int maxCount = 9;
	private int source = 0;
	private MaterialDialog loadingDialog;
	/**
	 * Images the caller already holds. The user may add at most maxCount - existingCount more.
	 */
	private int existingCount ;
	private Button confirmButton;
	
	class ItemHolder {
		ImageView imageView;
		ImageButton selectButton;
	}
	
	/**
	 * Bound to one grid position and rebuilt on every getView, so a recycled cell always toggles
	 * the path it currently shows.
	 */
	class ImageSelectListener implements View.OnClickListener { 
		private ImageView imageView;
		private ImageButton icon;
		private int position;
		public ImageSelectListener(ImageView image, ImageButton icon, int position) {
			this.imageView = image;
			this.icon = icon;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			synchronized (this) {
				// Selection is matched by path string, so equal paths in imagePaths share one
				// selected state.
				if (selectedPaths.contains(imagePaths.get(position))) {
					selectedPaths.remove(imagePaths.get(position));
					icon.setImageResource(R.drawable.picture_unselected);
					imageView.setColorFilter(null);
					
					handler.sendEmptyMessage(1);
				} else {
					// Blocks adding at the limit; for example, with maxCount 9 and existingCount
					// 3, a seventh tap is refused and the dialog reports 6.
					if((selectedPaths.size()+existingCount) >= maxCount){
						DialogHelper.showConfirm(mContext,
								String.format(getResources().getString(R.string.circle_choose_images_tips), maxCount- existingCount),R.string.circle_choose_images_sure_tips);
						return;
					}
					selectedPaths.add(imagePaths.get(position));
					icon.setImageResource(R.drawable.pictures_selected);
					imageView.setColorFilter(Color.parseColor("#77000000"));
					// Message 2 always enables the button because at least one path is now
					// selected.
					handler.sendEmptyMessage(2);
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_choose_image);
		existingCount = getIntent().getIntExtra("imageSize", 0);
		maxCount = getIntent().getIntExtra("imageAllSize", 9);
		source = getIntent().getIntExtra("source", 0);
		initViews();
		
		// The no-argument Handler binds to the current thread's looper, here the main thread, so
		// handleMessage can touch views. It is assigned before the permission request because the
		// loader thread posts to it.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Loading finished: the dialog is dismissed and the adapter is created only now,
				// after imagePaths is complete.
				case 0:
					if (loadingDialog != null)
						loadingDialog.dismiss();
					ImageGridAdapter imagaAdapter = new ImageGridAdapter();
					imageGrid.setAdapter(imagaAdapter);
					break;
				case 1:
					// After a removal the button is disabled once nothing is left; otherwise it
					// shows the count against the remaining quota, such as "完成(2/6)" for 2 picked
					// with 9 allowed and 3 existing.
					if(selectedPaths.size() == 0){
						confirmButton.setEnabled(false);
						confirmButton.setText("完成");
					}else{
						confirmButton.setEnabled(true);
						confirmButton.setText("完成("+selectedPaths.size()+"/"+(maxCount-existingCount)+")");
					}
					break;
				case 2:
					confirmButton.setEnabled(true);
					confirmButton.setText("完成("+selectedPaths.size()+"/"+(maxCount-existingCount)+")");
					break;
				default:
					break;
				}
			}
		};
		
		// Images load only when permission is granted; on denial the grid stays empty and only a
		// toast appears.
		PermissionRequests.requestCameraStorage(ChooseImageActivity.this,new PermissionCallback() {// 读取存储卡权限
					@Override
					public void onGranted() {
						loadImages();		
					}
					@Override
					public void onDenied(String permission) {
						ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
					}
				});
	}
	
	private void initViews() {
		leftBar = (RelativeLayout) findViewById(R.id.bar_left);
		leftBar.setOnClickListener(this);
		imageGrid = (GridView) findViewById(R.id.imageGrid);
		confirmButton = (Button) findViewById(R.id.bar_btn);
		confirmButton.setOnClickListener(this);
		confirmButton.setText("完成");
		// Stays disabled until the first selection posts message 2.
		confirmButton.setEnabled(false);
	}
	
	public class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;

			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.choose_image_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.id_item_image);
				holder.selectButton = (ImageButton) convertView
						.findViewById(R.id.id_item_select);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// Every bind forces a square cell of thumbSize on the image view.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					thumbSize, thumbSize);
			holder.imageView.setLayoutParams(param);

			if(!TextUtils.isEmpty(imagePaths.get(position))){
				GlideUtils.loadImageWithPath(imagePaths.get(position), holder.imageView);
			}
			// The filter and icon are reset and then reapplied from selectedPaths below, so a
			// recycled view does not keep the previous cell's selected look.
			holder.imageView.setColorFilter(null);
			holder.imageView.setOnClickListener(new ImageSelectListener(holder.imageView,
					holder.selectButton, position));

			if (selectedPaths.contains(imagePaths.get(position))) {
				holder.selectButton
						.setImageResource(R.drawable.pictures_selected);
				holder.imageView.setColorFilter(Color.parseColor("#73000000"));
			} else {
				holder.selectButton.setImageResource(R.drawable.picture_unselected);
				holder.imageView.setColorFilter(null);
			}

			return convertView;
		}
	}
	
    private void loadImages() {
        // Without mounted external storage, a toast is shown and no loading dialog or query
        // starts.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog = DialogHelper.showMessage(mContext, R.string.loading);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getContentResolver();

                // Newest-modified images come first.
                String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED
                        + " desc";
                Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                        null, sortOrder);
                
                if (mCursor != null) {
                    while (mCursor.moveToNext()) {
                        // 获取图片的路径
                        String path = mCursor.getString(mCursor
                                .getColumnIndex(MediaStore.Images.Media.DATA));
                        // The extension is compared in lower case, so "GIF" files are skipped too.
                        if(!FileUtil.getExtensionName(path).toLowerCase().equals("gif")){
                            imagePaths.add(path);
                        }
                    }
                    mCursor.close();
                }
                // Sent even when the cursor is null, so the dialog is dismissed and an empty grid
                // is shown.
                handler.sendEmptyMessage(0);
            }
        }).start();
    }
	
	@Override
	protected void onDestroy() {
		// Dismissed here in case the activity closes while the loader is still running and the
		// dialog is still showing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;
		case R.id.bar_btn:
			// Disabled at once so a second tap cannot post a second result before finish
			// completes.
			confirmButton.setEnabled(false);
			Intent in = new Intent();
			// The cast holds because selectedPaths is created as an ArrayList.
			in.putStringArrayListExtra("imageList", (ArrayList<String>) selectedPaths);
			in.putExtra("source",source);
			setResult(RESULT_OK, in);
			finish();
			break;
		default:
			break;
		}
	}
}
