/*
 * Loads the credit documents for one archive and lists them. requestList posts a 103005 request
 * with toArchiveId under request code 1. On response code 0, the documents array is parsed, shown
 * through a new NoteCreditAdapter and handed to the hosting NoteAnyTimeActivity. Tapping a row
 * opens NoteAddCreditActivity for that entry, and an edited entry comes back as an
 * AddCreditNoteEvent that replaces its equal element in the list. The empty view starts in its
 * error state and resends the request when clicked.
 */
package com.dorravex.OAConnect.ui.note.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.eventbus.domain.contacts.AddCreditNoteEvent;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.ui.fragment.BaseNetworkFragment;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.note.credit.NoteAddCreditActivity;
import com.dorravex.OAConnect.ui.note.parser.NoteParser;
import com.dorravex.OAConnect.util.MyLogUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class NoteCreditFragment extends BaseNetworkFragment implements AdapterView.OnItemClickListener, CommonEmptyView.OnEmptyClickListener {

    private ListView listView;
    private CommonEmptyView emptyView;
    private List<NoteCreditModel> creditModels;
    private NoteCreditAdapter adapter;
    private String archiveId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // view survives from an earlier call, so view lookup, setup and the first request run only
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_note_credit, container, false);

            listView = (ListView) view.findViewById(R.id.note_credit_lv);
            emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);

            initViews();
            initData();
        }
        breakParent();
        return view;
    }

    @Override public boolean isOpenEventBus() {
        return true;
    }

    private void initViews() {
        // Starts in the error state and stays visible until refreshList receives a non-empty
        // result.
        emptyView.showErrorState();
        emptyView.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // The arguments must carry archiveId, read here before initData sends the first request
        // that needs it.
        archiveId = getArguments().getString("archiveId");

        MyLogUtil.i(initTag()+"---archiveId:"+archiveId);

    }

    private void initData() {
        requestList();
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // Only response code 0 is parsed; any other code switches the empty view to its
                // error state.
                if (message.response.code == 0) {
                    JsonArray contentArray = message.response.domains.getAsJsonArray("documents");
                    creditModels = NoteParser.getInstance().parseCreditModels(
                            contentArray);
                    refreshList();
                } else {
                    emptyView.showErrorState();
                }
                break;
            default:
                break;
        }
    }

    private void refreshList() {
        // A null or empty result returns early, leaving the empty view as it was, which is the
        // error state by default.
        if(creditModels == null || creditModels.size() == 0){
            return;
        }

        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        // Each successful load builds a new adapter around the freshly parsed list.
        adapter = new NoteCreditAdapter(creditModels);
        listView.setAdapter(adapter);

        ((NoteAnyTimeActivity)mContext).setCreditList(creditModels);
    }

    @Override
    public void onClickCallback() {
        requestList();
    }

    private void requestList() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("toArchiveId", archiveId);
        // Request code 1 routes the reply to case 1 of networkCallBack.
        httpPost(1, "", ResponseParser.buildRequest("103005", 1, jsonObject, null));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       Intent intent = new Intent(mContext, NoteAddCreditActivity.class);
        intent.putExtra("archiveId", archiveId);
        // The row position indexes creditModels directly, since the list has no header views.
        intent.putExtra("intent_credit_model_key", creditModels.get(position));
        startActivity(intent);
    }

    public void onEventMainThread(AddCreditNoteEvent event) {
        if(event == null || event.noteModel == null){
            return;
        }

        MyLogUtil.i(initTag()+"---noteModel:"+event.noteModel.title);

        // The event's model must equal an entry already listed: indexOf uses
        // NoteCreditModel.equals, and -1 makes set throw.
        creditModels.set(creditModels.indexOf(event.noteModel), event.noteModel);
        adapter.setListData(creditModels);
    }

}
