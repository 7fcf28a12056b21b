/*
 * Exercises the memo timeline and the documents of one client company (archive 2) through the UI,
 * and checks what the server holds through direct API calls. companyNotes() opens the notes screen
 * from the client window and confirms its archiveId. page() picks the timeline or documents
 * fragment out of the screen's fragment manager. storedNotes() reads the saved memos through API
 * 103003, so each test can compare what the screen shows with what was stored. Every test logs in
 * first, since both the API calls and the navigation run as the logged-in account.
 */
package com.dorravex.OAConnect.jobs.organize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.note.NoteCreditModel;
import com.dorravex.OAConnect.support.StandIns;
import com.dorravex.OAConnect.ui.note.NoteAnyTimeActivity;
import com.dorravex.OAConnect.ui.note.credit.NoteAddCreditActivity;
import com.dorravex.OAConnect.ui.note.fragment.NoteCreditFragment;
import com.dorravex.OAConnect.ui.note.fragment.NoteRecordFragment;
import com.dorravex.OAConnect.ui.note.record.NoteAddRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** V31-V33: the memo timeline (随手记) of a company, adding a memo, document photos. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {

    /** 张三: My organisation > 丰收农业合作社 > Clients > 绿源养殖场 > its window's 随手记. */
    static NoteAnyTimeActivity companyNotes() {
        // A login must already have happened. Asserting an archiveId of 2 ties every test to the
        // same company whose memos storedNotes reads.
        Org.clientWindow("随手记");
        NoteAnyTimeActivity notes = StandIns.next(NoteAnyTimeActivity.class);
        assertEquals("2", notes.getIntent().getStringExtra("archiveId"));
        return notes;
    }

    /**
     * Returns the first fragment of the given type that the screen's fragment manager holds. If
     * none matches, it throws an AssertionError naming the type.
     */
    static <T extends Fragment> T page(NoteAnyTimeActivity notes, Class<T> type) {
        for (Fragment f : notes.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String storedNotes() {
        // The returned domains are flattened to one JSON string, so callers check them with
        // substring matches.
        return StandIns.api("103003", StandIns.attrs("toArchiveId", "2")).domains.toString();
    }

    @Test
    public void V31_memoTimelineLoadsMoreAndDeletes() {
        StandIns.login("13800000001", "123456");
        // A fresh prefix keeps this run's memos apart from earlier ones. Eleven memos, suffixed 0
        // to 10, are created through API 103001, and each call must return code 0.
        String mark = Org.freshName("备忘");
        for (int i = 0; i <= 10; i++) {
            assertEquals(0, StandIns.api("103001", StandIns.attrs("toArchiveId", "2", "content", mark + "-" + i)).code);
            Org.until(() -> true, 0);
        }
        NoteAnyTimeActivity notes = companyNotes();
        NoteRecordFragment timeline = page(notes, NoteRecordFragment.class);
        ListView list = timeline.getView().findViewById(R.id.listview);
        // The last memo created (-10) is on the first page but the first one (-0) is not, which
        // shows that the first page holds fewer than all eleven.
        Org.until(() -> Org.row(list, mark + "-10") != null, 20000);
        assertNull(Org.row(list, mark + "-0"));

        // Loading more fetches the next page, after which memo -0 shows as well.
        timeline.getRefreshLayout().autoLoadMore();
        Org.until(() -> Org.row(list, mark + "-0") != null, 20000);

        // Org.row binds a fresh view for the matching position through the adapter's getView, so
        // the click reaches whatever listener getView attached to that row.
        Org.row(list, mark + "-5").findViewById(R.id.notes_delete_tv).performClick();
        Org.click(Org.dialog(), "是");
        Org.until(() -> Org.row(list, mark + "-5") == null, 20000);
        // The server copy is checked too: -5 is gone while -10 is still stored.
        String stored = storedNotes();
        assertFalse(stored.contains(mark + "-5"));
        assertTrue(stored.contains(mark + "-10"));
    }

    @Test
    public void V32_addAPhotoMemoWithMyLocation() {
        // Besides granting the permissions, this registers a media-scanner provider under the
        // MediaStore authority for the photo step.
        Org.grantPermissions();
        StandIns.login("13800000001", "123456");
        NoteAnyTimeActivity notes = companyNotes();
        notes.findViewById(R.id.note_fab).performClick();
        notes.findViewById(R.id.note_record_fab).performClick();
        // The photo option starts the camera for a result. cameraAnswers writes a 64x48 JPEG to
        // the file named in that intent's output extra and answers RESULT_OK, after which the
        // add-memo screen opens.
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "拍照");
        Org.cameraAnswers(notes);
        NoteAddRecordActivity add = StandIns.next(NoteAddRecordActivity.class);
        String text = Org.freshName("猪舍消毒");
        ((EditText) add.findViewById(R.id.edit_note_add)).setText(text);
        Org.until(() -> true, 3000);
        add.findViewById(R.id.bar_btn).performClick();
        // The add screen finishing is taken as the sign that the save has completed; it is waited
        // for up to 30 seconds.
        Org.until(add::isFinishing, 30000);

        ListView list = page(notes, NoteRecordFragment.class).getView().findViewById(R.id.listview);
        Org.until(() -> Org.row(list, text) != null, 5000);
        String stored = storedNotes();
        // The checked slice starts 200 characters before the memo text, or at 0 when the text sits
        // nearer the front. For example, text at index 150 gives a start of 0, and text at index
        // 900 gives 700. The image url and lat field must therefore appear no earlier than 200
        // characters before the text.
        String mine = stored.substring(stored.indexOf(text) - 200 < 0 ? 0 : stored.indexOf(text) - 200);
        // Passing the whole JSON as the message makes a failure show what was stored.
        assertTrue(stored, mine.contains("https://images.example/"));
        assertTrue(stored, mine.contains("\"lat\""));
    }

    /** A document with a picture still missing its url is not marked uploaded in the document dialog. */
    @Test
    public void V33_documentWithAPictureMissingIsNotMarkedUploaded() {
        StandIns.login("13800000001", "123456");
        NoteAnyTimeActivity notes = companyNotes();
        ListView list = page(notes, NoteCreditFragment.class).getView().findViewById(R.id.note_credit_lv);
        Org.until(() -> list.getAdapter() != null && Org.row(list, "身份证") != null, 20000);
        // The first adapter item is taken to be the ID card. Two images are added in place to the
        // model the list holds: one without a url and one with a url.
        NoteCreditModel idCard = (NoteCreditModel) list.getAdapter().getItem(0);
        for (String url : new String[]{"", "https://images.example/back.jpg"}) {
            NoteCreditModel.CreditImagesData image = new NoteCreditModel.CreditImagesData();
            image.url = url;
            idCard.imageList.add(image);
        }

        // The document sheet is built from these same models. The ID card row's description view
        // must be hidden, because one picture still lacks its url.
        notes.findViewById(R.id.note_fab).performClick();
        notes.findViewById(R.id.note_credit_fab).performClick();
        View row = Org.row(Org.dialog().findViewById(R.id.listview), "身份证");
        assertEquals(View.GONE, row.findViewById(R.id.bottom_list_tv_desc).getVisibility());
    }

    @Test
    public void V33_keepIdCardPhotos() {
        Org.grantPermissions();
        StandIns.login("13800000001", "123456");
        NoteAnyTimeActivity notes = companyNotes();
        NoteCreditFragment documents = page(notes, NoteCreditFragment.class);
        ListView list = documents.getView().findViewById(R.id.note_credit_lv);
        Org.until(() -> list.getAdapter() != null && Org.row(list, "身份证") != null, 20000);

        // The fab opens the document sheet. Picking 身份证 and then 拍照 starts the camera for a
        // result.
        notes.findViewById(R.id.note_fab).performClick();
        notes.findViewById(R.id.note_credit_fab).performClick();
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "身份证");
        Org.clickRow(Org.dialog().findViewById(R.id.listview), "拍照");
        Org.cameraAnswers(notes);
        NoteAddCreditActivity add = StandIns.next(NoteAddCreditActivity.class);
        add.findViewById(R.id.bar_btn).performClick();
        Org.until(add::isFinishing, 30000);
        // Documents are read through API 103005. The regex requires the 身份证 entry to be followed
        // directly by an images array whose first element has a non-empty id and a url on the same
        // image host used above.
        String stored = StandIns.api("103005", StandIns.attrs("toArchiveId", "2")).domains.toString();
        assertTrue(stored, stored.matches(".*身份证\",\"images\":\\[\\{\"id\":\"[^\"]+\",\"url\":\"https://images.example/.*"));
    }
}
