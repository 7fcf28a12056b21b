package com.dorravex.OAConnect.jobs.chatmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorravex.OAConnect.im.XmppConnectionManager;
import com.dorravex.OAConnect.manager.dao.ChatMessageListDao;
import com.dorravex.OAConnect.manager.dao.ChatMessageTable;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.support.StandIns.Peer;
import com.dorravex.OAConnect.ui.im.ChatActivity;
import com.dorravex.OAConnect.ui.notify.ChatNotifationIntermediate;

import java.util.Collections;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages that arrive while the app is in the background (job I55). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundNotifyJobsTest {

    /** The importance the system reports for the app's process (background once the user left it). */
    static void importance(int importance) {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(),
                android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void I55_backgroundMessageIsNotifiedAndTapOpensChat() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            MediaJobs.startAsZhangsan();
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
            String text = "晚上八点开会 " + System.nanoTime();
            lisi.send(StandIns.user("13800000001").get("jid").getAsString(), 1, "type", "1", "content", StandIns.b64(text));
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            StandIns.liveUntil(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 15000);
            Notification shown = shadowOf(manager).getAllNotifications().get(0);
            assertEquals("李四:" + text, String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));

            // the tap: the notification's screen forwards to the main screen, which opens the chat
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            Activity forward = Robolectric.buildActivity(ChatNotifationIntermediate.class, tap).setup().get();
            assertTrue(forward.isFinishing());
            StandIns.follow();
            Activity chat = MediaJobs.next();
            assertTrue(chat instanceof ChatActivity);
            assertEquals(lisi.jid, ((ChatActivity) chat).getIntent().getStringExtra("toJid"));
            StandIns.liveUntil(() -> StandIns.find(chat.findViewById(com.dorravex.OAConnect.R.id.chat_list), text) != null, 15000);
        }
    }

    /** With the app in the foreground a message posts no system notification. */
    @Test
    public void foregroundMessageIsNotNotified() throws Exception {
        try (Peer lisi = new Peer("13800000002")) {
            MediaJobs.startAsZhangsan();
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            String id = lisi.send(StandIns.user("13800000001").get("jid").getAsString(), 1, "type", "1", "content", StandIns.b64("在吗"));
            StandIns.liveUntil(() -> ChatMessageTable.getInstance().getByMsgId(id) != null, 15000);
            long end = System.currentTimeMillis() + 1000; // the receiving thread notifies right after storing
            StandIns.liveUntil(() -> System.currentTimeMillis() > end, 2000);
            assertTrue(shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        }
    }

    /** Messages kept by the server while the app was offline come in one batch; each counts as unread. */
    @Test
    public void offlineBatchCountsEveryUnreadMessage() throws Exception {
        try (Peer lisi = new Peer("13800000002"); Peer wangwu = new Peer("13800000003")) {
            MediaJobs.startAsZhangsan();
            String me = StandIns.user("13800000001").get("jid").getAsString();
            String id = lisi.send(me, 1, "type", "1", "content", StandIns.b64("在吗"));
            StandIns.liveUntil(() -> ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid) != null
                    && id.equals(ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid).getmsg_msgid()), 15000);
            int unread = ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid).getmsgList_UnReadCount();
            // the link drops; the app reconnects about 3 s later and gets what was sent meanwhile
            java.lang.reflect.Field f = XmppConnectionManager.class.getDeclaredField("connection");
            f.setAccessible(true);
            ((XMPPTCPConnection) f.get(XmppConnectionManager.getInstance())).disconnect();
            Thread.sleep(1200);
            lisi.send(me, 1, "type", "1", "content", StandIns.b64("一"));
            Thread.sleep(200);
            wangwu.send(me, 1, "type", "1", "content", StandIns.b64("二"));
            Thread.sleep(200);
            String last = lisi.send(me, 1, "type", "1", "content", StandIns.b64("三"));
            StandIns.liveUntil(() -> last.equals(ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid).getmsg_msgid()), 30000);
            assertEquals(unread + 2, ChatMessageListDao.getInstance().findLatestChat(me, lisi.jid).getmsgList_UnReadCount());
        }
    }
}
