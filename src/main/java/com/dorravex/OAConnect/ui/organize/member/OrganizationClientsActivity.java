/*
 * Lists an organization's customers sorted by spelling, with a letter side bar that jumps to the
 * first entry for each letter. onCreate reads the organization ID and name, sets up the views,
 * posts request 103015 and binds the adapter to clients. The response adds company customers and
 * private customers to that list, which is then sorted, indexed by first letter and refreshed. A
 * QLWEvent of type 1000 adds one customer the same way, and the add button opens a web page for
 * creating customers. Tapping a row opens a contact page or a company page, depending on the
 * customer's auth value.
 */
package com.dorravex.OAConnect.ui.organize.member;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.dao.LoginConfigStore;
import com.dorravex.OAConnect.model.eventbus.domain.QLWEvent;
import com.dorravex.OAConnect.model.organize.OrganizeClietnmodel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.WebViewActivity;
import com.dorravex.OAConnect.ui.company.CompanyHomeActivity;
import com.dorravex.OAConnect.ui.contacts.ContactInfoActivity;
import com.dorravex.OAConnect.ui.control.ShowView;
import com.dorravex.OAConnect.ui.organize.OrganizeMemberAdapter;
import com.dorravex.OAConnect.util.DeviceUtil;
import com.dorravex.OAConnect.util.HanYuPinYinUtility;
import com.dorravex.OAConnect.util.JsonUtils;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.RegexUtil;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 类描述：客户列表
 */

public class OrganizationClientsActivity extends BaseNetWorkActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    
    private ListView clientListView;
    private TextView addClientTv;
    private TextView overlayTextView;
    /**
     * The alphabet bar passes touches to LetterTouchListener, which scrolls the list and shows the
     * letter in overlayTextView.
     */
    private ShowView sideBar;
    private OrganizeMemberAdapter clientAdapter;
    private String organizeId = "";
    private String organizeName = "";
    /**
     * Shared by the adapter, the sort and the letter index. Every change is followed by
     * sortClients, updateLetterIndex and setListData, in that order.
     */
    private ArrayList<OrganizeClietnmodel> clients = new ArrayList<>();
    /**
     * Maps an upper-case first letter, or "#", to the index of the first client in that section of
     * the sorted list.
     */
    private HashMap<String, Integer> letterPositions = new HashMap<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_client_list);
        
        // readIntent must come before initViews and requestClients, which use organizeName and
        // organizeId.
        readIntent();
        initViews();
        requestClients();
        
        clientAdapter = new OrganizeMemberAdapter(clients);
        clientListView.setAdapter(clientAdapter);
        clientListView.setOnItemClickListener(this);
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    public void onEventMainThread(QLWEvent event) {
        MyLogUtil.i(initTag() + "---onEventMainThread----event.type:"+event.type);
        switch (event.type) {
            case 1000:
                String jsonStr = event.jsonStr;
                if (!TextUtils.isEmpty(jsonStr)) {
                    MyLogUtil.d(initTag()+"--添加客户--:" + jsonStr);
                    JsonObject jsonObject = JsonUtils.parserJSONObject(jsonStr, JsonObject.class);
                    OrganizeClietnmodel clietnmodel = new OrganizeClietnmodel();
                    // Here the customer ID comes from the "oid" field, and auth is taken from the
                    // event rather than set to "10".
                    clietnmodel.setCid(jsonObject.get("oid").getAsString());
                    clietnmodel.setName(jsonObject.get("name").getAsString());
                    clietnmodel.setHeadIcon(jsonObject.get("headIcon").getAsString());
                    clietnmodel.setAuth(jsonObject.get("auth").getAsString());
                    // The full spelling is the pinyin of the name; it drives both the sort order
                    // and the side-bar letter.
                    clietnmodel.setFullSpell(HanYuPinYinUtility.hanziToPinyin(jsonObject.get("name").getAsString()));
                    clients.add(clietnmodel);
                    sortClients(clients);
                    updateLetterIndex();
                    clientAdapter.setListData(clients);
                }
                break;

            default:
                break;
        }
    }
    
    private void requestClients(){
        // Without an organization ID no request is sent and the list stays empty.
        if(!TextUtils.isEmpty(organizeId)){
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("oid",organizeId);
            httpPost(1,getString(R.string.loading_public), ResponseParser.buildRequest("103015",1,jsonObject,null));
        }
    }
    
    private void initViews(){
        initTitleBarBtn(organizeName,"");
        addClientTv = (TextView) findViewById(R.id.client_add_tv);
        Drawable drawable = getResources().getDrawable(R.drawable.note_fab_add);
        drawable.setBounds(0, 0, DeviceUtil.dp2px(32), DeviceUtil.dp2px(32));
        addClientTv.setCompoundDrawablePadding(DeviceUtil.dp2px(7));
        addClientTv.setCompoundDrawables(drawable, null, null, null);


        clientListView = (ListView)findViewById(R.id.client_listview);
        overlayTextView = (TextView) findViewById(R.id.tv_overlay);
        sideBar = (ShowView) findViewById(R.id.lvSingerShowListView);
        sideBar.setTextView(overlayTextView);
        
        addClientTv.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new LetterTouchListener());
    }
    
    private void readIntent(){
        Intent intent = getIntent();
        organizeId = intent.getStringExtra("intent_oid_key");
        organizeName = intent.getStringExtra("intent_organize_name");
        // The current organization ID is also stored in user preferences under current_oid.
        ShareUtilUser.setString("current_oid",organizeId);
    }

    /*
	 * 网络监听回调接口
	 */
    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {//成功
                    JsonObject jsonObject = message.response.domains;
                    // Company customers use cid as their ID and keep the server's auth. Private
                    // customers below use archiveId and get auth "10", which onItemClick uses to
                    // choose the target screen.
                    JsonArray companyObjects = jsonObject.get("companyCustomer").getAsJsonArray();
                    if(!companyObjects.isJsonNull() && companyObjects.size() > 0){
                        for(int i=0; i<companyObjects.size(); i++){
                            JsonObject jsonObjectItem = companyObjects.get(i).getAsJsonObject();
                            OrganizeClietnmodel clietnmodel = new OrganizeClietnmodel();
                            clietnmodel.setCid(jsonObjectItem.get("cid").getAsString());
                            clietnmodel.setName(jsonObjectItem.get("name").getAsString());
                            clietnmodel.setHeadIcon(jsonObjectItem.get("headIcon").getAsString());
                            clietnmodel.setAuth(jsonObjectItem.get("auth").getAsString());
                            clietnmodel.setFullSpell(HanYuPinYinUtility.hanziToPinyin(jsonObjectItem.get("name").getAsString()));
                            clients.add(clietnmodel);
                        }
                    }
                    JsonArray privateObjects = jsonObject.get("privateCustomer").getAsJsonArray();
                    if(!privateObjects.isJsonNull() && privateObjects.size() > 0){
                        for(int i=0; i<privateObjects.size(); i++){
                            JsonObject jsonObjectItem = privateObjects.get(i).getAsJsonObject();
                            OrganizeClietnmodel clietnmodel = new OrganizeClietnmodel();
                            clietnmodel.setCid(jsonObjectItem.get("archiveId").getAsString());
                            clietnmodel.setName(jsonObjectItem.get("name").getAsString());
                            clietnmodel.setHeadIcon(jsonObjectItem.get("headIcon").getAsString());
                            clietnmodel.setFullSpell(HanYuPinYinUtility.hanziToPinyin(jsonObjectItem.get("name").getAsString()));
                            clietnmodel.setAuth("10");
                            clients.add(clietnmodel);
                        }
                    }
                    sortClients(clients);
                    updateLetterIndex();
                    clientAdapter.setListData(clients);
                    // The side bar is shown only once at least one customer is loaded; nothing
                    // here hides it again.
                    if(clients.size() > 0){
                    	sideBar.setVisibility(View.VISIBLE);
					}
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
        }
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.client_add_tv:
                String creatorId = LoginConfigStore.load().getArchiveId();
                // The web page receives the logged-in user's archive ID as boid and the
                // organization ID as entID.
                String url = ApiConfig.addCustomerUrl + "?boid=" + creatorId + "&entID=" + organizeId;
                MyLogUtil.d(initTag()+"--url--:"+url);
                Intent intent = new Intent(mContext,WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("from",1);
                startActivity(intent);
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrganizeClietnmodel clietnmodel = clients.get(position);
        
        Intent intent = new Intent();
        // Auth "10" marks a private customer, which opens as a contact by archive ID. Any other
        // value opens the company home page with the customer ID and the organization ID.
        if(clietnmodel.getAuth().equals("10")){
            intent.setClass(mContext, ContactInfoActivity.class);
            intent.putExtra("archiveId",clietnmodel.getCid());
        }else{
            intent.setClass(mContext, CompanyHomeActivity.class);
            intent.putExtra("i2",clietnmodel.getCid());
            intent.putExtra("i1",organizeId);
        }
        startActivity(intent);
    }
    
    /**
     * 按照全拼排序
     */
    private void sortClients(ArrayList<OrganizeClietnmodel> listData){
        // Orders by full spelling with String.compareToIgnoreCase, so upper and lower case of one
        // letter sort together.
        Collections.sort(listData, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareByFullSpell((OrganizeClietnmodel)o,(OrganizeClietnmodel)o1);
            }

            public int compareByFullSpell(OrganizeClietnmodel from,OrganizeClietnmodel to){
                // Example: the spellings "zhang", "Li" and "an" sort to "an", "Li", "zhang".
                return from.getFullSpell().compareToIgnoreCase(to.getFullSpell());
            }
        });
    }
    
    /**
     * The list is sorted, so clients that share a first letter form one run, and only the first
     * index of each run is stored. Example: the spellings "an", "bo" and "bob" give the letters A,
     * B, B, so A maps to 0 and B to 1. put overwrites existing keys; the map is not cleared here.
     */
    private void updateLetterIndex(){
        if(clients.size() > 0){
            for (int i = 0; i < clients.size(); i++) {
                String currentStr = getSectionLetter(clients.get(i).getFullSpell());
                // The first client is compared against a blank string, which never equals a letter
                // or "#", so index 0 always starts a section.
                String previewStr = (i - 1) >= 0 ? getSectionLetter(clients.get(i - 1).getFullSpell()) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getSectionLetter(clients.get(i).getFullSpell());
                    letterPositions.put(name, i);
                }
            }
        }
    }
    
    private class LetterTouchListener implements ShowView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            if (s != null && !s.equals("")) {
                // A letter with no clients has no entry and leaves the scroll position unchanged,
                // but the overlay still shows it.
                if (letterPositions.get(s) != null) {
                    int position = letterPositions.get(s);
                    clientListView.setSelection(position);
                }
                // For "#", scrolling to the top overrides any position found in letterPositions
                // above.
                if (s != null && s.equals("#")) {
                    clientListView.setSelection(0);
                }
                overlayTextView.setText(s);
                overlayTextView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * 得到分类字母
     */
    private String getSectionLetter(String name) {
        String str = "#";
        if (name == null) return str;
        
        name = name.trim();
        if (name.length() == 0) {
            return str;
        }
        
        char ch = name.substring(0, 1).charAt(0);
        
        if (RegexUtil.charIsLetter(ch)) {
            str = ("" + ch).toUpperCase();
        } else {
            // 当不是英文字母时，给个#
            str = "#";
        }
        
        return str;
    }
}
