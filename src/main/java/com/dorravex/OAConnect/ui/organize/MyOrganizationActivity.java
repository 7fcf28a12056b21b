/*
 * Shows the user's organizations in a list sorted by the pinyin of their titles, with a letter
 * sidebar that jumps to sections and a floating overlay that shows the touched letter. On create
 * it first shows what the local OrganizeDao store already holds, then posts request "103019". A
 * successful reply with entries replaces the stored list, and the screen is rebuilt from the
 * store. refreshList is the shared rebuild step: it reads the store, sorts, fills each fullSpell
 * and records in sectionPositions where each letter group starts, which the sidebar listener
 * reads. Event bus messages about renames, exits and dissolutions either rebuild the list or drop
 * an entry directly.
 */
package com.dorravex.OAConnect.ui.organize;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.im.message.nxin.ChatMsgType;
import com.dorravex.OAConnect.manager.c.organize.OrganizeDao;
import com.dorravex.OAConnect.model.eventbus.domain.CompanyMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.im.ChatMsgChangeEvent;
import com.dorravex.OAConnect.model.organize.OrganizeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.ui.organize.create.CreateOrganizationActivity;
import com.dorravex.OAConnect.util.HanYuPinYinUtility;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

// 我的组织
public class MyOrganizationActivity extends BaseNetWorkActivity implements View.OnClickListener
{
    private LinearLayout createLayout;
    private ListView listView;
    private View headerView;
    private OrganizationAdapter adapter;
    private ShowView showView;
    /**
     * Maps a section letter to the index in organizations of the first item with that letter; the
     * list header is not counted, so callers add 1 for ListView positions.
     */
    private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
    private WindowManager windowManager;
    private TextView overlayText;
    /**
     * Replaced as a whole by refreshList, which then hands the new list to the adapter through
     * updateData.
     */
    private List<OrganizeModel> organizations = new ArrayList<OrganizeModel>();
    private CommonEmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_organization);
        initTitleBarBtn(getResources().getString(R.string.my_organization_text), "");
        initViews();
        // Cached rows are shown at once, before the network reply arrives.
        refreshList();
        loadOrganizations();
    }

    private void initViews()
    {
        headerView = LayoutInflater.from(mContext).inflate(R.layout.organization_list_header, null);
        createLayout = (LinearLayout) headerView.findViewById(R.id.ll_create_organization);
        createLayout.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_organization);
        // The header takes ListView position 0, shifting every row down by one.
        listView.addHeaderView(headerView);
        showView = (ShowView) findViewById(R.id.lv_ShowView);
        emptyView = (CommonEmptyView) findViewById(R.id.ll_empty_view);

        // Must run before setTextView so the sidebar gets the overlay view rather than null.
        createOverlay();
        showView.setTextView(overlayText);
        showView.setOnTouchingLetterChangedListener(new LetterTouchListener());

        adapter = new OrganizationAdapter(this, organizations);
        listView.setAdapter(adapter);

    }

    private void loadOrganizations()
    {
        JsonObject attrsObj = new JsonObject();
        // Request code 1 is what networkCallBack switches on to handle this reply.
        httpPost(1, "正在加载", ResponseParser.buildRequest("103019",
                1, attrsObj, null));
    }

    private void refreshList()
    {
        // A new list object comes back, so the adapter only sees it after updateData.
        organizations = OrganizeDao.getInstance().queryAllOrganizations();
        sectionPositions.clear();
        if(organizations.size() > 0)
        {
            // Sorting must come first: a letter is recorded only where it differs from the
            // previous item's letter. Example: pinyin "anhui", "beijing", "bohai" gives {A:0,
            // B:1}, and "bohai" is skipped because index 1 is already B.
            sortByPinyin(organizations);
            for (int i = 0; i < organizations.size(); i++)
            {
                // 汉字转换成拼音
                String name = organizations.get(i).getTitle();
                String pinyin = HanYuPinYinUtility.hanziToPinyin(name).toLowerCase();
                organizations.get(i).setFullSpell(pinyin);
                String currentStr = getSectionLetter(pinyin);
                // For index 0 the previous value is " ", which getSectionLetter never returns, so
                // the first item always starts a section; index i-1 already had its fullSpell set
                // in the previous pass.
                String previewStr = (i - 1) >= 0 ? getSectionLetter(organizations.get(i - 1).getFullSpell()) : " ";
                if (!previewStr.equals(currentStr))
                    sectionPositions.put(currentStr, i);
            }
            adapter.updateData(organizations);
        }
        else
        {
            // The empty list still goes to the adapter so rows from an earlier load are cleared.
            adapter.updateData(organizations);
            emptyView.showEmptyText("没有创建或加入组织");
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope envelope)
    {
        switch (envelope.requestCode)
        {
            case 1:
                if (envelope.response.code == 0)
                {
                    JsonObject data = envelope.response.domains;
                    // A null or empty array leaves the store and the shown list unchanged.
                    JsonArray organizationArray = data.getAsJsonArray("organizationList");
                    if (organizationArray != null && organizationArray.size() > 0)
                    {
                        List<OrganizeModel> organizationList = new ArrayList<>();
                        for (int index = 0 ; index < organizationArray.size(); index++)
                        {
                            JsonObject organization = organizationArray.get(index).getAsJsonObject();
                            OrganizeModel organizeModel = new OrganizeModel();
                            // Each entry must carry oid, title, auth and headIcon; Gson's get
                            // returns null for an absent key, and getAsString on that throws.
                            organizeModel.setOid(organization.get("oid").getAsString());
                            organizeModel.setTitle(organization.get("title").getAsString());
                            organizeModel.setAuth(organization.get("auth").getAsString());
                            organizeModel.setHeadIcon(organization.get("headIcon").getAsString());
                            organizationList.add(organizeModel);
                        }
                        // The list is rebuilt by reading the store back, not from organizationList
                        // directly.
                        OrganizeDao.getInstance().replaceAll(organizationList);
                        refreshList();
                    }
                }
                else
                    ToastUtil.showToastShort(envelope.response.msg);

                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_create_organization:
                Intent intent = new Intent(mContext, CreateOrganizationActivity.class);
                // 3003 is matched in onActivityResult.
                startActivityForResult(intent, 3003);
                break;
        }
    }

    private void sortByPinyin(List<OrganizeModel> organization)
    {
        // Both titles are converted to lowercase pinyin on every comparison and compared with
        // String.compareTo, e.g. "beijing" sorts before "bohai".
        Collections.sort(organization, new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                OrganizeModel p1 = (OrganizeModel) o1;
                OrganizeModel p2 = (OrganizeModel) o2;
                String n1 = HanYuPinYinUtility.hanziToPinyin(p1.getTitle()).toLowerCase();
                String n2 = HanYuPinYinUtility.hanziToPinyin(p2.getTitle()).toLowerCase();
                return n1.compareTo(n2);
            }
        });
    }

    /**
     * 显示对话框样式提示
     */
    private void createOverlay()
    {
        try
        {
            overlayText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.list_show_overlay, null);
            overlayText.setVisibility(View.INVISIBLE);
            // A wrap-content application window that cannot be touched or focused, so touches pass
            // through to the list; it starts invisible until a letter is touched.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            windowManager = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
            windowManager.addView(overlayText, lp);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void removeOverlay()
    {
        if (overlayText != null)
        {
            // Detaches the view synchronously; setting the field to null makes a second call do
            // nothing.
            windowManager.removeViewImmediate(overlayText);
            overlayText = null;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removes the overlay window together with the activity.
        removeOverlay();
    }

    /**
     * 触摸事件的listener
     */
    private class LetterTouchListener implements ShowView.OnTouchingLetterChangedListener
    {

        @Override
        public void onTouchingLetterChanged(String s)
        {
            // Null or empty letters change nothing, including the overlay.
            if (s != null && !s.equals(""))
            {
                if (sectionPositions.get(s) != null)
                {
                    int position = sectionPositions.get(s);
                    // The +1 skips the header row. Example: B mapped to 1 selects ListView
                    // position 2.
                    listView.setSelection(position + 1);
                }
                // "#" always jumps to the top; if "#" is also mapped, this later call wins.
                if (s != null && s.equals("#"))
                {
                    listView.setSelection(0);
                }

                overlayText.setText(s);
                overlayText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 3003:
                // Only result code 3003 is handled, and data is then expected to hold the created
                // model.
                if (resultCode == 3003)
                {
                    OrganizeModel model = (OrganizeModel) data.getSerializableExtra(
                            "intent_organize_model_key");
                    MyLogUtil.d(initTag() + "---organization---" + model.title);
                    // The new model is only logged; the list is reloaded from the store.
                    refreshList();
                }
                break;
        }

    }

    @Override
    public boolean isOpenEventBus()
    {
        return true;
    }

    public void onEventMainThread(CompanyMsgEvent event)
    {
        // Types 4 and 2 remove by oid. A model holding only the oid is passed to remove, so an
        // entry is dropped only if OrganizeModel's equality matches on oid; the store is not
        // touched here.
        if(event.type == 4 || event.type == 2)
        {
            //退群的message
            String mid = event.mid;//退的群id
            OrganizeModel organizeModel = new OrganizeModel();
            organizeModel.setOid(mid);
            organizations.remove(organizeModel);
            adapter.updateData(organizations);
        }

    }

    public void onEventMainThread(ChatMsgChangeEvent event)
    {
        if (event != null)
        {
            MyLogUtil.d(initTag() + "---onEventMainThread---ChatMsgChangeEvent" + "--event.type:" + event.type);

            // For type 31, renamed, exited and dissolved messages all reload the list from the
            // store.
            if (event.type == 31)
            {
                if (event.oMsgType == ChatMsgType.ORGANIZE_RENAMED)
                    refreshList();
                else if(event.oMsgType == ChatMsgType.ORGANIZE_EXITED || event.oMsgType == ChatMsgType.ORGANIZE_DISSOLVED)
                    refreshList();
            }
        }
    }

    /**
     * Returns the uppercased first character of the trimmed string when RegexUtil counts it as a
     * letter, else "#" (null and blank included). Example: "  beijing" gives "B" and "123" gives
     * "#".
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
