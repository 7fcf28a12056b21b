/*
 * Shows a swipeable pager of videos from a single chat, a group chat or a public account, starting
 * at the video named by "videoUri". onCreate builds the views, loadVideoList fills the path lists
 * according to the "type" extra, and setupPager creates the adapter and keeps the "n/total"
 * counter in sync with the selected page. The pager position is saved in onSaveInstanceState and
 * restored in setupPager.
 */
package com.dorravex.OAConnect.ui.video;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.adapter.video.VideoShowBigPagerAdapter;
import com.dorravex.OAConnect.data.ImagePathSource;
import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.manager.dao.GroupChatMessageDao;
import com.dorravex.OAConnect.manager.dao.PublicAccountMessageDao;
import com.dorravex.OAConnect.model.collection.CollectionModel;
import com.dorravex.OAConnect.network.ResponseEnvelope;
import com.dorravex.OAConnect.ui.BaseNetWorkActivity;
import com.dorravex.OAConnect.ui.control.CustomViewPager;
import com.dorravex.OAConnect.util.MyLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoShowAcitvity extends BaseNetWorkActivity implements View.OnClickListener {
    /**
     * Bundle key under which the current pager position is saved and later restored.
     */
    private static final String statePositionKey = "STATE_POSITION";
    private RelativeLayout contentLayout;
    private TextView pageNumberView;
    private ImageView pageMenu;
    private CustomViewPager imagePager;
    private VideoShowBigPagerAdapter pagerAdapter;
    private String showType = "";
    private String videoUri = "";
    private String currentSource = "";
    private int currentIndex = 0;

    private List<String> videoPaths = new ArrayList<>();
    private List<String> videoUrls = new ArrayList<>();
    private String[] pageUris;
    private Map<String, File> fileCache = new HashMap<>();

    private CollectionModel collectionModel = new CollectionModel(); // 收藏内容
    private String fromJid = "";
    private String requestTag = "";

    private String sourceTag = "";
    private String chatTag = "";
    private String roomIdValue = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_big_show);
        initViews();
        Bundle bundle = getIntent().getExtras();

        assert bundle != null;
        showType = bundle.getString("type");
        videoUri = bundle.getString("videoUri");//这里是显示的视频

        // Without a starting video, no list is loaded and no pager adapter is set.
        if (videoUri != null) {
            loadVideoList(bundle);
            setupPager(savedInstanceState);
        }

    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.image_content_layout);
        pageNumberView = (TextView) findViewById(R.id.pageNumberTextView);
        pageMenu = (ImageView) findViewById(R.id.pageMenuView);
        imagePager = (CustomViewPager) findViewById(R.id.pagerImage);

        // The page menu is visible only to a logged-in user.
        if (!isLogin()) {
            pageMenu.setVisibility(View.GONE);
        } else {
            pageMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void networkCallBack(ResponseEnvelope message) {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved position takes precedence over the position of videoUri when the activity is
        // recreated.
        outState.putInt(statePositionKey, imagePager.getCurrentItem());
    }

    private void loadVideoList(Bundle bundle) {
        MyLogUtil.i("ImageShowBigActivity-type==" + showType);
        // Each type reads its own ids from the bundle and loads the network paths of that
        // conversation's video messages. A type other than these three leaves both lists empty.
        if (showType.equals("single")) {
            fromJid = bundle.getString("fromJId");
            String toJid = bundle.getString("toJId");

            videoPaths = ChatMessageTable.getInstance().listVideoPaths(fromJid, toJid, ImagePathSource.net);
            videoUrls = ChatMessageTable.getInstance().listVideoPaths(fromJid, toJid, ImagePathSource.net);
        } else if (showType.equals("group")) {
            roomIdValue = bundle.getString("roomId");
            fromJid = bundle.getString("fromJId");

            videoPaths = GroupChatMessageDao.getInstance().getPathList(roomIdValue, ImagePathSource.net, NxinChatMessageTypeEnum.video.toString());
            videoUrls = GroupChatMessageDao.getInstance().getPathList(roomIdValue, ImagePathSource.net, NxinChatMessageTypeEnum.video.toString());
        } else if (showType.equals("public")) {
            String msgId = bundle.getString("publicId");
            fromJid = bundle.getString("fromJId");

            videoPaths = PublicAccountMessageDao.getInstance().listVideoPaths(msgId, ImagePathSource.net);
            videoUrls = PublicAccountMessageDao.getInstance().listVideoPaths(msgId, ImagePathSource.net);

        }
    }

    private void setupPager(Bundle savedInstanceState) {
        // Starts at videoUri's position in the list; if it is not found, the first video is used
        // instead.
        currentIndex = videoPaths.indexOf(videoUri);
        if (currentIndex == -1) {
            currentIndex = 0;
        }
        if (videoPaths.size() >= currentIndex) {
            try {

                // The current source is taken from videoUrls only when the index is inside that
                // list, so a shorter list leaves currentSource empty.
                if (videoUrls != null && videoUrls.size() > 0 && videoUrls.size() > currentIndex) {
                    currentSource = videoUrls.get(currentIndex);
                }

                if (savedInstanceState != null) {
                    currentIndex = savedInstanceState.getInt(statePositionKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            pagerAdapter = new VideoShowBigPagerAdapter(videoPaths, mContext);

            imagePager.setAdapter(pagerAdapter);
            imagePager.setCurrentItem(currentIndex);
            // No extra pages are requested beyond the visible one, so neighbouring videos are not
            // prepared ahead of time.
            imagePager.setOffscreenPageLimit(0);
            imagePager.addOnPageChangeListener(new CustomViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The selected page becomes the current index, and the counter is refreshed on
                    // every swipe.
                    currentIndex = position;
                    updatePageNumber();
                }
            });
        }
        // Runs even when the pager was not set up, so the counter still reflects the list size.
        updatePageNumber();
    }

    private void updatePageNumber() {
        if (videoPaths != null) {
            // The counter is one-based: with currentIndex 2 and 10 videos, it shows "3/10".
            pageNumberView.setText((currentIndex + 1) + "/" + videoPaths.size(), null);
        }
    }
}
