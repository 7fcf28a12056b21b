/*
 * Shows the avatars of users who praised a post as square cells of columnWidth, with a default
 * contact drawable as fallback. Tapping an avatar sends a signed-out user to login through
 * CircleUtil. Otherwise openProfile compares the tapped archive id with the stored one for the
 * signed-in user, then opens either the own-profile screen or a contact screen for that id. Each
 * cell is a new ImageView built on every call.
 */
package com.dorravex.OAConnect.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.LoginManager;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.circle.details.PostPraiseInfo;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.me.Me_UserInfo_V2;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class PraiseAdapter extends BaseAdapter {
    private Context context;
    private int columnWidth;

    private List<PostPraiseInfo> praiseList;

    public PraiseAdapter(Context context, int columnWidth, List<PostPraiseInfo> praiseList) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.praiseList = praiseList;
    }

    /**
     * The new width affects only cells built by later getView calls.
     */
    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        // A null list gives no cells.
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

    /**
     * Replaces the list reference and redraws every cell.
     */
    public void setPraiseList(List<PostPraiseInfo> praiseList) {
        this.praiseList = praiseList;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        // AbsListView params are used because the ImageView is returned directly as the list's
        // item view.
        AbsListView.LayoutParams rParams = new AbsListView.LayoutParams(columnWidth, columnWidth);
        imageView.setLayoutParams(rParams);

        GlideUtils.loadImage(praiseList.get(position).getHeadIcon(), R.drawable.contacts_user_default, imageView);
        imageView.setOnClickListener(new PraiseClickListener(position));

        return imageView;
    }

    /**
     * Keeps the position from bind time and looks up that entry's archive id when clicked.
     */
    public class PraiseClickListener implements View.OnClickListener {
        private int position;

        public PraiseClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (!LoginManager.create(context).isLoggedIn()) {
                // to login first
                CircleUtil.toLogin(context);
            } else {
                String archiveID = praiseList.get(position).getArchiveId();
                openProfile(archiveID);
            }
        }
    }

    /**
     * open archiveId profile
     */
    private void openProfile(String archiveId) {
        Intent intent;
        // Matching ids open the own-profile screen with no extras; any other id opens
        // ContactInfoActivity with the id under "archiveId".
        if (LoginConfigStore.load().getArchiveId().equals(archiveId)) {
            intent = new Intent(context, Me_UserInfo_V2.class);
        } else {
            intent = new Intent(context, ContactInfoActivity.class);
            intent.putExtra("archiveId", archiveId);
        }
        context.startActivity(intent);
    }
}
