/*
 * Serves as the shared base for chat message row layouts: it resolves each sender's display name
 * and avatar and wires row clicks. The chat type given at construction picks one of three lookup
 * chains (one-to-one, group, public account). Each chain tries, in order, the caller-shared avatar
 * and nickname maps, group member storage, the contacts cache, public account storage, fields
 * carried in the message and the logged-in user's own profile. Click listeners open contact,
 * profile, file, map or web screens, or post a retry message to the caller's Handler. Audio
 * playback state lives in static maps on GlobalApplication and a static AnimationDrawable, so
 * every instance sees the same current player.
 */
package com.dorravex.OAConnect.adapter.chat.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.manager.bll.ChatRoomManager;
import com.dorravex.OAConnect.manager.cache.ContactsCache;
import com.dorravex.OAConnect.manager.dao.GroupMemberDao;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.ChatRoomMemberModel;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.model.contact.Contacts_Model;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.im.FileLoadActivity;
import com.dorravex.OAConnect.ui.map.MapNavigationLocationActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.WebViewUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;
import com.dorravex.OAConnect.util.image.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMessage {

    //保存头像
    protected Map<String, String> headIconMap = new HashMap<String, String>();
    /**
     * Receives the retry message posted from showNotifBar, so its owner must handle what 10890.
     */
    protected Handler mHandler;
    public BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
    protected Context mContext;
    /**
     * Stays 0 unless set elsewhere; only the value 1 sends avatar clicks to the user's own profile
     * screen.
     */
    protected int avtarIntentType;

    //保存昵称
    private HashMap<String, String> hashNickName;

    /**
     * The caller's avatar map is kept by reference and the current user's JID is added to it, so
     * the caller's map changes too and the user's own messages find their avatar there first.
     */
    public BaseMessage(Context context, BaseChatEnumType type, Handler mHandler, Map<String, String> headIconMap) {
        mContext = context;
        this.chatTalkType = type;
        this.mHandler = mHandler;
        this.headIconMap = headIconMap;

        this.headIconMap.put(LoginConfigStore.load().getJID(), LoginConfigStore.load().getUserLogoPath());

        // Only this constructor takes the shared player from GlobalApplication; the other leaves
        // mediaPlayer null.
        if (mediaPlayer == null)
            mediaPlayer = GlobalApplication.mediaPlayer;
        MyLogUtil.i(this.getClass().getSimpleName() + "----baseChatAdapter----type");
    }

    /**
     * Same as the first constructor plus a ready nickname map, which the one-to-one and public
     * account lookups only read and never fill.
     */
    public BaseMessage(Context context, BaseChatEnumType type, Handler mHandler, Map<String, String> headIconMap, HashMap<String, String> hashNickName) {
        mContext = context;
        this.chatTalkType = type;
        this.mHandler = mHandler;
        this.headIconMap = headIconMap;

        this.headIconMap.put(LoginConfigStore.load().getJID(), LoginConfigStore.load().getUserLogoPath());

        this.hashNickName = hashNickName;
    }

    /**
     * Hands back convertView unchanged when a subclass doesn't override it.
     */
    public View getLayout(View convertView) {
        return convertView;
    }

    /**
     * 注册头像的显示，监听
     *
     * @param holder
     * @param chatMsg
     */
    public void regAvatarListener(BaseChatMessage chatMsg, ChatViewHolder holder) {

        // The avatar URL comes from the chain matching chatTalkType, and an empty result is passed
        // on as is.
        String headIcon = getHeadIcon(chatMsg);

        GlideUtils.loadImage(headIcon, R.drawable.contacts_user_default, Utils.dip2px(mContext, 45), Utils.dip2px(mContext, 45), holder.avatar);

        avtarIntent(holder, avtarIntentType, chatMsg.getmsg_from());
    }

    /**
     * 注册头像的用户信息显示，监听
     *
     * @param holder
     */
    public void avtarIntent(ChatViewHolder holder, int showType, final String jid) {

        // Case 1 ignores both the jid and the chat type.
        if (showType == 1) {
            //跳转到自己的信息界面
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, Me_UserInfo_V2.class);
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Group rows keep whatever visibility showNickName set on the nickname.
            if (chatTalkType.equals(BaseChatEnumType.chat)) {//如果是一对一聊天
                //调藏头上面的昵称
                holder.nickname.setVisibility(View.GONE);
            } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {//如果是群聊
            } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {//如果是公众号聊天
                //调藏头上面的昵称
                holder.nickname.setVisibility(View.GONE);
            }

            // chatTalkType is read when the avatar is clicked, not when the listener is
            // registered.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到个人信息的显示界面
                    if (chatTalkType.equals(BaseChatEnumType.chat)) {//如果是一对一聊天
                        Intent intent = new Intent(mContext, ContactInfoActivity.class);
                        intent.putExtra("jid", jid);
                        mContext.startActivity(intent);
                    } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {//如果是群聊
                        // A registered GroupChatAdapterClick takes over group avatar clicks;
                        // without one they open the contact screen like a one-to-one chat.
                        if (null != groupChatAdapterClick) {
                            groupChatAdapterClick.UserInfoClick(jid);
                        } else {
                            Intent intent = new Intent(mContext, ContactInfoActivity.class);
                            intent.putExtra("jid", jid);
                            mContext.startActivity(intent);
                        }
                    } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {//如果是公众号聊天
                        // Public account clicks need a stored account for this JID; when none is
                        // found the click does nothing.
                        PublicAccountModel model = PublicAccountDao.getInstance().findByJid(jid);
                        if (model != null) {
                            String accountid = model.getaccount_accountid();

                            Intent intent = new Intent(mContext, PublicAccountDetailActivity.class);
                            intent.putExtra("accountId", accountid);
                            mContext.startActivity(intent);
                        }
                    }

                }
            });
        }
    }

    /**
     * 显示通知栏
     *
     * @param holder
     * @param chatMsg
     */
    protected void showNotifBar(final ChatViewHolder holder, final BaseChatMessage chatMsg) {
        MyLogUtil.i("-----BaseMessage---msgState:" + chatMsg.getmsg_state());

        // Any state other than 0, 1 or 2 leaves both views as they were, possibly from a recycled
        // row.
        switch (chatMsg.getmsg_state()) {

            case 0://00初始状态 01发送失败 10处理中
                holder.notifBar.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.GONE);
                break;
            case 1://00初始状态 01发送失败 10处理中
                holder.notifBar.setVisibility(View.GONE);
                holder.sendError.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.notifBar.setVisibility(View.VISIBLE);
                holder.sendError.setVisibility(View.GONE);
                break;
        }

        // Set in every state, but the icon can only be clicked while visible, which is state 1
        // here.
        holder.sendError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message carries the chat message in obj and the holder under "holder" in its
                // Bundle; putSerializable accepts it only because ChatViewHolder is Serializable.
                Message msg = mHandler.obtainMessage();
                msg.obj = chatMsg;
                msg.what = 10890;
                Bundle bundler = new Bundle();
                bundler.putSerializable("holder", holder);
                msg.setData(bundler);
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 显示文件管理
     * @param holder
     * @param chatMsg
     */
    public void fileIntent(ChatViewHolder holder, final BaseChatMessage chatMsg)
    {
        // The whole message goes into the Intent under "chatMsg", with "type" set to "single".
        holder.chatting_click_area.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, FileLoadActivity.class);
            intent.putExtra("type", "single");
            intent.putExtra("chatMsg",chatMsg);

            mContext.startActivity(intent);
        }
    });
    }

    /**
     * 根据语音的时长，设置语音条的宽度(初始值：100)
     *
     * @param holder
     */
    public void setViewRecAudioWH(ChatViewHolder holder, BaseChatMessage chatMsg) {

        // msg_property holds the clip length as a number string, so for 15 the width is 100 + 2 ×
        // 15 = 130. A zero or negative length leaves the previous width, which may come from a
        // recycled row.
        if (!TextUtils.isEmpty(chatMsg.getmsg_property().trim())) {
            String audioTimer = chatMsg.getmsg_property().trim();
            int time = StringUtil.StringToInt(audioTimer);

            if (time > 0) {

                int width = 100 + 2 * time;
                ChatUtil.setViewRecW(mContext, holder, width);
            }
        }
    }

    /**
     * Same width rule, applied to the sent-audio bubble through setViewSendW.
     */
    public void setViewSendAudioWH(ChatViewHolder holder, BaseChatMessage chatMsg) {

        if (!TextUtils.isEmpty(chatMsg.getmsg_property().trim())) {
            String audioTimer = chatMsg.getmsg_property().trim();
            int time = StringUtil.StringToInt(audioTimer);

            if (time > 0) {

                int width = 100 + 2 * time;
                ChatUtil.setViewSendW(mContext, holder, width);
            }
        }

    }

    /**
     * 日志
     * =========================日志区域  Start ===========================
     */
    public String initTag() {
        // Uses the runtime class, so log lines name the concrete subclass.
        return getClass().getSimpleName();
    }
    /**
     * 日志
     * =========================日志区域  End =============================
     */

    /**
     * 加载网页信息
     *
     * @param holder
     * @param jsonModel
     */
    public void showWebInfo(ChatViewHolder holder, final MsgDataJsonModel jsonModel, final BaseChatMessage message) {
        // The listener checks jsonModel only when clicked; a null model or null data makes the
        // click do nothing.
        holder.chatting_click_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonModel == null || jsonModel.getDataModel() == null) {
                    return;
                }
                // The data is cast to MsgDataJsonItemModel. Its url opens through WebViewUtil
                // together with the sender's JID, nickname and avatar, all resolved at click time.
                MsgDataJsonItemModel dataModel = (MsgDataJsonItemModel) jsonModel.getDataModel();
                WebViewUtil.ToNewProcessWebActivity(dataModel.geturl(), getJID(message), getNickName(message), getHeadIcon(message), "", false);
            }
        });
    }


    /**
     * 显示群/讨论组的昵称
     *
     * @param holder
     * @param chatMsg
     */
    public void showNickName(ChatViewHolder holder, BaseChatMessage chatMsg) {
        // Applies only to group chats and casts the message to ChatRoomMessage, so group rows must
        // be given ChatRoomMessage instances.
        if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString())) {
            ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;
            if (holder.nickname == null || chatRoomMsg == null) {
                return;
            }

            // The per-room setting decides whether member names appear at all.
            if (ChatRoomManager.getInstance().isShowMemberName(chatRoomMsg.getmsg_roomid())) {
                holder.nickname.setText(getChatRoomNickName(chatMsg));
                holder.nickname.setTextColor(Color.rgb(43, 51, 53));
                holder.nickname.setVisibility(View.VISIBLE);
            } else {
                holder.nickname.setVisibility(View.GONE);
            }
        }
    }

    //组聊
    private String getChatRoomNickName(BaseChatMessage chatMsg) {
        String NickName = "";

        // Fallback order: room member map by fromJID, stored group member, contact by msg_from,
        // the name sent in the message, then the user's own nickname. If every source misses, the
        // result can be null, because a null map lookup is kept.
        ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;
        if (chatRoomMsg != null) {
            // Loaded once for the room of the first message resolved, then reused for all later
            // group messages of this instance.
            if (hashNickName == null) {
                hashNickName = GroupMemberDao.getInstance().getJidNameMap(chatRoomMsg.getmsg_roomid());
            }

            NickName = hashNickName.get(chatRoomMsg.getmsg_fromJID());//取群成员保存的昵称
            MyLogUtil.i(initTag() + "---getChatRoomNickName--NickName1:" + NickName);
            if (TextUtils.isEmpty(NickName)) {
                ChatRoomMemberModel memberModel = GroupMemberDao.getInstance().findByJid(chatRoomMsg.getmsg_fromJID());
                if (memberModel != null) {
                    NickName = memberModel.getmember_name();
                    MyLogUtil.i(initTag() + "---getChatRoomNickName--NickName2:" + NickName);
                }

                if (TextUtils.isEmpty(NickName)) {
                    // This step keys on msg_from, while the two steps before it use msg_fromJID.
                    Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(chatMsg.getmsg_from());//取联系人昵称
                    if (ContactsModel != null) {
                        NickName = ContactsModel.getNickName();
                        MyLogUtil.i(initTag() + "---getChatRoomNickName--NickName3:" + NickName);
                    }

                    if (TextUtils.isEmpty(NickName) && chatRoomMsg != null && StringUtil.notEmpty(chatRoomMsg.getmsg_fromName())) {//离线消息中的用户昵称
                        NickName = chatRoomMsg.getmsg_fromName();
                        MyLogUtil.i(initTag() + "---getChatRoomNickName--NickName4:" + NickName);
                    }

                    // Reached only when every earlier source gave nothing, and applies only to the
                    // user's own messages.
                    if (TextUtils.isEmpty(NickName) && chatRoomMsg.getmsg_from().equals(LoginConfigStore.load().getJID()))//自己的昵称
                    {
                        NickName = LoginConfigStore.load().getNickname();
                        MyLogUtil.i(initTag() + "---getChatRoomNickName--NickName5:" + NickName);
                    }
                }
            }
        }

        return NickName;
    }

    /**
     * Group avatar order: the shared avatar map, the contacts cache, then the icon sent in the
     * message. The result is null or empty when none of them has one.
     */
    private String getChatRoomHeadIcon(BaseChatMessage chatMsg) {
        String HeadIcon = "";
        ChatRoomMessage chatRoomMsg = (ChatRoomMessage) chatMsg;

        if (chatRoomMsg != null) {
            String JID = chatMsg.getmsg_from();
            HeadIcon = headIconMap.get(JID);//取群成员保存的头像

            if (TextUtils.isEmpty(HeadIcon)) {
                Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);//取联系人头像
                if (ContactsModel != null)
                    HeadIcon = ContactsModel.getHeadIcon();
            }

            if (TextUtils.isEmpty(HeadIcon) && chatRoomMsg != null && StringUtil.notEmpty(chatRoomMsg.getmsg_fromIcon())) {
                HeadIcon = chatRoomMsg.getmsg_fromIcon();
            }
        }
        return HeadIcon;
    }

    /**
     * One-to-one names come from the nickname map (only if one was given), then the contacts
     * cache, then the user's own nickname for self-sent messages. Public accounts and message
     * fields are not consulted.
     */
    private String getChatNickName(BaseChatMessage chatMsg) {
        String NickName = "";

        if (chatMsg != null) {
            String JID = chatMsg.getmsg_from();

            if (hashNickName != null) {
                NickName = hashNickName.get(JID);
            }

            if (TextUtils.isEmpty(NickName)) {
                Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);//取联系人昵称
                if (ContactsModel != null)
                    NickName = ContactsModel.getNickName();
            }

            if (TextUtils.isEmpty(NickName) && chatMsg.getmsg_from().equals(LoginConfigStore.load().getJID()))//自己的昵称
            {
                NickName = LoginConfigStore.load().getNickname();
            }
        }

        return NickName;
    }

    /**
     * One-to-one avatars come from the shared avatar map, which already holds the user's own logo
     * from the constructor, and then the contacts cache.
     */
    private String getChatHeadIcon(BaseChatMessage chatMsg) {
        String HeadIcon = "";

        if (chatMsg != null) {
            String JID = chatMsg.getmsg_from();
            HeadIcon = headIconMap.get(JID);//取保存的头像

            if (TextUtils.isEmpty(HeadIcon)) {
                Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);//取联系人头像
                if (ContactsModel != null)
                    HeadIcon = ContactsModel.getHeadIcon();
            }

        }

        return HeadIcon;
    }

    /**
     * Public account storage is tried only when the contacts cache has no entry at all. A contact
     * whose nickname is empty ends the search there, apart from the own-nickname check.
     */
    private String getPublicAccountNickName(BaseChatMessage chatMsg) {
        String NickName = "";
        if (chatMsg != null) {
            String JID = chatMsg.getmsg_from();
            if (hashNickName != null) {
                NickName = hashNickName.get(JID);//取保存的昵称
            }
            if (TextUtils.isEmpty(NickName)) {
                Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);//取联系人昵称
                if (ContactsModel != null) {
                    NickName = ContactsModel.getNickName();
                } else {
                    PublicAccountModel accountModel = PublicAccountDao.getInstance().findByJid(JID);
                    if (accountModel != null) {
                        NickName = accountModel.getaccount_name();
                    }
                }
            }
            if (TextUtils.isEmpty(NickName) && chatMsg.getmsg_from().equals(LoginConfigStore.load().getJID()))//自己的昵称
            {
                NickName = LoginConfigStore.load().getNickname();
            }
        }
        return NickName;
    }

    /**
     * Unlike the nickname chain, public account storage is tried whenever the map and contacts
     * give no avatar, even if a contact exists.
     */
    private String getPublicAccountHeadIcon(BaseChatMessage chatMsg) {
        String HeadIcon = "";
        if (chatMsg != null) {
            String JID = chatMsg.getmsg_from();
            HeadIcon = headIconMap.get(chatMsg.getmsg_from());//取保存的头像
            if (TextUtils.isEmpty(HeadIcon)) {
                Contacts_Model ContactsModel = ContactsCache.getInstance().getByJid(JID);//取联系人头像
                if (ContactsModel != null)
                    HeadIcon = ContactsModel.getHeadIcon();
            }
            if (TextUtils.isEmpty(HeadIcon)) {
                PublicAccountModel accountModel = PublicAccountDao.getInstance().findByJid(JID);
                if (accountModel != null) {
                    HeadIcon = accountModel.getaccount_headICO();
                }
            }
        }
        return HeadIcon;
    }


    /**
     * 获取NickName
     *
     * @param chatMsg
     */
    public String getNickName(BaseChatMessage chatMsg) {
        String NickName = "";
        // These three checks are separate ifs, but chatTalkType holds a single value, so at most
        // one runs; any other type yields "".
        if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString())) {
            NickName = getChatRoomNickName(chatMsg);
        }
        if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.chat.toString())) {//聊天取昵称
            NickName = getChatNickName(chatMsg);
        }
        if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.publicchat.toString())) {//取昵称
            NickName = getPublicAccountNickName(chatMsg);
        }

        return NickName;
    }

    /**
     * 获取HeadIcon
     *
     * @param chatMsg
     */
    public String getHeadIcon(BaseChatMessage chatMsg) {
        String HeadIcon = "";

        // Same type dispatch as getNickName, written as an else-if chain; an unlisted type yields
        // "".
        if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.groupchat.toString())) {
            HeadIcon = getChatRoomHeadIcon(chatMsg);
        } else if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.chat.toString())) {
            HeadIcon = getChatHeadIcon(chatMsg);

        } else if (chatTalkType.toString().equalsIgnoreCase(BaseChatEnumType.publicchat.toString())) {
            HeadIcon = getPublicAccountHeadIcon(chatMsg);
        }

        return HeadIcon;
    }

    /**
     * 获取JID
     *
     * @param chatMsg
     */
    public String getJID(BaseChatMessage chatMsg) {

        // Returns the sender field directly, with no lookup.
        return chatMsg.getmsg_from();
    }

    /**
     * Optional; set through setGroupChatAdapterClick and read only by group avatar clicks.
     */
    private GroupChatAdapterClick groupChatAdapterClick;

    /*群聊Item接口*/
    public interface GroupChatAdapterClick {
        /*点击头像的动作*/
        void UserInfoClick(String userId);
    }

    public void setGroupChatAdapterClick(GroupChatAdapterClick click) {
        this.groupChatAdapterClick = click;
    }

    /**
     * 音频播放
     */
    public MediaPlayer mediaPlayer;

    /**
     * Static, so one animation is tracked across all instances and rows.
     */
    public static AnimationDrawable animationDrawable;

    /**
     * Stops only the animation and clears the reference; the MediaPlayer is not touched here.
     */
    public static void stopAudio() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    private static BaseMessage instance;

    /**
     * Built per location message; it uses the outer instance's context to start the map screen.
     */
    public class LocationClick implements View.OnClickListener {
        BaseChatMessage chatMsg;

        public LocationClick(BaseChatMessage chatMsg) {
            this.chatMsg = chatMsg;
        }

        @Override
        public void onClick(View view) {
            // msg_content is read as "longitude,latitude", so "116.39,39.90" passes lon "116.39"
            // and lat "39.9", because the double round trip drops the trailing zero. Empty content
            // or a single value does nothing, and a non-numeric part makes parseDouble throw
            // NumberFormatException.
            if (!chatMsg.getmsg_content().equals("")) {
                String latlong[] = chatMsg.getmsg_content().split(",");
                // 需要经度和纬度两个值
                if (latlong.length > 1) {
                    double longitude = Double.parseDouble(latlong[0]);
                    double latitude = Double.parseDouble(latlong[1]);
                    Intent intent = new Intent(mContext, MapNavigationLocationActivity.class);
                    Bundle data = new Bundle();
                    data.putString("lon", longitude + "");
                    data.putString("lat", latitude + "");
                    // msg_property supplies the place name shown on the map screen.
                    data.putString("poiname", chatMsg.getmsg_property());
                    intent.putExtras(data);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * 获取audioPlayerId
     */
    public String getAudioPlayerId() {
        // Playback state sits in GlobalApplication under fixed keys, so every adapter and row
        // reads the same current player ID, icon and type.
        return GlobalApplication.audioPlayerInfo.get("APPLICATION_AUDIO_PLAYING_ID");
    }

    /**
     * 设置audioPlayerId
     */
    public void setAudioPlayerId(String playerID) {
        // Overwrites the single shared ID, so only one clip is tracked as playing at a time.
        GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_PLAYING_ID", playerID);
    }

    /**
     * 获取audioPlayingIv
     */
    public ImageView getAudioPlayingIv() {
        // The ImageView of the row whose audio is playing, shared app-wide like the ID.
        return GlobalApplication.audioImageView.get("APPLICATION_AUDIO_PLAYING_IV");
    }

    /**
     * 设置audioPlayingIv
     */
    public void setAudioPlayingIv(ImageView iv) {
        GlobalApplication.audioImageView.put("APPLICATION_AUDIO_PLAYING_IV", iv);
    }

    /**
     * 获取audioPlayerType
     */
    public String getAudioType() {

        return GlobalApplication.audioPlayerInfo.get("APPLICATION_AUDIO_TYPE");
    }

    /**
     * 设置audioPlayerType
     */

    public void setAudioType(String type) {

        GlobalApplication.audioPlayerInfo.put("APPLICATION_AUDIO_TYPE", type);
    }

    /**
     * 根据图片大小，设置ImageView的大小
     * @param imageView
     * @param chatMsg
     * @return
     */
    public ImageView imageViewFitSize(ImageView imageView, BaseChatMessage chatMsg)
    {
        // Both sizes start at 0. A failing height parse also skips the width parse and leaves both
        // at 0, while a failing width parse keeps the parsed height. ImageUtil receives height
        // first, then width.
        int height = 0;
        int width = 0;
        try
        {
            height = Integer.parseInt(chatMsg.getMsg_height());
            width = Integer.parseInt(chatMsg.getMsg_width());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return ImageUtil.getImageViewFitBitmap(imageView, height, width);
    }
}
