/*
 * Lists praise entries with avatar, nickname, remark and date, and opens the praiser's contact
 * page when the avatar is tapped. How an anonymous entry is shown depends on praiseType. Type 1
 * hides the sender behind an anonymous image and label and disables the avatar tap, while type 2
 * still shows the sender and marks only the date line as anonymous.
 */
package com.dorravex.OAConnect.adapter.me;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.me.MyPraiseListInfo;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MyPraiseListInfo.PraiseListInfo> praiseList;

    /**
     * Only values 1 and 2 change how anonymous entries are drawn.
     */
    private int praiseType;

    public PraiseAdapter(Context context, int praiseType, List<MyPraiseListInfo.PraiseListInfo> mDataList) {
        this.context = context;
        this.praiseType = praiseType;
        this.praiseList = mDataList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPraiseList(List<MyPraiseListInfo.PraiseListInfo> mDataList) {
        this.praiseList = mDataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return praiseList == null ? 0 : praiseList.size();
    }

    @Override
    public Object getItem(int position) {
        return praiseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyPraiseListInfo.PraiseListInfo info = praiseList.get(position);
        PraiseViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_praise_list_item, null);
            holder = new PraiseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PraiseViewHolder) convertView.getTag();
        }

        // The click listener is bound before bindPraise because setOnClickListener turns clickable
        // back on; bindPraise can then turn it off for anonymous rows, and a recycled row becomes
        // clickable again on the next bind.
        bindClickListener(holder, position);
        bindPraise(holder, info);

        return convertView;
    }

    private void bindClickListener(PraiseViewHolder holder, int position) {
        holder.avatarView.setOnClickListener(new PraiseClickListener(position));
    }

    private void bindPraise(PraiseViewHolder holder, MyPraiseListInfo.PraiseListInfo info) {
        // An anonymous flag of exactly "1" marks the entry as anonymous; any other value,
        // including null, shows it normally.
        if ("1".equals(info.getAnonymous())) {
            if (praiseType == 1) {
                holder.avatarView.setImageResource(R.drawable.image_anonymous_praise);
                holder.avatarView.setClickable(false);
                holder.nicknameView.setText(context.getString(R.string.my_praise_list_anonymous_praise));
                holder.dateView.setText(info.getDate());
            } else if (praiseType == 2) {
                GlideUtils.loadImage(
                        info.getHeadIcon(),
                        R.drawable.contacts_user_default,
                        holder.avatarView);
                holder.nicknameView.setText(info.getName());
                holder.dateView.setText(context.getString(R.string.my_praise_list_anonymous_praise) + "\t" + info.getDate());
            }
        } else {
            GlideUtils.loadImage(
                    info.getHeadIcon(),
                    R.drawable.contacts_user_default,
                    holder.avatarView);
            holder.nicknameView.setText(info.getName());
            holder.dateView.setText(info.getDate());
        }


        // The remark is set for every entry, whichever branch ran above.
        holder.remarkView.setText(info.getRemark());
    }

    static class PraiseViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView remarkView;
        TextView dateView;

        public PraiseViewHolder(View view) {
            avatarView = view.findViewById(R.id.iv_praise_image);
            nicknameView = view.findViewById(R.id.tv_praise_nickname);
            remarkView = view.findViewById(R.id.tv_praise_content);
            dateView = view.findViewById(R.id.tv_praise_date);
        }
    }

    /**
     * Keeps the row position and looks up the entry when the avatar is tapped, so it reads
     * whatever list praiseList holds at that moment.
     */
    class PraiseClickListener implements View.OnClickListener {
        private int position;

        PraiseClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Opens the contact page and passes the entry's archive id under the "archiveId"
            // extra.
            Intent intent = new Intent(context, ContactInfoActivity.class);
            intent.putExtra("archiveId", praiseList.get(position).getArchiveId());
            context.startActivity(intent);
        }
    }
}
