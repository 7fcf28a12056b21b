/*
 * Lists the notes of one archive, first from NoteAnyTimeCache, then from the server. Request code
 * 1 fetches a page with 103003, using the last note's rid as the cursor. Request code 2 deletes a
 * note with 103002 after the adapter's confirmation. loadMode 0 makes a page replace the list,
 * carrying local video paths over from cached notes and saving the result back to the cache;
 * loadMode 2 appends it. Event-bus messages put new notes at the top and swap in notes whose video
 * path changed. An end-of-data footer is added once the list reaches four notes.
 */
package com.dorravex.OAConnect.ui.note.fragment;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.manager.cachedb.NoteAnyTimeCache;
import com.dorravex.OAConnect.model.eventbus.domain.BaseChatMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.contacts.AddNoteEvent;
import com.dorravex.OAConnect.model.note.NoteAnyTimeModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.fragment.BaseRefreshFragment;
import com.dorravex.OAConnect.ui.note.parser.NoteParser;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteRecordFragment extends BaseRefreshFragment implements NoteAnyTimeAdapter.OnDeleteListener, CommonEmptyView.OnEmptyClickListener {

    private ListView listView;
    private CommonEmptyView emptyView;
    private String archiveId;
    private NoteAnyTimeAdapter adapter;
    private List<NoteAnyTimeModel> noteModels;
    private NoteAnyTimeModel selectedModel;

    private View footerView;
    /**
     * rid of the last listed note, sent as the cursor for the next page; empty requests the first
     * page.
     */
    private String lastNoteId = "";
    /**
     * networkCallBack replaces the list for 0 and appends for 2; onRefresh sets 1 and onLoadMore
     * sets 2.
     */
    private int loadMode = 0;
    /**
     * Keeps the footer from being added twice; reset when deletions drop the list below four
     * notes.
     */
    private boolean footerAdded = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_note_record;
    }

    @Override public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void initViews() {
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);

        emptyView.setOnClickListener(this);

    }

    @Override
    public void initListeners() {
        archiveId = getArguments().getString("archiveId");
        MyLogUtil.i(initTag()+"---archiveId:"+archiveId);

        // Cached notes show at once while the server request runs; a null result becomes an empty
        // list, so later size checks never see null.
        noteModels = NoteAnyTimeCache.getInstance().listByArchiveId(archiveId);
        if(noteModels == null){
            noteModels = new ArrayList<>();
        }

        // The adapter keeps this same list object, so in-place changes here show after refreshList
        // calls updateData.
        adapter = new NoteAnyTimeAdapter(mContext, noteModels);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        requestNotes("");
    }

    private void requestNotes(String rid){
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("toArchiveId", archiveId);
        if(!TextUtils.isEmpty(rid)){
            jsonObject.addProperty("rid", rid);
        }
        httpPost(1, "",
                ResponseParser.buildRequest("103003", 1, jsonObject, null));
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Both indicators stop before the result is checked, so a failed request does not
                // leave them spinning.
                finishRefreshAndLoadMore();
                if (message.response.code == 0) {
                    //解析数据
                    JsonArray contentArray = message.response.domains.getAsJsonArray("documents");
                    List<NoteAnyTimeModel> listData = NoteParser.getInstance().parseNoteModels(contentArray, archiveId);

                    MyLogUtil.i(initTag()+"---networkCallBack--listData.size:"+listData.size());

                    // A page with fewer than 10 notes counts as the last, so loading more is
                    // switched off; 7 notes back means no further page request.
                    if(listData.size() < 10){
                        getRefreshLayout().setEnableLoadMore(false);
                    }
                    if(loadMode == 0){
                        // The server list replaces the cached one after local video paths are
                        // copied across, and the merged list is written back to the cache.
                        noteModels = keepLocalVideoPaths(noteModels, listData);
                        NoteAnyTimeCache.getInstance().saveAll(noteModels);

                        // With 4 to 9 notes the footer appears now; with 10 or more, load-more
                        // stays enabled.
                        if(noteModels.size() >= 4 && noteModels.size() < 10){
                            showLoadMoreFooter();
                        }
                    }else if(loadMode == 2) {
                        //不足10条则显示footer
                        if(listData.size() < 10){
                            showLoadMoreFooter();
                        }

                        noteModels.addAll(listData);
                    }

                    if(noteModels.size() > 0) {
                        // The next page's cursor is taken from the last note, whether the page
                        // replaced or extended the list.
                        lastNoteId = noteModels.get(noteModels.size() - 1).noteId;
                    }

                    refreshList(noteModels);

                } else {
                    // With nothing listed the error view shows; with notes already visible, only
                    // the server message is toasted.
                    if(noteModels.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.showErrorState();
                    }else{
                        ToastUtil.showToastShort(message.response.msg);
                    }
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // Cache and list change only after the server confirms; selectedModel was
                    // stored by onDelete, and indexOf finds it through NoteAnyTimeModel.equals.
                    NoteAnyTimeCache.getInstance().deleteById(selectedModel.noteId);

                    noteModels.remove(noteModels.indexOf(selectedModel));
                    refreshList(noteModels);
                    // Below four notes the footer is removed and footerAdded is reset, so it can
                    // be added again later.
                    if(noteModels.size() < 4){
                        listView.removeFooterView(footerView);
                        footerAdded = false;
                    }
                } else {
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;
        }
    }

    //当缓存里的，和从服务器刷新下来的新的数据做对比后，要把旧数据中的视频路径拷贝到新数据中
    private List<NoteAnyTimeModel> keepLocalVideoPaths(List<NoteAnyTimeModel> cachedNotes, List<NoteAnyTimeModel> serverNotes) {

        for(int i = 0; i < cachedNotes.size(); i++){
            String videoPath = cachedNotes.get(i).videoPath;
            if(!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()){
                if(serverNotes.contains(cachedNotes.get(i))){
                    serverNotes.get(serverNotes.indexOf(cachedNotes.get(i))).videoPath = videoPath;
                }
            }
        }

        return serverNotes;
    }

    private void showLoadMoreFooter() {

        // Adds the load-complete footer and turns off pull-up loading; footerAdded makes later
        // calls do nothing.
        if(!footerAdded) {
            getRefreshLayout().setEnableLoadMore(false);
            footerView = View.inflate(mContext, R.layout.pull_to_refresh_footer, null);
            final TextView mFooterText = (TextView) footerView.findViewById(R.id.tv_load_more);
            final LinearLayout result_footer = (LinearLayout) footerView
                    .findViewById(R.id.result_footer);
            mFooterText.setText(getString(R.string.pull_to_load_more_complete));
            result_footer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_common));

            listView.addFooterView(footerView);

            footerAdded = true;
        }
    }


    private void refreshList(List<NoteAnyTimeModel> listData) {
        // An empty list swaps in the no-records view; otherwise the adapter receives the list and
        // redraws.
        if(listData.size() == 0){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.showEmpty(mContext.getString(R.string.has_no_records));
            listView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.updateData(listData);
        }
    }

    @Override
    public void onDelete(NoteAnyTimeModel model) {
        selectedModel = model;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("rid", model.noteId);

        httpPost(2, mContext.getString(R.string.loading_public),
                ResponseParser.buildRequest("103002", 1, jsonObject, null));
    }

    public void onEventMainThread(AddNoteEvent event) {
        if(event != null && event.noteModel != null){
            // The new note goes first, and the list then scrolls back to the top to show it.
            noteModels.add(0, event.noteModel);
            refreshList(noteModels);

            listView.setSelection(0);

            //当记录达到4条时，显示footer
            if(noteModels.size() >= 4){
                showLoadMoreFooter();
            }

        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        super.onRefresh(refreshLayout);
        // Pull-to-refresh sends no request; it only closes the refresh indicator after 600 ms.
        loadMode = 1;

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRefreshAndLoadMore();
            }
        }, 600);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        super.onLoadMore(refreshLayout);

        // The next page starts after lastNoteId and is appended in networkCallBack.
        loadMode = 2;
        requestNotes(lastNoteId);


    }

    @Override
    public void onClickCallback() {
        // A retry from the empty view does a full reload that replaces the list.
        loadMode = 0;
        requestNotes("");
    }

    //笔记视频路径更新以后，要更新数据
    public void onEventMainThread(BaseChatMsgEvent event) {
        if (event == null) {
            return;
        }

        if (event.getEventType() == -1) {
            return;
        }

        // Only updateNoteVideoPath events are handled; the note is saved to the cache and replaces
        // its equal entry in the list.
        if (event.getEventType() == event.updateNoteVideoPath) {
            NoteAnyTimeModel noteModel = event.getNoteModel();

            if (noteModel != null) {
                MyLogUtil.i(initTag()+"----videoFilePath:"+noteModel.videoPath);

                NoteAnyTimeCache.getInstance().insert(noteModel);
                // The note must already be listed, since an indexOf result of -1 makes set throw.
                noteModels.set(noteModels.indexOf(noteModel), noteModel);
                refreshList(noteModels);
            }
        }
    }
}
