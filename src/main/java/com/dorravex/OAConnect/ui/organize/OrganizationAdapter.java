/*
 * Binds organization rows: a section letter, icon, title, auth badge, and a fold toggle that shows
 * or hides member and client entries. The list is held by reference and swapped through
 * updateData, which also refreshes the view. Fold state is kept on each model as "0" or "1", so a
 * row keeps its state when it scrolls away and back. Clicks open the company home, member list or
 * client list for the row's oid.
 */
package com.dorravex.OAConnect.ui.organize;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.base.common.NoDoubleClickListener;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizationClientsActivity;
import com.dorravex.OAConnect.ui.organize.member.OrganizeMemberListActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

public class OrganizationAdapter extends BaseAdapter
{
    private Context context = null;
    private List<OrganizeModel> organizations;
    private LayoutInflater inflater = null;

    public OrganizationAdapter(Context context, List<OrganizeModel> listdata)
    {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The caller's list is kept by reference; changes reach the screen only after updateData
        // or notifyDataSetChanged.
        this.organizations = listdata;
    }

    public void updateData(List<OrganizeModel> listdata)
    {
        this.organizations = listdata;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return organizations.size();
    }

    @Override
    public Object getItem(int position)
    {
        return organizations.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Uses the position as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        // Inflates a row only when no recycled view is given, and caches its child views in the
        // tag so they are not looked up again.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.contacts_organization_item, null);
            viewHolder.indexText = (TextView) convertView.findViewById(R.id.organization_index);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.organization_icon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.organization_title);
            viewHolder.authText = (TextView) convertView.findViewById(R.id.tv_auth);
            viewHolder.foldLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pull_down);
            viewHolder.pullDownIcon = (ImageView) convertView.findViewById(R.id.iv_pull_down);
            viewHolder.infoLayout = (RelativeLayout) convertView.findViewById(R.id.organization_info);
            viewHolder.memberLayout = (RelativeLayout) convertView.findViewById(R.id.rl_member_list);
            viewHolder.clientsLayout = (RelativeLayout) convertView.findViewById(R.id.rl_clients_list);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) convertView.getTag();

        // Relies on fullSpell already being filled, as refreshList does. The header shows only
        // when the letter differs from the previous row's letter: "anhui", "beijing", "bohai" show
        // A, B, then nothing.
        String currentStr = getSectionLetter(organizations.get(position).getFullSpell());
        String previewStr = (position - 1) >= 0 ? getSectionLetter(organizations.get(position - 1).getFullSpell()) : " ";
        if (!previewStr.equals(currentStr))
        {
            viewHolder.indexText.setVisibility(View.VISIBLE);
            viewHolder.indexText.setText(currentStr);
        }
        else
            viewHolder.indexText.setVisibility(View.GONE);

        // Loads the head icon at 45dp by 45dp, with the organization logo as the default image.
        GlideUtils.loadImage(organizations.get(position).getHeadIcon(),
                R.drawable.icon_organization_logo, Utils.dip2px(context, 45.0F), Utils.dip2px(context, 45.0F), viewHolder.icon);

        viewHolder.titleText.setText(organizations.get(position).getTitle());
        String auth = organizations.get(position).getAuth();
        if(!TextUtils.isEmpty(auth))
        {
            // Only auth "8" shows the badge. Every branch sets visibility so a recycled row never
            // keeps an old badge.
            if(auth.equals("8"))
                viewHolder.authText.setVisibility(View.VISIBLE);
            else
                viewHolder.authText.setVisibility(View.GONE);
        }
        else
            viewHolder.authText.setVisibility(View.GONE);
        //是否折叠
        String folded = organizations.get(position).getFolded();
        // Values other than "0" or "1", including null, leave these views as the reused row last
        // had them.
        if("0".equals(folded))
        {
            viewHolder.memberLayout.setVisibility(View.GONE);
            viewHolder.clientsLayout.setVisibility(View.GONE);
            viewHolder.pullDownIcon.setImageResource(R.drawable.pull_down_new);
        }else if("1".equals(folded))
        {
            viewHolder.memberLayout.setVisibility(View.VISIBLE);
            viewHolder.clientsLayout.setVisibility(View.VISIBLE);
            viewHolder.pullDownIcon.setImageResource(R.drawable.pull_up_new);
        }

        // Listeners are set again on every bind, so the captured position always matches the row
        // now shown.
        final int position_copy = position;
        viewHolder.infoLayout.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View v)
            {
                Intent intent = new Intent(context, CompanyHomeActivity.class);
                // The oid is passed under the key "i1".
                intent.putExtra("i1", organizations.get(position_copy).getOid());
                context.startActivity(intent);
            }
        });

        // Captured so the toggle acts on this row's own views.
        final ViewHolder holder = viewHolder;
        viewHolder.foldLayout.setOnClickListener(new NoDoubleClickListener()
        {

            @Override
            public void onNoDoubleClick(View v)
            {
                // Toggles from the current visibility and writes the new state back to the model,
                // which getView then restores when the row is bound again.
                if(holder.memberLayout.getVisibility() == View.GONE)
                {
                    holder.memberLayout.setVisibility(View.VISIBLE);
                    holder.clientsLayout.setVisibility(View.VISIBLE);
                    holder.pullDownIcon.setImageResource(R.drawable.pull_up_new);
                    organizations.get(position_copy).setFolded("1");
                }else
                {
                    holder.memberLayout.setVisibility(View.GONE);
                    holder.clientsLayout.setVisibility(View.GONE);
                    holder.pullDownIcon.setImageResource(R.drawable.pull_down_new);
                    organizations.get(position_copy).setFolded("0");
                }
            }
        });

        viewHolder.memberLayout.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            protected void onNoDoubleClick(View view)
            {
                Intent intent = new Intent(context, OrganizeMemberListActivity.class);
                // The member and client screens both get the oid and title under the same two
                // keys.
                intent.putExtra("intent_oid_key", organizations.get(position_copy).getOid());
                intent.putExtra("intent_organize_name", organizations.get(position_copy).getTitle());
                context.startActivity(intent);
            }
        });

        viewHolder.clientsLayout.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(View view)
            {
                Intent intent = new Intent(context, OrganizationClientsActivity.class);
                intent.putExtra("intent_oid_key", organizations.get(position_copy).getOid());
                MyLogUtil.d("Contacts_LinkMan_Adapter2:position:"+position_copy+","+organizations.get(
                        position_copy).getOid());
                intent.putExtra("intent_organize_name", organizations.get(position_copy).getTitle());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Same rule as the activity: the uppercased first letter of the trimmed string, or "#" for
     * null, blank or a non-letter start.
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

    /**
     * Holds the looked-up child views of one row, stored in the row's tag.
     */
    class ViewHolder
    {
        TextView indexText;
        ImageView icon;
        TextView titleText;
        TextView authText;
        RelativeLayout foldLayout;
        ImageView pullDownIcon;
        RelativeLayout infoLayout;
        RelativeLayout memberLayout;
        RelativeLayout clientsLayout;
    }

}
