/*
 * Builds the long-press menu for a chat message row and carries out the chosen action.
 * showChatPopMenuDialog picks the entries that apply from the row's type, then maps the tapped
 * label back to an action. Copy writes the content to the clipboard, forward launches
 * ShiftSendListActivity_V2 through forwardMessage, and collect reports the message to the
 * listener. Delete goes through a confirm dialog into deleteMessage, which removes the row from
 * the table matching the BaseChatEnumType, edits the caller's list in place and reports it back.
 * The three default entry points only fix that chat type.
 */
package com.dorravex.OAConnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.System.clipboard.ClipboardUtils;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.im.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息长按菜单：复制（文字）、转发、收藏、删除。
 * 删除后以 type 0 回调新的列表，收藏以 type 1 回调该消息（由聊天界面提交收藏）。
 */
public class AdapterPopMenuDialogUtil implements Serializable {

    /**
     * Both fields are transient, so serializing this object writes neither. The context supplies
     * resource strings, dialogs, the clipboard and the start of the forward activity.
     */
    private transient Context context;
    private transient CallBackListener callBackListener;

    /**
     * Type 0 comes after a delete, with the list as it stands once the message was removed. Type 1
     * is collect, with the list untouched. In both cases the message is the one the menu was
     * opened on.
     */
    public interface CallBackListener {
        void CallBack(List<BaseChatMessage> templist, BaseChatMessage message, int type);
    }

    public AdapterPopMenuDialogUtil(Context context) {
        this.context = context;
    }

    public void setCallBackListener(CallBackListener listener) {
        this.callBackListener = listener;
    }

    /**
     * 消息内容长按菜单
     */
    public void showChatPopMenuDialog(final List<BaseChatMessage> list, final BaseChatMessage chatMsg, final int position,
                                      final BaseChatEnumType chatTalkType) {
        // Labels are added in display order, so the dialog's index which maps straight back into
        // this list. Example: a text row gets copy, forward, collect, delete; an audio row passes
        // neither check and gets only collect and delete; any other type gets forward, collect,
        // delete.
        final List<String> items = new ArrayList<String>();
        int type = chatMsg.getType();
        // Text rows can be copied; voice rows can't be forwarded.
        if (type == BaseChatMessage.SEND_MSG || type == BaseChatMessage.RECEIVER_MSG) {
            items.add(context.getString(R.string.chat_menu_copy));
        }
        if (type != BaseChatMessage.SEND_AUDIO && type != BaseChatMessage.RECEIVER_AUDIO) {
            items.add(context.getString(R.string.chat_menu_forward));
        }
        items.add(context.getString(R.string.chat_menu_collect));
        items.add(context.getString(R.string.chat_menu_delete));

        DialogHelper.showList(context, items.toArray(new String[items.size()]), new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                // The action is chosen by comparing the label with the same resource strings used
                // to build the menu, so the order of these checks only matters if two labels read
                // the same.
                String item = items.get(which);
                if (item.equals(context.getString(R.string.chat_menu_copy))) {
                    ClipboardUtils.setTextToClipboard(context, "chat", chatMsg.getmsg_content());
                    ToastUtil.showToastShort(R.string.chat_menu_copied);
                } else if (item.equals(context.getString(R.string.chat_menu_forward))) {
                    forwardMessage(chatMsg);
                } else if (item.equals(context.getString(R.string.chat_menu_collect))) {
                    // With no listener set, collect does nothing.
                    if (callBackListener != null) {
                        callBackListener.CallBack(list, chatMsg, 1);
                    }
                } else if (item.equals(context.getString(R.string.chat_menu_delete))) {
                    // The list and the table stay unchanged until the confirm dialog's callback
                    // runs deleteMessage.
                    showDeleteMsgConfirmDialog(chatTalkType, list, chatMsg, position);
                }
            }
        });
    }

    /**
     * 单聊消息行的默认长按菜单
     */
    public void showChatDefalutPopMenuDialog(List<BaseChatMessage> list, BaseChatMessage chatMsg, int position) {
        showChatPopMenuDialog(list, chatMsg, position, BaseChatEnumType.chat);
    }

    /**
     * 群聊消息行的默认长按菜单
     */
    public void showGroupChatDefaultPopMenuDialog(List<BaseChatMessage> list, BaseChatMessage chatMsg, int position) {
        showChatPopMenuDialog(list, chatMsg, position, BaseChatEnumType.groupchat);
    }

    /**
     * 公众号消息行的默认长按菜单
     */
    public void showPublicChatDefalutPopMenuDialog(List<BaseChatMessage> list, BaseChatMessage chatMsg, int position) {
        showChatPopMenuDialog(list, chatMsg, position, BaseChatEnumType.publicchat);
    }

    /**
     * 确认后从本机删除消息（不通知对方），并从列表移除
     */
    public void showDeleteMsgConfirmDialog(final BaseChatEnumType chatTalkType, final List<BaseChatMessage> list,
                                           final BaseChatMessage chatMsg, final int position) {
        DialogHelper.showChoice(context, R.string.chat_delete_msg_confirm, R.string.confirm, R.string.cancel,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteMessage(chatTalkType, list, chatMsg, position);
                    }
                });
    }

    /**
     * Deletes locally by message id from the table for the chat type. A type matching none of the
     * three branches skips the table delete but still edits the list and calls back.
     */
    private void deleteMessage(BaseChatEnumType chatTalkType, List<BaseChatMessage> list, BaseChatMessage chatMsg, int position) {
        String msgId = chatMsg.getmsg_msgid();
        if (chatTalkType.equals(BaseChatEnumType.chat)) {
            ChatMessageTable.getInstance().deleteById(msgId);
        } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
            GroupChatMessageDao.getInstance().deleteById(msgId);
        } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
            PublicAccountMessageDao.getInstance().deleteById(msgId);
        }
        if (list != null) {
            // The position is used only while it still points at this exact object. If the list
            // shifted after the menu opened (say the row moved from 5 to 4), remove(Object) finds
            // it by equals instead. A null list is skipped, and the callback then receives null.
            if (position >= 0 && position < list.size() && list.get(position) == chatMsg) {
                list.remove(position);
            } else {
                list.remove(chatMsg);
            }
        }
        if (callBackListener != null) {
            callBackListener.CallBack(list, chatMsg, 0);
        }
    }

    /**
     * 转发：按消息类型把内容交给 ShiftSendListActivity_V2
     */
    private void forwardMessage(BaseChatMessage chatMsg) {
        // keyShiftMsgId goes with every forward. The message type decides the type key and which
        // message fields fill the content key.
        NxinChatMessageTypeEnum msgType = chatMsg.getmsg_msgtype();
        Intent intent = new Intent(context, ShiftSendListActivity_V2.class);
        intent.putExtra("keyShiftMsgId", chatMsg.getmsg_msgid());
        if (msgType == NxinChatMessageTypeEnum.text) {
            // Text is sent under the msg type name, not under text.
            intent.putExtra("keyShifType", NxinChatMessageTypeEnum.msg.toString());
            intent.putExtra("keyShiftContent", chatMsg.getmsg_content());
        } else if (msgType == NxinChatMessageTypeEnum.img) {
            intent.putExtra("keyShifType", NxinChatMessageTypeEnum.img.toString());
            // Images carry the remote URL as content and the local path in a separate extra.
            intent.putExtra("keyShiftContent", chatMsg.getmsg_url());
            intent.putExtra("keyShiftFilePath", chatMsg.getmsg_path());
        } else if (msgType == NxinChatMessageTypeEnum.location) {
            // ShiftSendListActivity_V2 reads "address,lng,lat"; the stored content is "lng,lat".
            intent.putExtra("keyShifType", NxinChatMessageTypeEnum.location.toString());
            intent.putExtra("keyShiftContent", chatMsg.getmsg_property() + "," + chatMsg.getmsg_content());
        } else if (msgType == NxinChatMessageTypeEnum.video) {
            intent.putExtra("keyShifType", NxinChatMessageTypeEnum.video.toString());
            intent.putExtra("keyShiftContent", chatMsg.getmsg_content());
            // Video puts the url, size and property into extras of their own beside the content.
            intent.putExtra("videoUrl", chatMsg.getmsg_url());
            intent.putExtra("videoSize", chatMsg.getmsg_size());
            intent.putExtra("videoProperty", chatMsg.getmsg_property());
        } else {
            // Every other type falls back to the json type with the raw content.
            intent.putExtra("keyShifType", NxinChatMessageTypeEnum.json.toString());
            intent.putExtra("keyShiftContent", chatMsg.getmsg_content());
        }
        // No new-task flag is added to the intent, so the context should be an Activity.
        context.startActivity(intent);
    }
}
