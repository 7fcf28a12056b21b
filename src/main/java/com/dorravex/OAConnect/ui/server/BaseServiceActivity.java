/*
 * Base screen for forms that publish or edit a service listing. It runs the soft keyboard, a face
 * input panel and a toolbar as one state machine, fed by keyboard-state callbacks, scroll touches
 * and back presses. It also gathers form data from child screens in onActivityResult: cropped
 * image paths, area, address and chosen service items. uploadImages turns the image paths into
 * serverImages on a pool thread and signals handler with 200 or 404, and submitService then posts
 * every field plus serverImages as request "030002". The view fields, imagePaths and handler are
 * never assigned here, so they must be set before setupListeners, uploadImages or the result
 * handlers run.
 */
package com.dorravex.OAConnect.ui.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.PostImageAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.UploadManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.UploadModel;
import com.dorravex.OAConnect.model.circle.FormFile;
import com.dorravex.OAConnect.model.server.ZntMyServerImageModel;
import com.dorravex.OAConnect.model.server.ZntServerTypeItemModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.FaceInputBoxView;
import com.dorravex.OAConnect.view.KeyboardListenLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseServiceActivity extends BaseNetWorkActivity implements View.OnTouchListener {
	public KeyboardListenLayout keyboardLayout;// ----监听软键盘--弹出;隐藏
	/**
	 * Starts at -1, which none of the branches checks, so before the first keyboard callback the
	 * layout listener and the back handling treat the keyboard as neither of the two tracked
	 * states.
	 */
	public int keyboardState = -1;
	/**
	 * Set to true only by a touch on contactEdit or phoneEdit (onTouch). While it is true, state
	 * -3 leaves the face layout alone, and in onKeyUp it absorbs one back press.
	 */
	public boolean isEditing = false;
	public List<String> imagePaths;
	/**
	 * Set by the delayed task that closes faceLayout on state -2. onKeyUp clears it in place of
	 * finishing, so the next back press after that auto-close does not leave the screen.
	 */
	public boolean faceHidden = false;
	public EditText currentEditText;// ----当前编辑的edittext----//
	public LinearLayout faceLayout;
	public LinearLayout toolbarLayout;
	public FaceInputBoxView faceInputBox;
	public View facePanel;
	public LinearLayout extraLayout;
	
	public List<ZntServerTypeItemModel> serviceItems;
	public EditText contactEdit;
	public EditText phoneEdit;
	public TextView areaText;
	public TextView addressText;
	public ScrollView scrollView;
	public PostImageAdapter imageAdapter;
	public LinearLayout serviceListLayout;
	public EditText descEdit;
	public OptionDialogHelper categoryAdapter;
	
	public SharedPreferences prefs;
	
	public String address = "";
	public String longitude = "";
	public String latitude = "";
	
	public String province= "";
	public String city= "";
	public String district= "";
	
	/**
	 * Null until the area picker returns a non-empty name (resultCode 10101), and sent as "area"
	 * in submitService.
	 */
	public String areaId;
	/**
	 * Written only by the upload task on a pool thread. Its big and small lists are filled from
	 * the same upload results in the same order, so index i in both lists refers to the same
	 * image.
	 */
	public ZntMyServerImageModel serverImages;
	public MaterialDialog dialog;
	public Handler handler;
	
	
	/**
	 * Wires the keyboard, layout and scroll listeners. It reads every view field immediately, so
	 * call it only after those fields are assigned.
	 */
	public void setupListeners(){
		contactEdit.setOnTouchListener(this);
		phoneEdit.setOnTouchListener(this);
		
		keyboardLayout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {

			@Override
			public void onKeyboardStateChanged(int state) {
				keyboardState=state;
				// State -2: if the face input is showing, the panel is revealed 200 ms later;
				// otherwise the panel is hidden now and the toolbar is restored after the same
				// delay.
				if(state==-2){
					if (faceInputBox.isFaceShown()) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								facePanel.setVisibility(View.VISIBLE);
							}
						}, 200);
					}else {
						facePanel.setVisibility(View.GONE);
						if (faceLayout.getVisibility() == View.GONE) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									toolbarLayout.setVisibility(View.VISIBLE);
								}
							}, 200);
	
						}else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									faceLayout.setVisibility(View.GONE);
									toolbarLayout.setVisibility(View.VISIBLE);
									faceHidden = true;
								}
							}, 200);
						}
					}
				}else if(state==-3){
					toolbarLayout.setVisibility(View.GONE);
					if (!isEditing) {
						if (faceLayout.getVisibility() == View.GONE) {
							faceLayout.setVisibility(View.VISIBLE);
						}
						
						scrollView.smoothScrollTo(0, descEdit.getTop());
						if (facePanel.getVisibility() == View.VISIBLE) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									facePanel.setVisibility(View.GONE);
								}
							},200);
						}
					}
				}
	
			}
		});
		// Layout passes, such as a resize from the soft input, can undo the scroll position. So
		// each pass re-applies it: state -2 with a visible panel scrolls to the bottom, and state
		// -3 with the face layout open but no panel scrolls back to descEdit.
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				if (keyboardState==-2) {
					if (faceInputBox.isFaceShown() && facePanel.getVisibility() == View.VISIBLE) {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}else if(keyboardState==-3){
					if (faceLayout.getVisibility() == View.VISIBLE && facePanel.getVisibility() == View.GONE) {
						scrollView.smoothScrollTo(0, descEdit.getTop());
					}
				}
			}
		});
		// A touch down on the scroll area closes the face layout if it is open, or else hides the
		// keyboard in state -3. Returning false lets the scroll view still handle the gesture.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					if (faceLayout.getVisibility() == View.VISIBLE) {
						faceInputBox.reset();
						faceLayout.setVisibility(View.GONE);
						facePanel.setVisibility(View.GONE);
						toolbarLayout.setVisibility(View.VISIBLE);
					} else {
						if (keyboardState==-3) {
							isEditing = false;
							if (currentEditText != null) {
								hideCurrentEditTextKeyboard();
							}
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Registered only on contactEdit and phoneEdit, so the cast holds. Returning false leaves
	 * normal EditText touch handling, such as cursor placement, intact.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if (motionEvent.getAction() == motionEvent.ACTION_DOWN) {
			isEditing = true;
			focusEditText((EditText)view);
		}
		return false;
	}

	/**
	 * Left empty, so the reply to the request code 1 post in submitService is only handled where a
	 * subclass overrides this.
	 */
	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		
	}
	
	/**
	 * Sends the trimmed field texts, the stored location values and the address with every "•"
	 * stripped. serviceItems is iterated without a null check, so it must be set first. Images are
	 * paired by index from the big list's size. With no upload yet (serverImages null), "imgList"
	 * goes out as an empty array.
	 */
	public void submitService(String sid) {
		JsonObject attrs = new JsonObject();
		attrs.addProperty("sid",sid);
		attrs.addProperty("contact",contactEdit.getText().toString().trim());
		attrs.addProperty("phoneno", phoneEdit.getText().toString().trim());
		attrs.addProperty("area", areaId);
		attrs.addProperty("address", address.replace("•", ""));
		attrs.addProperty("longitude", longitude);
		attrs.addProperty("latitude", latitude);
		
		attrs.addProperty("province", province);
		attrs.addProperty("city",  city);
		attrs.addProperty("district", district);
		attrs.addProperty("desc",descEdit.getText().toString().trim());
		JsonObject domains = new JsonObject();
		
		JsonArray serviceItemArr = new JsonArray();
		for (ZntServerTypeItemModel serviceItemModel : serviceItems) {
			JsonObject serviceItemObj = new JsonObject();
			serviceItemObj.addProperty("id", serviceItemModel.getId());
			serviceItemObj.addProperty("price", serviceItemModel.getPrice());
			serviceItemArr.add(serviceItemObj);
		}
		
		JsonArray serviceImageArr = new JsonArray();
		if(serverImages != null){
			for (int i = 0; i < serverImages.getBigImgList().size(); i++) {
				JsonObject serviceImageObj = new JsonObject();
				serviceImageObj.addProperty("small", serverImages.getSmallImgList().get(i));
				serviceImageObj.addProperty("big", serverImages.getBigImgList().get(i));
				serviceImageArr.add(serviceImageObj);
			}
		}
		
		domains.add("service", serviceItemArr);
		domains.add("imgList", serviceImageArr);
		// The request is built a second time only for the log line below.
		httpPost(1, "",ResponseParser.buildRequest("030002", 1, attrs, domains));
		MyLogUtil.i("发布修改服务链接："+ResponseParser.buildRequest("030002", 1, attrs, domains));
	}
	
	/**上传图片**/
		PoolTask uploadTask;
		/**
		 * Each path becomes a FormFile named by its 1-based position, so three paths upload as
		 * file1, file2 and file3. A non-empty result replaces serverImages and sends 200 to
		 * handler. A null or empty result, or any exception, sends 404, and serverImages keeps its
		 * previous value in those cases.
		 */
		public void uploadImages(){
			uploadTask=new PoolTask();
			uploadTask.setOnRunListener(new PoolTask.OnRunListener() {
				@Override
				public void onRun() {
					FormFile[] files = new FormFile[imagePaths.size()];
					for (int i=0;i<imagePaths.size();i++) {
						files[i] = new FormFile(new File(imagePaths.get(i)), "file"+(i+1), "jpg");
					}
					UploadManager upManager = new UploadManager(mContext, LoginConfigStore.load());
					try {
						List<UploadModel> uploadModeList = upManager.uploadFileListBySize(files, UploadManager.SizeTypeEnum.icon350);
						List<String> bigImagelist = new ArrayList<String>();
						List<String> smallImagelist = new ArrayList<String>();
						if (uploadModeList != null && uploadModeList.size() > 0) {
							for(int i = 0; i<uploadModeList.size(); i++){
								bigImagelist.add(uploadModeList.get(i).getFilepath());
								smallImagelist.add(uploadModeList.get(i).getSmallIcon());
							}
							serverImages =new ZntMyServerImageModel();
							serverImages.setBigImgList(bigImagelist);
							serverImages.setSmallImgList(smallImagelist);
							handler.sendEmptyMessage(200);
						} else {
							handler.sendEmptyMessage(404);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(404);
					}
				}
			});
			// uploadTask is kept in a field so that onDestroy can remove it from the pool.
			uploadTask.setTaskName("BaseServiceActivity_uploadImageList");
			ThreadPools.getTaskPool().addTask(uploadTask);
		}
	
	private String cropImage(Uri uri) {
		// 传入的是uri
		String filepath = "";
		// Failures are printed and swallowed. The caller still gets a string, which is empty when
		// the crop failed.
		try {
			String srcPath = ImageUtil.getImageAbsolutePath(mContext, uri);
			filepath = ImageUtil.getCutImageTempPath();
			// A false return from the cut is turned into an exception so that it shares the catch
			// path and yields an empty string.
			if (!ImageCutUtil.cut(srcPath, filepath)) {
				throw new Exception(getString(R.string.error_image_cut));
			}
		} catch (Exception e) {
			e.printStackTrace();
			filepath = "";
		}
		return filepath;
	}
	
	/**
	 * Appends one inflated row per item and never clears serviceListLayout, so callers remove old
	 * rows first, as onActivityResult does for resultCode 102.
	 */
	public void showServiceItems(){
		if(serviceItems!=null && serviceItems.size()>0){
			for (ZntServerTypeItemModel serviceItemModel : serviceItems) {
				View serviceItemView = inflater.inflate(R.layout.view_service_project_item, null);
				TextView serviceItemName = (TextView) serviceItemView.findViewById(R.id.tv_service_project_item_name);
				TextView serviceItemPrice = (TextView) serviceItemView.findViewById(R.id.tv_service_project_item_price);
				
				serviceItemName.setText(serviceItemModel.getTitle());
				
				// Any value that parses to zero, such as "0.00", shows the free label; "50" shows
				// as "50" followed by the unit. A non-numeric price makes Double.parseDouble
				// throw.
				if(!TextUtils.isEmpty(serviceItemModel.getPrice())){
					if(Double.parseDouble(serviceItemModel.getPrice())==0){
						serviceItemPrice.setText(getString(R.string.set_service_project_price_free));
					}else {
						serviceItemPrice.setText(serviceItemModel.getPrice()+serviceItemModel.getPriceUnit());
					}
				}else {
					serviceItemPrice.setText(getString(R.string.set_service_project_price_free));
					// An empty price is written back as "0", so submitService later sends "0"
					// instead of an empty string.
					serviceItemModel.setPrice("0");
				}
				serviceListLayout.addView(serviceItemView);
			}
		}
	}
	
	
	
	/**
	 * Records the field that later keyboard hiding acts on, closes the face view and both face
	 * layouts, switches the window to resize mode and forces the keyboard open on this field.
	 */
	public void focusEditText(EditText mEditText) {
		currentEditText = mEditText;
		if (faceInputBox.isFaceShown()) {
			faceInputBox.hideFaceView();
		}
		
		facePanel.setVisibility(View.GONE);
		faceLayout.setVisibility(View.GONE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mEditText.requestFocus();
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Uses currentEditText without a null check, and every caller here checks it first. It
	 * switches the window to ADJUST_NOTHING before hiding the keyboard.
	 */
	public void hideCurrentEditTextKeyboard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
							| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			imm.hideSoftInputFromWindow(currentEditText.getWindowToken(), 0);
		}
	}
	
	public void dismissDialog(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Dispatches first on resultCode. RESULT_OK carries image picks, told apart by requestCode;
	 * the custom codes 10101, 200 and 102 carry the area, the address and the service items. The
	 * resultCode 200 here is unrelated to the 200 message sent to handler. super is called on
	 * every path.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode==20101) {
				try {
					// Request 20101 reads the file at AppKeys.cacheCr, crops it and adds it only
					// if cropping produced a path. The adapter is refreshed either way.
					File temp = new File(AppKeys.cacheCr);
					Uri tempUri = Uri.fromFile(temp);
					String path = cropImage(tempUri);
					if (!TextUtils.isEmpty(path)) {
						imagePaths.add(path);
					}
					imageAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(requestCode==100){
				if (data != null) {
					// The "imageList" extra is used without a null check. Each entry is cropped,
					// and entries whose crop fails are skipped silently.
					List<String> images=data.getStringArrayListExtra("imageList");
					for (int i = 0; i < images.size(); i++) {
						File file = new File(images.get(i));
						Uri tempUri = Uri.fromFile(file);
						String path = cropImage(tempUri);
						if (!TextUtils.isEmpty(path)) {
							imagePaths.add(path);
						}
					}
					
					imageAdapter.notifyDataSetChanged();
				} 
			}
		} else if (resultCode == 10101){		
			if (data != null) {
				String areaName = data.getStringExtra("areaFullName");
				String areaId = data.getStringExtra("areaID");
				if(!TextUtils.isEmpty(areaName)){
					areaText.setText(areaName);
					// The area id is stored only when the name is non-empty, so a result without a
					// name keeps the previous selection.
					this.areaId=areaId;
				}
			}
		} else if (resultCode == 200){		
			if (data != null) {
				address = data.getStringExtra("address");
				latitude = data.getStringExtra("lat");
				longitude = data.getStringExtra("lng");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				// district is read from the "country" extra.
				district = data.getStringExtra("country");
				addressText.setText(address.replace("•", ""));
			}
		}else if(resultCode == 102 && data != null){
			// Replaces the whole list with the returned one, and the old rows are cleared before
			// the new ones are drawn.
			serviceItems=(List<ZntServerTypeItemModel>) data.getSerializableExtra("SELECT_SERVICE_PROJECT");
			if(serviceListLayout.getChildCount()>0){
				serviceListLayout.removeAllViews();
			}
			showServiceItems();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Resolves back one level at a time: an open face layout is closed and the view scrolls to 48
	 * dp; otherwise, in state -3, the keyboard is hidden; only when neither applies does the
	 * screen finish.
	 */
	@Override
	public void onBackPressed() {
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceInputBox.reset();
			faceLayout.setVisibility(View.GONE);
			facePanel.setVisibility(View.GONE);
			toolbarLayout.setVisibility(View.VISIBLE);
			scrollView.smoothScrollTo(0, DeviceUtil.dp2px(48));
		} else {
			if (keyboardState==-3) {
				isEditing = false;
				if (currentEditText != null) {
					hideCurrentEditTextKeyboard();
				}
			}else {
				finish();
			}
		}
	}
	
	/**
	 * Handles back in the same order as onBackPressed, with two more steps: isEditing and then
	 * faceHidden each absorb one back press before finish. Back always returns true; other keys go
	 * to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceInputBox.reset();
				faceLayout.setVisibility(View.GONE);
				facePanel.setVisibility(View.GONE);
				toolbarLayout.setVisibility(View.VISIBLE);
				scrollView.smoothScrollTo(0, DeviceUtil.dp2px(48));
			} else {
				if (keyboardState==-3) {
					isEditing = false;
					if (currentEditText != null) {
						hideCurrentEditTextKeyboard();
					}
				} else {
					if (isEditing) {
						isEditing = false;
					} else {
						if (faceHidden) {
							faceHidden = false;
						} else {
							finish();
						}
					}
				}
			}
		}else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Drops a pending upload so its task does not post to handler after the screen is gone.
	 */
	@Override
	public void onDestroy() {
		if(uploadTask!=null){
			ThreadPools.getTaskPool().removeTask(uploadTask);
		}
		super.onDestroy();
	}
	
}
