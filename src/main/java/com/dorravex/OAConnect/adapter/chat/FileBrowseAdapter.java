/*
 * Lists local files and folders from a replaceable list, recycling rows through a holder kept in
 * each row's tag. A null list shows no rows.
 */
package com.dorravex.OAConnect.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.FileName;
import com.dorravex.OAConnect.util.FileUtil;

import java.util.List;

/**
 * 本地文件浏览列表：文件夹（type 1）与文件（type 2，显示大小）
 */
public class FileBrowseAdapter extends BaseAdapter {

    private Context context;
    private List<FileName> files;

    public FileBrowseAdapter(Context context, List<FileName> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Replaces the list reference and redraws. The caller's list is used as given.
     */
    public void setDatasource(List<FileName> files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files == null ? 0 : files.size();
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
            // A row is inflated only when none is recycled; the holder saves repeated view lookups
            // on later binds.
            convertView = View.inflate(context, R.layout.file_browse_item, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.file_item_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.file_item_name);
            holder.sizeText = (TextView) convertView.findViewById(R.id.file_item_size);
            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }
        FileName file = files.get(position);
        holder.nameText.setText(file.getName());
        // Only type 1 counts as a folder. Every other type, not only 2, is drawn as a file with
        // its formatted size.
        if (file.type == 1) {
            holder.iconView.setImageResource(R.drawable.file_browse_folder);
            // Both branches set the size view's visibility, because a recycled row would otherwise
            // keep the state from the file or folder it showed before.
            holder.sizeText.setVisibility(View.GONE);
        } else {
            holder.iconView.setImageResource(R.drawable.file_browse_file);
            holder.sizeText.setVisibility(View.VISIBLE);
            holder.sizeText.setText(FileUtil.formatFileSize(file.fileSize));
        }
        return convertView;
    }

    private class FileViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private TextView sizeText;
    }
}
