/*
 * Lets the user edit a contact's remark name and saves it both locally and on the server. The
 * Contacts_Model passed in the intent fills the input field, and a text watcher limits the entry
 * to 20 GBK bytes by turning the confirm button off or on. On confirm, saveLable updates the model
 * in ContactsDao first and then sends the remark to the server with request code 1.
 * networkCallBack handles that reply: on success it returns the trimmed text to the caller with
 * result code 10302 and closes the screen.
 */
package com.dorravex.OAConnect.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.cache.EventIMManager;
import com.dorravex.OAConnect.manager.cachedb.ContactsDao;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

/**
 * 编辑联系人备注名
 *
 */
public class Contacts_Editor_Remark extends BaseNetWorkActivity implements View.OnClickListener {
    private EditText edit_remark;
    /**
     * This placeholder is replaced in onCreate by the intent extra, so it can become null when the
     * extra is absent; initView checks for that case.
     */
    private Contacts_Model model = new Contacts_Model();
    private ContactsDao contacts_manger;
    private ImageView imvNNDelIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_editor_remark);
        // The extra key is read exactly as "contactsModle", so any caller must use the same
        // spelling.
        model = (Contacts_Model) getIntent().getSerializableExtra("contactsModle");
        contacts_manger = new ContactsDao();
        initView();
        setListener();
    }

    private void initView() {
        // bar_btn, the confirm button, comes from the base class once this call has set up the
        // title bar.
        this.initTitleBarBtn(getString(R.string.con_edit), "确定");
        imvNNDelIcon = (ImageView) findViewById(R.id.imvNNDelIcon);
        edit_remark = ((EditText) findViewById(R.id.edit_remark));
        if (null != model) {
            // An empty remark shows only the hint. An existing remark is filled in with the cursor
            // at its end, and the clear icon is shown.
            if(model.getRemarkName().equals("")) {
                edit_remark.setHint("请输入备注名");
            } else {
                edit_remark.setText(model.getRemarkName());
                edit_remark.setSelection(model.getRemarkName().length());
                imvNNDelIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListener() {
        bar_btn.setOnClickListener(this);
        imvNNDelIcon.setOnClickListener(this);
        edit_remark.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field has text, so emptying the field by
                // any means also hides it.
                if (s.length() > 0) {
                    imvNNDelIcon.setVisibility(View.VISIBLE);
                } else {
                    imvNNDelIcon.setVisibility(View.GONE);
                }
                // ISO-8859-1 maps each byte to one char, so the decoded length equals the GBK byte
                // count. For example, "ab" counts 2 and two Chinese characters count 4.
                try {
                    // 按 GBK 字节数计算长度
                    String len = new String(edit_remark.getText().toString()
                            .getBytes("GBK"), "ISO8859_1");
                    // More than 20 bytes shows the toast again on every further edit and keeps
                    // confirm disabled until the text is short enough.
                    if (len.length() >= 0 && len.length() <= 20) {
                        bar_btn.setEnabled(true);
                    } else {
                        ToastUtil.showToastShort("请输入0-20位字符");
                        bar_btn.setEnabled(false);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_btn:
                Utils.hideSoftInput(mContext);
                // Confirm is disabled so it can't be tapped again while the request is pending;
                // networkCallBack turns it back on.
                bar_btn.setEnabled(false);
                saveLable();
                break;
            case R.id.imvNNDelIcon:
                edit_remark.setText("");
                break;

        }
    }

    private void saveLable() {
        // A non-blank trimmed remark is saved with its pinyin, pushed to group member records and
        // followed by a chat list refresh. A blank one clears the remark and takes the pinyin from
        // the nickname instead.
        if (!edit_remark.getText().toString().trim().equals("")) {
            model.setRemarkName(edit_remark.getText().toString().trim());
            model.setFullSpell(StringUtil.getPinYin(edit_remark.getText().toString()));
            contacts_manger.save(model);
            GroupMemberDao.getInstance().updateRemarkName(model.getJid(), model.getRemarkName());
            EventIMManager.postChatMessageListUpdate();
        } else {
            model.setRemarkName("");
            model.setFullSpell(StringUtil.getPinYin(model.getNickName()));
            contacts_manger.save(model);
        }

        // The server request goes out in both branches, after the local save, so the local copy
        // changes even if the server later rejects it.
        addLableContact(model.getRemarkName(), model.getArchiveId());
    }

    /**
     * 修改备注名字
     *
     *
     */
    private void addLableContact(String remark, String archiveid) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("remarkName", remark);
        attrsObj.addProperty("contactArchiveId", archiveid);
        // fieldName is sent only for a non-empty remark, so clearing a remark sends just
        // remarkName and contactArchiveId.
        if (!TextUtils.isEmpty(remark))
            attrsObj.addProperty("fieldName", "remarkName");
        // Request code 1 is the code networkCallBack matches to handle this reply.
        httpPost(1, "正在提交，请稍后...",
                ResponseParser.buildRequest("003008",
                        1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:

                // The caller receives the trimmed field text under "remarkName" with result code
                // 10302.
                if (message.response.code == 0) { // 修改好友备注名成功
                    ToastUtil.showToastLong("保存成功");
                    Intent in = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("remarkName", edit_remark.getText()
                            .toString().trim());
                    in.putExtras(bundle);
                    setResult(10302, in);
                    finish();
                } else {
                    ToastUtil.showToastLong("保存失败");

                }
                // Runs after both success and failure, so a failed save can be retried.
                bar_btn.setEnabled(true);
                break;
        }
    }

}
