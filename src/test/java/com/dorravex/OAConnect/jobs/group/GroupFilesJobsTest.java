/*
 * Robolectric tests for group files. groupFiles opens the file list from the chat's title menu.
 * upload goes through the file browser, the upload screen and its done button, and it feeds the
 * browser's answer straight back to the list screen. The tests then check the list count, search
 * filtering, download to AppKeys.fileDir, deletion, the room JSON's "files" array and RoomFileDao.
 * The last test checks on its own that a body wrapped by ProgressHelper can be written twice and
 * still reports progress.
 */
package com.dorravex.OAConnect.jobs.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.data.config.AppKeys;
import com.dorravex.OAConnect.manager.dao.RoomFileDao;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.task.okhttphelper.progress.ProgressHelper;
import com.dorravex.OAConnect.ui.group.GroupFileActivity;
import com.dorravex.OAConnect.ui.im.FileBrowseActivity;
import com.dorravex.OAConnect.ui.im.GroupChatActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Group files: browse, search, download, delete, upload (jobs I31, I32). */
@RunWith(RobolectricTestRunner.class)
public class GroupFilesJobsTest {

    /** The group chat's title menu > 群文件. */
    static GroupFileActivity groupFiles(Activity chat) {
        // The title bar's right button opens the popup whose "群文件" item starts the file screen.
        chat.findViewById(R.id.bar_right).performClick();
        GroupJobs.popupItem("群文件");
        return (GroupFileActivity) StandIns.follow();
    }

    /**
     * Upload > the file browser, where the user picks file (the browser lists the device's
     * /sdcard, which this host has not: its choice comes back as the browser returns it) >
     * GroupFileUpActivity > upload > done.
     */
    static void upload(GroupFileActivity files, File file) {
        // The upload button starts the file browser. The browser is never used; only its intent is
        // passed on below.
        files.findViewById(R.id.btnUploadFile).performClick();
        Activity browse = StandIns.follow();
        assertTrue(browse instanceof FileBrowseActivity);
        // The result goes to the file list screen with code 50104 and a "filePath" extra holding
        // the file's absolute path.
        org.robolectric.Shadows.shadowOf(files).receiveResult(browse.getIntent(), 50104, new Intent().putExtra("filePath", file.getAbsolutePath()));
        Activity up = StandIns.follow();
        // The upload screen must show the picked file's name before the upload starts.
        assertEquals(file.getName(), ((TextView) up.findViewById(R.id.txtFileName)).getText().toString());
        up.findViewById(R.id.btnFileUp).performClick();
        // Waits up to 20 s for the status text "上传成功".
        StandIns.idleUntil(() -> "上传成功".contentEquals(((TextView) up.findViewById(R.id.txtUping)).getText()), 20000);
        // The done button is tapped only after success, so each upload fully ends before the next
        // one starts.
        up.findViewById(R.id.btnFileSure).performClick();
    }

    /**
     * Each call makes a new temp directory, so two calls with the same name do not overwrite each
     * other.
     */
    static File file(String name, String text) throws Exception {
        File f = new File(Files.createTempDirectory("groupfile").toFile(), name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void I31_filesAreListedSearchedDownloadedAndDeleted() throws Exception {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        GroupFileActivity files = groupFiles(chat);
        upload(files, file("猪舍设计.txt", "南北通透"));
        upload(files, file("饲料配方.txt", "玉米豆粕"));
        ListView list = files.findViewById(R.id.listview);
        // Both uploads must be listed before the search starts.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 2, 10000);
        ((EditText) files.findViewById(R.id.edtMessageSearch)).setText("饲料");
        // The search "饲料" matches only 饲料配方.txt, so one row is left.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
        assertNotNull(StandIns.find(list.getAdapter().getView(0, null, list), "饲料配方.txt"));

        StandIns.clickItem(list, "饲料配方.txt");
        Activity load = StandIns.follow();
        load.findViewById(R.id.btnFileLoad).performClick();
        // Download completion is judged by the file's length: "玉米豆粕" is 4 characters of 3 UTF-8
        // bytes each, so 12 bytes.
        StandIns.idleUntil(() -> new File(AppKeys.fileDir + "饲料配方.txt").length() == "玉米豆粕".getBytes(StandardCharsets.UTF_8).length, 20000);

        GroupJobs.longClickItem(list, "饲料配方.txt");
        GroupJobs.pick("删除");
        // The filtered list held one row, so deleting it empties the list.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 0, 10000);
        // The server still holds one file, the unfiltered 猪舍设计.txt out of the original two.
        assertEquals(1, GroupJobs.room(chat.getIntent().getStringExtra("chatRoomID")).getAsJsonArray("files").size());
    }

    @Test
    public void I32_uploadedFileJoinsTheGroupFiles() throws Exception {
        Activity main = GroupJobs.signIn("13800000001");
        GroupChatActivity chat = GroupJobs.createGroup(main, "13800000002");
        GroupFileActivity files = groupFiles(chat);
        upload(files, file("防疫记录.txt", "口蹄疫疫苗 3 月"));
        ListView list = files.findViewById(R.id.listview);
        // After one upload the list holds exactly one row.
        StandIns.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
        assertNotNull(StandIns.find(list.getAdapter().getView(0, null, list), "防疫记录.txt"));
        // The first entry of the room JSON's "files" array is the uploaded file.
        com.google.gson.JsonObject stored = GroupJobs.room(chat.getIntent().getStringExtra("chatRoomID")).getAsJsonArray("files").get(0).getAsJsonObject();
        assertEquals("防疫记录.txt", stored.get("fileName").getAsString());
        // The local store's first page (page 0, up to 10 rows) must start with the same file.
        assertEquals("防疫记录.txt", new RoomFileDao(chat).findPageByRoom(chat.getIntent().getStringExtra("chatRoomID"), 0, 10)
                .get(0).getfile_Name());
    }

    /** The upload's body written a second time (as a retried or redirected request resends it) reaches the new sink whole. */
    @Test
    public void I32_uploadBodyWrittenAgainReachesTheNewSink() throws Exception {
        // sent[0] holds the last "current" value the progress listener reported.
        long[] sent = new long[1];
        // The text is sent as text/plain, so OkHttp encodes it as UTF-8: 5 characters of 3 bytes,
        // " 3 " of 3 bytes and 月 of 3 bytes, 21 bytes in all.
        RequestBody body = ProgressHelper.wrapRequestBody(RequestBody.create(MediaType.parse("text/plain"), "口蹄疫疫苗 3 月"), (current, total) -> sent[0] = current);
        // The first write goes to a buffer that is thrown away.
        body.writeTo(new Buffer());
        Buffer again = new Buffer();
        body.writeTo(again);
        // The second sink must receive the whole text, not just whatever the first write left.
        assertEquals("口蹄疫疫苗 3 月", again.readUtf8());
        // The last reported progress must equal the full content length, 21 bytes here.
        assertEquals(body.contentLength(), sent[0]);
    }
}
