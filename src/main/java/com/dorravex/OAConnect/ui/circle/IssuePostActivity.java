/*
 * Lets the user compose a circle post in one of six forms, or share an article or image into a
 * circle, then uploads any images and sends the post. onCreate reads the intent extras, initViews
 * shows the form section for the chosen mode, and bindListeners wires image picking, the emoji
 * panel and the submit button. Picked or cropped images go into two parallel lists: imageUrls for
 * display and uploadPaths for upload. On submit, onClick validates the fields and calls
 * submitPost. Images are uploaded first, and the handler's message 200 calls sendPost.
 * networkCallBack then handles request code 1 by posting a CircleNoteMsgEvent and finishing.
 */
package com.dorravex.OAConnect.ui.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.ChatFacePageAdapter;
import com.dorravex.OAConnect.adapter.EmojiGridAdapter;
import com.dorravex.OAConnect.adapter.image.PostImageAdapter;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.bll.VideoUploader;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.permissions.PermissionCallback;
import com.dorravex.OAConnect.manager.permissions.PermissionRequests;
import com.dorravex.OAConnect.model.SharePublicAccountModel;
import com.dorravex.OAConnect.model.circle.circle_list_model;
import com.dorravex.OAConnect.model.circle.circle_note_normal_model;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.MsgEvent;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.control.ScrollView_GridView;
import com.dorravex.OAConnect.ui.image.ChooseImageActivity;
import com.dorravex.OAConnect.ui.image.ShowChooseImageActivity;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.SmileyParser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageCutUtil;
import com.dorravex.OAConnect.util.image.ImageUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the title-bar button, the bottom bar and the salary row itself, and watches
 * the root layout's size changes to tell when the soft keyboard opens or closes.
 */
public class IssuePostActivity extends BaseNetWorkActivity implements View.OnClickListener, View.OnLayoutChangeListener {
    /**
     * The adapter is given this same list object, so every add or remove here must be followed by
     * notifyDataSetChanged for the grid to match.
     */
    private List<String> imageUrls = new ArrayList<>(); //用于显示图片
    /**
     * Kept in step with imageUrls by paired add and remove calls; its size alone decides whether
     * submitPost uploads first or sends straight away.
     */
    private List<String> uploadPaths = new ArrayList<>(); //用于记录最后要上传的图片

    private RelativeLayout rootLayout;
    private EditText titleEdit; //贴子标题
    private EditText contentEdit; //贴子内容
    private TextView shareTitleText; //文章标题
    private ImageView shareIcon; //文章icon
    private ScrollView_GridView imageGrid; //图片列表
    private RelativeLayout shareLayout;  //文章布局
    private PostImageAdapter imageAdapter; //图片适配器

    private LinearLayout postBottomLayout; //底部表情按钮的工具栏
    private RelativeLayout botFaceLayout; //显示表情按钮的布局
    private RelativeLayout botKeyboardLayout; //显示键盘按钮的布局
    /**
     * Set once when the instance is created: the integer stored under that key, divided by three
     * with integer division, e.g. 1800 gives 600 and 1000 gives 333. With the default 0 the
     * threshold is 0, so any size change of at least one pixel counts as the keyboard moving.
     */
    private int keyboardThreshold = ShareUtilMain.getInt("a2", 0) / 3; //用于判断是否弹起键盘和隐藏键盘

    private View zhubingView; //专业布局
    private View wenzhenView; //问诊布局
    private View gongyingView; //供应布局
    private View normalView; //默认布局
    private RelativeLayout zhubingLayout; //专业-预期薪资label
    private TextView zbTitleText;  //专业-薪资tv
    private EditText wzTitleEdit; //问诊-标题
    /**
     * 1 means compose and 2 means share. Any other value leaves the default layout and makes the
     * submit branch in onClick do nothing.
     */
    private int from; //标识来自发表还是分享
    /**
     * Read from the "i2" extra. In share mode this value is ignored for the sent type, because
     * onClick submits with type 1.
     */
    private int postType = 1; //1动态 2猪病专业 3问诊 4求购 5供应 6技术
    private EditText productNameEdit; //供应-商品名称
    private EditText quantityEdit; //供应-商品数量
    private EditText unitPriceEdit; //供应-商品单价
    private EditText phoneEdit; //供应-联系电话


    //表情相关的变量声明
    private LinearLayout faceLayout; //表情主布局
    private ViewPager facePager;
    private List<GridView> faceGridViews;
    private LinearLayout indicatorGroup;
    // 表情显示名字数组
    private String[] emojiNameArray;
    private List<String> emojiNames;

    private OptionDialogHelper optionDialog;
    /**
     * One-based index of the chosen stage option, sent as sickPhase for type 2. It stays 0 until
     * the user picks an option.
     */
    private int salaryIndex;

    /**
     * Used only to prefill the contact phone for types 4 and 5 when it is not empty.
     */
    private String userMobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post);

        // Read before initViews, because the type 4 and 5 branches there prefill the phone field
        // from it.
        userMobile = LoginConfigStore.load().getLoginUserInfo().getmobilePhone();
        Intent in = getIntent();
        from = in.getIntExtra("from", 1);
        shareModel = (SharePublicAccountModel) in.getSerializableExtra("shareModel");
        // circleId goes into the request attrs and into the list model posted after a successful
        // send.
        circleId = in.getStringExtra("i1");
        postType = in.getIntExtra("i2",1);

        // initViews must run first, because bindListeners attaches listeners to the views it looks
        // up.
        initViews();
        bindListeners();
    }

    /**
     * Returns true. The MsgEvent handler further down relies on this class receiving events.
     */
    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so onLayoutChange sees the root view resize when the keyboard
        // appears.
        rootLayout.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onPause() {
        // Hides the soft keyboard from the content field before the activity leaves the
        // foreground.
        Utils.hideSoftInputEditText(mContext,contentEdit);
        super.onPause();
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        postBottomLayout = (LinearLayout) findViewById(R.id.post_bottom);
        botFaceLayout = (RelativeLayout) findViewById(R.id.bot_face);
        botKeyboardLayout = (RelativeLayout) findViewById(R.id.bot_keybor);

        titleEdit = (EditText) findViewById(R.id.cir_title);
        contentEdit = (EditText) findViewById(R.id.cir_content);
        shareTitleText = (TextView) findViewById(R.id.text);
        shareIcon = (ImageView) findViewById(R.id.icon);
        imageGrid = (ScrollView_GridView) findViewById(R.id.cir_image);
        shareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        zhubingView = findViewById(R.id.zhubing);
        zhubingLayout = (RelativeLayout) findViewById(R.id.zhubing_layout);
        wenzhenView = findViewById(R.id.wenzhen);
        gongyingView = findViewById(R.id.gongying);
        normalView = findViewById(R.id.normal);
        zbTitleText = (TextView) findViewById(R.id.zb_title);
        wzTitleEdit = (EditText) findViewById(R.id.wz_title);

        phoneEdit = (EditText) findViewById(R.id.ed_dh);
        productNameEdit = (EditText) findViewById(R.id.ed_mc);
        quantityEdit = (EditText) findViewById(R.id.ed_sl);
        unitPriceEdit = (EditText) findViewById(R.id.ed_dj);


        // The adapter receives imageUrls itself rather than a copy, which is why list changes
        // elsewhere only need notifyDataSetChanged.
        imageAdapter = new PostImageAdapter(mContext,imageUrls ,true);
        imageGrid.setAdapter(imageAdapter);
        optionDialog = new OptionDialogHelper(mContext);

        // The emoji pager is built before the mode switch, so it exists in every form.
        initFacePager();

        // Compose mode: each post type reveals its own section, hides normalView where needed, and
        // sets the content hint. Type 4 also hides the image grid, so no images can be added. An
        // unknown type shows a toast and finishes, but the title bar is still set up with an empty
        // title.
        if (from == 1) {
            String str ="";
            imageGrid.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            switch (postType) {
                case 1:
                    str = getString(R.string.circle_post_title);
                    break;
                case 2:
                    str = getString(R.string.zhubing_title_tips);
                    zhubingView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);
                    contentEdit.setHint(getString(R.string.zhubing_content_hiht));
                    break;
                case 3:
                    str = getString(R.string.wenzhen_title_tips);
                    wenzhenView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);
                    contentEdit.setHint(getString(R.string.wenzhi_content_hiht));
                    wzTitleEdit.setHint(getString(R.string.wenzhen_title_hiht));
                    break;
                case 4:
                    str = getString(R.string.qiugou_title_tips);
                    gongyingView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);
                    imageGrid.setVisibility(View.GONE);
                    contentEdit.setHint(getString(R.string.qiugou_content_hiht));
                    if(!TextUtils.isEmpty(userMobile)){
                        phoneEdit.setText(userMobile);
                    }
                    break;
                case 5:
                    str = getString(R.string.gongying_title_tips);
                    gongyingView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);
                    contentEdit.setHint(getString(R.string.gongying_content_hiht));
                    if(!TextUtils.isEmpty(userMobile)){
                        phoneEdit.setText(userMobile);
                    }
                    break;
                case 6:
                    str = getString(R.string.jishu_title_tips);
                    wenzhenView.setVisibility(View.VISIBLE);
                    normalView.setVisibility(View.GONE);
                    contentEdit.setHint(getString(R.string.jishu_content_hiht));
                    wzTitleEdit.setHint(getString(R.string.jishu_title_hiht));
                    break;
                default:
                    ToastUtil.showToastLong(R.string.circle_post_type_unsupport);
                    finish();
                    break;
            }
            // Sets the title bar's title to the type-specific text chosen above and the button
            // label to the post confirmation text.
            initTitleBarBtn(str, getString(R.string.circle_post_sure));
        } else if (from == 2) {
            initTitleBarBtn(getString(R.string.circle_share_title), getString(R.string.circle_share_btn_sure));

            // Share type 2 is treated as an image share: the grid stays visible and
            // showShareContent adds the image. Every other share type shows the article card
            // instead. With a null model, neither branch runs and only the title bar is set.
            if (shareModel != null) {
                if (shareModel.getShareType() == 2) {
                    imageGrid.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.GONE);
                } else {
                    normalView.setVisibility(View.GONE);
                    imageGrid.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.VISIBLE);
                }
            }
            showShareContent();
        }
    }

    /**
     * Loads the emoji display names. The array is indexed in onFaceSelected, and its list view
     * answers contains lookups when a whole emoji token is deleted. The pages are then built.
     */
    private void initFacePager(){
        faceGridViews = new ArrayList<>();
        facePager = (ViewPager) findViewById(R.id.vpChatFace);
        facePager.setOnPageChangeListener(new FacePageChangeListener());

        faceLayout = (LinearLayout) findViewById(R.id.linLayChatFace);

        emojiNameArray = getResources().getStringArray(
                R.array.emoji_name_ch);
        emojiNames = Arrays.asList(emojiNameArray);

        initFacePages();
    }

    /**
     * Keeps the index of the highlighted dot. On each page change, it resets the old dot to normal
     * and highlights the new one. The index starts at 0 to match initFacePages, which highlights
     * the first dot.
     */
    private class FacePageChangeListener implements ViewPager.OnPageChangeListener {
        private int selectedIndicator = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            ((ImageView) indicatorGroup.getChildAt(selectedIndicator))
                    .setImageResource(R.drawable.indicator_chat_face_normal);
            ((ImageView) indicatorGroup.getChildAt(position))
                    .setImageResource(R.drawable.indicator_chat_face_selector);

            selectedIndicator = position;
        }

    }

    /**
     * Splits the emoji set into pages of 20 with a ceiling division, e.g. 45 emoji give ceil(2.25)
     * = 3 pages. Each page is a GridView whose adapter is told its page index. Its clicks pass the
     * grid position and the cell's tag to onFaceSelected.
     */
    private void initFacePages() {
        faceGridViews.clear();

        int APP_PAGE_SIZE = 20;
        int pageCount = (int) Math.ceil(ChatUtil.EMOJI_ARRAY.size()
                / (double) APP_PAGE_SIZE);
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) GridView.inflate(mContext,
                    R.layout.chat_face_grid, null);
            gridView.setAdapter(new EmojiGridAdapter(mContext, i, APP_PAGE_SIZE));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The cell's tag holds an emoji resource id as text. It is parsed to an int so
                    // onFaceSelected can find it in EMOJI_ARRAY.
                    onFaceSelected(parent, position, Integer.parseInt(view.getTag()
                            .toString()));
                }
            });
            faceGridViews.add(gridView);
        }

        ChatFacePageAdapter mFacePageAdapter = new ChatFacePageAdapter(faceGridViews);
        facePager.setAdapter(mFacePageAdapter);
        mFacePageAdapter.notifyDataSetChanged();

        indicatorGroup = (LinearLayout) findViewById(R.id.indicator_group);
        // Indicator dots are added only when there is more than one page. Each is 5dp square, and
        // every dot after the first gets an 8dp left margin. The first starts highlighted.
        ImageView[] imageViews = new ImageView[pageCount];
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                ImageView imageView = new ImageView(mContext);
                imageViews[i] = imageView;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DeviceUtil.dp2px(5), DeviceUtil.dp2px(5));
                if (i == 0) {
                    imageViews[i].setImageResource(R.drawable.indicator_chat_face_selector);
                } else {
                    imageViews[i].setImageResource(R.drawable.indicator_chat_face_normal);
                    lp.leftMargin = DeviceUtil.dp2px(8);
                }
                indicatorGroup.addView(imageViews[i], lp);

            }
        }
    }

    /**
     * The last cell of every page acts as delete. When the cursor is past 0 and the text is not
     * empty, it looks back for the last "[" before the cursor. If the text from there to the
     * cursor is a known emoji name, the whole token is removed, e.g. "[" at 2 and cursor at 9
     * delete characters 2 to 8. Otherwise one character before the cursor is removed. Any other
     * cell inserts an emoji at the cursor.
     */
    private void onFaceSelected(AdapterView<?> parent, int position, int imgRes) {
        Editable mEditable = contentEdit.getText();
        int selectIndex = contentEdit
                .getSelectionStart();
        if (position == parent.getCount() - 1) {
            if (selectIndex != 0) {

                String body = contentEdit.getText()
                        .toString();
                if (!TextUtils.isEmpty(body)) {
                    String tempStr = body.substring(0, selectIndex);
                    int i = tempStr.lastIndexOf("[");
                    if (i != -1) {
                        CharSequence cs = tempStr
                                .subSequence(
                                        i,
                                        selectIndex);
                        // String.subSequence returns a String, so this contains check compares by
                        // string equality against the name list.
                        if (emojiNames.contains(cs)) {
                            contentEdit.getEditableText()
                                    .delete(i,
                                            selectIndex);
                            return;
                        }
                    }
                    contentEdit.getEditableText()
                            .delete(tempStr.length() - 1, selectIndex);

                }
            }
        } else {
            // Looks up the resource id's index in EMOJI_ARRAY and takes the display name at that
            // same index. This relies on both arrays sharing one order. The name is turned into
            // spanned text and inserted at the cursor.
            mEditable
                    .insert(selectIndex, SmileyParser
                            .getInstance()
                            .addSmileySpans3(
                                    emojiNameArray[ChatUtil.EMOJI_ARRAY
                                            .indexOf(Integer.valueOf(imgRes))]));

        }
    }

    /**
     * Set from the "shareModel" extra. It stays null in compose mode unless the caller passes one.
     */
    private SharePublicAccountModel shareModel;
    private String circleId;

    /**
     * An image share adds its image URL to both lists, so it is uploaded like a picked image.
     * Other share types fill the card's title and load the icon with Glide, falling back to the
     * default drawable when the model's imgurl field is empty.
     */
    private void showShareContent() {
        if (shareModel != null) {

            if (shareModel.getShareType() == 2) {
                imageUrls.add(shareModel.getimgurl());
                imageAdapter.notifyDataSetChanged();
                uploadPaths.add(shareModel.getimgurl());
            } else {
                shareTitleText.setText(shareModel.gettitle());

                if (!TextUtils.isEmpty(shareModel.imgurl)) {
                    GlideUtils.loadImage(shareModel.getimgurl(),
                                    shareIcon);
                } else {
                    shareIcon.setImageResource(R.drawable.image_defalut);
                }
            }

        }
    }

    /**
     * Wires the title-bar button, the two bottom-bar buttons and the stage row to onClick, and
     * sets up the grid, adapter, dialog and focus listeners.
     */
    private void bindListeners() {
        bar_btn.setOnClickListener(this);
        botFaceLayout.setOnClickListener(this);
        botKeyboardLayout.setOnClickListener(this);
        zhubingLayout.setOnClickListener(this);

        // A tap on an existing image opens the preview at that position with the full list. A tap
        // past the last image, or any tap while the list is empty, asks for camera and storage
        // permission and then shows the camera-or-photo dialog. The bottom bar is reset first in
        // every case.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resetBottomBar();
                if ((imageUrls != null && imageUrls.size() > 0)) {
                    if (position < imageUrls.size()) {
                        Intent in = new Intent(IssuePostActivity.this, ShowChooseImageActivity.class);
                        in.putExtra("position", position);
                        // The cast holds because imageUrls is created as an ArrayList.
                        in.putStringArrayListExtra("imageList", (ArrayList<String>) imageUrls);
                        startActivity(in);
                    } else {
                        PermissionRequests.requestCameraStorage(IssuePostActivity.this, new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                optionDialog.showCameraOrPhoto();
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                            }
                        });
                    }
                } else {
                    PermissionRequests.requestCameraStorage(IssuePostActivity.this, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            optionDialog.showCameraOrPhoto();
                        }

                        @Override
                        public void onDenied(String permission) {
                            ToastUtil.showToastLong(getString(R.string.Permissons_Not_Camra));
                        }
                    });
                }
            }
        });

        // Removes a deleted image from both the display list and the upload list, so it is neither
        // shown nor uploaded.
        imageAdapter.setDeleteListener(new PostImageAdapter.OnImageDeleteListener() {
            @Override
            public void onDelete(String imageUrl) {
                if (imageUrls.contains(imageUrl)) {
                    imageUrls.remove(imageUrl);
                }
                if (imageAdapter != null) imageAdapter.notifyDataSetChanged();

                if (uploadPaths.contains(imageUrl)) uploadPaths.remove(imageUrl);
            }
        });

        // The item's tag says which dialog produced the click. Tag 2 is the stage list: position 0
        // stores salaryIndex 1 and shows the first label. Tag -1 opens ChooseImageActivity with
        // the current image count, and its result comes back under request code 100.
        optionDialog.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                int id = (Integer) obj;
                if (id == 2) {
                    salaryIndex = position + 1;
                    zbTitleText.setText(getResources().getStringArray(R.array.zhubing_post_expected_salary)[position]);
                } else if (id == -1) {
                    Intent in = new Intent(IssuePostActivity.this, ChooseImageActivity.class);
                    in.putExtra("imageSize", imageUrls.size());
                    startActivityForResult(in, 100);
                }
            }
        });

            //标题获取焦点时隐藏底部工具栏
            titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(v.getId() == titleEdit.getId() && hasFocus){
                        postBottomLayout.setVisibility(View.GONE);
                    }else{
                        postBottomLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

    }

    /**
     * Dispatches by view id: the submit button, the emoji button, the keyboard button and the
     * stage row.
     */
    @Override
    public void onClick(View v) {

        // Submit: runs the checks for the current mode and type. The first failing check shows a
        // toast and stops, and only when all pass does submitPost run. Type 1 needs a title plus
        // either content or at least one image.
        if (v.getId() == R.id.bar_btn) {
            resetBottomBar();
            if (from == 1) {
                if (postType == 1) {
                    if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("发贴标题不能为空");
                    } else {
                        String content = contentEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(content) && uploadPaths.size() == 0) {
                            ToastUtil.showToastShort("内容和图片不能都为空");
                        } else {
                            submitPost(postType);
                        }
                    }
                } else if (postType == 2) {
                    // Type 2 needs a chosen stage, checked through the label text, plus content.
                    if (TextUtils.isEmpty(zbTitleText.getText())) {
                        ToastUtil.showToastShort("请选择猪病阶段");
                    } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("发贴内容不能为空");
                    } else {
                        submitPost(postType);
                    }
                } else if (postType == 3||postType == 6) {
                    // Types 3 and 6 share one form and need its title plus content.
                    if (TextUtils.isEmpty(wzTitleEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("标题不能为空");
                    } else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("发贴内容不能为空");
                    } else {
                        submitPost(postType);
                    }
                } else if(postType == 5){
                    // Type 5 checks, in order: name, name length of at least five characters after
                    // trimming (four is rejected), quantity, unit price, phone, phone format, then
                    // content.
                    if(TextUtils.isEmpty(productNameEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下商品名称");
                    }else if(!TextUtils.isEmpty(productNameEdit.getText().toString().trim())&& productNameEdit.getText().toString().trim().length()<5){
                        ToastUtil.showToastShort("商品名称不能少于5个字");
                    }else if(TextUtils.isEmpty(quantityEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下商品数量");
                    }else if(TextUtils.isEmpty(unitPriceEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下商品单价");
                    }else if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下联系电话");
                    }else if(!RegexUtil.isMobileNumber(phoneEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("手机号码不正确");
                    }else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("发贴内容不能为空");
                    }else {
                        submitPost(postType);
                    }
                }else if(postType == 4){
                    // Type 4 runs the same checks as type 5 except the unit price.
                    if(TextUtils.isEmpty(productNameEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下商品名称");
                    }else if(!TextUtils.isEmpty(productNameEdit.getText().toString().trim())&& productNameEdit.getText().toString().trim().length()<5){
                        ToastUtil.showToastShort("商品名称不能少于5个字");
                    }else if(TextUtils.isEmpty(quantityEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下商品数量");
                    }else if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("请写下联系电话");
                    }else if(!RegexUtil.isMobileNumber(phoneEdit.getText().toString().trim())){
                        ToastUtil.showToastShort("手机号码不正确");
                    }else if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        ToastUtil.showToastShort("发贴内容不能为空");
                    }else {
                        submitPost(postType);
                    }
                }
            } else if (from == 2) {
                // In share mode a title is required only for image shares. The post is always
                // submitted as type 1.
                if(shareModel != null && shareModel.getShareType() == 2 && TextUtils.isEmpty(titleEdit.getText().toString().trim())){
                    ToastUtil.showToastShort("发贴标题不能为空");
                }else {
                    submitPost(1);
                }
            }
        } else if (v.getId() == R.id.bot_face) {
            // Hides the keyboard, shows the emoji panel, and swaps the emoji button for the
            // keyboard button.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(botFaceLayout.getWindowToken(), 0);
            faceLayout.setVisibility(View.VISIBLE);
            botFaceLayout.setVisibility(View.GONE);
            botKeyboardLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.bot_keybor) {
            // Reverses the emoji button: closes the panel, focuses the content field and forces
            // the keyboard open, with the window set to resize for it.
            faceLayout.setVisibility(View.GONE);
            botFaceLayout.setVisibility(View.VISIBLE);
            botKeyboardLayout.setVisibility(View.GONE);
            ((Activity) mContext).getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            contentEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
        } else if (v.getId() == R.id.zhubing_layout) {
            // Opens the stage options. The choice comes back through the option dialog listener
            // with tag 2.
            optionDialog.showSalaryOptions();
        }
    }

    /**
     * Shown by submitPost and closed by dismissProgress.
     */
    private MaterialDialog progressDialog;

    /**
     * Disables the submit button and shows a non-cancelable progress dialog, so a post cannot be
     * sent twice. With images, sending waits for the upload, and the handler later calls sendPost
     * with the postType field rather than this type argument. Without images, it sends at once.
     */
    private void submitPost(int type) {
        bar_btn.setEnabled(false);
        progressDialog = DialogHelper.showMessage(mContext, R.string.progress_fasong);
        progressDialog.setCancelable(false);

        if (uploadPaths.size() > 0)
            uploadImages();
        else
            sendPost(type);
    }


    /**
     * Filled by upload position, so slot i matches uploadPaths entry i. A slot left null means
     * that upload did not succeed.
     */
    private String[] postImageUrls;
    private String[] smallImageUrls;

    private StringBuffer uploadedUrlBuffer = new StringBuffer();

    /**
     * Counts finished uploads, whether they succeeded or failed. It is reset for each token so the
     * completion check starts from zero.
     */
    private int uploadedCount = 0;

    /**
     * Gets an upload token. An empty token sends message 404. Otherwise it sizes both URL arrays
     * to the path count and starts one upload per path. Callbacks may finish in any order, and
     * whichever one brings the count up to the path count sends message 200, e.g. with three
     * paths, the third callback to finish sends it.
     */
    private void uploadImages() {
        if (uploadPaths.size() == 0)
            return;
        VideoUploader.create(mContext).requestUploadToken(new VideoUploader.TokenCallback() {
            @Override
            public void getTokenStr(String token) {
                if (TextUtils.isEmpty(token)) {
                    handler.sendEmptyMessage(404);
                } else {
                    uploadedCount = 0;
                    postImageUrls = new String[uploadPaths.size()];
                    smallImageUrls = new String[uploadPaths.size()];
                    for (int i = 0; i < uploadPaths.size(); i++) {
                        final int index = i;
                        VideoUploader.create(mContext).uploadFileWithHandler(uploadPaths.get(i), token, null, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // An upload counts only when the response is OK and carries a key.
                                // The small URL is the full URL with image parameters that limit
                                // the width to 360. A failed upload leaves its slots null, but it
                                // still counts toward completion.
                                if (info.isOK() && response.has("key")) {
                                    try {
                                        String netUrl = "https://cdn.example/" + response.get("key");
                                        String small = netUrl + "?imageView2/0/w/360";
                                        uploadedUrlBuffer.append(netUrl).append(";").append(small).append(",");
                                        postImageUrls[index] = netUrl;
                                        smallImageUrls[index] = small;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                uploadedCount++;
                                if (uploadedCount == uploadPaths.size()) {
                                    Message msg = new Message();
                                    msg.what = 200;
                                    handler.sendMessage(msg);
                                }
                            }
                        });
                    }
                }
            }
        }, "");
    }

    /**
     * Built only by the handler after all uploads succeed. sendPost reads it for the image list,
     * so it is null when no images were uploaded.
     */
    private circle_note_normal_model postNote;

    /**
     * Builds the request: attrs holds the type and circle id, and domain holds imgList and a
     * type-specific detail object. The share icon, summary and link are filled only for non-image
     * shares. For type 1, an empty title falls back to the share title.
     */
    private void sendPost(int type) {
        String shareIcon = "";
        String shareSummary = "";
        String shareUrl = "";
        if (from == 2 && shareModel != null && shareModel.getShareType() != 2) {
            shareIcon = shareModel.getimgurl();
            shareSummary = shareModel.gettitle();
            shareUrl = shareModel.geturl();
        }

        JsonObject attrs = new JsonObject();
        attrs.addProperty("postType", type);
        attrs.addProperty("circleId", circleId);

        JsonObject domain = new JsonObject();
        JsonArray imageArray = new JsonArray();
        if (postNote != null) {
            // Pairs small and full URLs by index into sImg/bImg objects. imgList is sent as an
            // empty array when nothing was uploaded.
            for (int i = 0; i < postNote.getPostImageList().size(); i++) {
                JsonObject sImg = new JsonObject();
                sImg.addProperty("sImg", postNote.getSmallImageList().get(i));
                sImg.addProperty("bImg", postNote.getPostImageList().get(i));
                imageArray.add(sImg);
            }
        }
        domain.add("imgList", imageArray);

        JsonObject detail = new JsonObject();
        detail.addProperty("content", contentEdit.getText().toString().trim());
        if (type == 1) {
            String title = titleEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(shareSummary)) {
                detail.addProperty("title", shareSummary);
            } else {
                detail.addProperty("title", title);
            }
            detail.addProperty("shareIcon", shareIcon);
            detail.addProperty("shareSummary", shareSummary);
            detail.addProperty("shareUrl", shareUrl);
        } else if(type == 2){  //猪病专业
            detail.addProperty("sickPhase",salaryIndex);
        }else if (type == 3||type == 6) {  //问诊  技术
           detail.addProperty("title", wzTitleEdit.getText().toString().trim());
        } else if (type == 4) {   //求购
            detail.addProperty("productName",productNameEdit.getText().toString().trim());
            detail.addProperty("total",quantityEdit.getText().toString().trim());
            detail.addProperty("phone",phoneEdit.getText().toString().trim());
        }
        else if (type == 5) {   //供应
            detail.addProperty("productName",productNameEdit.getText().toString().trim());
            detail.addProperty("total",quantityEdit.getText().toString().trim());
            detail.addProperty("phone",phoneEdit.getText().toString().trim());
            detail.addProperty("unitPrice",unitPriceEdit.getText().toString().trim());
        }
        domain.add("detail", detail);

        // Sends with request code 1, which networkCallBack matches. The request is built a second
        // time only for the log line.
        httpPost(1, "", ResponseParser.buildRequest("020001", 2, attrs, domain));
        MyLogUtil.i("" + ResponseParser.buildRequest("020001", 2, attrs, domain));
    }

    /**
     * Request code 1: on response code 0, closes the progress dialog, reads the new post id,
     * builds a list model from the saved login info, posts a CircleNoteMsgEvent, shows any server
     * message and finishes. On any other code, it shows the server message. The button is enabled
     * again either way.
     */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    dismissProgress();
                    String postId = message.response.attrs.get("postId").toString();

                    circle_list_model model = new circle_list_model();
                    model.setArchiveId(LoginConfigStore.load().getArchiveId());
                    model.setCircle_Id(circleId);
                    model.setNote_Id(postId);
                    // The date is stored as the current time in milliseconds, as a string.
                    model.setDate("" + System.currentTimeMillis());
                    model.setIcon(LoginConfigStore.load().getUserLogoPath());
                    model.setNickName(LoginConfigStore.load().getNickname());

                    EventBus.getDefault().post(new CircleNoteMsgEvent(postId, "", new Date(), 1, model, CircleNoteMsgEvent.CircleNoteSource.CirclePost));

                    if (!TextUtils.isEmpty(message.response.msg)) {
                        ToastUtil.showToastCredit(mContext, message.response.msg);
                    }
                    finish();
                } else {
                    dismissProgress();
                    ToastUtil.showToastShort(message.response.msg);
                }
                bar_btn.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * 重置底部布局状态
     */
    private void resetBottomBar() {
        postBottomLayout.setVisibility(View.GONE);
        botFaceLayout.setVisibility(View.VISIBLE);
        botKeyboardLayout.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }

    /**
     * 关闭进度弹框并且设置按钮可点击
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            bar_btn.setEnabled(true);
        }
    }

    //删除指定图片
    public void onEventMainThread(MsgEvent event) {
        imageUrls.remove(event.mid);
        uploadPaths.remove(event.mid);

        if (imageAdapter != null) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Request 20101 crops the file at AppKeys.cacheCr. Request
        // 100 crops each path the picker returned. A path is added to both lists only when its
        // result file exists.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20101) {
                try {
                    File temp = new File(AppKeys.cacheCr);
                    Uri tempUri = Uri.fromFile(temp);

                    String path = cropImageToPath(tempUri);

                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        imageUrls.add(path);
                        imageAdapter.notifyDataSetChanged();
                        uploadPaths.add(path);
                    } else {
                        ToastUtil.showToastShort(getString(R.string.error_image_cut));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 100) {
                if (data != null) {
                    List<String> images = data.getStringArrayListExtra("imageList");
                    List<String> imageList = new ArrayList<>();
                    // Each picked image is cropped first. The crop path, or the fallback from
                    // cropImageToPath, is what gets uploaded. Paths that do not exist are skipped.
                    for (int i = 0; i < images.size(); i++) {
                        File file = new File(images.get(i));
                        Uri tempUri = Uri.fromFile(file);

                        String path = cropImageToPath(tempUri);
                        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                            ToastUtil.showToastShort(getString(R.string.error_image_cut));
                            continue;
                        }
                        uploadPaths.add(path);
                        imageList.add(path);
                    }

                    // Accepted paths are added to the display list in one batch, after the loop,
                    // so the grid refreshes once.
                    imageUrls.addAll(imageList);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //截取图片
    private String cropImageToPath(Uri uri) {
        String filepath = "";
        try {
            String srcPath = ImageUtil.getImageAbsolutePath(mContext, uri);
            filepath = ImageUtil.getCutImageTempPath();
            if (!ImageCutUtil.cut(srcPath, filepath)) {
                filepath = srcPath;
                throw new Exception(getString(R.string.error_image_cut));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filepath;
    }

    /**
     * Works only for type 1. It ignores layouts where either bottom is 0. A shrink larger than the
     * threshold sends 100, e.g. 1800 to 1000 with threshold 600. A growth larger than the
     * threshold sends 101 when the toolbar is hidden, or when it is visible with the emoji button
     * showing, which means the emoji panel is closed.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(postType == 1){  //只有当发表的是动态时才处理
            if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyboardThreshold) {
                handler.sendEmptyMessage(100);  //弹起键盘
            } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyboardThreshold) {
                if (postBottomLayout.getVisibility() == View.GONE) {
                    handler.sendEmptyMessage(101); //隐藏键盘并且显示底部工具栏
                } else if (postBottomLayout.getVisibility() == View.VISIBLE) {
                    if (botFaceLayout.getVisibility() == View.VISIBLE) {
                        handler.sendEmptyMessage(101);
                    }
                }
            }
        }
    }

    /**
     * Created during construction on the UI thread, so its messages are handled there. The upload
     * callbacks and the layout listener post here instead of changing views directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 100: //弹起键盘  显示取消表情按钮
                    botFaceLayout.setVisibility(View.VISIBLE);
                    botKeyboardLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    break;
                case 101: //隐藏键盘 显示工具栏
                    postBottomLayout.setVisibility(View.GONE);
                    botFaceLayout.setVisibility(View.VISIBLE);
                    botKeyboardLayout.setVisibility(View.GONE);
                    faceLayout.setVisibility(View.GONE);
                    break;
                // Runs after all uploads have returned. If any image failed, the post is not sent
                // and the upload-failed toast is shown.
                case 200: //上传图片到七牛后返回
                    if (Arrays.asList(postImageUrls).contains(null)) {
                        dismissProgress();
                        ToastUtil.showToastShort(getString(R.string.circle_post_upload_img_fail));
                        break;
                    }
                    // All uploads succeeded: stores the content and both URL lists, then sends
                    // with the postType field.
                    postNote = new circle_note_normal_model();
                    postNote.setContent(contentEdit.getText().toString());
                    postNote.setPostImageList(Arrays.asList(postImageUrls));
                    postNote.setSmallImageList(Arrays.asList(smallImageUrls));
                    sendPost(postType);
                    break;

                case 404: //提示上传图片失败
                    // The token request returned nothing, so no upload started. The progress
                    // dialog closes, which also re-enables the submit button.
                    dismissProgress();
                    ToastUtil.showToastShort(getString(R.string.circle_post_upload_img_fail));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // With the emoji panel open, back only closes it. Otherwise the bar is reset and the
        // activity handles back as usual.
        if(faceLayout.getVisibility() == View.GONE){
            resetBottomBar();
            super.onBackPressed();
        }else{
            resetBottomBar();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
