/*
 * Shows the signed-in user's joined circles in a grid and suggested industry circles in a list,
 * filling both from local storage and from numbered network requests. The first load happens once,
 * either when the view is created while visible or when the page later becomes visible. Requests
 * 1, 2 and 3 fetch joined circles, fetch industry circles and join one circle, and networkCallBack
 * routes each reply by that code into the joinedCircles and industryCircles lists the adapters
 * show. Joining moves a circle from the industry list to the front of the joined list, and events
 * posted from other screens move, reload or rename entries in the same way. Database writes and
 * the trends count run on a thread pool.
 */
package com.dorravex.OAConnect.ui.fragment.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.network.ResponseParser;
import com.dorravex.OAConnect.adapter.image.CircleInfoAdapter;
import com.dorravex.OAConnect.adapter.image.MyCircleAdapter;
import com.dorravex.OAConnect.base.common.NoDoubleItemClickListener;
import com.dorravex.OAConnect.manager.bll.circle.CircleInfoManager;
import com.dorravex.OAConnect.manager.bll.circle.CirclePostTypeManager;
import com.dorravex.OAConnect.manager.bll.circle.CircleTrendsCounter;
import com.dorravex.OAConnect.manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.manager.circle.parser.CircleInfoParser;
import com.dorravex.OAConnect.manager.threadpool.ThreadPools;
import com.dorravex.OAConnect.manager.threadpool.manager.PoolTask;
import com.dorravex.OAConnect.model.circle.circle_info;
import com.dorravex.OAConnect.model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;
import com.dorravex.OAConnect.ui.circle.CircleDetailsActivity;
import com.dorravex.OAConnect.ui.circle.CircleTrendsActivity;
import com.dorravex.OAConnect.ui.control.ScrollView_ListView;
import com.dorravex.OAConnect.util.CircleUtil;
import com.dorravex.OAConnect.util.IndustryUtil;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.dorravex.OAConnect.util.ShareUtilUser;
import com.dorravex.OAConnect.util.ToastUtil;
import com.dorravex.OAConnect.view.CommonEmptyView;
import com.dorravex.OAConnect.view.ScrollGridView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCircleListFragment extends BaseFragmentMain {


    private RelativeLayout messageTrendsLayout;
    private TextView messageTrendsText;
    private CommonEmptyView emptyView;
    private LinearLayout notLoginLayout;
    private ScrollGridView joinedGrid;
    private View joinedEmptyView;
    private ScrollView_ListView industryListView;
    /**
     * Both lists are created once in initViews and then changed in place, so the adapters keep
     * working on the same instances.
     */
    private List<circle_info> joinedCircles;
    private List<circle_info> industryCircles;

    private MyCircleAdapter joinedAdapter;
    private CircleInfoAdapter industryAdapter;
    private View industryLayout;
    private Button loginButton;

    /**
     * Mirrors the user preference circleInfo. It is true once joined circles have been saved to
     * the database, which lets refreshData read them from the database instead of sending request
     * 1.
     */
    private boolean circleInfoSynced;
    /**
     * Never reset, so refreshData runs at most once per fragment instance, whichever of
     * onCreateView or setUserVisibleHint comes first.
     */
    private boolean hasLoadedCircles = false;
    /**
     * The circle whose join request (code 3) is in flight. It is read when the response arrives.
     */
    private circle_info pendingCircle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_circle_my_list, container, false);
            initViews();
            initListeners();
            // Covers a page that is already visible when its view is created; otherwise loading
            // waits for setUserVisibleHint.
            if (getUserVisibleHint() && !hasLoadedCircles) {
                refreshData();
                hasLoadedCircles = true;
            }
        }
        return view;
    }

    @Override
    public boolean isOpenEventBus() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The view check matters because the visibility hint can arrive before onCreateView, when
        // none of the widgets used by refreshData exist yet.
        if (isVisibleToUser && !hasLoadedCircles && view != null) {
            refreshData();
            hasLoadedCircles = true;
        }
    }

    private void initViews() {


        messageTrendsLayout = (RelativeLayout) view.findViewById(R.id.rl_circle_message_trends);
        messageTrendsText = (TextView) view.findViewById(R.id.tv_circle_message_trends);

        emptyView = (CommonEmptyView) view.findViewById(R.id.ll_empty_view);
        notLoginLayout = (LinearLayout) view.findViewById(R.id.ll_my_circle_list_has_joined_not_login);
        loginButton = (Button) view.findViewById(R.id.bt_my_circle_list_has_joined_not_login);
        joinedGrid = (ScrollGridView) view.findViewById(R.id.gv_my_circle_list_has_joined);
        joinedEmptyView = view.findViewById(R.id.ll_my_circle_list_has_joined_empty_view);

        industryLayout = view.findViewById(R.id.my_circle_list_industry_layout);
        industryListView = (ScrollView_ListView) view.findViewById(R.id.lv_my_circle_list_industry);


        joinedCircles = new ArrayList<>();
        industryCircles = new ArrayList<>();


        joinedGrid.setFocusable(false);
        joinedAdapter = new MyCircleAdapter(joinedCircles);
        joinedGrid.setAdapter(joinedAdapter);

        industryListView.setFocusable(false);
        industryListView.setHeaderDividersEnabled(false);
        industryListView.setFooterDividersEnabled(false);
        industryAdapter = new CircleInfoAdapter(mContext);
        industryAdapter.setData(industryCircles);
        industryListView.setAdapter(industryAdapter);
    }

    private void initListeners() {

        messageTrendsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CircleTrendsActivity.class);
                startActivity(intent);
            }
        });

        // A retry re-requests only what is missing: joined circles only when logged in, not yet
        // synced and still empty, and industry circles whenever that list is empty.
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {

                if (isLogin() && !circleInfoSynced && joinedCircles.size() == 0) {
                    requestJoinedCircles();
                }

                if (industryCircles.size() == 0) {
                    requestIndustryCircles();
                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLoginActivity();
            }
        });


        joinedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                // The position indexes joinedCircles directly; the circle id goes as i1 and the
                // whole circle object as i2.
                intent.putExtra("i1", joinedCircles.get(position).getCircleid());
                intent.putExtra("i2", joinedCircles.get(position));
                startActivity(intent);
            }
        });

        industryListView.setOnItemClickListener(new NoDoubleItemClickListener() {
            @Override
            public void onNoDoubleItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                intent.putExtra("i1", industryCircles.get(position).getCircleid());
                intent.putExtra("i2", industryCircles.get(position));
                startActivity(intent);
            }
        });

        industryAdapter.setListener(new CircleInfoAdapter.CircleClickListener() {
            @Override
            public void onCircleAdd(circle_info circleInfo) {
                // Stored before sending so the code-3 reply knows which circle was joined; only
                // the most recently tapped circle is kept.
                pendingCircle = circleInfo;

                requestJoinCircle(circleInfo.getCircleid());

            }
        });
    }

    /**
     * Logged out, the login prompt replaces the grid and only industry circles load. Logged in,
     * the circleInfo flag decides between the database and request 1 for joined circles. Industry
     * circles are always shown from the preference cache first, then refreshed by request 2.
     */
    private void refreshData() {

        if (!isLogin()) {
            notLoginLayout.setVisibility(View.VISIBLE);
            joinedGrid.setVisibility(View.GONE);
            loadIndustryCirclesFromCache();
            requestIndustryCircles();
        } else {
            notLoginLayout.setVisibility(View.GONE);
            joinedGrid.setVisibility(View.VISIBLE);
            // The grid swaps to joinedEmptyView while its adapter has no items.
            joinedGrid.setEmptyView(joinedEmptyView);

            circleInfoSynced = ShareUtilUser.getBoolean("circleInfo", false);
            if (circleInfoSynced) {
                loadJoinedCirclesFromCache();
                loadIndustryCirclesFromCache();
                requestIndustryCircles();
            } else {
                requestJoinedCircles();
                requestIndustryCircles();
            }
        }
    }

    private void loadJoinedCirclesFromCache() {
        // Appends rather than replaces, so callers must clear joinedCircles first; the type-2
        // event does this, and the first refreshData starts with empty lists.
        joinedCircles.addAll(CircleInfoDao.getInstance().getAll());
        // The shared empty view is hidden only when the database returned at least one circle.
        if (joinedCircles.size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        joinedAdapter.setData(joinedCircles);
    }

    private void loadIndustryCirclesFromCache() {
        // Holds the JSON written by the last successful request 2; an empty value means nothing is
        // cached.
        String arrsyStr = ShareUtilMain.getString("notJoinedcircles", "");
        if (!TextUtils.isEmpty(arrsyStr)) {
            try {
                Gson gson = new Gson();
                List<circle_info> circleInfoList = gson.fromJson(arrsyStr, new TypeToken<List<circle_info>>() {
                }.getType());
                if (circleInfoList != null && circleInfoList.size() > 0) {
                    industryCircles.addAll(circleInfoList);
                    industryLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    industryAdapter.setData(industryCircles);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestJoinedCircles() {
        // Only the joined-circle request shows the loading state.
        emptyView.showLoading();
        // Request code 1 is matched in networkCallBack; code 2 marks industry circles and code 3
        // marks a join.
        httpPost(1, "", ResponseParser.buildRequest("024006", 1, null, null));
    }


    private void requestIndustryCircles() {
        JsonObject attrsObj = new JsonObject();
        // The result of IndustryUtil.addProperty is assigned back, so whatever object it returns
        // is what gets sent.
        attrsObj = IndustryUtil.addProperty(attrsObj);

        httpPost(2, "", ResponseParser.buildRequest("024005", 1, attrsObj, null));
    }

    private void requestJoinCircle(String circleId) {
        JsonObject attrsObj = new JsonObject();
        attrsObj.addProperty("id", circleId);
        httpPost(3, getString(R.string.progress_add) + "uncancel", ResponseParser.buildRequest("024003", 1, attrsObj, null));
    }


    @Override
    protected void networkCallBack(ResponseEnvelope message) {
        switch (message.requestCode) {
            case 1:
                // A reply with code 0 counts as success; any other code shows the load-failed
                // state and the server message. An absent or empty circleList leaves the lists and
                // database unchanged.
                if (message.response.code == 0) {
                    JsonObject domainsObj = message.response.domains;
                    if (domainsObj.has("circleList")) {
                        JsonArray circleListJsonArray = domainsObj.getAsJsonArray("circleList");
                        if (circleListJsonArray != null && circleListJsonArray.size() > 0) {
                            List<circle_info> circleInfoList = null;
                            try {
                                // If parsing throws, circleInfoList stays null: no circles are
                                // added, but the adapter is still refreshed and the raw array is
                                // still saved.
                                circleInfoList = CircleInfoParser.getInstance().parseCircleInfos(circleListJsonArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (circleInfoList != null && circleInfoList.size() > 0) {
                                List<circle_info> tempList = new ArrayList<circle_info>();
                                for (circle_info circleInfo : circleInfoList) {
                                    // Every circle from this reply is marked joined with "1";
                                    // leaving a circle sets "0".
                                    circleInfo.setIsadd("1");
                                    tempList.add(circleInfo);
                                }
                                // Appended to what is already there; callers reach this only while
                                // joinedCircles is empty (first load or a retry guarded by size()
                                // == 0).
                                joinedCircles.addAll(tempList);
                            }
                            joinedAdapter.setData(joinedCircles);
                            // The raw JSON array is persisted, not the parsed list.
                            saveCircleInfoToDb(circleListJsonArray);
                        }
                    }
                } else {
                    emptyView.showLoadFailed();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 2:
                if (message.response.code == 0) {
                    // Any successful industry reply hides the shared empty view, even when it
                    // carries no circles.
                    emptyView.setVisibility(View.GONE);
                    JsonObject domainsObj = message.response.domains;
                    List<circle_info> circleInfoList = CircleInfoParser.getInstance().parseCircleList(domainsObj);
                    if (circleInfoList != null && circleInfoList.size() > 0) {
                        // A non-empty reply replaces the list contents. An empty or null one
                        // clears the list and hides the whole industry section.
                        if (industryCircles.size() > 0) {
                            industryCircles.clear();
                        }
                        industryLayout.setVisibility(View.VISIBLE);

                        industryCircles.addAll(circleInfoList);
                        industryAdapter.setData(industryCircles);
                    } else {
                        industryCircles.clear();
                        industryAdapter.setData(industryCircles);
                        industryLayout.setVisibility(View.GONE);
                    }

                    // An empty list is still cached, so the next cache load finds no circles. Only
                    // a null result skips the write.
                    if(circleInfoList!=null){
                        try {
                            Gson gson = new Gson();
                            String arrayStr =gson.toJson(circleInfoList);
                            ShareUtilMain.setString("notJoinedcircles", arrayStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The trends badge is refreshed after every successful industry load.
                    updateMessageBadge();
                } else {
                    emptyView.showLoadFailed();
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            case 3:
                if (message.response.code == 0){
                    // pendingCircle is marked as joined and put first in the grid.
                    pendingCircle.setIsadd("1");

                    joinedCircles.add(0, pendingCircle);
                    joinedAdapter.notifyDataSetChanged();

                    // The lookup uses circle_info.equals. The industry section is hidden once its
                    // last circle has been joined.
                    if (industryCircles.indexOf(pendingCircle) >= 0) {
                        industryCircles.remove(pendingCircle);
                        industryAdapter.notifyDataSetChanged();
                        if (industryCircles.size() == 0) {
                            industryLayout.setVisibility(View.GONE);
                        }
                    }

                    // saveCircleDetailToDb copies pendingCircle right away, so a later tap cannot
                    // change which circle gets stored.
                    saveCircleDetailToDb(message.response.domains);
                    // false is passed for a join; the leave path in onEventMainThread passes true.
                    CircleUtil.handleAllCircleCache(false, pendingCircle);
                    ToastUtil.showToastShort("加入成功");

                    // Notifies other subscribers of the join, with a count of 1 and this fragment
                    // as the source.
                    EventBus.getDefault().post(new CircleNoteMsgEvent("", "", new Date(), 1, null, CircleNoteMsgEvent.CircleNoteSource.CircleMyListFragment));
                }
                else{
                    ToastUtil.showToastShort(message.response.msg);
                }
                break;
            default:
                break;


        }
    }


    /**
     * On a pool thread, deletes, re-adds and saves post types for the joined circles from the JSON
     * array. The synced flag is set in memory and in preferences only if all three steps report
     * true; after any failure the next refresh sends request 1 again.
     */
    private void saveCircleInfoToDb(final JsonArray circleListJsonArray) {
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                boolean isDeleteCircleInfo = CircleInfoManager.getInstance().deleteCircleInfo(circleListJsonArray);
                boolean isAddCircleInfo = CircleInfoManager.getInstance().addCircleInfo(circleListJsonArray);
                boolean isAddCirclePostType = CirclePostTypeManager.getInstance().saveCircleList(circleListJsonArray);

                if (isDeleteCircleInfo && isAddCircleInfo && isAddCirclePostType) {
                    // Written from the pool thread, not the main thread.
                    circleInfoSynced = true;
                    ShareUtilUser.setBoolean("circleInfo", true);
                }
            }
        });
        ThreadPools.getTaskPool().execute(taskObject);
    }


    /**
     * The trends count is read on a pool thread and applied on the UI thread. For example, a count
     * of 3 shows the row with "3条动态通知", while a count of 0 hides the row.
     */
    private void updateMessageBadge() {
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                final int circleMessageDynamicCount = CircleTrendsCounter.getInstance().getTrendsNumber();
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (circleMessageDynamicCount > 0) {
                            messageTrendsLayout.setVisibility(View.VISIBLE);
                            messageTrendsText.setText(circleMessageDynamicCount + "条动态通知");
                        } else
                            messageTrendsLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        ThreadPools.getTaskPool().execute(taskObject);
    }


    /**
     * Captures pendingCircle when the task is queued, not when it runs.
     */
    private void saveCircleDetailToDb(final JsonObject domainsObject) {
        // Captured here on the calling thread, not when the task runs.
        final circle_info joinedCircle = pendingCircle;
        PoolTask taskObject = new PoolTask();
        taskObject.setOnRunListener(new PoolTask.OnRunListener() {
            @Override
            public void onRun() {
                CircleInfoDao.getInstance().insert(joinedCircle);
                // Post types are stored under the joined circle's id, taken from the join reply's
                // domains.
                CirclePostTypeManager.getInstance().saveCirclePostTypes(domainsObject, joinedCircle.getCircleid());
            }
        });
        ThreadPools.getTaskPool().execute(taskObject);
    }


    /**
     * Dispatches on event.type: 1 adds a joined circle, 3 removes one, 0 and 4 refresh the badge,
     * 2 reloads both lists, and 5 copies edited circle details. Any other type does nothing.
     */
    public void onEventMainThread(CircleFragmentCircleListMsgEvent event) {

        if (event.type == 1) {
            circle_info circleInfo = event.circleInfo;
            if (circleInfo != null) {
                joinedGrid.setVisibility(View.VISIBLE);

                // Type 1 puts the circle first in the grid and sets the adapter again, then drops
                // the circle from the industry list as a successful join reply does.
                joinedCircles.add(0, circleInfo);
                joinedAdapter.setData(joinedCircles);
                joinedGrid.setAdapter(joinedAdapter);

                if (industryCircles.indexOf(circleInfo) >= 0) {
                    industryCircles.remove(circleInfo);
                    industryAdapter.notifyDataSetChanged();
                    if (industryCircles.size() == 0) {
                        industryLayout.setVisibility(View.GONE);
                    }
                }

                CircleUtil.handleAllCircleCache(false, circleInfo);
            }

        }


        else if (event.type == 3) {
            circle_info circleInfo = event.circleInfo;
            if (circleInfo != null) {
                if (joinedCircles.indexOf(circleInfo) >= 0) {
                    // Type 3 removes the circle from the grid, marks it not joined with "0", and
                    // puts it first in the industry list, showing that section.
                    joinedCircles.remove(circleInfo);
                    joinedAdapter.notifyDataSetChanged();
                }

                circleInfo.setIsadd("0");
                industryCircles.add(0, circleInfo);
                industryAdapter.notifyDataSetChanged();
                industryLayout.setVisibility(View.VISIBLE);
                CircleUtil.handleAllCircleCache(true, circleInfo);
            }
        }


        else if (event.type == 4 || event.type == 0) {
            updateMessageBadge();
        }
        else if (event.type == 2) {
            // Type 2 clears both lists, reloads joined circles from the database only, and
            // requests industry circles again. Login state is not checked again here.
            joinedCircles.clear();
            joinedAdapter.notifyDataSetChanged();

            industryCircles.clear();
            industryAdapter.notifyDataSetChanged();

            loadJoinedCirclesFromCache();
            requestIndustryCircles();
        }
        else if (event.type == 5) {
            if (event.circleInfo != null) {
                // Type 5 finds the matching entry in each list through equals and copies the name,
                // subtitle and image URL onto it, leaving the rest of the entry unchanged.
                int hasJoinedCircleIndex = joinedCircles.indexOf(event.circleInfo);
                if (hasJoinedCircleIndex >= 0) {
                    joinedCircles.get(hasJoinedCircleIndex).setCirclename(event.circleInfo.getCirclename());
                    joinedCircles.get(hasJoinedCircleIndex).setSubtitle(event.circleInfo.getSubtitle());
                    joinedCircles.get(hasJoinedCircleIndex).setImgUrl(event.circleInfo.getImgUrl());
                    joinedAdapter.notifyDataSetChanged();
                }

                int industryCircleIndex = industryCircles.indexOf(event.circleInfo);
                if (industryCircleIndex >= 0) {
                    industryCircles.get(industryCircleIndex).setCirclename(event.circleInfo.getCirclename());
                    industryCircles.get(industryCircleIndex).setSubtitle(event.circleInfo.getSubtitle());
                    industryCircles.get(industryCircleIndex).setImgUrl(event.circleInfo.getImgUrl());
                    industryAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
