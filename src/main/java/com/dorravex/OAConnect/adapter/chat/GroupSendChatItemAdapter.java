/*
 * Binds a list of group-send message records to list rows, one row per record in list order.
 * setDataList swaps in the data and refreshes the list. getView recycles row views through a
 * ViewHolder tag and fills each row with a recipient header from getSendUser, the message body, a
 * fixed resend label and an optional formatted time. Clicks on the resend label go to the listener
 * registered with setOnGroupSendChatItemAdapterListener, which is read at click time, so a
 * listener set after rows are drawn still receives later clicks.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendMessageModel;
import com.dorravex.OAConnect.model.chat.groupsend.ChatGroupSendUserModel;
import com.dorravex.OAConnect.util.DateUtil;

import java.util.List;

public class GroupSendChatItemAdapter extends BaseAdapter {
	/**
	 * Held by reference. getCount, getItem and getItemId all read it directly, so setDataList must
	 * be called before the adapter is attached to a view.
	 */
	List<ChatGroupSendMessageModel> chatGroupSendMessageModelList;
	Context mContext;
	/**
	 * newTimer is overwritten with each bound row's send time, and oldTimer takes that value only
	 * on rows whose time label is shown. Both follow the order in which rows are bound, not list
	 * order.
	 */
	long newTimer = System.currentTimeMillis();
	long oldTimer = 0;

	GroupSendChatItemAdapterListener listener;
	
	public GroupSendChatItemAdapter(Context context) {
		this.mContext = context;
	}

	public void setDataList(List<ChatGroupSendMessageModel> data) {
		chatGroupSendMessageModelList = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatGroupSendMessageModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatGroupSendMessageModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return chatGroupSendMessageModelList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row order follows the list order exactly.
		final ChatGroupSendMessageModel sendMessageModel = chatGroupSendMessageModelList
				.get(position);

		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered. Its four TextViews are looked
		// up once and cached in the tag, so reused rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chat_group_msg_send_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.topTextView = (TextView) convertView
					.findViewById(R.id.txtTopTitle);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.txtCenterContent);
			viewHolder.bottomTextView = (TextView) convertView
					.findViewById(R.id.txtBottomTitle);
			viewHolder.timerTextView = (TextView) convertView
					.findViewById(R.id.txtTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.topTextView.setText(getSendUser(sendMessageModel));
		viewHolder.contentTextView.setText(sendMessageModel
				.getMessagContent());
		viewHolder.bottomTextView.setText("再发一条");
		// A new listener is set on every bind and replaces the previous item's listener, so a
		// recycled row reports the message it now shows.
		viewHolder.bottomTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClick(sendMessageModel);
				}
			}
		});
		
		newTimer = sendMessageModel.getSendTimer();
		// Visibility is set in both branches because a recycled row may carry the previous item's
		// state. The label compares the send time with the current clock through
		// DateUtil.dateMsgShow.
		if (sendMessageModel.isShowTimer()) {
			viewHolder.timerTextView.setVisibility(View.VISIBLE);
			viewHolder.timerTextView.setText(DateUtil.dateMsgShow(newTimer,
					System.currentTimeMillis()));
			oldTimer = newTimer;
		} else {
			viewHolder.timerTextView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns a count line and a newline, then the names. For recipients A and B this gives
	 * "2位收件人:", a newline, then "A、B". A null or empty user list yields an empty string.
	 */
	private String getSendUser(ChatGroupSendMessageModel sendMessageModel) {
		StringBuilder sb = new StringBuilder();
		if (sendMessageModel.getUserModelList() != null
				&& sendMessageModel.getUserModelList().size() > 0) {
			sb.append(sendMessageModel.getUserModelList().size() + "位收件人:"
					+ "\n");

			StringBuilder sb_user = new StringBuilder();
			for (ChatGroupSendUserModel userModel : sendMessageModel
					.getUserModelList()) {
				// The separator goes before every name except the first, decided by whether text
				// has built up yet. After an empty first name, the next name gets no separator.
				if (sb_user.toString().length() > 0)
					sb_user.append("、");
				sb_user.append(userModel.getName());
			}

			sb.append(sb_user.toString());
		}
		return sb.toString();
	}

	class ViewHolder {
		TextView topTextView;
		TextView contentTextView;
		TextView bottomTextView;
		TextView timerTextView;
	}
	
	public void setOnGroupSendChatItemAdapterListener(GroupSendChatItemAdapterListener listener){
		this.listener  = listener;
	}
	
	public interface GroupSendChatItemAdapterListener{
		 void onClick(ChatGroupSendMessageModel sendMessageModel);
	}

}
