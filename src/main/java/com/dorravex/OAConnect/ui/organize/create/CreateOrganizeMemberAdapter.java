/*
 * List adapter for organization member rows; it shows each member's name and icon and, depending
 * on the selection mode, a check box or a delete button. Row actions go to the registered
 * OnMemberActionListener, which owns the member list and rebinds the adapter after changes;
 * without a listener, taps are ignored.
 */
package com.dorravex.OAConnect.ui.organize.create;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.organize.OrganizeMemberModel;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class CreateOrganizeMemberAdapter extends ListBaseAdapter {

    private int selectionMode = 0; //0 noCheckBox,1 normal delete model,2 check model
    private OnMemberActionListener listener;

    public CreateOrganizeMemberAdapter(List data) {
        super(data);
    }

    @Override
    public int getLayout() {
        return R.layout.item_create_organize;
    }

    @Override
    public void setData(BaseViewHolder holder, Object model, int position) {
        bindItem(holder, (OrganizeMemberModel) model, position);
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
    }

    public void setMemberActionListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds one row; the spacer shows only under the admin in row 0 when at least one other member
     * follows, separating it from the rest.
     */
    public void bindItem(BaseViewHolder holder, OrganizeMemberModel model, final int position) {
        ImageView image_icon = (ImageView) holder.getView(R.id.create_organize_member_icon);
        TextView name_tv = (TextView) holder.getView(R.id.create_organize_member_name);
        CheckBox member_check = (CheckBox) holder.getView(R.id.cb_select_man);
        LinearLayout ib_delete = (LinearLayout) holder.getView(R.id.ib_delete);
        View organize_member_space = holder.getView(R.id.organize_member_space);

        name_tv.setText(model.name);

        GlideUtils.loadImage(model.icon, R.drawable.contacts_user_default, image_icon);

        organize_member_space.setVisibility(model.isAdmin && position == 0 && getCount() > 1 ? View.VISIBLE : View.GONE);

        // The check box keeps its row position as a tag, so the listener reports the row it is
        // currently bound to as rows are recycled.
        member_check.setTag(position);

        if (selectionMode == 0) {
            member_check.setVisibility(View.GONE);
            ib_delete.setVisibility(View.GONE);

        } else if (selectionMode == 1) {
            member_check.setVisibility(View.GONE);
            // In delete mode the admin never gets a delete button.
            ib_delete.setVisibility(model.isAdmin ? View.GONE : View.VISIBLE);

        } else if (selectionMode == 2) {
            member_check.setVisibility(View.VISIBLE);
            // Mode 2 shows the stored isCheck state; the adapter does not write changes back
            // itself but reports them to the listener.
            member_check.setChecked(model.isCheck);
            ib_delete.setVisibility(View.GONE);

        }

        member_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (listener != null) {
                    listener.onMemberCheckChanged(isChecked, (int) view.getTag());
                }
            }
        });

        ib_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is captured at bind time; the listener removes by it and
                    // rebinds, which refreshes every row's position.
                    listener.onMemberDeleted(position);
                }
            }
        });
    }

    /**
     * Callbacks implemented by the screen that owns the member list.
     */
    public interface OnMemberActionListener {
        public void onMemberCheckChanged(boolean check, int position);

        public void onMemberDeleted(int position);
    }
}
