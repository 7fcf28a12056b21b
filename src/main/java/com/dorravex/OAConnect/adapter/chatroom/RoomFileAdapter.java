/*
 * Lists group files with an icon, name, author and date from RoomfileManager_Model entries. When a
 * keyword is set, each occurrence of it in the name and author is coloured red through an HTML
 * font tag. Each row view also carries its model under the group_file_up_tag key, so code holding
 * the view can reach the file it shows.
 */
package com.dorravex.OAConnect.adapter.chatroom;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class RoomFileAdapter extends BaseAdapter{

	private List<RoomfileManager_Model> files;
	private Context context;
	private String keyword;

	public RoomFileAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged itself.
	 * The keyword is left as it was.
	 */
	public void setFiles(List<RoomfileManager_Model> list) {
		this.files = list;
	}
	
	public void setFilesWithKeyword(List<RoomfileManager_Model> list,String key) {
		this.files = list;
		this.keyword = key;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the adapter can be attached before any files
		// are set.
		return files==null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			holder = new FileViewHolder();
			convertView = View.inflate(context,
					R.layout.group_file_list_item2, null);
			holder.picture = (ImageView) convertView
					.findViewById(R.id.imvFilePic);
			holder.fileName = (TextView) convertView
					.findViewById(R.id.txtFileName);
			holder.author = (TextView) convertView
					.findViewById(R.id.txtPersonName);
			holder.date = (TextView) convertView.findViewById(R.id.txtDate);
			convertView.setTag(holder);
		} else {
			holder = (FileViewHolder) convertView.getTag();
		}

		RoomfileManager_Model fileModel = files.get(position);

		// Stored under its own key so it does not replace the view-holder tag set above.
		convertView.setTag(R.id.group_file_up_tag, fileModel);

		if(!TextUtils.isEmpty(fileModel.getfile_IcoPath())) {
			// The load placeholder differs from the image used when the file has no icon path at
			// all.
			GlideUtils.loadImage(fileModel.getfile_IcoPath(),R.drawable.public_account_test_ico,Utils.dip2px(context,50f),Utils.dip2px(context,50f),holder.picture);
		} else {
			holder.picture.setImageResource(R.drawable.im_placeholder_image);
		}

		// Both the name and the keyword are HTML-encoded before replacing, so markup characters in
		// names stay as text and the match is made on the encoded forms. The replacement is
		// case-sensitive and covers every occurrence. For example, name "Q&A.doc" with keyword
		// "&A" becomes "Q<font color=\"#ff5555\">&amp;A</font>.doc", which shows "&A" in red.
		if (keyword != null && !keyword.equals("")) {
			String encKey = TextUtils.htmlEncode(keyword);
			String shtmlTextName = TextUtils.htmlEncode(fileModel.getfile_Name()).replace(encKey,
					"<font color=\"#ff5555\">" + encKey + "</font>");
			Spanned htmlTextName = Html.fromHtml(shtmlTextName);
			holder.fileName.setText(htmlTextName);
			String shtmlTextAuthor = TextUtils.htmlEncode(fileModel.getfile_Author()).replace(encKey,
					"<font color=\"#ff5555\">" + encKey + "</font>");
			Spanned htmlTextAuthor = Html.fromHtml(shtmlTextAuthor);
			holder.author.setText(htmlTextAuthor);

		} else {
			// With a null or empty keyword, the raw name and author are shown without HTML
			// parsing.
			holder.fileName.setText(fileModel.getfile_Name());
			holder.author.setText(fileModel.getfile_Author());
		}

		holder.date.setText(fileModel.getfile_Date());

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class FileViewHolder {
		private ImageView picture;
		private TextView fileName;
		private TextView author;
		private TextView date;
	}

}
