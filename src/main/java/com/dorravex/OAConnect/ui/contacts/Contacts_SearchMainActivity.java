/*
 * Serves as the add-friend hub screen, opening user search, phone contacts, QR scanning or shake,
 * or showing the user's own QR code dialog. The dialog's share menu snapshots the QR view into a
 * temporary JPEG, then posts it to a circle or uploads it through VideoUploader with a Qiniu
 * token. After the upload, the image either goes to the forward-to-chat screen or is saved as a
 * collection item. Collecting keeps the built CollectionModel in a field until networkCallBack
 * receives the server reply for request code 1. On success that model is stored locally as synced
 * and the field is cleared.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.bll.VideoUploader;
import com.dorravex.OAConnect.manager.dao.CollectionDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.qrcode.activity.CaptureActivity;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.ShakeActivity;
import com.dorravex.OAConnect.ui.circle.SelectCircleActivity;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.dialog.BaseDialog;
import com.dorravex.OAConnect.view.dialog.ButtonDialog;
import com.dorravex.OAConnect.view.dialog.QrCodeDialog;
import com.dorravex.OAConnect.network.ResponseParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class Contacts_SearchMainActivity extends BaseNetWorkActivity implements
		View.OnClickListener {

	RelativeLayout bar_serach_Layout, menu_phone_contacts, menu_scan_qr_code,menu_shake,menu_qr_code;

	/**
	 * Kept as a field so the share callback can read the dialog's content view for the snapshot.
	 */
	private QrCodeDialog dialog_qrcode;
	/**
	 * Set by collectQRCode and read and cleared by networkCallBack. A second collect before the
	 * reply arrives replaces it.
	 */
	private CollectionModel qrcodeCollectModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_search_main);
		initTitleBar(getString(R.string.add_fri), null); // 标题设置
		findViewID();
		setOnclick();
	}

	private void findViewID() {

		bar_serach_Layout = (RelativeLayout) findViewById(R.id.bar_serach_Layout);
		menu_phone_contacts = (RelativeLayout) findViewById(R.id.menu_phone_contacts);
		menu_scan_qr_code = (RelativeLayout) findViewById(R.id.menu_scan_qr_code);
		menu_qr_code = (RelativeLayout) findViewById(R.id.menu_qr_code);
		menu_shake = (RelativeLayout) findViewById(R.id.menu_shake);


	}

	private void setOnclick() {
		bar_serach_Layout.setOnClickListener(this);
		menu_phone_contacts.setOnClickListener(this);
		menu_scan_qr_code.setOnClickListener(this);
		menu_qr_code.setOnClickListener(this);
		menu_shake.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bar_serach_Layout:
			Intent intent_sarch = new Intent(this,
					Contacts_SearchServerUser.class);
			startActivity(intent_sarch);
			
			
			break;
		case R.id.menu_phone_contacts:
			Intent intent_phone = new Intent(this, PhoneContactsActivity.class);
			startActivity(intent_phone);
			break;
		case R.id.menu_qr_code:
			dialog_qrcode = new QrCodeDialog(mContext, false, "");
			dialog_qrcode.setShareListener(new BaseDialog.OnShareClickListener() {
				@Override
				public void onclicked(String share) {
					ButtonDialog buttonDialog = new ButtonDialog(mContext,9,"",false,false,new ButtonDialog.ShareDialogListener(){
						@Override
						public void onButtonClick(int type, int id) {
							// Only button type 2 is handled; other types close the menu with no
							// action.
							if (type == 2){
								View v = dialog_qrcode.getContentView();
								ImageView iv_share = (ImageView) v.findViewById(R.id.iv_dialog_share);
								// The share icon is hidden while the bitmap is taken so it is left
								// out of the saved image, then shown again.
								iv_share.setVisibility(View.GONE);
								Bitmap bitmap = ImageUtil.getBitmapFromViewNotVisibal(v);
								iv_share.setVisibility(View.VISIBLE);
								// The millisecond timestamp gives each share a separate temp file
								// name.
								final String fileName = AppKeys.tempDir + "znt_qrcode" + System.currentTimeMillis() + ".jpg";
								// If saving fails, the error is only printed and the same path is
								// still passed on below.
								try {
									ImageUtil.saveBitmapFile(bitmap,fileName);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Id 1 passes "2" and id 2 passes "1". uploadPic collects only
								// when the flag is "1"; any other value forwards the image to
								// chat.
								switch (id) {
									case 0:
										shareQRCodeToCircle(fileName);			//分享到中影
										break;
									case 1:				//发送给朋友
										uploadPic(fileName,"2",bitmap);
										break;
									case 2:				//收藏二维码
										uploadPic(fileName,"1",bitmap);
										break;

									default:
										break;
								}
							}
						}
					});
					buttonDialog.show();


				}
			});
			dialog_qrcode.show();
			break;

		case R.id.menu_scan_qr_code:
			// Scanning opens only once camera and storage permissions are granted; a denial shows
			// a toast and nothing opens.
			PermissionRequests.requestCameraStorage(this, new PermissionCallback() {
				@Override
				public void onGranted() {
					Intent intent_qr = new Intent(Contacts_SearchMainActivity.this, CaptureActivity.class);
					startActivity(intent_qr);
				}

				@Override
				public void onDenied(String permission) {
					ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
				}
			});


			break;
		case R.id.menu_shake:
			// A profile that still needs completing gets a warning dialog instead of the shake
			// screen.
			if (CircleUtil.needCompleteInfo()){
				CircleUtil.showCompleteInfoDialog(mContext,R.string.user_perfect_info_warning);
			}else{
				Intent intent_shake = new Intent(this, ShakeActivity.class);
				startActivity(intent_shake);
			}
			break;

		}
	}

	@Override
	protected void networkCallBack(ResponseEnvelope message) {
		// Request code 1 is the collect post. On success the pending model is marked isSync = 1,
		// inserted and cleared. On failure the server message is shown and the model is kept.
		switch (message.requestCode) {
			case 1:
				if (message.response.code == 0) {
					if (qrcodeCollectModel != null){
						qrcodeCollectModel.isSync = 1;
						CollectionDao.getInstance().insert(qrcodeCollectModel);

						ToastUtil.showToastShort("收藏成功");
						qrcodeCollectModel = null;
					}
				} else {
					ToastUtil.showToastShort(message.response.msg);
				}
				break;
		}
	}

	/**
	 * 分享二维码到中影
	 */
	private void shareQRCodeToCircle(String imageUrl) {
		// Uses the same profile completeness gate as shake, with a share-specific warning.
		if (CircleUtil.needCompleteInfo()){
			CircleUtil.showCompleteInfoDialog(mContext,R.string.user_perfect_info_share_warning);
		}else{
			SharePublicAccountModel shareModel = new SharePublicAccountModel();
			shareModel.setShareType(2);     // 暂定分享图片类型
			shareModel.setimgurl(imageUrl);

			Intent sharIntent = new Intent(mContext, SelectCircleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shareModel", shareModel);
			bundle.putInt("from",2);
			sharIntent.putExtras(bundle);

			// The shared image is the local temp file path; it is not uploaded here.
			mContext.startActivity(sharIntent);
		}
	}



	/**
	 * 发送图片
	 */
	private void uploadPic(final String imagepath, final String collect, final Bitmap bitmap) {

		String desc = getString(R.string.progress_image_upload)+"uncancel";

		// Works in two steps: get an upload token, then upload the file with it. An empty token
		// stops the flow with no message.
		VideoUploader.create(mContext).requestUploadToken(new VideoUploader.TokenCallback() {
			@Override
			public void getTokenStr(String tokenStr) {
				if (!TextUtils.isEmpty(tokenStr)) {
					VideoUploader.create(mContext)
							.uploadFileWithHandler(imagepath, tokenStr, null, new UpCompletionHandler() {
								@Override
								public void complete(String key, ResponseInfo info, JSONObject args) {
									// Continues only when the upload succeeded and the reply holds
									// a "key", which is appended to a fixed image host prefix to
									// form the URL.
									if (info.isOK() && args.has("key")) {
										try {
											String netUrl = (String) args.get("key");


											if (!TextUtils.isEmpty(netUrl)) {
												if ("1".equals(collect)){
													collectQRCode("https://images.example/" + netUrl);
												}else{

													// The forward screen receives both the remote URL
													// and a local copy written by ChatUtil.saveChatPic.
													final String url = ChatUtil.saveChatPic(bitmap);
													Intent intent = new Intent(mContext, ShiftSendListActivity_V2.class);
													intent.putExtra("keyShifType",NxinChatMessageTypeEnum.img.toString());
													intent.putExtra("keyShiftContent","https://images.example/"+netUrl);
													intent.putExtra("keyShiftFilePath", url);
													startActivity(intent);
												}

											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							});
				}
			}
		},desc);



	}

	/**
	 * 收藏二维码到收藏	不显示对话框
	 */
	private void collectQRCode(String netUrl) {
		// With no network, a toast is shown and no pending model is created, so networkCallBack
		// has nothing to store.
		if (NetworkManager.getInstance().isNetworkAvailable()) {
			qrcodeCollectModel = new CollectionModel();

			int collectType = 4;
			JsonObject domain = new JsonObject();
			JsonArray array = new JsonArray();
			JsonObject object = new JsonObject();
			// A random UUID with its dashes removed gives a 32-character id, used for both the
			// request and the local model so they match.
			String collectID = java.util.UUID.randomUUID().toString().replace("-", "");
			object.addProperty("collectID", collectID);
			qrcodeCollectModel.collectID = collectID;

			object.addProperty("collectType", collectType);
			qrcodeCollectModel.collectType = collectType;

			// Every field goes both into the request JSON and onto the local model, so the stored
			// record mirrors what was sent.
			object.addProperty("originId", LoginConfigStore.load().getJID());
			qrcodeCollectModel.originId = LoginConfigStore.load().getJID();

			object.addProperty("originName", LoginConfigStore.load().getNickname());
			qrcodeCollectModel.originName = LoginConfigStore.load().getNickname();

			object.addProperty("originImg", LoginConfigStore.load().getUserLogoPath());
			qrcodeCollectModel.originImg = LoginConfigStore.load().getUserLogoPath();

			object.addProperty("datetime", System.currentTimeMillis()+"");
			qrcodeCollectModel.datetime = System.currentTimeMillis() +"";


			// The nested payload has the form {"msgType":3,"data":{"url":netUrl}}; its string form
			// is stored in the model.
			JsonObject data = new JsonObject();
			JsonObject msgData = new JsonObject();
			data.addProperty("msgType", 3);
			msgData.addProperty("url", netUrl);
			data.add("data", msgData);

			object.add("data",data);

			qrcodeCollectModel.data = data.toString();

			array.add(object);

			// The request body has the form {"collect":[object]}, a one-item list.
			domain.add("collect", array);


			// A null progress text matches the method's promise of no dialog. Request code 1 ties
			// the reply to networkCallBack.
			httpPost(1, null,
					ResponseParser.buildRequest("026001",
							2, null, domain));
			// Builds the same request a second time just for the log line.
			MyLogUtil.i(ResponseParser.buildRequest("026001",
					2, null, domain) + "");
		} else {
			ToastUtil.showToastShort(getResources().getString(R.string.net_error));
		}

	}

}
