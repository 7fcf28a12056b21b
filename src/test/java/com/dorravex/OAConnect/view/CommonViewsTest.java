/*
 * Drives the app's custom views on a bare Activity under Robolectric and asserts how each one
 * reacts to state changes, layout passes and touches. measure lays a view out at a fixed width so
 * that text wraps and ellipsizes. tap sends a down and up pair, then runs the main looper so that
 * posted clicks fire.
 */
package com.dorravex.OAConnect.view;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A plain Application keeps the app's own one from starting, and native graphics measure text with
 * real font metrics, which the line counts below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonViewsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, giving the views a context and a window to attach
        // to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void emptyView_tapRetriesExceptWhileLoading() {
        CommonEmptyView emptyView = new CommonEmptyView(activity);
        final int[] retries = {0};
        emptyView.setOnClickListener(new CommonEmptyView.OnEmptyClickListener() {
            @Override
            public void onClickCallback() {
                retries[0]++;
            }
        });

        // While loading, a tap reaches no listener; after showError and showEmpty, each tap calls
        // onClickCallback once, so the count goes 0, 1, 2.
        emptyView.showLoading();
        emptyView.performClick();
        assertEquals(0, retries[0]);

        emptyView.showError();
        emptyView.performClick();
        assertEquals(1, retries[0]);

        emptyView.showEmpty("暂无");
        emptyView.performClick();
        assertEquals(2, retries[0]);
    }

    @Test
    public void keyboardLayout_shrinkMeansShown_growBackMeansHidden() {
        KeyboardListenLayout layout = new KeyboardListenLayout(activity);
        final List<Integer> states = new ArrayList<>();
        layout.setOnKeyboardStateChangedListener(new KeyboardListenLayout.KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(int state) {
                states.add(state);
            }
        });

        // The first layout at height 800 reports -1 and the shrink to 500 reports -3. The further
        // shrink to 450 reports nothing new, and growing back to 800 reports -2.
        layout.layout(0, 0, 480, 800);
        layout.layout(0, 0, 480, 500);
        assertEquals(500, layout.getKeyboardLayoutbottom());
        layout.layout(0, 0, 480, 450);
        layout.layout(0, 0, 480, 800);

        assertEquals("[-1, -3, -2]", states.toString());
    }

    @Test
    public void ellipsize_cutsToMaxLinesWithEllipsis_keepsFullText() {
        String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen";
        EllipsizeTextView view = new EllipsizeTextView(activity);
        view.setText(text);
        view.setMaxLines(2);
        // At 200 px, two lines cannot hold the words, so the text is cut and ends in U+2026.
        measure(view, 200);
        assertEquals(2, view.getLineCount());
        assertTrue(view.getText().toString().endsWith("\u2026"));

        // Lifting the limit and measuring again brings back the full string, so the view keeps the
        // untruncated text apart from what it shows.
        view.setMaxLines(Integer.MAX_VALUE);
        measure(view, 200);
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void expandable_longTextStartsCollapsed_toggleStoresStatePerPosition() {
        ExpandableTextView view = new ExpandableTextView(activity);
        SparseBooleanArray states = new SparseBooleanArray();
        // Position 7 keys this text's state in the shared array; five lines exceed the collapsed
        // limit of three, so the toggle shows.
        view.setText("1\n2\n3\n4\n5", states, 7);
        measure(view, 300);
        TextView content = (TextView) view.findViewById(com.dorravex.OAConnect.R.id.tv_expandable_content);
        View toggle = view.findViewById(com.dorravex.OAConnect.R.id.tv_expandable_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(3, content.getMaxLines());

        toggle.performClick();
        measure(view, 300);
        // The toggle stores false under key 7, where the default read is true, and the content
        // loses its line limit.
        assertFalse(states.get(7, true));
        assertEquals(Integer.MAX_VALUE, content.getMaxLines());

        // The same array serves another position: a one-line text at 8 needs no toggle.
        view.setText("short", states, 8);
        measure(view, 300);
        assertEquals(View.GONE, toggle.getVisibility());
    }

    /**
     * The span covers "name", characters 0 to 4. A tap at x = 3 lands on it, and x = 250 misses
     * it, as the counts show.
     */
    @Test
    public void spanText_linkTapIsNotARowClick_unlessTheLinkHandsItBack() {
        final ClickableSpanTextView view = new ClickableSpanTextView(activity);
        final int[] clicks = {0, 0};
        final boolean[] decline = {false};
        SpannableString text = new SpannableString("name: hello");
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                clicks[0]++;
                if (decline[0]) {
                    view.resetClickState();
                }
            }
        }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[1]++;
            }
        });
        // Attached, so the view's own click (posted after the touch) runs.
        activity.setContentView(view, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        ShadowLooper.idleMainLooper();

        // A link tap runs the span but not the row listener, and canOpenLink stays true; off the
        // link, only the row runs and it turns false.
        tap(view, 3);
        assertEquals("link only", 1, clicks[0]);
        assertEquals(0, clicks[1]);
        assertTrue(view.canOpenLink());

        tap(view, 250);
        assertEquals("row only", 1, clicks[0]);
        assertEquals(1, clicks[1]);
        assertFalse(view.canOpenLink());

        // When the span calls resetClickState, the tap counts for both link and row, so both
        // counters reach 2.
        decline[0] = true;
        tap(view, 3);
        assertEquals(2, clicks[0]);
        assertEquals(2, clicks[1]);
    }

    /**
     * Down and up at the same point, y = 5, 50 ms apart; idling afterwards runs the click the view
     * posts on release.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * An exact width with an unspecified height lets the view size itself to its lines, and the
     * layout at the measured size makes line count and ellipsis take effect.
     */
    private static void measure(View view, int width) {
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
