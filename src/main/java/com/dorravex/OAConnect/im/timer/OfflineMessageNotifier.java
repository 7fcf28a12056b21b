/*
 * Batches offline messages that arrive in a burst. saveMessage adds each message to
 * OfflineMessageCache, remembers the latest message's fields and arrival time, and starts a
 * one-thread scheduler that ticks every second. When a tick finds that more than idleThreshold
 * milliseconds have passed since the last save, stopAndFlush shuts the scheduler down. It then
 * shows one notification for the last saved message if the app is in the background, and saves the
 * cache to the database. Because executor is reset to null, the next saveMessage starts a fresh
 * scheduler. Ticks and saves share lock; stopAndFlush also takes stopLock.
 */
package com.dorravex.OAConnect.im.timer;

import com.dorravex.OAConnect.im.message.nxin.NxinChatMessageTypeEnum;
import com.dorravex.OAConnect.manager.cache.OfflineMessageCache;
import com.dorravex.OAConnect.manager.dao.BaseManager;
import com.dorravex.OAConnect.model.chat.ChatOfflineMessageCacheModel;
import com.dorravex.OAConnect.ui.GlobalApplication;
import com.dorravex.OAConnect.ui.notify.ChatNotificationManager;
import com.dorravex.OAConnect.util.Utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
    离线消息通知
 */
public class OfflineMessageNotifier extends BaseManager {
    private static OfflineMessageNotifier instance;
    private String msgSource;
    private NxinChatMessageTypeEnum msgType;
    private String publicId;
    private ScheduledThreadPoolExecutor executor;
    private long lastActivityTime;
    private String content = "";
    private String fromJid = "";
    final byte[] lock = new byte[1];
    final byte[] stopLock = new byte[2];
    /**
     * Idle time in milliseconds. With a 1 s tick, the flush comes about 0.5 to 1.5 s after the
     * last message.
     */
    private int idleThreshold = 500;

    public static synchronized OfflineMessageNotifier getInstance() {
        if (instance == null) {
            instance = new OfflineMessageNotifier();
        }
        return instance;
    }

    public void saveMessage(final String msgSource, final NxinChatMessageTypeEnum msgType, String publicId, String fromJid, String toJid, final String content, Object extra) {

        synchronized (lock) {
            // Only the latest message's fields are kept, so the notification describes the last
            // message of the burst.
            this.msgSource = msgSource;
            this.msgType = msgType;
            this.publicId = publicId;
            this.fromJid = fromJid;
            this.content = content;

            ChatOfflineMessageCacheModel model = new ChatOfflineMessageCacheModel();
            model.setContent(content);
            model.setFromJID(fromJid);
            model.setToJID(toJid);
            model.setMsgSource(msgSource);
            model.setMsgType(msgType);
            model.setRoomID(publicId);
            model.setObject(extra);

            OfflineMessageCache.getInstance().addMessage(model);

            // Each save moves the idle deadline forward, so a steady stream of messages keeps
            // postponing the flush.
            lastActivityTime = System.currentTimeMillis();

            // Called while holding lock, so the null check and creation of executor cannot
            // interleave with another save or with a tick.
            startScheduler();
        }
    }

    public void startScheduler() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1);
            // Initial delay 0, period 1 s; the first tick runs right away and finds almost no idle
            // time, so it does nothing.
            executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        long currentTime = System.currentTimeMillis();
                        // Example: with the last save at t=0, the tick at 0 ms does nothing and
                        // the tick at 1000 ms sees 1000 > 500 and flushes.
                        if (currentTime - lastActivityTime > idleThreshold) {
                            stopAndFlush();
                        }
                    }
                }
            }, 0, 1, TimeUnit.SECONDS);
        }
    }

    public void notifyIfBackground() {
        // Notifies only while the app runs in the background; notification errors are printed, so
        // the cache is still saved afterwards.
        if (Utils.isBackgroundRunning(GlobalApplication.globalContext)) {
            try {
                ChatNotificationManager.create(GlobalApplication.globalContext).notifyMessage(msgSource, msgType, publicId, fromJid, content);
            } catch (Exception ext) {
                ext.printStackTrace();
            }
        }
    }

    public void stopAndFlush() {
        synchronized (stopLock) {
            if (executor != null) {
                // Calling shutdown from inside its own task lets the current run finish and
                // prevents any further runs.
                executor.shutdown();
                // allow the next batch of offline messages to start a new scheduler
                executor = null;
            }
            // The notification is shown before the cached messages are written to the database.
            notifyIfBackground();
            OfflineMessageCache.getInstance().saveToDatabase();
        }
    }

}
