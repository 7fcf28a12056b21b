/*
 * Renders the chat row for a voice message the user sent (item type 5) and plays the clip when the
 * row is tapped. getLayout inflates or reuses the row and picks the speaker icon from the player
 * state inherited from BaseMessage. It then calls playsAudio, showNotifBar and setViewSendAudioWH.
 * playsAudio puts a click listener on the bubble that stops any current clip, resets the inherited
 * MediaPlayer, sets the audio route, and plays this message's file while animating its icon. The
 * playing message id, playing icon view and audio type are stored through base-class setters, so
 * later row bindings and clicks can tell which row is live.
 */
package com.dorravex.OAConnect.adapter.chat.layout.send;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.System.System_ConfigManager;

import java.util.Map;

/*
 * 自己发出的语音消息
 */
public class SendAudioMessage extends BaseMessage implements BaseInterfaceMessage {

    /**
     * Private, so instances come only from getInstance.
     */
    private SendAudioMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        super(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * Returns a new instance on every call rather than a shared one.
     */
    public static SendAudioMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
        return new SendAudioMessage(mContext, chatTalkType, mHandler, headIconMap);
    }

    /**
     * @param convertView 复用的视图
     * @param chatMsg     消息
     * @param item_type   5
     * @return View
     */
    @Override
    public View getLayout(View convertView, BaseChatMessage chatMsg, int item_type) {
        // Only item type 5 is rendered; for any other type the convertView passed in is returned
        // untouched, which may be null.
        if (5 == item_type) {
            ChatViewHolder holder;
            // A new row is inflated and its views are cached in a ChatViewHolder stored as the
            // tag; a recycled row reads that holder back, so convertView must come from this same
            // layout.
            if (convertView == null) {
                holder = new ChatViewHolder();
                convertView = View.inflate(mContext, R.layout.chat_item_to_voice, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.chat_avatar);
                holder.notifBar = (ProgressBar) convertView.findViewById(R.id.chat_notif_bar);
                holder.sendError = (TextView) convertView.findViewById(R.id.chat_send_error);
                holder.videoLinear = (LinearLayout) convertView.findViewById(R.id.chat_video_linear);
                holder.content = (TextView) convertView.findViewById(R.id.chat_video_times);
                holder.img = (ImageView) convertView.findViewById(R.id.chat_video_icon);
                convertView.setTag(holder);
            } else {
                holder = (ChatViewHolder) convertView.getTag();
            }

            // The row is filled only when Utils.isNotNull accepts every holder field; otherwise the
            // recycled view comes back as it was.
            if (Utils.isNotNull(holder.avatar) &&
                    Utils.isNotNull(holder.notifBar) &&
                    Utils.isNotNull(holder.sendError) &&
                    Utils.isNotNull(holder.videoLinear) &&
                    Utils.isNotNull(holder.content) &&
                    Utils.isNotNull(holder.img)) {

                if (Utils.isNotNull(holder.img)) {
                    // The animation is restored only when no player id is recorded or the recorded
                    // id is this message, and the player is playing with a playing icon set. Once
                    // playback ends the id becomes the empty string, which is neither null nor any
                    // message id, so rows then get the idle icon. Example: while message B plays
                    // and A's row rebinds, A's id differs from B's, so A shows the idle icon.
                    if (getAudioPlayerId() == null || getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            if (getAudioPlayingIv() != null) {
                                holder.img.setImageResource(R.drawable.anim_voice_to_icon_anim);
                                // The cast holds because anim_voice_to_icon_anim was set as the
                                // image just above; animationDrawable is the inherited field that
                                // the click handler later stops.
                                animationDrawable = (AnimationDrawable) holder.img.getDrawable();
                                animationDrawable.start();
                                animationDrawable.setOneShot(false);
                            }
                        }

                    } else {
                        holder.img.setImageResource(R.drawable.chatto_voice_playing_3);
                    }
                    // Runs on every bind, so the click listener captures this message's path and
                    // icon rather than those of the row's earlier message.
                    playsAudio(holder, chatMsg);
                    showNotifBar(holder, chatMsg);
                    setViewSendAudioWH(holder, chatMsg);
                }

                // Set immediately before regAvatarListener, as in the other sent-message layouts.
                avtarIntentType = 1;
                regAvatarListener(chatMsg, holder);
            }
        }

        return convertView;
    }

    /**
     * 播放音频的方法
     *
     * @param holder  chat_item_to_voice
     * @param chatMsg 音频消息
     */
    private void playsAudio(final ChatViewHolder holder, final BaseChatMessage chatMsg) {
        // The path and duration are read once at bind time and captured by the listener below.
        final String audioPath = chatMsg.getmsg_path();
        // msg_property holds the duration, so "12" is shown as 12''.
        final int time = StringUtil.StringToInt(chatMsg.getmsg_property());
        holder.content.setText(time + "''");
        final ImageView audioIcon = holder.img;

        // 播放音频
        holder.videoLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // With no player object, a tap does nothing.
                    if (mediaPlayer != null) {
                        // Puts the icon that was last animating, which may be in another row, back
                        // to its idle image. The audio type suffix picks the idle image: "0", set
                        // by this sent layout, gives the sent-side image and "1" gives the
                        // received-side one.
                        if (getAudioPlayingIv() != null) {
                            getAudioPlayingIv().clearAnimation();
                            if (getAudioType().endsWith("0")) {
                                //撤换播放动画
                                getAudioPlayingIv().setImageResource(R.drawable.chatto_voice_playing_3);
                            } else if (getAudioType().endsWith("1")) {
                                getAudioPlayingIv().setImageResource(R.drawable.chatfrom_voice_playing_3);
                            }
                        }
                        // Tapping the row that is playing acts as a toggle: playback stops, the
                        // route goes back to normal, the id is cleared, and the method returns
                        // without restarting.
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            ChatUtil.setModeNormal(mContext);
                            audioIcon.setImageResource(R.drawable.chatto_voice_playing_3);
                            if (getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
                                setAudioPlayerId("");
                                return;
                            }
                        }
                        // Reached when nothing was playing or another message was. MediaPlayer
                        // only accepts setDataSource in the idle state, so stop and reset must
                        // come before the new file is loaded.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        if (animationDrawable != null) {
                            animationDrawable.stop();
                            animationDrawable = null;
                        }

                        // 开启听筒模式
                        if (System_ConfigManager.getSystemMsgConfig(3)) {
                            ChatUtil.setInCall(mContext);
                        } else {
                            ChatUtil.setModeNormal(mContext);
                        }


                        // Recorded before prepare, so if loading fails this icon is still the one
                        // the next tap resets.
                        setAudioPlayingIv(audioIcon);
                        setAudioType("0");
                        mediaPlayer.setDataSource(audioPath);
                        // prepare is synchronous and runs on the thread handling the click; an
                        // unreadable path throws here and is handled by the catch.
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                        audioIcon.setImageResource(R.drawable.anim_voice_to_icon_anim);
                        animationDrawable = (AnimationDrawable) audioIcon.getDrawable();
                        animationDrawable.start();
                        animationDrawable.setOneShot(false);

                        // When the clip finishes, the player is reset for reuse, the icon goes
                        // idle and the id is cleared, so later bindings show every row idle.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (mediaPlayer != null) {
                                    mediaPlayer.reset();
                                }
                                if (animationDrawable != null) {
                                    animationDrawable.stop();
                                }
                                ChatUtil.setModeNormal(mContext);
                                audioIcon.setImageResource(R.drawable.chatto_voice_playing_3);
                                setAudioPlayerId("");
                            }

                        });

                        // Set last, only after start succeeded; if anything earlier throws, the id
                        // stays as it was.
                        setAudioPlayerId(chatMsg.getmsg_msgid());
                    }
                } catch (Exception e) {
                    // Any failure in the sequence stops the animation and restores the normal
                    // audio route and the idle icon, so the row does not look as if it were
                    // playing.
                    e.printStackTrace();
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                    }
                    ChatUtil.setModeNormal(mContext);
                    audioIcon.setImageResource(R.drawable.chatto_voice_playing_3);
                }
            }
        });
    }
}
