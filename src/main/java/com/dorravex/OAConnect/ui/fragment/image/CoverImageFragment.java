/*
 * Lists cover images page by page into a grid with request 1 and opens CoverImageDetailsFragment
 * for a tapped item. It also lets the user take a photo or pick one from the album, crop it in
 * CropImageFragment, upload it and set it as the background. The upload runs as a chain:
 * onActivityResult, then cropPickedImage, then JPEG bytes back through cropResultHandler, then
 * upload (request 2), then setBackgroundImage with the returned file path (request 3), and finally
 * saving croppedBitmap to the cover path and closing. pageNum, noMoreData and lastPageFailed are
 * shared by onLoadMore and the request 1 branch of networkCallBack to drive paging.
 */
package com.dorravex.OAConnect.ui.fragment.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.image.CoverImageAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.model.image.CoverImageInfo;
import com.dorravex.OAConnect.model.image.CoverImageListInfo;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.fragment.BaseRefreshFragment;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CoverImageFragment extends BaseRefreshFragment implements View.OnClickListener {

    private LinearLayout listContainer;

    private RelativeLayout takePictureLayout;
    private RelativeLayout photoAlbumLayout;

    private ScrollGridView gridView;

    private CommonEmptyView emptyView;

    private View footView;

    private List<CoverImageInfo> coverImageList;
    private CoverImageAdapter adapter;

    /**
     * Starts at Java's default of 0, so the first request asks for page 0.
     */
    private int pageNum;
    private boolean noMoreData = false;
    /**
     * Set from each page response so the next load more repeats a failed page instead of skipping
     * it.
     */
    private boolean lastPageFailed = false;

    /**
     * Decoded from the cropped JPEG bytes and written to the cover path only after request 3
     * succeeds.
     */
    private Bitmap croppedBitmap;

    /**
     * Shown by the crop handler and dismissed when the upload fails or when request 3 answers
     * either way.
     */
    private MaterialDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cover_image;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void initViews() {
        initTitleBarBtn(getString(R.string.cover_image_title), "");
        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
        listContainer = (LinearLayout) view.findViewById(R.id.ll_cover_image_content);
        takePictureLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_image_take_picture);
        photoAlbumLayout = (RelativeLayout) view.findViewById(R.id.rl_cover_image_photo_album_upload);
        gridView = (ScrollGridView) view.findViewById(R.id.gv_cover_image_gridView);

        // The footer is wrapped in a centred container and starts hidden with its spinner gone; it
        // appears only once noMoreData is set.
        LinearLayout footViewParent = new LinearLayout(mContext);
        footViewParent.setBackgroundColor(getResources().getColor(R.color.bg_common));
        footViewParent.setGravity(Gravity.CENTER);
        footView = LayoutInflater.from(mContext).inflate(R.layout.listview_footview, null);
        footView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.dp2px(44.0F)));
        footView.findViewById(R.id.loading).setVisibility(View.GONE);
        TextView loading_tips = (TextView) footView.findViewById(R.id.loading_tips);
        loading_tips.setTextSize(12.0F);
        loading_tips.setText(mContext.getString(R.string.no_loading_public));
        footView.setVisibility(View.GONE);
        footViewParent.addView(footView);
        listContainer.addView(footViewParent);

        // Pull to refresh is off, so pages arrive only through onLoadMore and the first request
        // from initListeners.
        getRefreshLayout().setEnableRefresh(false);
        bindListeners();
    }

    private void bindListeners() {
        takePictureLayout.setOnClickListener(this);
        photoAlbumLayout.setOnClickListener(this);
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                // Retries with the current pageNum, so a failed page is requested again.
                requestCoverImageList();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // The position indexes coverImageList directly; the item travels as a Serializable
                // under the key that CoverImageDetailsFragment reads.
                bundle.putSerializable("COVER_IMAGE_INFO", coverImageList.get(position));
                openFragment(bundle, new CoverImageDetailsFragment());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_cover_image_photo_album_upload:
                // Both choices ask for camera and storage permissions first; the picked or
                // captured image comes back through onActivityResult.
                PermissionRequests.requestCameraStorage(mContext, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DeviceUtil.openPhotos(CoverImageFragment.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToastLong(CoverImageFragment.this.getString(R.string.permissons_can_not_get_image));
                    }
                });
                break;
            case R.id.rl_cover_image_take_picture:
                PermissionRequests.requestCameraStorage(mContext, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DeviceUtil.openCamera(CoverImageFragment.this);
                    }

                    @Override
                    public void onDenied(String permission) {
                        ToastUtil.showToastLong(CoverImageFragment.this.getString(R.string.permissons_can_not_camera));
                    }
                });
                break;
        }
    }

    @Override
    public void initListeners() {
        // The list is created once and shared with the adapter, and each page is appended to it;
        // the first page request also starts here.
        coverImageList = new ArrayList<>();
        adapter = new CoverImageAdapter(mContext, coverImageList);
        gridView.setAdapter(adapter);

        requestCoverImageList();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);
        // When offline, the load-more indicator is finished so it does not keep spinning, and
        // pageNum is left unchanged.
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            // Once an empty page has set noMoreData, further load more calls send nothing.
            if (!noMoreData) {
                // The page only advances when a request is sent, so repeated load more after the
                // end leaves pageNum unchanged.
                // After a failed page, the same page is asked for again.
                if (!lastPageFailed) pageNum += 1;
                requestCoverImageList();
            }
        } else {
            finishRefreshAndLoadMore();
            ToastUtil.showToastShort(getString(R.string.error_network));
        }
    }

    private void requestCoverImageList() {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("page", pageNum);
        // Request code 1, with an empty progress text, is handled by the paging branch of
        // networkCallBack.
        httpPost(1, "", ResponseParser.buildRequest("027004", 1, attrsObj, null));
    }

    private void uploadCoverImage(String coverImagePath) {
        // Request code 2 uploads the cropped temp file; its response carries the stored file path.
        uploadFile(2, "", null, new File(coverImagePath));
    }

    private void setBackgroundImage(String imageUrl) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("backgroundImg", imageUrl);
        // Request code 3 sends the uploaded path as "backgroundImg"; its response finishes the
        // upload chain.
        httpPost(3, "", ResponseParser.buildRequest("027002", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Example: if page 2 fails, lastPageFailed is true, so the next onLoadMore keeps
                // pageNum at 2 and asks for page 2 again.
                lastPageFailed = message.response.code != 0;
                if (message.response.code == 0) {
                    emptyView.setVisibility(View.GONE);
                    JsonObject domainsObj = message.response.domains;
                    CoverImageListInfo imageListInfo = JsonUtils.parserJSONObject(domainsObj.toString(), CoverImageListInfo.class);
                    List<CoverImageInfo> imageList = imageListInfo.getInfos();
                    // A null list changes nothing, an empty list marks the end and disables load
                    // more, and a non-empty list is appended. For example, if page 0 returns 10
                    // items and page 1 returns none, the grid keeps 10 items and the footer shows.
                    if (imageList != null) {
                        if (imageList.size() > 0) {
                            coverImageList.addAll(imageList);
                            adapter.updateData(coverImageList);
                        } else {
                            noMoreData = true;
                            getRefreshLayout().setEnableLoadMore(false);
                        }
                    }
                } else {
                    // The error view is shown on any failed page, even when earlier pages are
                    // already in the grid.
                    emptyView.showErrorView();
                    ToastUtil.showToastShort(message.response.msg);
                }
                // Both branches end the loading indicator, and the footer is shown only after the
                // end has been reached.
                finishRefreshAndLoadMore();
                if (noMoreData)
                    footView.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (message.response.code == 0) {
                    JsonObject attrsObj = message.response.attrs;
                    // Only the "filepath" attribute of the upload response is passed on to request
                    // 3.
                    if (attrsObj.has("filepath")) {
                        String imageUrl = attrsObj.get("filepath").getAsString();
                        setBackgroundImage(imageUrl);
                    }
                } else {
                    // The dialog is closed here because a failed upload means request 3 is never
                    // sent.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showToastLong(getString(R.string.cover_image_set_fail_warning));
                }
                break;
            case 3:
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (message.response.code == 0) {
                    // The content "CoverImageFragment" makes this fragment's own onEventMainThread
                    // ignore the event, while other subscribers still see a type 1 event with the
                    // new cover path.
                    String toPath = ImageUtil.getCoverImagePath();
                    ImageCutUtil.saveCropImage(croppedBitmap, toPath);
                    EventBus.getDefault().post(new MsgEvent(toPath, "CoverImageFragment", new Date(), 1));
                    ToastUtil.showToastLong(getString(R.string.cover_image_set_success_warning));
                    finishFragment();
                } else {
                    ToastUtil.showToastLong(getString(R.string.cover_image_set_fail_warning));
                }
                break;
        }
    }

    /**
     * Receives what 10 from CropImageFragment, with the cropped JPEG bytes in obj.
     */
    private Handler cropResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    byte[] bis = (byte[]) msg.obj;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                    if (bitmap != null) {
                        String toPath = ImageUtil.getCutImageTempPath();//get the path to save cliped image .
                        // The upload starts only if the temp file was written. croppedBitmap is
                        // decoded a second time from the same bytes and kept for saving after
                        // request 3.
                        if (ImageCutUtil.saveCropImage(bitmap, toPath)) {
                            croppedBitmap = BitmapFactory.decodeByteArray(bis, 0, bis.length);
                            progressDialog = DialogHelper.showMessage(mContext, R.string.save_image_progress_warning);
                            progressDialog.setCancelable(false);
                            uploadCoverImage(toPath);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * @param imageUri Uri of the image to crop
     */
    private void cropPickedImage(Uri imageUri) {
        // The Uri is turned into an absolute file path before CropImageFragment is opened, because
        // that fragment reads a path, not a Uri.
        Bundle bundle = new Bundle();
        bundle.putString("CROP_IMAGE_PATH", ImageUtil.getImageAbsolutePath(mContext, imageUri));
        openFragment(bundle, new CropImageFragment(cropResultHandler));
    }

    /**
     * Closes this screen when another sender posts a type 1 event, for example
     * CoverImageDetailsFragment after setting a cover, which posts empty content.
     */
    public void onEventMainThread(MsgEvent event) {
        if (event.type == 1 && !"CoverImageFragment".equals(event.content)) {
            finishFragment();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // camera
                case 20101:
                    // The camera result is read from the fixed file at AppKeys.cacheCr rather than
                    // from the intent.
                    File temp = new File(AppKeys.cacheCr);
                    Uri cameraUri = Uri.fromFile(temp);
                    if (cameraUri != null) {
                        cropPickedImage(cameraUri);
                    }
                    break;
                // photo album
                case 20102:
                    // The album result arrives as a Uri in the returned intent.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        cropPickedImage(photoUri);
                    }
                    break;
            }
        }
    }
}
