/*
 * Binds credit entries into item_note_credit rows for ListBaseAdapter: each row shows the title
 * and sets the description to the upload label only when every image entry has a URL.
 */
package com.dorravex.OAConnect.ui.note.fragment;

import android.text.TextUtils;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.note.NoteCreditModel;

import java.util.List;

public class NoteCreditAdapter extends ListBaseAdapter {

    public NoteCreditAdapter(List data) {
        super(data);

    }

    /**
     * Shared by all rows but reset at the start of each bind, so it carries no value from one item
     * to the next.
     */
    private boolean hasImages = true;

    public void bindItem(BaseViewHolder holder, NoteCreditModel noteCreditModel, int position) {

        TextView note_credit_title = holder.getView(R.id.note_credit_title);
        note_credit_title.setText(noteCreditModel.title);

        TextView note_credit_desc = holder.getView(R.id.note_credit_desc);

        List<NoteCreditModel.CreditImagesData> imageList = noteCreditModel.imageList;

        hasImages = true;
        // An empty image list leaves hasImages true, so the label still shows. A single entry with
        // a null or empty url clears it.
        for(int i = 0; i < imageList.size(); i++){
            if(TextUtils.isEmpty(imageList.get(i).url)){
                hasImages = false;
            }
        }

        if(hasImages) {
            note_credit_desc.setText("已上传");
        }else {
            note_credit_desc.setText("");
        }

    }

    @Override
    public int getLayout() {
        return R.layout.item_note_credit;
    }

    @Override
    public void setData(BaseViewHolder holder, Object obj, int position) {
        // Every element of the data list must be a NoteCreditModel for this cast to succeed.
        bindItem(holder, (NoteCreditModel) obj, position);
    }

}
