/*
 * Renders an incoming voice message row in the chat list and plays its audio on tap, downloading
 * the file first when no local copy exists. getLayout inflates or recycles the row, restores the
 * unread dot and playing icon, then playrAudio binds the tap handler. That handler stops any
 * current playback, marks the message read through the DAO for the conversation type, and hands
 * off to mediaPlayer. The player, current animation, playing message id and playing icon come from
 * BaseMessage and are shared across rows, while tagMsgRead remembers the ids tapped in this
 * instance.
 */
package com.dorravex.OAConnect.adapter.chat.layout.receiver;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chat.BaseChatEnumType;
import com.dorravex.OAConnect.adapter.chat.BaseInterfaceMessage;
import com.dorravex.OAConnect.adapter.chat.layout.BaseMessage;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.ChatViewHolder;
import com.dorravex.OAConnect.model.chat.BaseChatMessage;
import com.dorravex.OAConnect.task.download.DownloadConfig;
import com.dorravex.OAConnect.task.download.DownloadManager2;
import com.dorravex.OAConnect.task.download.DownloadTask;
import com.dorravex.OAConnect.task.download.callback.DownloadListener2;
import com.dorravex.OAConnect.util.ChatUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.System.System_ConfigManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 收:语音消息
 */
public class ReceiveAudioMessage extends BaseMessage implements BaseInterfaceMessage{
	private String tag = "ReceiveAudioMessage";
	/**
	 * Local copies are looked up as voicePath plus the URL tail, and the same path is used for the
	 * existence check and for setDataSource.
	 */
	private String voicePath = AppKeys.mediaDir;
	/**
	 * Holds the message ids tapped in this instance; showUnreadMsg hides the unread dot for them
	 * even if the bound message still reports isRead "0".
	 */
	private List<String> tagMsgRead = new ArrayList<String>();
	/**
	 * Holds the icon of the most recently bound row; the completion and error paths in mediaPlayer
	 * reset this view.
	 */
	private ImageView plyer_chat_video_icon;
	private InterfaceUpdateIsRead callbackInter;
	public interface InterfaceUpdateIsRead{
		void updateIsRead(BaseChatMessage chatMsg);
	}
	 
	/**
	 * Every construction re-initialises the shared DownloadManager2 with a type-0 task option, and
	 * getInstance calls this constructor each time, so it always returns a new object.
	 */
	private ReceiveAudioMessage(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap) {
		super(mContext, chatTalkType, mHandler, headIconMap);
		DownloadManager2.getInstance(mContext).init( new DownloadConfig.TaskOptionsBuilder(mContext)
			.setType(0)
			.build());
	}
	
	public static ReceiveAudioMessage getInstance(Context mContext, BaseChatEnumType chatTalkType, Handler mHandler, Map<String, String> headIconMap){
		return  new ReceiveAudioMessage(mContext, chatTalkType, mHandler, headIconMap);
	}
	
	@Override
	public View getLayout(View convertView, final BaseChatMessage chatMsg, int LayoutType) {
		// Only LayoutType 6 is handled, and any other type returns convertView untouched. Views
		// are looked up once per inflated row and cached in a ChatViewHolder tag for reuse.
		if(6 == LayoutType){
			ChatViewHolder holder = null;
			if (convertView == null) {
				  holder = new ChatViewHolder();
				  convertView = View.inflate(mContext, R.layout.chat_item_from_voice, null);
				  holder.videoLinear = (LinearLayout)convertView.findViewById(R.id.chat_video_linear);
				  holder.notifBar = (ProgressBar)convertView.findViewById(R.id.chat_notif_bar);
				  holder.sendError = (TextView)convertView.findViewById(R.id.chat_unread_msg);
				  holder.content = (TextView)convertView.findViewById(R.id.chat_video_times);
				  holder.avatar = (ImageView)convertView.findViewById(R.id.chat_avatar);
				  holder.nickname = (TextView)convertView.findViewById(R.id.chat_friend_nickname);
				  holder.img = (ImageView)convertView.findViewById(R.id.chat_video_icon);
				  convertView.setTag(holder);
			} else {
				  holder = (ChatViewHolder) convertView.getTag();
			}
			
			if(Utils.isNotNull(holder.videoLinear) && Utils.isNotNull(holder.notifBar) && Utils.isNotNull(holder.sendError)
					&& Utils.isNotNull(holder.content) && Utils.isNotNull(holder.avatar) && Utils.isNotNull(holder.img) && Utils.isNotNull(holder.img)){
				
				showUnreadMsg(holder, chatMsg);
				// When a different message is playing, this row shows the static icon. Otherwise,
				// if the player is running and an icon is recorded, the animated drawable is
				// restarted so that a row rebound while its own audio plays keeps animating.
				if(getAudioPlayerId() != null && !getAudioPlayerId().equals(chatMsg.getmsg_msgid())){
					holder.img.setImageResource(R.drawable.chatfrom_voice_playing_3);
				}else if(mediaPlayer != null && mediaPlayer.isPlaying() && getAudioPlayingIv() != null){
					holder.img.setImageResource(R.drawable.anim_voice_from_icon_anim);
					animationDrawable = (AnimationDrawable)holder.img.getDrawable();
					animationDrawable.start(); //开始动画
					animationDrawable.setOneShot(false); 
				}
				playrAudio(holder, chatMsg);
				setViewRecAudioWH(holder, chatMsg);
	
				if (Utils.isNotNull(holder.videoLinear)){
					avtarIntentType = 2;
					if (Utils.isNotNull(holder.nickname)) {
						showNickName(holder, chatMsg);
					}
					this.plyer_chat_video_icon = holder.img;
					regAvatarListener(chatMsg, holder);
				}
			}
		}
		
		return convertView;
	}
	
	private void playrAudio(final ChatViewHolder holder, final BaseChatMessage chatMsg) {
		final String audioPath = chatMsg.getmsg_url();
		// Only http URLs get a tap handler and duration text; for any other URL the row keeps
		// whatever its recycled views held.
		if(audioPath.startsWith("http")){
			// The file name keeps its leading slash: a URL ending in .../v1.amr gives "/v1.amr",
			// so the local path becomes voicePath + "/v1.amr".
			final String fileName = audioPath.substring(audioPath.lastIndexOf("/"), audioPath.length()); 
			final File voiceFile = new File(voicePath + fileName);
			
			if(voiceFile.exists()) {	//若文件存在则不显示进度条
				holder.notifBar.setVisibility(View.GONE);
            }
			final ImageView audioIcon = holder.img;
			// msg_property is parsed as an int and shown with a '' suffix, so 12 is shown as 12''.
			int time = StringUtil.StringToInt(chatMsg.getmsg_property());
			holder.content.setText(time + "''");
			holder.videoLinear.setOnClickListener(new View.OnClickListener() {  //音频消息动画播放
				@Override
				public void onClick(View v) {
					if(chatMsg.getmsg_isRead().trim().equals("0")){
						updateIsRead(chatMsg);
					}
					holder.sendError.setVisibility(View.GONE);
					tagMsgRead.add(chatMsg.getmsg_msgid());
					
					// Nothing plays when the inherited mediaPlayer is null; the whole tap sequence
					// depends on it being set.
					if(mediaPlayer != null ){	//判断是否有进程在操作音频
						if(getAudioPlayingIv() != null ){ //判断是否有进程在操作音频动画
							getAudioPlayingIv().clearAnimation();
							// Audio type "0" or "1" chooses the chatto or chatfrom static icon for
							// the row that was playing before, so it stops animating before a new
							// one starts.
							if(getAudioType().endsWith("0"))
								getAudioPlayingIv().setImageResource(R.drawable.chatto_voice_playing_3);
							else if(getAudioType().endsWith("1"))
								getAudioPlayingIv().setImageResource(R.drawable.chatfrom_voice_playing_3);
						}
						
						if(mediaPlayer.isPlaying()){	//正在播放音频时，结束播放
							ChatUtil.setModeNormal(mContext);
						    mediaPlayer.stop();
						    mediaPlayer.reset();
						    audioIcon.clearAnimation(); //关闭动画
							audioIcon.setImageResource(R.drawable.chatfrom_voice_playing_3); //显示图片
							
							// Tapping the row that is already playing works as a stop toggle: the
							// id is cleared and the method returns before playback restarts.
							if(getAudioPlayerId().equals(chatMsg.getmsg_msgid())) {
								setAudioPlayerId("");
								return;
							}
						}
						
						// The player is reset before each new setDataSource, because MediaPlayer
						// accepts a data source only in the idle state.
						if(mediaPlayer != null){ //正在播放音频时，更换播放声音, 重置未播放完的音频
							mediaPlayer.stop();
							mediaPlayer.reset();
						}
						if(animationDrawable!=null){ //动画重置
							animationDrawable.stop();
							animationDrawable = null;
						}
						audioIcon.clearAnimation(); 
						audioIcon.setImageResource(R.drawable.anim_voice_from_icon_anim); //显示动画
						animationDrawable =(AnimationDrawable) audioIcon.getDrawable(); //获取动画
						
						/* 播放声音之前，先设置扩音器是否启用 */
						if(System_ConfigManager.getSystemMsgConfig(3)) {
							// When config flag 3 is true, ChatUtil.setInCall is applied before
							// playback; otherwise normal mode is used.
							ChatUtil.setInCall(mContext);
						}
						else{
							ChatUtil.setModeNormal(mContext);
						}
						// Recording this icon with type "1" lets the next tap, in any row, reset
						// it to the chatfrom icon.
						setAudioPlayingIv(audioIcon);
						setAudioType("1");
						
						if(!voiceFile.exists()){  //判断文件是否存在
							holder.notifBar.setVisibility(View.VISIBLE);
							// When the file is missing, the download runs asynchronously. On
							// success it writes state 0, plays the file and hides the progress
							// bar; on failure it hides the bar, restores normal mode and shows a
							// toast.
							DownloadManager2.getInstance(mContext).download(fileName, fileName, audioPath, new DownloadListener2(){
								@Override
								public void onDownloadSucc(DownloadTask task,File outFile) {
									updateState(chatMsg);
									mediaPlayer(fileName, chatMsg.getmsg_msgid());  //播放音频
									tagMsgRead.add(chatMsg.getmsg_msgid());
									holder.notifBar.setVisibility(View.GONE);
								}
								@Override
								public void onDownloadFailed(DownloadTask task, int errorType,String errorMsg) {
									holder.notifBar.setVisibility(View.GONE);
									ChatUtil.setModeNormal(mContext);
									Toast.makeText(mContext, "语音下载失败.", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							try {
								mediaPlayer(fileName, chatMsg.getmsg_msgid());  //播放音频
							} catch (Exception e) {
								e.printStackTrace();
								setAudioPlayerId("");
								ChatUtil.setModeNormal(mContext); 
								Toast.makeText(mContext, "语音下载中...", Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * The unread dot shows when isRead ends with "0", but any id in tagMsgRead hides it, so a
	 * tapped row stays cleared after recycling.
	 */
	private void showUnreadMsg(ChatViewHolder holder,BaseChatMessage chatMsg){
		
		if(chatMsg.getmsg_isRead().endsWith("0")){
			holder.sendError.setVisibility(View.VISIBLE);
		}else{
			holder.sendError.setVisibility(View.GONE);
		}
		
		if(tagMsgRead.contains(chatMsg.getmsg_msgid())){
			holder.sendError.setVisibility(View.GONE);
		}
	}
  
	/**更新读取状态**/
	private void updateIsRead(BaseChatMessage chatMsg){
		// chatTalkType selects the table, so single chat, group chat and public account messages
		// each get read flag 1. callbackInter must be set through setUpdateIsReadCallBack before
		// an unread message is tapped, or the call at the end throws.
		if(BaseChatEnumType.chat.toString().equals(chatTalkType.toString())){
			ChatMessageTable.getInstance().updateIsRead(chatMsg.getmsg_msgid(), 1);
		}
		if(BaseChatEnumType.groupchat.toString().equals(chatTalkType.toString())){
			GroupChatMessageDao.getInstance().updateIsRead(chatMsg.getmsg_msgid(), 1);
		}
		if(BaseChatEnumType.publicchat.toString().equals(chatTalkType.toString())){
			PublicAccountMessageDao.getInstance().updateReadState(chatMsg.getmsg_msgid(), 1);
		}
		chatMsg.setmsg_isRead("1");
		callbackInter.updateIsRead(chatMsg);
	}
	
	/** 更新消息状态 **/
	private void updateState(BaseChatMessage chatMsg){
		// Runs after a successful download and writes state 0 to the table that matches
		// chatTalkType; other types write nothing.
		if(BaseChatEnumType.chat.toString().equals(chatTalkType.toString())){
			ChatMessageTable.getInstance().updateState(chatMsg.getmsg_msgid(), 0);
		}
		if(BaseChatEnumType.groupchat.toString().equals(chatTalkType.toString())){
			GroupChatMessageDao.getInstance().updateState(chatMsg.getmsg_msgid(), 0);
		}
		if(BaseChatEnumType.publicchat.toString().equals(chatTalkType.toString())){
			PublicAccountMessageDao.getInstance().updateState(chatMsg.getmsg_msgid(), 0);
		}
	}
	
	public void setUpdateIsReadCallBack(InterfaceUpdateIsRead callbackInter){
		this.callbackInter = callbackInter;
	}
	
	/**
	 * prepare runs synchronously on the caller's thread. On success, the message id is recorded as
	 * playing and the current animation starts. The completion listener resets the player, stops
	 * the animation, restores normal audio mode and clears the playing id. Any exception during
	 * setup clears the id and resets plyer_chat_video_icon instead.
	 */
	private void  mediaPlayer(String fileName, final String msgid){
		try {			
			mediaPlayer.setDataSource(voicePath + fileName);
			mediaPlayer.prepare();
		    mediaPlayer.start();
		    setAudioPlayerId(msgid);
		    animationDrawable.start();
		    animationDrawable.setOneShot(false);  
		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		//播放完成
				@Override
				public void onCompletion(MediaPlayer mp) {
					if(mediaPlayer != null){
						mediaPlayer.reset();
					}
					if(animationDrawable != null){
						animationDrawable.stop();
					}
					ChatUtil.setModeNormal(mContext);
					plyer_chat_video_icon.clearAnimation();  
					plyer_chat_video_icon.setImageResource(R.drawable.chatfrom_voice_playing_3);
					setAudioPlayerId("");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			setAudioPlayerId("");
			ChatUtil.setModeNormal(mContext); 
			plyer_chat_video_icon.setImageResource(R.drawable.chatfrom_voice_playing_3);
			Toast.makeText(mContext, "语音下载中...", Toast.LENGTH_SHORT).show();
		}
	}
}
