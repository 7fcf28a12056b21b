/*
 * Shows mixed search results in one list, where each SearchModel becomes a section title, a
 * content row or a see-more row, as chosen by getItemViewType. getView inflates and caches one
 * layout per type. Content rows get a highlighted title and summary, an authentication badge and a
 * group-specific default icon, and a click opens a screen picked by the model's group string. A
 * see-more row opens SearchMoreActivity for the group of the row above it. updateData replaces
 * both the list and the key, and that key drives the highlighting and the see-more query.
 */
package com.dorravex.OAConnect.adapter.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.bll.search.SearchGroupEnum;
import com.dorravex.OAConnect.manager.dao.PublicAccountDao;
import com.dorravex.OAConnect.model.PublicAccountModel;
import com.dorravex.OAConnect.model.search.SearchModel;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;
import com.dorravex.OAConnect.ui.im.PublicChatActivity;
import com.dorravex.OAConnect.ui.publicaccount.PublicAccountDetailActivity;
import com.dorravex.OAConnect.ui.search.SearchMoreActivity;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索结果Adapter
 */
public class SearchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private String logTag = "SearchAdapter";
    private List<SearchModel> searchList;
    /**
     * The current query; when it is empty, titles and summaries are shown as plain text without
     * highlighting.
     */
    private String searchKey;
    /**
     * Type ids must stay within 0 to getViewTypeCount()-1, because the list uses them to keep
     * separate pools of recycled views.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int TYPE_SEE_MORE = 2;

    public SearchAdapter(Context context, List<SearchModel> searchList, String searchKey) {
        this.context = context;
        this.searchList = searchList;
        this.searchKey = searchKey;
        inflater = LayoutInflater.from(context);
    }

    //向adapter中更新新的数据
    public void updateData(List<SearchModel> searchList, String searchKey) {
        this.searchList = searchList;
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // An isTitle value of 1 takes precedence over the group. Otherwise only the seeMore group
        // gives the see-more type, and everything else is a content row.
        int type = TYPE_CONTENT;
        SearchModel searchModel = searchList.get(position);
        if (searchModel.getIsTitle() == 1) {
            type = TYPE_TITLE;
        } else {
            String groupType = searchModel.getGroup();
            if (groupType.equals(SearchGroupEnum.seeMore.toString())) {
                type = TYPE_SEE_MORE;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // This count must match the three TYPE_ constants, so that a recycled convertView always
        // comes from a row of the same type.
        return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position);

        MyLogUtil.i(logTag + "---getView--type:" + type + "--position:" + position + "--list:" + searchList.size());

        final SearchModel searchModel = searchList.get(position);

        // Because recycling is per type, a non-null convertView here carries a holder built for
        // this same layout. Each branch fills only the holder fields its layout has.
        switch (type) {
            case TYPE_TITLE:
                SearchViewHolder titleViewHolder;
                if (convertView == null) {
                    titleViewHolder = new SearchViewHolder();
                    convertView = inflater.inflate(R.layout.search_listview_adapter_local_item_tag, null);
                    titleViewHolder.titleView = (TextView) convertView.findViewById(R.id.search_list_item_tag);
                    convertView.setTag(titleViewHolder);
                } else {
                    titleViewHolder = (SearchViewHolder) convertView.getTag();
                }
                titleViewHolder.titleView.setText(searchModel.getTitle());
                break;
            case TYPE_CONTENT:
                SearchViewHolder contentViewHolder;
                if (convertView == null) {
                    contentViewHolder = new SearchViewHolder();
                    convertView = inflater.inflate(R.layout.search_lv_content_item, null);
                    contentViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_content);
                    contentViewHolder.summaryView = (TextView) convertView.findViewById(R.id.tv_summary);
                    contentViewHolder.iconView = (ImageView) convertView.findViewById(R.id.imageview);
                    contentViewHolder.authView = (TextView) convertView.findViewById(R.id.tv_auth);
                    convertView.setTag(contentViewHolder);
                } else {
                    contentViewHolder = (SearchViewHolder) convertView.getTag();
                }

                //设置标题和副标题，对于普通字的搜索，需要将搜索关键字高亮显示
                bindTitleAndSummary(searchModel, contentViewHolder.titleView, contentViewHolder.summaryView);
                //设置关联显示的标识
                bindAuthIcon(searchModel, contentViewHolder.titleView, contentViewHolder.authView);
                //设置图标显示
                bindIcon(searchModel, contentViewHolder.iconView);

                // The click handler reads the list when tapped, not when bound, so after
                // updateData it acts on whatever model then sits at this position.
                final int iposition = position;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        openItem(searchList.get(iposition).getGroup(), searchList.get(iposition).getDataID(), searchList.get(iposition).getMsgID(), searchList.get(iposition));
                    }
                });
                break;
            case TYPE_SEE_MORE:
                SearchViewHolder seeMoreViewHolder;
                if (convertView == null) {
                    seeMoreViewHolder = new SearchViewHolder();
                    convertView = inflater.inflate(R.layout.search_lv_seemore_item, null);
                    seeMoreViewHolder.seeMoreView = (TextView) convertView.findViewById(R.id.search_tv_see_more);
                    convertView.setTag(seeMoreViewHolder);
                } else {
                    seeMoreViewHolder = (SearchViewHolder) convertView.getTag();
                }
                seeMoreViewHolder.seeMoreView.setText(searchModel.getSeeMoreData());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A see-more row acts on the group of the row just above it. It opens only
                        // when that preceding row's index is 1 or higher.
                        int prePosition = position - 1;
                        if (prePosition > 0) {
                            openSeeMore(searchList.get(prePosition).getGroup());
                        }
                    }
                });
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * 搜索结果列表的Holder
     */
    class SearchViewHolder {
        /**
         * One holder class serves all three layouts; fields a layout does not use stay null.
         */
        TextView titleView;
        TextView summaryView;
        ImageView iconView;
        TextView authView;
        TextView seeMoreView;
    }

    private void bindTitleAndSummary(SearchModel model, TextView tv_title, TextView tv_summary) {
        //填充标题和副标题
        String title = model.getTitle();
        // An empty title hides the title view. With a non-empty key, the title goes through
        // highlightKeyword; otherwise it is shown as plain text.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(TextUtils.isEmpty(searchKey) ? model.getTitle() : highlightKeyword(model.getTitle(), searchKey));
        }
        String content = model.getContent();
        if (TextUtils.isEmpty(content)) {
            tv_summary.setVisibility(View.GONE);
        } else {
            tv_summary.setVisibility(View.VISIBLE);
            String searchTips = "";
            //判断是否要显示tips提示
            if (model.getGroup().equals(SearchGroupEnum.user.toString())) {
                searchTips = model.getContent_tips();
            }
            tv_summary.setText(TextUtils.isEmpty(searchKey) ? searchTips + model.getContent() : highlightKeyword(searchTips + model.getContent(), searchKey));
        }

    }

    //绑定头像
    private void bindIcon(SearchModel model, ImageView imageView) {
        if (!model.isShowIcon()) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Picks the placeholder by group: people (including the literal "expert" group),
            // groups and group chats, organizations, and public accounts each get their own image,
            // and other groups keep the generic one. The image then loads at 40dp square.
            int defaultImage = R.drawable.image_defalut;
            if (model.getGroup().equals(SearchGroupEnum.user.toString()) || model.getGroup().equals(SearchGroupEnum.chat.toString()) || model.getGroup().equals("expert")) {
                defaultImage = R.drawable.contacts_user_default;
            } else if (model.getGroup().equals(SearchGroupEnum.group.toString()) || model.getGroup().equals(SearchGroupEnum.groupChat.toString())) {
                defaultImage = R.drawable.chatroom_ico;
            } else if (model.getGroup().equals(SearchGroupEnum.organization.toString())) {
                defaultImage = R.drawable.company_image_default;
            } else if (model.getGroup().equals(SearchGroupEnum.publicAccount.toString()) || model.getGroup().equals(SearchGroupEnum.publicAccountChat.toString())) {
                defaultImage = R.drawable.public_account_test_ico;
            }

            String headIcon = model.getImagePath();
            GlideUtils.loadImage(headIcon, defaultImage, DeviceUtil.dp2px(40), DeviceUtil.dp2px(40), imageView);
        }
    }

    //绑定关联的标识
    private void bindAuthIcon(SearchModel model, TextView tv_title, TextView tv_auth) {
        String flag = model.getGroup();
        String authType = model.getGroup_authType();
        // Both views are reset first, because a recycled row may still carry the previous result's
        // badge or label.
        tv_auth.setVisibility(View.GONE);
        tv_title.setCompoundDrawables(null, null, null, null);
        // Only the literal "room" group gets a title badge, for authType 1 or 2. Bounds are set so
        // setCompoundDrawables can draw it, and any other authType leaves no badge.
        if (flag.equals("room")) {
            Drawable drawable = null;
            if (authType.equals("1")) {//普通认证
                drawable = ContextCompat.getDrawable(context, R.drawable.group_auth_normal);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_title.setCompoundDrawablePadding(DeviceUtil.dp2px(5));
            } else if (authType.equals("2")) {//官方认证
                drawable = ContextCompat.getDrawable(context, R.drawable.group_auth_official);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_title.setCompoundDrawablePadding(DeviceUtil.dp2px(5));
            }
            tv_title.setCompoundDrawables(null, null, drawable, null);
        } else if (flag.equals(SearchGroupEnum.organization.toString())) {
            // An organization with authType "8" shows the separate auth label instead of a title
            // drawable.
            if ("8".equals(authType)) {
                tv_auth.setVisibility(View.VISIBLE);
            }
        }
    }

    //点击打开
    private void openItem(String group, String DataID, int msgID, SearchModel searchModel) {

        String clickUrl = searchModel.getClickUrl();

        // A non-empty click URL overrides the group and always opens the web view. Only without
        // one does the group choose the target screen.
        if (!TextUtils.isEmpty(clickUrl)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", clickUrl);
            context.startActivity(intent);
        } else {
            if (group.equals(SearchGroupEnum.user.toString())) {
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("toJid", DataID);
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.group.toString())) {
                Intent intent = new Intent(context, GroupChatActivity.class);
                intent.putExtra("chatRoomID", DataID);
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.publicAccount.toString())) {
                // Public accounts are looked up locally. A service account (flag 1) opens its
                // server URL in the web view with source 3 and its attach menu. Any other known
                // account opens the account chat, and an account not found locally opens the
                // detail page.
                PublicAccountModel model = PublicAccountDao.getInstance().findByAccountId(DataID);
                Intent intent;
                if (model != null) {
                    // 如果是服务号,直接进入服务号首页, 否则进入公众号界面
                    if (model.getAccount_isService() == 1) {
                        intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", searchModel.getServerURL());
                        intent.putExtra("from", 3);
                        intent.putExtra("i9", model.getaccount_attachMenu());
                    } else {
                        intent = new Intent(context, PublicChatActivity.class);
                        intent.putExtra("accountId", DataID);
                    }
                } else {
                    intent = new Intent(context, PublicAccountDetailActivity.class);
                    intent.putExtra("accountId", DataID);
                }
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.chat.toString())) {
                // Message results open the conversation and also pass the matched message id as
                // SearchChatMsgID.
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("toJid", DataID);
                intent.putExtra("SearchChatMsgID", msgID);
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.groupChat.toString())) {
                Intent intent = new Intent(context, GroupChatActivity.class);
                intent.putExtra("chatRoomID", DataID);
                intent.putExtra("SearchChatMsgID", msgID);
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.publicAccountChat.toString())) {
                Intent intent = new Intent(context, PublicChatActivity.class);
                intent.putExtra("accountId", DataID);
                intent.putExtra("SearchChatMsgID", msgID);
                context.startActivity(intent);
            } else if (group.equals(SearchGroupEnum.organization.toString())) {
                // Organization ids go out under the i1 extra. A group that matches none of these
                // branches opens nothing.
                Intent intent = new Intent(context, CompanyHomeActivity.class);
                intent.putExtra("i1", DataID);
                context.startActivity(intent);
            }
        }
    }

    //开始查看更多
    private void openSeeMore(String group) {
        Intent intent = new Intent(context, SearchMoreActivity.class);
        String searchType = group;
        // The three chat groups are merged into one comma-joined type, so the see-more screen
        // searches all message kinds together; other groups pass through unchanged. The i1 extra
        // carries the type and i2 carries the current key.
        if (group.equals(SearchGroupEnum.chat.toString()) || group.equals(SearchGroupEnum.groupChat.toString()) || group.equals(SearchGroupEnum.publicAccountChat.toString())) {
            searchType = "chat,groupChat,publicAccountChat";
        }
        intent.putExtra("i1", searchType);
        intent.putExtra("i2", searchKey);
        context.startActivity(intent);
    }

    /**
     * 字体高亮（textView内关键词变色）
     */
    public Spanned highlightKeyword(String content, String keyword) {
        // Pattern.quote makes the key match literally, so "a.b" only matches "a.b".
        // The text is HTML-escaped piece by piece, so it shows literally.
        // Matching is case-sensitive. For example, "apple pie" with the key "pie" becomes apple
        // <font color="#ff5555">pie</font>. The whole string is then parsed as HTML.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword)).matcher(content);
        // Callers in this class pass a non-empty key only. last marks where the text after the
        // previous match begins, and each loop appends the escaped gap and then the escaped match
        // inside the font tag.
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            sb.append(TextUtils.htmlEncode(content.substring(last, matcher.start())));
            sb.append("<font color=\"#ff5555\">").append(TextUtils.htmlEncode(matcher.group())).append("</font>");
            last = matcher.end();
        }
        // The text after the last match is appended escaped; if nothing matched, this is the whole
        // string.
        sb.append(TextUtils.htmlEncode(content.substring(last)));
        return Html.fromHtml(sb.toString());
    }

}
