package com.dorravex.OAConnect.manager.bll.event;

import com.dorravex.OAConnect.model.eventbus.domain.CircleNoteMsgEvent;

import de.greenrobot.event.EventBus;

import java.util.Date;

/**
 * 功能介绍：圈子相关事件的发布
 */
public class CircleEventPoster {

    /**
     * 屏蔽某人的帖子后通知其他列表：mid 为被屏蔽人的 archiveId，类型 7。The source names the sending
     * list, so that list can skip its own event.
     */
    public static void postShieldUserEvent(String shieldArchiveID, CircleNoteMsgEvent.CircleNoteSource source) {
        EventBus.getDefault().post(new CircleNoteMsgEvent(shieldArchiveID, "", new Date(), 7, null, source));
    }
}
