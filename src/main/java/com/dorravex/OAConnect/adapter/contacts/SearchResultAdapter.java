/*
 * Renders search results as a list of mixed rows, choosing a layout from each SearchUserInfo's
 * view type: user rows, search-record rows, a section title, and two kinds of bottom "more" row.
 * getView inflates one layout per type and reuses recycled views through a holder tag.
 * bindSearchItem, loadHeadIcon, openChat and openSearchMore fill in the text, avatars and click
 * behaviour. The keyword given at construction drives both the highlighting of matches and the
 * query handed to the more-results screen.
 */
package com.dorravex.OAConnect.adapter.contacts;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.model.SearchUserInfo;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.search.SearchMoreActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.StringUtil;
import com.dorravex.OAConnect.util.Utils;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;

/**
 * 搜索检索数据数据适配类
 *      用户，群组，记录
 *
 */
public class SearchResultAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SearchUserInfo> items;
    Context context;
    /**
     * Search keyword used to highlight matches and passed on by the more rows; nothing reassigns
     * it after construction.
     */
    String keyword;

    public SearchResultAdapter(Context context, List<SearchUserInfo> items, String key) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        keyword = key;
    }

    /**
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Use the array index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    //重写此2个方法
    @Override
    public int getItemViewType(int position) {
        // Types come straight from each item, so every item must report a value from 0 to 4 to fit
        // the five types declared below. ListView recycles views only within the same type, which
        // keeps each holder's fields matched to its layout.
        return items.get(position).getTypeView();
    }

    @Override
    public int getViewTypeCount() {
        // Five types, one for each branch in getView.
        return 5;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchViewHolder hodle;
        int ItemViewType = getItemViewType(position);
        MyLogUtil.i("search_listview_adapter_ItemViewType_tag:"+ItemViewType);
        // 0: 用户  1: 检索数据  2: 顶部标题  3、4: 底部更多
        if (ItemViewType == 0) {
            if (convertView == null) {
                hodle = new SearchViewHolder();
                convertView = inflater.inflate(R.layout.contacts_search_server_list_item, null);
                hodle.addButton = (Button) convertView.findViewById(R.id.contacts_search_list_item_add_bt);
                hodle.name = (TextView) convertView.findViewById(R.id.contacts_search_list_item_Name);
                hodle.notEnable = (TextView) convertView.findViewById(R.id.contacts_search_list_item_notenable);
                hodle.enterpriseName = (TextView) convertView.findViewById(R.id.contacts_search_list_item_enterpriseName);
                hodle.jid = (TextView) convertView.findViewById(R.id.contacts_list_itemcode);
                hodle.icon = (ImageView) convertView.findViewById(R.id.contacts_search_list_item_ico);
                hodle.score =(TextView)convertView.findViewById(R.id.contacts_search_list_item_Fen);
                convertView.setTag(hodle);
            } else {
                hodle = (SearchViewHolder) convertView.getTag();
            }

            // Type 0: the avatar is loaded before the null checks, while the jid, the enterprise
            // name and the highlighted nickname are set only when the item has a JID.
            String contacts_userName = items.get(position).getNickName();
            String contacts_enterpriseName = items.get(position).getenterpriseName();
            String headico = items.get(position).getheadIcon();
            loadHeadIcon(headico, hodle.icon);
            if (items != null && items.get(position).getJID() != null && hodle != null && hodle.jid != null) {
                hodle.jid.setText(items.get(position).getJID());
                //如果对方公开自己的身份
                if (items.get(position).getIsPublic().equals("1")) {
                    // Hiding the enterprise name in the else branch also clears a value left on a
                    // recycled row.
                    hodle.enterpriseName.setVisibility(View.VISIBLE);
                    hodle.enterpriseName.setText(contacts_enterpriseName);
                } else {
                    hodle.enterpriseName.setVisibility(View.GONE);
                }
                // The result of StringUtil.setHighlight is parsed as HTML, so the nickname shows
                // with that markup rendered.
                hodle.name.setText(Html.fromHtml(StringUtil.setHighlight(contacts_userName, keyword)));
            }

        }else  if (ItemViewType == 1) {
            // Type 1: binding and the click listener are redone on every call because the listener
            // captures this row's SearchModel; a listener kept from a recycled view would open the
            // wrong chat.
            SearchUserInfo searchUserInfo = items.get(position);
            final SearchModel searchModel = searchUserInfo.getSearchModel();
            if (convertView == null) {
                hodle = new SearchViewHolder();
                convertView = inflater.inflate(R.layout.search_listview_adapter_remote_item, null);
                hodle.name = (TextView) convertView.findViewById(R.id.search_list_item_title);
                hodle.enterpriseName = (TextView) convertView.findViewById(R.id.search_list_item_content);
                hodle.icon = (ImageView) convertView.findViewById(R.id.search_list_item_ico);

                convertView.setTag(hodle);
            } else {
                hodle= (SearchViewHolder)convertView.getTag();
            }
            bindSearchItem(hodle,searchModel);
            //列表点击事件
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openChat(searchModel.getGroup(), searchModel.getDataID());
                }
            });

        }else  if (ItemViewType == 2) {
            // Type 2: the text is set again after the branch so that a recycled title row shows
            // the current title; the click listener is cleared only once, when the row is
            // inflated.
            SearchUserInfo searchUserInfo = items.get(position);
            MyLogUtil.i("search_listview_adapter_remote_item_contacts_top_tag:"+ItemViewType+"; "+searchUserInfo.getShowName());
            if (convertView == null) {
                hodle = new SearchViewHolder();
                convertView = inflater.inflate(R.layout.search_listview_adapter_remote_item_contacts_top_tag, null);
                hodle.name = (TextView) convertView.findViewById(R.id.search_listview_adapter_remote_item_contacts_top_tag_textview);
                hodle.name.setText(Html.fromHtml(searchUserInfo.getShowName()));
                ///设置title不可点击
                convertView.setOnClickListener(null);
                convertView.setTag(hodle);
            } else {
                hodle= (SearchViewHolder)convertView.getTag();
            }
            hodle.name.setText(Html.fromHtml(searchUserInfo.getShowName()));
        }else  if (ItemViewType == 3) {
            // Type 3: the click listener is installed only when the row is inflated, which is
            // enough because it reads the adapter's keyword field rather than anything from the
            // row.
            SearchUserInfo searchUserInfo = items.get(position);
            MyLogUtil.i("search_listview_adapter_remote_item_contacts_bottom_tag:"+ItemViewType+"; "+searchUserInfo.getShowName());
            if (convertView == null) {
                hodle = new SearchViewHolder();
                convertView = inflater.inflate(R.layout.search_listview_adapter_remote_item_contacts_bottom_tag, null);
                hodle.name = (TextView) convertView.findViewById(R.id.search_listview_adapter_remote_item_contacts_bottom_tag_textview);
                hodle.name.setText(searchUserInfo.getShowName());
                convertView.setTag(hodle);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchMore(keyword);
                    }
                });
            } else {
                hodle= (SearchViewHolder)convertView.getTag();
            }
            hodle.name.setText(searchUserInfo.getShowName());

        }else  if (ItemViewType == 4) {
            // Type 4 uses the type-3 layout with its inner layout hidden. Its text is set only
            // when the row is inflated, so a recycled type-4 row keeps the text it was first
            // given.
            SearchUserInfo searchUserInfo = items.get(position);
            MyLogUtil.i("search_listview_adapter_remote_item_contacts_bottom_tag:"+ItemViewType+"; "+searchUserInfo.getShowName());
            if (convertView == null) {
                hodle = new SearchViewHolder();
                convertView = inflater.inflate(R.layout.search_listview_adapter_remote_item_contacts_bottom_tag, null);
                hodle.name = (TextView) convertView.findViewById(R.id.search_listview_adapter_remote_item_contacts_bottom_tag_textview);
                hodle.name.setText(searchUserInfo.getShowName());
                hodle.layout=(RelativeLayout)convertView.findViewById(R.id.search_listview_adapter_remote_item_contacts_bottom_tag_layout);
                //隐藏最底端的更多按钮
                hodle.layout.setVisibility(View.GONE);
                convertView.setTag(hodle);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchMore(keyword);
                    }
                });
            } else {
                hodle= (SearchViewHolder)convertView.getTag();
            }

        }
        return convertView;
    }

    /**
     * 加载头像
     * @param headico
     * @param RIV
     */
    private void loadHeadIcon(String headico,ImageView RIV){
        //不为空
        if (!TextUtils.isEmpty(headico)) {
            // A non-empty avatar URL is loaded at 45dp by 45dp with the default user image as
            // placeholder; an empty or null URL shows the default image directly.
            GlideUtils.loadImage(headico, R.drawable.contacts_user_default, Utils.dip2px(context, 45.0F), Utils.dip2px(context, 45.0F), RIV);
        }else{//为空
            RIV.setImageResource(R.drawable.contacts_user_default);
        }
    }

    /**
     * 将数据转为 搜索选项
     * @param holder
     * @param model
     */
    private void bindSearchItem(SearchViewHolder holder,SearchModel model){

        // Only user-group items get the tips prefix on the content line. With a keyword, the title
        // (trimmed, without tips) and the content go through StringUtil.ComparatorString; without
        // one, both are parsed as HTML, with tips placed before the content.
        String tips = "";
        if(model.getGroup().equals(SearchGroupEnum.user.toString()))  tips = model.getContent_tips();

        if(!TextUtils.isEmpty(keyword)){
            //查询关键词不为空
           Spanned htmlTextTitle =  StringUtil.ComparatorString(model.getTitle().trim(),keyword,"");
            holder.name.setText(htmlTextTitle);
            Spanned htmlTextContent = StringUtil.ComparatorString(model.getContent(),keyword,tips);
            holder.enterpriseName.setText(htmlTextContent);
        }else {
            holder.name.setText(Html.fromHtml(model.getTitle()));
            holder.enterpriseName.setText(Html.fromHtml(tips + model.getContent()));
        }

        //群聊 谈论题单独设置
        if(model.getGroup().equals(SearchGroupEnum.group.toString())) {
            // Group items hide the content line and centre the title vertically, creating
            // match-parent by wrap-content params if the title has none.
            holder.enterpriseName.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
            if (layoutParams == null) layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);;
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            holder.name.setLayoutParams(layoutParams);
        }
        String headico = model.getImagePath();
        // User avatars go through loadHeadIcon, which also handles the empty case. Other groups
        // use the chatroom image as placeholder and fallback at 40dp.
        if(model.getGroup().equals(SearchGroupEnum.user.toString())){//加载用户头像
            if (!TextUtils.isEmpty(headico)) {
                loadHeadIcon(headico, holder.icon);
            }else{
                holder.icon.setImageResource(R.drawable.contacts_user_default);
            }
        }else{//界面头像
            //不为空
            if (!TextUtils.isEmpty(headico)) {
                GlideUtils.loadImage(headico, R.drawable.chatroom_ico, Utils.dip2px(context, 40.0F), Utils.dip2px(context, 40.0F), holder.icon);
            }else{//为空
                holder.icon.setImageResource(R.drawable.chatroom_ico);
            }
        }
    }

    /**
     * 打开用户聊天
     * @param group
     */
    private void openChat(String group,String DataID){
        // Only user-group items open a chat, passing the data id as the "toJid" extra; other
        // groups ignore the click.
        if(group.equals(SearchGroupEnum.user.toString())){
            Intent intent = new Intent(context,ChatActivity.class);
            intent.putExtra("toJid", DataID);
            context.startActivity(intent);
        }
    }

    private void openSearchMore(String searchValue){
        // Opens the more-results screen with "user" under "i1" and the search value under "i2".
        Intent intent = new Intent(context, SearchMoreActivity.class);
        intent.putExtra("i1", "user");
        intent.putExtra("i2", searchValue);
        context.startActivity(intent);
    }
    /**
     * Shared by all five types; each type fills only the views its layout has, so fields such as
     * jid or layout stay null for the other types.
     */
    class SearchViewHolder {
        TextView name;
        ImageView icon;
        TextView notEnable;
        Button addButton;
        RelativeLayout layout;
        TextView enterpriseName;
        int viewType;
        TextView jid;
        TextView score;
    }




}
