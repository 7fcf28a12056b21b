/*
 * Edits the images of one credit document. onCreate merges the document's stored image urls with
 * newly chosen local paths into two parallel lists, imagePaths and localFlags, and showImages
 * draws one row per entry. Pressing the title-bar button requests an upload token (request 1).
 * uploadImages then sends each local entry and swaps it for a hosted url, and saveCredit posts the
 * document (request 2) only once every upload has answered and none failed. networkCallBack routes
 * both responses by request code; after a successful save it writes the urls back into
 * creditModel, posts the event and finishes.
 */
package com.dorravex.OAConnect.ui.note.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.QiNiuUploadBll;
import com.dorravex.OAConnect.model.eventbus.domain.contacts.AddCreditNoteEvent;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.image.ImageShowBigActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RandomUtils;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 赊销资料（证件照片）
 * Extras: archiveId, intent_credit_model_key (the document) and, after taking or picking photos,
 * intent_upload_list (local paths). The new photos replace the document's images in order. 保存
 * uploads them to Qiniu (token 025008), saves the document with 103004 and posts
 * AddCreditNoteEvent with the updated document.
 */
public class NoteAddCreditActivity extends BaseNetWorkActivity implements View.OnClickListener {

    /**
     * Prefix joined to the key of each uploaded image to form the url stored in imagePaths and
     * sent with the document.
     */
    private static final String IMAGE_HOST = "https://images.example/";

    private LinearLayout imagesLayout;
    private TextView tipsText;

    private String archiveId;
    private NoteCreditModel creditModel;
    /**
     * One entry per image of the document: a local path still to upload, or the uploaded url.
     */
    private List<String> imagePaths = new ArrayList<>();
    /**
     * Parallel to imagePaths, where true marks an entry still to upload; both lists must keep the
     * same size because every loop indexes them together.
     */
    private List<Boolean> localFlags = new ArrayList<>();
    /**
     * Number of upload callbacks received in the current batch, failures included; uploadImages
     * resets it and compares it with the batch total to know when the last upload has answered.
     */
    private int uploadedCount = 0;
    /**
     * Set by any failed upload in the batch, so the final callback shows an error instead of
     * saving; it is reset at each new batch.
     */
    private boolean uploadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_add_credit);
        Intent intent = getIntent();
        archiveId = intent.getStringExtra("archiveId");
        creditModel = (NoteCreditModel) intent.getSerializableExtra("intent_credit_model_key");
        // A missing extra still leaves an empty document, so the loops below and saveCredit can
        // read creditModel without null checks.
        if (creditModel == null) {
            creditModel = new NoteCreditModel();
        }
        for (NoteCreditModel.CreditImagesData data : creditModel.imageList) {
            // A null url is stored as empty, so showImages draws that slot as not uploaded.
            imagePaths.add(data.url == null ? "" : data.url);
            localFlags.add(false);
        }
        ArrayList<String> uploadList = intent.getStringArrayListExtra("intent_upload_list");
        if (uploadList != null) {
            // New paths overwrite stored slots by position and extend the list past them. For
            // example, two stored images and three new paths give three local entries, while one
            // new path leaves the second stored url marked as uploaded.
            for (int i = 0; i < uploadList.size(); i++) {
                if (i < imagePaths.size()) {
                    imagePaths.set(i, uploadList.get(i));
                    localFlags.set(i, true);
                } else {
                    imagePaths.add(uploadList.get(i));
                    localFlags.add(true);
                }
            }
        }

        initTitleBarBtn(creditModel.title, getString(R.string.save));
        imagesLayout = (LinearLayout) findViewById(R.id.ll_note_credit_images);
        tipsText = (TextView) findViewById(R.id.tv_note_credit_tips);
        bar_btn.setOnClickListener(this);
        // Saving is offered only when at least one entry is local; a document opened without new
        // photos can only be viewed.
        bar_btn.setVisibility(localFlags.contains(true) ? View.VISIBLE : View.GONE);
        showImages();
    }

    private void showImages() {
        imagesLayout.removeAllViews();
        boolean hasImage = false;
        // Rows are rebuilt from scratch. Empty slots get a placeholder and no click listener, so
        // only rows that have a path carry the index tag that onClick relies on.
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            View itemView = inflater.inflate(R.layout.item_note_credit_image, imagesLayout, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.iv_note_credit_image);
            TextView stateText = (TextView) itemView.findViewById(R.id.tv_note_credit_image_state);
            if (TextUtils.isEmpty(path)) {
                imageView.setImageResource(R.drawable.image_data_empty);
                stateText.setText(R.string.note_credit_not_uploaded);
            } else {
                hasImage = true;
                GlideUtils.loadImage(path, imageView);
                stateText.setText(localFlags.get(i) ? R.string.note_credit_to_upload : R.string.note_credit_uploaded);
                imageView.setTag(i);
                imageView.setOnClickListener(this);
            }
            imagesLayout.addView(itemView);
        }
        // The tips text shows only when no slot has a path, which includes a document with no
        // images at all.
        tipsText.setVisibility(hasImage ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bar_btn) {
            // The button stays disabled until the token request, an upload or the save fails, so a
            // second tap cannot start a parallel batch.
            bar_btn.setEnabled(false);
            requestUploadToken();
        } else if (v.getTag() instanceof Integer) {
            // The viewer receives only non-empty paths, so its indices can differ from slot
            // indices; for that reason the tapped image is passed by its path.
            ArrayList<String> urls = new ArrayList<>();
            for (String path : imagePaths) {
                if (!TextUtils.isEmpty(path)) {
                    urls.add(path);
                }
            }
            Intent in = new Intent(mContext, ImageShowBigActivity.class);
            in.putStringArrayListExtra("imageUrls", urls);
            in.putExtra("type", "note");
            in.putExtra("imageUri", imagePaths.get((Integer) v.getTag()));
            startActivity(in);
        }
    }

    // 上传图片所需token
    private void requestUploadToken() {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("type", "image");
        attrsObj.addProperty("bucket", "mobile-image");
        // Request code 1 sends the answer through networkCallBack to uploadImages.
        httpPost(1, getString(R.string.loading_public) + "uncancel", ResponseParser.buildRequest("025008", 1, attrsObj, null));
    }

    /**
     * 上传本地图片，全部完成后保存资料
     */
    private void uploadImages(String token) {
        // Counters are reset so that a retry after a failed batch counts from zero. Entries
        // uploaded in an earlier try already have their flag cleared and are skipped.
        uploadedCount = 0;
        uploadFailed = false;
        // total is fixed before any upload starts, so flags cleared by callbacks do not change the
        // target count.
        final int total = localCount();
        showProgressBar(false);
        for (int i = 0; i < imagePaths.size(); i++) {
            if (!localFlags.get(i)) {
                continue;
            }
            final int index = i;
            // Each upload gets its own key, built from the current time and six random characters
            // and then Base64 encoded; it is used when the response carries no key.
            final String key = StringUtil.EncodeBase64String(System.currentTimeMillis() + RandomUtils.getRandomNumbersAndLetters(6));
            QiNiuUploadBll.create(mContext).uploadFileWithHandler(imagePaths.get(i), token, key, new UpCompletionHandler() {
                @Override
                public void complete(String resultKey, ResponseInfo info, JSONObject response) {
                    // The count goes up before the result is checked, so failed uploads also bring
                    // the batch to completion.
                    uploadedCount++;
                    if (info != null && info.isOK()) {
                        String imageKey = key;
                        try {
                            if (response != null && response.has("key")) {
                                imageKey = response.getString("key");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The slot now holds a hosted url and is no longer local, so a later retry
                        // skips it.
                        imagePaths.set(index, IMAGE_HOST + imageKey);
                        localFlags.set(index, false);
                    } else {
                        uploadFailed = true;
                        MyLogUtil.e(initTag() + "---upload failed:" + (info == null ? "" : info.error));
                    }
                    // Only the callback that brings the count to total decides the outcome. Any
                    // failure re-enables the button so the remaining local images can be retried;
                    // otherwise the document is saved.
                    if (uploadedCount == total) {
                        dismissProgressBar();
                        if (uploadFailed) {
                            ToastUtil.showToastShort(getString(R.string.chat_file_up_fail));
                            bar_btn.setEnabled(true);
                        } else {
                            saveCredit();
                        }
                    }
                }
            });
        }
    }

    /**
     * Counts the entries still flagged local; uploadImages uses it as the batch size.
     */
    private int localCount() {
        int count = 0;
        for (Boolean local : localFlags) {
            if (local) {
                count++;
            }
        }
        return count;
    }

    // 保存资料
    private void saveCredit() {
        // Sends every slot, newly uploaded or already stored, with the stored image id at the same
        // position. Slots past the original image list are sent with an empty id.
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("toArchiveId", archiveId);
        attrsObj.addProperty("id", creditModel.id);
        attrsObj.addProperty("title", creditModel.title);
        JsonArray images = new JsonArray();
        for (int i = 0; i < imagePaths.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i < creditModel.imageList.size() ? creditModel.imageList.get(i).id : "");
            image.addProperty("url", imagePaths.get(i));
            images.add(image);
        }
        attrsObj.add("images", images);
        // Request code 2 sends the answer to the save branch of networkCallBack.
        httpPost(2, getString(R.string.loading_public) + "uncancel", ResponseParser.buildRequest("103004", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    // A successful token response starts the uploads; any other code shows the
                    // server message and lets the user tap again.
                    uploadImages(message.response.attrs.get("token").getAsString());
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    bar_btn.setEnabled(true);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // The saved urls are copied into creditModel, with new entries appended for
                    // slots past its original images, so the event carries the document as it was
                    // just saved.
                    for (int i = 0; i < imagePaths.size(); i++) {
                        if (i < creditModel.imageList.size()) {
                            creditModel.imageList.get(i).url = imagePaths.get(i);
                        } else {
                            NoteCreditModel.CreditImagesData data = new NoteCreditModel.CreditImagesData();
                            data.url = imagePaths.get(i);
                            creditModel.imageList.add(data);
                        }
                    }
                    EventBus.getDefault().post(new AddCreditNoteEvent(creditModel));
                    ToastUtil.showToastShort(getString(R.string.note_credit_save_success));
                    finish();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                    bar_btn.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
}
