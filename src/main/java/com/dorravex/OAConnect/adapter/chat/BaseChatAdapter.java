/*
 * Binds chat messages to list rows for single, group and public-account chats by mapping each
 * message's numeric type to a row layout helper. The adapter keeps the message list and a
 * head-icon map, and passes them with the context, handler and chat type to each helper, which
 * builds or reuses the row view. After a row is built, getBaseView attaches a ContentLongClick to
 * its main child view; video rows also get a VideoClick. Long clicks open a popup menu or an image
 * share dialog. The popup's callback can replace the list or send a handler message.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.AdapterPopMenuDialogUtil;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveAudioMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveCardMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveFileMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveForwardingMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveImgMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveLocationMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveNotifytMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveSystemNoticeMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveSystemPraisesMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveSystemUpgradeMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveTextMessage;
import com.dorravex.OAConnect.adapter.chat.layout.receiver.ReceiveVideoMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendAudioMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendCardMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendFileMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendForwardingMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendImgMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendLocationMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendTextMessage;
import com.dorravex.OAConnect.adapter.chat.layout.send.SendVideoMessage;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.manager.json.MsgDataJsonManager;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.LoginConfig;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.model.chat.ChatMessage;
import com.dorravex.OAConnect.model.chat.ChatRoomMessage;
import com.dorravex.OAConnect.model.chat.PublicAccount_ChatMessage;
import com.dorravex.OAConnect.thirdparty.DialogHelper;
import com.dorravex.OAConnect.ui.BaseChatActivity;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.video.VideoPlayActivity;
import com.dorravex.OAConnect.util.DateUtil;
import com.dorravex.OAConnect.util.FileUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.ImageShareUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the chat screens' list adapters; it implements the BaseAdapter methods and a
 * shared getBaseView that subclasses can call with a row's message and type.
 */
public abstract class BaseChatAdapter extends BaseAdapter {
    /**
     * 封装对话列表数据
     */
    public List<BaseChatMessage> list;
    /**
     * Message picked by the most recent video click; it is shared by all VideoClick instances and
     * read by toPlay, so each onClick must set it before toPlay runs.
     */
    BaseChatMessage tempMsg;

    protected Context context;//上下文
    protected Handler mHandler;//当前类创建时传过来的handler
    protected MediaPlayer mediaPlayer;//播放器
    /**
     * Static, so one voice animation is shared by every adapter instance; stopAudio stops it and
     * clears it for all of them.
     */
    protected static AnimationDrawable animationDrawable;//语音播放动画

    private String tag = "BaseChatAdapter";
    /**
     * Returned by getViewTypeCount; ListView needs each getItemViewType result to be below this
     * count, and the highest type handled here is 27.
     */
    protected int TYPE_SIZE = 28;//消息种类数量
    
    /**
     * Avatar lookup map passed to each layout helper; changeList and refreshHeadIcon replace it by
     * reference.
     */
    protected Map<String, String> headIconMap = new HashMap<String, String>();
    /**
     * Selects which message subclass and which intent or bundle keys are used; the casts in
     * VideoClick and ContentLongClick rely on it matching the real class of the messages.
     */
    BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
    protected MsgDataJsonManager jsonManager;
    /**
     * Popup menu helper built in the full constructor; it is null if only the chat-type
     * constructor is used.
     */
    AdapterPopMenuDialogUtil popMenuDialog;

    protected int avtarIntentType;

    /**
     * Stops and drops the shared voice animation; a second call does nothing because the field is
     * already null.
     */
    public static void stopAudio() {
        if (animationDrawable != null) {
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     * Sets only the chat type, so context, handler and popup helper stay null; getBaseView and the
     * long-click menus need one of the constructors that take a context.
     */
    public BaseChatAdapter(BaseChatEnumType chatTalkType) {
        this.chatTalkType = chatTalkType;
    }

    /**
     * 用于改变list和依赖数据
     *
     * @param mList
     */
    public void changeList(List<BaseChatMessage> mList, Map<String, String> headIconMap) {
        // A null or empty list is ignored, so the previous list and head icons stay in place and
        // no refresh happens; emptying the view cannot be done through this method.
        if (mList != null && mList.size() > 0) {
            this.list = mList;
            this.headIconMap = headIconMap;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Starts with a fresh empty head-icon map, to be filled later through changeList or
     * refreshHeadIcon.
     */
    public BaseChatAdapter(Context mContext, Handler mHandler, BaseChatEnumType chatTalkType) {
        this(mContext, mHandler, chatTalkType, new HashMap<String, String>());
    }

    public BaseChatAdapter(Context mContext, Handler mHandler, BaseChatEnumType chatTalkType, Map<String, String> headIconMap) {
        this.chatTalkType = chatTalkType;
        this.context = mContext;
        this.mHandler = mHandler;
        this.headIconMap = headIconMap;

        // The JSON manager is a shared singleton, so all adapters use the same instance.
        jsonManager = MsgDataJsonManager.getInstance();

        // The field is always null at this point in construction, so the adapter always shares the
        // application-wide MediaPlayer rather than owning one.
        if (mediaPlayer == null) {
            mediaPlayer = GlobalApplication.mediaPlayer;
        }

        // The popup helper needs the context, so it is built after context is assigned; its
        // callback below refers to the adapter's list and chat type.
        popMenuDialog = new AdapterPopMenuDialogUtil(context);
        popMenuDialog.setCallBackListener(new AdapterPopMenuDialogUtil.CallBackListener() {

            @Override
            public void CallBack(List<BaseChatMessage> templist, BaseChatMessage message, int type) {
                // Type 0 replaces the adapter's list with the one the popup returns, and type 1
                // handles a favourite request; other type values do nothing.
                if (type == 0) {
                    ((BaseChatActivity) context).decreaseSendCount();
                    // list and templist are the same object from here on, so the insert below also
                    // changes the caller's list.
                    list = templist;
                    if (templist != null && templist.size() > 0) {
                        // If the first row is not a time row (type 20 in getBaseView), a new
                        // message of the chat's own subclass is put at index 0, carrying the old
                        // first row's time. For example, a list starting with a text message at
                        // time T gets a new element at T in front of it.
                        if (list.get(0).getType() != 20) {
                            BaseChatMessage tempM = null;
                            if (chatTalkType.equals(BaseChatEnumType.chat)) {
                                tempM = new ChatMessage();
                            } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                                tempM = new ChatRoomMessage();
                            } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                                tempM = new PublicAccount_ChatMessage();
                            }
                            // tempM stays null for a chat type other than the three handled, and
                            // then nothing is inserted.
                            if (tempM != null) {
                                tempM.setmsg_datetime(list.get(0).getmsg_datetime());
                                tempM.setmsg_source("2");
                                list.add(0, tempM);
                            }
                        }
                    }
                    // Runs even when templist is null or empty; getCount then reports 0 rows for a
                    // null list.
                    notifyDataSetChanged();
                } else if (type == 1) {
                    //收藏
                    if(message.getType() == 7 && TextUtils.isEmpty(message.getmsg_content())){
                        // A type-7 message (a sent video in getBaseView) with empty content is
                        // refused with a toast instead of being sent on.
                        ToastUtil.showToastShort("收藏失败");
                    }else{
                        // Hands the message to the screen's handler as what 20001 with the message
                        // as obj; the handler passed in the constructor must be non-null for this.
                        mHandler.obtainMessage(20001,
                                message).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the ListView asks for no views before the first list
        // arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a null list or an out-of-range position; the ListView only asks for positions
        // below getCount.
        return list.get(position);
    }

    private String getItemMsgID(int position) {
        String msgId = "";
        if (list != null) {
            BaseChatMessage chatMsg = list.get(position);
            msgId = chatMsg.getmsg_msgid();
        }
        return msgId;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A null list yields type 0, the "unsupported" row; otherwise the message's own type is
        // used and must stay below TYPE_SIZE.
        int type = 0;
        if (list != null) {
            BaseChatMessage chatMsg = list.get(position);
            type = chatMsg.getType();
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_SIZE;
    }

    /**
     * Swaps in a new avatar map and redraws all rows; unlike changeList it accepts any map,
     * including an empty one.
     */
    public void refreshHeadIcon(Map<String, String> headIconMap) {
        this.headIconMap = headIconMap;
        this.notifyDataSetChanged();
    }

    /**
     * Builds one row by type: time and unsupported rows are inflated here, other types go to a
     * layout helper, and the returned view then gets its long-click listener. Types with no case,
     * such as 9, 10 or 21, return convertView unchanged.
     */
    public View getBaseView(View convertView, BaseChatMessage chatMsg, int type, int position) {
        final int tposition = position;
        // tposition is a final copy of position so the anonymous voice callback in case 6 can
        // capture it.
        switch (type) {
            // A recycled convertView is trusted to hold a ChatViewHolder from the same layout,
            // which holds because the ListView only recycles views of the same view type.
            case 0://不支持的消息
                ChatViewHolder holder;
                if (convertView == null) {
                    holder = new ChatViewHolder();
                    convertView = View.inflate(context, R.layout.chat_item_time_notify, null);
                    holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatViewHolder) convertView.getTag();
                }
                holder.txtTime.setText("消息不支持");
                break;
            case 1://文字
                // The helper comes from getInstance with the current head-icon map, and its
                // getLayout returns the row with a ChatViewHolder in the plain tag.
                convertView = SendTextMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);

                // The long-click listener is attached only when the helper's holder has the
                // content view set.
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.content))
                    holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 2://文字
                convertView = ReceiveTextMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);

                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.content))
                    holder.content.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 3://图片
                convertView = SendImgMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);

                // Image rows store their holder under a keyed tag, so the key here must match the
                // one the image layout uses; sending and receiving use different keys.
                holder = (ChatViewHolder) convertView.getTag(R.string.company);
                if (Utils.isNotNull(holder.img))
                    holder.img.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 4://图片
                convertView = ReceiveImgMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);

                // Received images read the holder from the app_name key, not the company key used
                // for sent images.
                holder = (ChatViewHolder) convertView.getTag(R.string.app_name);
                if (Utils.isNotNull(holder.img))
                    holder.img.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;

            case 5://语音
                // Voice rows put their long click on the bubble container, not on a text view.
                convertView = SendAudioMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.videoLinear))
                    holder.videoLinear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 6://语音
                // The receiving voice helper is kept in a local so the read-status callback can be
                // attached after the layout is built.
                ReceiveAudioMessage receiveAudioMsg = ReceiveAudioMessage.getInstance(context, chatTalkType, mHandler, headIconMap);
                convertView = receiveAudioMsg.getLayout(convertView, chatMsg, type);

                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.videoLinear)) {
                    holder.videoLinear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                    // The callback is set only when the bubble exists; it copies the read flag
                    // back into the adapter's list through updateAdapterIsRead at this row's
                    // position.
                    receiveAudioMsg.setUpdateIsReadCallBack(new ReceiveAudioMessage.InterfaceUpdateIsRead() {
                                @Override
                                public void updateIsRead(BaseChatMessage chatMsg) {
                                    updateAdapterIsRead(chatMsg, tposition);
                                }
                            });
                }
                break;

            case 7://视频：发出
                // Video rows build a new helper on each call rather than using getInstance,
                // because the VideoClick passed in is bound to this row's message.
                convertView = new SendVideoMessage(context, chatTalkType, mHandler, headIconMap,
                				new VideoClick(chatMsg, chatTalkType))
                					.getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.videoPlayImg))
                    holder.videoPlayImg.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 8://视频：接收
                convertView = new ReceiveVideoMessage(context, chatTalkType, mHandler, headIconMap,
                				new VideoClick(chatMsg, chatTalkType))
                					.getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.videoPlayImg))
                    holder.videoPlayImg.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;

            // Location, forwarding and file rows all share the chatting_click_area id, and the
            // long-click switch handles that id in one case.
            case 11://地图
                convertView = SendLocationMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 12://地图
                convertView = ReceiveLocationMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;

            case 13://转发
                convertView = SendForwardingMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 14://转发
                convertView = ReceiveForwardingMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;

            case 17://文件
                convertView = SendFileMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 18://文件
                convertView = ReceiveFileMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.chatting_click_area))
                    holder.chatting_click_area.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 19://通知
                // Notify rows get no long-click listener, so they open no popup menu.
                convertView = ReceiveNotifytMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                break;
            // Time rows reuse the unsupported-message layout and show the formatted time of this
            // row's own message.
            case 20: {//时间
                if (convertView == null) {
                    holder = new ChatViewHolder();
                    convertView = View.inflate(context, R.layout.chat_item_time_notify, null);
                    holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
                    convertView.setTag(holder);
                } else {
                    holder = (ChatViewHolder) convertView.getTag();
                }

                // 消息接收时间
                long msg_datetime = chatMsg.getmsg_datetime();
                // Both labels are formatted against the current time, so the text of the same
                // message can change between redraws.
                String msgTime = DateUtil.dateMsgShow(msg_datetime, System.currentTimeMillis());
                // Rows at positions 0 and 1 always show their time; later rows compare with the
                // message two positions back.
                if (position >= 2) {
                    msg_datetime = list.get(position - 2).getmsg_datetime();
                    String preMsgTime =
                            DateUtil.dateMsgShow(msg_datetime, System.currentTimeMillis());
                    // The gap is cut to whole minutes by integer division, so it must reach 6
                    // minutes to show. For example, a gap of 359999 ms gives 5 and the label is
                    // hidden, while 360000 ms gives 6 and it is shown.
                    if ((chatMsg.getmsg_datetime() - msg_datetime) / 60000 > 5) {
                        holder.txtTime.setText(msgTime);
                        holder.txtTime.setVisibility(View.VISIBLE);
                    } else {
                        // A hidden label still gets the earlier time as text, though with GONE it
                        // takes no space.
                        holder.txtTime.setText(preMsgTime);
                        holder.txtTime.setVisibility(View.GONE);
                    }
                } else {
                    holder.txtTime.setText(msgTime);
                    holder.txtTime.setVisibility(View.VISIBLE);
                }
            }
            break;
            // Card rows and the three system rows below put their long click on cha_img_linear.
            case 23://名片

                convertView = SendCardMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.cha_img_linear))
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 24://名片
                convertView = ReceiveCardMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.cha_img_linear))
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));

                break;
            // System notice, praise and upgrade rows only come from the receiving side; there is
            // no sending helper for them.
            case 25://系统通知消息（对方收到的消息）
                convertView = ReceiveSystemNoticeMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.cha_img_linear))
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;

            case 26://点赞消息（对方收到的消息）
                convertView = ReceiveSystemPraisesMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
                holder = (ChatViewHolder) convertView.getTag();
                if (Utils.isNotNull(holder.cha_img_linear))
                    holder.cha_img_linear.setOnLongClickListener(new ContentLongClick(chatMsg, position));
                break;
            case 27://系统升级消息（对方收到的消息）
                // Upgrade rows, like notify rows, get no long-click listener.
                convertView = ReceiveSystemUpgradeMessage.getInstance(context, chatTalkType, mHandler, headIconMap)
                                        .getLayout(convertView, chatMsg, type);
               
                break;
        }
        // May be null if the type has no case and no view was passed in.
        return convertView;
    }

    //点击视频聊天内容
    public class VideoClick implements View.OnClickListener {
        /**
         * Shadows the adapter's field of the same name, so toPlay uses the type given when this
         * listener was built.
         */
        private BaseChatEnumType chatTalkType = BaseChatEnumType.chat;
        private BaseChatMessage chatMsg;
        /**
         * Not assigned anywhere in this class, so it keeps its default false; it is sent to the
         * player as the "flag" extra.
         */
        private boolean flag;

        /**
         * Built per row with that row's message; onClick swaps it for the list's current copy when
         * the id is found.
         */
        VideoClick(BaseChatMessage chatMsg, BaseChatEnumType chatTalkType) {
            this.chatMsg = chatMsg;
            this.chatTalkType = chatTalkType;
        }

        @Override
        public void onClick(View v) {
            // The message is looked up again by id, because the list may have been replaced after
            // this row was bound. An id that is not found falls back to the message bound to this row.
            int index = getChatListIndex(chatMsg.getmsg_msgid());
            tempMsg = index >= 0 ? list.get(index) : chatMsg;
            // A video with no URL shows an error toast and does not play, even if a local file
            // path is set.
            if (!TextUtils.isEmpty(tempMsg.getmsg_url())) {
              	
                // A local file plays at once without any network check.
                if (FileUtil.isFileExist(tempMsg.getmsg_path())) {
                    toPlay();
                } else if (NetworkManager.getInstance().isNetworkAvailable()) {
                // On Wi-Fi the video plays without asking.
                if(NetworkManager.getInstance().isWIFI()){
                	toPlay();
                }
                else if (!flag) {
                	// Off Wi-Fi, the stored login config decides: a net switch of "1" asks the
                	// user first, and any other value plays directly.
                	LoginConfig loginConfig = LoginConfigStore.load();
                	if(loginConfig.getLoginUserInfo().getNetSwitch().equals("1")){
                		  // Play runs from the dialog callback given to DialogHelper.showChoice,
                		  // so declining does not start the player.
                		  DialogHelper.showChoice(context, R.string.video_msg_tips,
                                  R.string.video_play, R.string.video_stop, new MaterialDialog.SingleButtonCallback() {
                                      @Override
                                      public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                          toPlay();
                                      }
                                  });
                	}
                	else
                		toPlay();
                } else {
                    // Reached only when flag is true, which this class never sets.
                    toPlay();
                }
                } else {
                    //网络不可用，提示
                    ToastUtil.showToastShort(context.getResources().getString(R.string.net_error));
                }
            } else {
                //没链接的视频，提示
                ToastUtil.showToastLong(context.getString(R.string.chat_video_click_error));

            }
        }

        //打开视频播放界面
        private void toPlay() {
            // Content is sent as the preview image extra, so a message with empty content opens no
            // player and gives no feedback.
            if (!TextUtils.isEmpty(tempMsg.getmsg_content())) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("path", tempMsg.getmsg_path());
                intent.putExtra("url", tempMsg.getmsg_url());
                intent.putExtra("flag", flag);
                intent.putExtra("isCollect", false);
                intent.putExtra("perImg", tempMsg.getmsg_content());
                intent.putExtra("size", tempMsg.getmsg_size());
                intent.putExtra("property", tempMsg.getmsg_property());
                // The whole message goes along as a Serializable extra next to its separate
                // fields.
                intent.putExtra("chatMsg", tempMsg);

                // Extras differ by chat type: single chats send both ends, group chats send the
                // room id, and public chats send the account id, each with a matching "type"
                // string.
                if (chatTalkType.equals(BaseChatEnumType.chat)) {
                    intent.putExtra("fromJId", tempMsg.getmsg_from());
                    intent.putExtra("toJId", tempMsg.getmsg_to());
                    intent.putExtra("type", "single");

                } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                    // The cast needs the group chat list to hold ChatRoomMessage items; any other
                    // class throws ClassCastException here.
                    ChatRoomMessage roommsg = (ChatRoomMessage) tempMsg;
                    intent.putExtra("roomId", roommsg.getmsg_roomid());
                    intent.putExtra("fromJId", roommsg.getmsg_from());
                    intent.putExtra("type", "group");

                } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                    PublicAccount_ChatMessage publicAccountMsg = (PublicAccount_ChatMessage) tempMsg;
                    intent.putExtra("fromJId", publicAccountMsg.getmsg_from());
                    intent.putExtra("publicId", publicAccountMsg.getmsg_publicid());
                    intent.putExtra("type", "public");
                }

                // Starting from the adapter's context requires that context to allow activity
                // starts, as an Activity does.
                context.startActivity(intent);
            }

        }
    }

    /**
     * 更新消息列表的数据 用于刷新单个对话是否已读
     *
     * @param chatmsg 需要更新的消息体
     */
    private void updateAdapterIsRead(BaseChatMessage chatmsg, int position) {
        // The id check guards against the list having changed since the row was bound; on a
        // mismatch the flag is dropped rather than written to the wrong message.
        final BaseChatMessage temp_chatmsg = this.list.get(position);
        // The stored message's id must be non-null, since equals is called on it.
        if (temp_chatmsg != null && temp_chatmsg.getmsg_msgid().equals(chatmsg.getmsg_msgid())) {
            this.list.get(position).setmsg_isRead(chatmsg.getmsg_isRead());
        }
    }

    /**
     * 获取消息列表中的相对消息位置
     *
     * @param msgid
     * @return 返回下标
     */
    private int getChatListIndex(String msgid) {
        // A missing id returns -1.
        for (int i = 0; i < list.size(); i++) {
            // Linear scan that returns the first matching index, so with duplicate ids the
            // earliest one wins; each stored message needs a non-null id.
            if (list.get(i).getmsg_msgid().equals(msgid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Long-click handler for one row; it keeps the message and position from bind time and picks
     * the menu by the id of the view pressed.
     */
    class ContentLongClick implements View.OnLongClickListener {
        public int position = 0;
        public BaseChatMessage chatMsg;

        public ContentLongClick(BaseChatMessage chatMsg, int position) {
            this.chatMsg = chatMsg;
            this.position = position;
        }

        /**
         * Always returns true, which marks the long press as consumed so Android fires no click
         * afterward.
         */
        @Override
        public boolean onLongClick(View v) {
            // Each id case but chat_image shows the same popup; any id not listed falls to the
            // default menu for the chat type.
            switch (v.getId()) {
                case R.id.chat_content: // 文字内容长按
                    // The pressed view's tag reads "chat_content" while the menu is shown and
                    // "onlongclick" after.
                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);

                    v.setTag("onlongclick");
                    break;
                case R.id.chat_to_video_image:// 视频封面长按
                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);

                    v.setTag("onlongclick");
                    break;
                case R.id.chat_from_video_image:// 视频封面长按
                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);

                    v.setTag("onlongclick");
                    break;

                case R.id.chat_video_linear:// 语音长按
                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);

                    v.setTag("onlongclick");
                    break;
                case R.id.chat_image: // 图片内容长按
                    v.setTag("chat_content");
                    // Only image types 3 and 4 get the share dialog; any other message on a
                    // chat_image view gets the popup menu.
                    int type = chatMsg.getType();

                    if (type == 3 ||
                            type == 4){
                        Bundle bundle = new Bundle();
                        bundle.putString("imageUri", chatMsg.getmsg_url());

                        // The bundle uses the same per-chat-type keys as the video intent, with
                        // the same cast requirement for group and public messages.
                        if (chatTalkType.equals(BaseChatEnumType.chat)) {
                            bundle.putString("fromJId", chatMsg.getmsg_from());
                            bundle.putString("toJId", chatMsg.getmsg_to());
                            bundle.putString("type", "single");
                        } else if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                            bundle.putString("roomId", ((ChatRoomMessage) chatMsg).getmsg_roomid());
                            bundle.putString("fromJId", chatMsg.getmsg_from());
                            bundle.putString("type", "group");

                        } else if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                            PublicAccount_ChatMessage publicAccountMsg = (PublicAccount_ChatMessage) chatMsg;
                            bundle.putString("fromJId", chatMsg.getmsg_from());
                            bundle.putString("publicId", publicAccountMsg.getmsg_publicid());
                            bundle.putString("type", "public");
                        }
                        bundle.putInt("position", position);
                        bundle.putSerializable("chatTalkType", chatTalkType);
                        bundle.putSerializable("chatMsg", chatMsg);
                        // The cast needs the list's runtime class to be Serializable; a list class
                        // that is not throws ClassCastException here.
                        bundle.putSerializable("chatMsgList", (Serializable) list);
                        // The popup helper goes into the bundle too, so the share dialog can reach
                        // the same menu helper and its callback to this adapter.
                        bundle.putSerializable("menuDailogDAL", popMenuDialog);
                        ImageShareUtils.getInstance().showImageShareDialog(context, bundle);
                    }else {
                        popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);
                    }

                    v.setTag("onlongclick");
                    break;
                case R.id.chatting_click_area:// 位置、转发、文件长按

                    v.setTag("chat_content");
                    popMenuDialog.showChatPopMenuDialog(list, chatMsg, position, chatTalkType);

                    v.setTag("onlongclick");
                    break;

                // The three chat-type checks are separate ifs, but since the type equals only one
                // value, at most one default menu opens.
                default:
                    if (chatTalkType.equals(BaseChatEnumType.chat)) {
                        //长按聊天对话框
                        popMenuDialog.showChatDefalutPopMenuDialog(list, chatMsg, position);
                    }
                    if (chatTalkType.equals(BaseChatEnumType.groupchat)) {
                        //长按群聊对话框
                        popMenuDialog.showGroupChatDefaultPopMenuDialog(list, chatMsg, position);
                    }
                    if (chatTalkType.equals(BaseChatEnumType.publicchat)) {
                        popMenuDialog.showPublicChatDefalutPopMenuDialog(list, chatMsg, position);
                    }
                    break;
            }
            return true;
        }
    }
}
