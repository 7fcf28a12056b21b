/*
 * Lists a chat room's files, with live search, pull-to-refresh, upload and long-press delete. File
 * pages come from the server when the network is up, or from RoomFileDao when it is not. Both
 * paths put the list in a Message for handler, which merges it into fileList and updates the
 * adapter. reloadFiles cancels running tasks, resets the page and sets the refreshing flag, so the
 * next batch replaces the list instead of being appended. A delete success or a matching broadcast
 * from the upload screen triggers the same reload.
 */
package com.dorravex.OAConnect.ui.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.chatroom.RoomFileAdapter;
import com.dorravex.OAConnect.manager.dao.ChatRoomDao;
import com.dorravex.OAConnect.manager.dao.RoomFileDao;
import com.dorravex.OAConnect.model.RoomfileManager_Model;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.BaseRefreshActivity;
import com.dorravex.OAConnect.ui.OptionDialogHelper;
import com.dorravex.OAConnect.ui.im.FileBrowseActivity;
import com.dorravex.OAConnect.ui.im.FileLoadActivity;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.NetworkManager;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群文件列表页面
 */
public class GroupFileActivity extends BaseRefreshActivity implements View.OnClickListener {

    private Button uploadButton, searchButton;
    /**
     * Request code for the file picker. onActivityResult checks only the result code, not this
     * value.
     */
    private static final int REQUEST_UPLOAD_FILE = 1010;
    private EditText searchEdit;
    private LinearLayout uploadLayout;
    /**
     * Created and registered only when the intent has extras; otherwise it stays null and
     * onDestroy skips unregistering.
     */
    FileListReceiver fileListReceiver;
    private ListView fileListView;
    private CommonEmptyView emptyView;
    private RoomFileAdapter fileAdapter;
    /**
     * Page index used by both load paths. reloadFiles sets it to 0, and handler also passes it to
     * setSelection.
     */
    int currentPage = 0;
    /**
     * Set by reloadFiles and cleared by handler after it empties fileList. The first load from
     * onCreate runs with it false and appends to the empty list.
     */
    private boolean refreshing = false;
    /**
     * The same instance is given to the adapter, and handler changes it in place.
     */
    private List<RoomfileManager_Model> fileList = new ArrayList() ;
    private String roomId = "";
    private IntentFilter intentFilter;
    /**
     * Its option dialog is opened by a long press; picking position 1 deletes the file.
     */
    OptionDialogHelper fileActionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar("群文件", null);
        // Any exception during setup is printed and swallowed. Without extras, only the title is
        // set, and the views and receiver stay uninitialized.
        try {
            if (getIntent() != null && getIntent().getExtras() != null) {
                Bundle extras = getIntent().getExtras();
                String roomJID =    extras.getString("chatRoomID");
                // Must be set before initViews, which looks up the room's topic by this id.
                roomId = roomJID;
                // Built before initListeners, which attaches the delete listener to it.
                fileActionHelper = new OptionDialogHelper(mContext);
                initViews();
                initListeners();
                fileAdapter = new RoomFileAdapter(this);
                fileAdapter.setFiles(fileList);
                fileListView.setAdapter(fileAdapter);
                fileListReceiver = new FileListReceiver();
                intentFilter = new IntentFilter();
                intentFilter.addAction("com.nxin.yu.GroupFileUpActivity.ChatRoomFileListRef");
                registerReceiver(fileListReceiver, intentFilter);

                // First load: page 0, with refreshing still false.
                loadFiles();
            }
        } catch (Exception ext) {
            ext.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_file;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileListReceiver != null) {
            unregisterReceiver(fileListReceiver);
        }
    }

    void initViews() {
        uploadButton = (Button) findViewById(R.id.btnUploadFile);
        searchButton = (Button) findViewById(R.id.contacts_search_button);
        searchEdit = (EditText) findViewById(R.id.edtMessageSearch);
        fileListView = (ListView) findViewById(R.id.listview);
        //设置群名
        bar_title.setText(ChatRoomDao.getInstance().getTopic(roomId));
        searchEdit.setHint("请输入搜索文件名");
        uploadLayout = (LinearLayout) findViewById(R.id.linLayUploadFile);
        emptyView = (CommonEmptyView) findViewById(R.id.emptyView);
        emptyView.setEmptyText("暂时没有群文件");
        fileListView.setEmptyView(emptyView);
        // Load-more is off, so only pull-to-refresh and searching fetch data.
        getRefreshLayout().setEnableLoadMore(false);
    }

    void initListeners() {
        bar_left.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        fileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's model comes from a view tag, not from fileList by position.
                RoomfileManager_Model fileModel = (RoomfileManager_Model) view.getTag(R.id.group_file_up_tag);
                fileActionHelper.showFileOptions(fileModel);
                return true;
            }
        });
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RoomfileManager_Model fileModel = (RoomfileManager_Model) view.getTag(R.id.group_file_up_tag);
                Intent groupFileIntent = new Intent(GroupFileActivity.this, FileLoadActivity.class);
                groupFileIntent.putExtra("groupFile", fileModel);
                groupFileIntent.putExtra("type","groupFile");
                startActivity(groupFileIntent);
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    reloadFiles();
                    result = true;
                }
                return result;
            }
        });
        //控制搜索栏
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text hides the upload area and switches the search button to its highlighted
                // shape; empty text restores both.
                if (searchEdit.getText().length() > 0) {
                    searchButton.setBackgroundDrawable(mContext.getResources()
                            .getDrawable(R.drawable.contacts_search_button_yellow_shape));
                    uploadLayout.setVisibility(View.GONE);
                } else {
                    uploadLayout.setVisibility(View.VISIBLE);
                    searchButton.setBackgroundDrawable(mContext.getResources()
                            .getDrawable(R.drawable.contacts_search_button_grey_shape));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a full reload, so the search is live. Each reload cancels the
                // previous one through clearAllTask.
                reloadFiles();
            }
        });
        fileActionHelper.setItemClickListener(new OptionDialogHelper.ItemClickListener() {
            @Override
            public void onItemClick(int position, Object obj) {
                RoomfileManager_Model fileModel = (RoomfileManager_Model) obj;
                // Only position 1 acts here; it deletes the file by its GUID.
                if (position == 1) {
                    deleteRoomFile(fileModel.getfile_GUID());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
            // 上传文件
            case R.id.btnUploadFile:
                Intent intent = new Intent(this, FileBrowseActivity.class);
                intent.putExtra("selectType", 1);
                startActivityForResult(intent, REQUEST_UPLOAD_FILE);
                break;
            case R.id.contacts_search_button:
                // A blank or whitespace-only search box makes the button do nothing.
                if (!searchEdit.getText().toString().trim().equals("")) {
                    reloadFiles();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 50104 leads on to the upload screen. The picked file's "filePath" extra
        // is forwarded with the room id.
        if (resultCode == 50104) {
            Intent intent = new Intent(this, GroupFileUpActivity.class);
            intent.putExtra("chatRoomID", roomId);
            intent.putExtra("filePath", data.getExtras().getString("filePath"));
            startActivityForResult(intent, 1555);
        }
    }

    @Override
    public void onRefresh(final com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
        super.onRefresh(refreshlayout);
        reloadFiles();
    }

    /**
     * clearAllTask runs first so a slower earlier request cannot deliver its page after refreshing
     * is set. Without it, old results could be appended to the new ones.
     */
    public synchronized void reloadFiles() {
        clearAllTask();
        refreshing = true;
        currentPage = 0;
        loadFiles();
    }

    /**
     * Online, it posts request code 2 with the room, page and trimmed search text. Offline, it
     * reads a page of 10 from RoomFileDao, without applying the search text. Either way the list
     * reaches handler.
     */
    public synchronized void loadFiles() {
        if (NetworkManager.getInstance().isNetworkAvailable()) {
            JsonObject attrsObj = new JsonObject();
            attrsObj.addProperty("roomId", roomId);
            attrsObj.addProperty("currentPage", "" + currentPage);
            attrsObj.addProperty("searchName", searchEdit.getText().toString().trim());
            httpPost(2, null, ResponseParser.buildRequest(
                    "009003", 1,
                    attrsObj, null));
        } else {
            RoomFileDao chatroomfiledal = new RoomFileDao(getApplicationContext());
            loadedFiles = chatroomfiledal.findPageByRoom(roomId, currentPage, 10);
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", (Serializable) loadedFiles);
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }
    /**
     * Holds the last batch from either load path before it is sent to handler.
     */
    List<RoomfileManager_Model> loadedFiles = new ArrayList<>();
    /**
     * Created with the no-argument constructor during activity construction, so messages are
     * handled on the UI thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            List<RoomfileManager_Model> tempList = (List<RoomfileManager_Model>) msg.getData().getSerializable("list");
            MyLogUtil.i("group-file-refresh:"+refreshing);
            if (refreshing) {
                // A refresh drops the old rows before the new batch is added.
                fileList.clear();
                refreshing = false;
                // An empty first page with a non-blank search changes the empty text to a "not
                // found" phrase. Calling toString on the Spanned keeps only the text, so the font
                // color is not shown.
                if (tempList.size() < 1&&currentPage==0) {
                    if (!searchEdit.getText().toString().trim().equals("")) {
                        String contentHtml = "暂未搜到“" + "<font color=\"#ff5555\">" + searchEdit.getText() + "</font>" + "”相关文件";
                        Spanned htmlTextName = Html.fromHtml(contentHtml);
                        emptyView.setEmptyText(htmlTextName.toString());
                    }
                }
            }

            fileList.addAll(tempList);
            finishRefreshAndLoad();
            // Scrolls to the index equal to the page number, which is the top after a reload.
            fileListView.setSelection(currentPage);
            // The adapter gets the untrimmed search text along with the merged list.
            fileAdapter.setFilesWithKeyword(fileList, searchEdit.getText().toString());
            // Refresh is turned off while the list is empty. For example, a search with no hits
            // cannot be pulled to refresh until a text change reloads.
            getRefreshLayout().setEnableRefresh(fileList.size()==0?false:true);
        }
    };

    private void deleteRoomFile(String file_GUID) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("fileCode", file_GUID);
        // Request code 1 sends the reply to case 1, which reloads the list on success. The request
        // is built a second time only for the log line.
        httpPost(1, getString(R.string.progress_shanchu), ResponseParser.buildRequest(
                "009002", 1, attrsObj, null));
        MyLogUtil.i("" + ResponseParser.buildRequest(
                "009002", 1, attrsObj, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                if (message.response.code == 0) {
                    reloadFiles();
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                // A successful page is turned into models by importJson from the response attrs
                // and the "fileInfoList" array. The models then follow the same handler path as
                // the offline DAO page.
                if (message.response.code == 0) {
                    RoomFileDao chatroomfiledal = new RoomFileDao(getApplicationContext());
                    JsonObject domainObject = message.response.domains;
                    JsonObject attrsObject = message.response.attrs;
                    JsonArray array = domainObject.get("fileInfoList").getAsJsonArray();
                    loadedFiles = chatroomfiledal.importJson(attrsObject, array);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", (Serializable) loadedFiles);
                    Message msg = handler.obtainMessage();
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }

                break;
            default:
                break;
        }
    }

    class FileListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // Only this exact action reloads; intents with a null action are ignored.
                if (intent.getAction().equals("com.nxin.yu.GroupFileUpActivity.ChatRoomFileListRef")) {
                    reloadFiles();
                }
            }
        }
    }
}
