/*
 * Watches the SMS content provider and forwards each message added after registration to a
 * SmsListener, split by the type column into received and sent. initializeSmsRadarService replaces
 * any earlier observer and records the current highest _id. On each change it queries rows above
 * that id in ascending order and advances the mark row by row, so each row is reported once per
 * registration. stopSmsRadarService unregisters the single static observer, and both entry points
 * are synchronized on the class.
 */
package com.dorravex.System.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dorravex.System.sms.smsradar.Sms;
import com.dorravex.System.sms.smsradar.SmsListener;

/**
 * 短信雷达: watches the phone's SMS store (content://sms, READ_SMS) while a verification code is
 * awaited, and hands each new message to the listener (type 1 inbox: received, type 2: sent).
 * A message is reported once, by its _id.
 */
public class SmsRadar {

    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final int TYPE_INBOX = 1;
    private static final int TYPE_SENT = 2;

    private static ContentObserver observer;

    public static synchronized void initializeSmsRadarService(Context context, final SmsListener listener) {
        // Only one observer exists at a time; starting again drops the previous observer together
        // with its listener.
        stopSmsRadarService(context);
        // The application context outlives the calling screen, which the observer may outlast.
        final Context app = context.getApplicationContext();
        // A one-element array lets the anonymous observer update the mark; starting from the
        // current maximum skips messages that already exist.
        final long[] lastId = {latestId(app)};
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                Cursor c = null;
                try {
                    c = app.getContentResolver().query(SMS_URI, new String[]{"_id", "address", "body", "date", "type"},
                            "_id > ?", new String[]{String.valueOf(lastId[0])}, "_id asc");
                    while (c != null && c.moveToNext()) {
                        // The mark advances before dispatch, so a row whose listener call throws
                        // is not queried again on the next change.
                        lastId[0] = c.getLong(0);
                        int type = c.getInt(4);
                        Sms sms = new Sms(c.getString(1), c.getString(2), c.getLong(3), type == TYPE_INBOX);
                        if (type == TYPE_INBOX) {
                            listener.onSmsReceived(sms);
                        } else if (type == TYPE_SENT) {
                            listener.onSmsSent(sms);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        };
        app.getContentResolver().registerContentObserver(SMS_URI, true, observer);
    }

    public static synchronized void stopSmsRadarService(Context context) {
        if (observer != null) {
            context.getApplicationContext().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    /** the highest message id now stored (0 when none can be read) */
    private static long latestId(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(SMS_URI, new String[]{"_id"}, null, null, "_id desc");
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
