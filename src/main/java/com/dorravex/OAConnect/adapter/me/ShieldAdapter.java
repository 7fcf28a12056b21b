/*
 * Shows shielded contacts, each with an avatar, a nickname and a cancel button, on top of
 * ListBaseAdapter. That base class supplies the row layout through getLayout and hands each item
 * to setData. A tap on cancel reports the contact's archive id and row position to a
 * ShieldCancelListener.
 */
package com.dorravex.OAConnect.adapter.me;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.BlackListModel;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class ShieldAdapter extends ListBaseAdapter {
    @Override
    public int getLayout() {
        return R.layout.shield_item;
    }

    @Override
    public void setData(BaseViewHolder holder, Object itemModel, int position) {
        // Every item in the data list is treated as a BlackListModel.
        bindView(holder, (BlackListModel)itemModel, position);
    }

    public ShieldAdapter(List data) {
        super(data);
    }

    /**
     * Binds one row; the position captured here is the one passed to the listener when cancel is
     * tapped.
     */
    public void bindView(final BaseViewHolder holder, final BlackListModel blackListModel, final int position) {
        TextView shield_name =  (TextView)holder.getView(R.id.shield_name);
        ImageView shield_icon = (ImageView) holder.getView(R.id.shield_icon);
        Button cancelShield = (Button)holder.getView(R.id.bt_cancel_shield);
        GlideUtils.loadImage(blackListModel.getBlacklist_headico(),shield_icon);
        shield_name.setText(blackListModel.getBlacklist_nickName());
        cancelShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String archiveId = blackListModel.getBlacklist_archiveId();
                // cancelListener is called without a null check, so setCancelListener must be
                // called before any cancel button is tapped.
                cancelListener.onCancelShield(archiveId,position);
            }
        });
    }

    public interface ShieldCancelListener{
        void onCancelShield(String id,int position);
    }
    public void setCancelListener(ShieldCancelListener cancelShield){this.cancelListener = cancelShield;}
    private ShieldCancelListener cancelListener;

}
