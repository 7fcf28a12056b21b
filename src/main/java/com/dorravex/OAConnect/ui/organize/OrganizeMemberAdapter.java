/*
 * Binds OrganizeClietnmodel items into item_create_organize rows; the ListBaseAdapter base passes
 * each item to setData, which casts it and calls bindItem. Each row shows a section letter when it
 * starts a new letter group, plus the name and icon, and its delete button is always hidden.
 */
package com.dorravex.OAConnect.ui.organize;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.adapter.BaseViewHolder;
import com.dorravex.OAConnect.base.adapter.ListBaseAdapter;
import com.dorravex.OAConnect.model.organize.OrganizeClietnmodel;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class OrganizeMemberAdapter extends ListBaseAdapter
{
    @Override
    public void setData(BaseViewHolder helper, Object item, int position)
    {
        // Every item in the list must be an OrganizeClietnmodel, or this cast throws.
        bindItem(helper, (OrganizeClietnmodel) item, position);
    }

    public OrganizeMemberAdapter(List data)
    {
        super(data);
    }

    @Override
    public int getLayout()
    {
        return R.layout.item_create_organize;
    }

    public void bindItem(BaseViewHolder helper, OrganizeClietnmodel item, int position)
    {
        TextView textView = (TextView) helper.getView(R.id.tv_split_clients);
        String currentStr = getSectionLetter(item.getFullSpell());
        // Letters show once per group only if dataList is sorted by fullSpell; the first row
        // compares against " ", so it always shows its letter.
        String previewStr = (position - 1) >= 0 ? getSectionLetter(((OrganizeClietnmodel) dataList.get(position - 1)).getFullSpell()) : " ";
        if (!previewStr.equals(currentStr))
        {
            textView.setVisibility(View.VISIBLE);
            textView.setText(currentStr);
        }else
            textView.setVisibility(View.GONE);



        ImageView icon = (ImageView) helper.getView(R.id.create_organize_member_icon);
        TextView name = (TextView) helper.getView(R.id.create_organize_member_name);
        name.setText(item.getName());

        GlideUtils.loadImage(item.getHeadIcon(),
                R.drawable.icon_organization_logo, icon);

        // Hidden on every bind, so recycled rows never show it.
        helper.getView(R.id.ib_delete).setVisibility(View.GONE);
    }

    /**
     * Uppercased first letter of the trimmed string, or "#" for null, blank or a non-letter start;
     * e.g. "zhang" gives "Z".
     */
    private String getSectionLetter(String str)
    {
        String result = null;
        if((str == null))
        {
            return "#";
        }

        if (str.trim().length() == 0)
        {
            return "#";
        }

        char ch = str.trim().substring(0, 1).charAt(0);
        if(RegexUtil.charIsLetter(ch))
            result = ("" + ch).toUpperCase();
        else
            return "#";

        return result;
    }
}
