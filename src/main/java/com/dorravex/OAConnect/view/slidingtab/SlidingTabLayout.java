/*
 * Turns a ViewPager's pages into a horizontally scrolling row of tab views and keeps that row in
 * step with the pager. setViewPager clears the strip, attaches an InternalPageListener and builds
 * one tab per adapter page. The settings it reads (custom tab view, even distribution, title
 * colours) must be set before setViewPager, because populateTabStrip reads them only at that
 * moment. Each pager callback first moves TabStrip's indicator and this view's scroll position,
 * then goes on to the optional outside listener.
 */
package com.dorravex.OAConnect.view.slidingtab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（标题取自 PagerAdapter.getPageTitle），选中标签下画指示条，
 * 翻页时指示条跟随滑动，点标签切到对应页；标签多时可横向滚动。
 */
public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * With setListSize, this many tabs or fewer share the width evenly.
     */
    private static final int MAX_EVEN_TABS = 4;

    /**
     * The only child of this scroll view; each page's tab view is added in order, so a child index
     * equals its page index.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ColorStateList titleColors;
    /**
     * Leaves 24dp before a scrolled-to tab so part of the previous tab stays visible; it is not
     * subtracted for the first tab at rest.
     */
    private final int titleOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        titleOffset = dp(24);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tab view layout, and the id of the TextView in it that shows the title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        // A layoutResId of 0 means the built-in TextView is used; otherwise textViewId must name a
        // TextView inside that layout, because the found view is used without a null check.
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Colours are picked by tab index modulo the array length in TabStrip.onDraw, so the array
     * needs at least one entry.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The number of tabs: up to MAX_EVEN_TABS they share the width evenly, more keep their own
     * width and scroll.
     */
    public void setListSize(int size) {
        // Overwrites any setDistributeEvenly value, so whichever is called last wins; for example,
        // 4 gives equal widths and 5 gives scrolling tabs.
        distributeEvenly = size <= MAX_EVEN_TABS;
    }

    /**
     * Colour list (res/color) for tab titles; the current tab is in the selected state.
     */
    public void setTitleColorSelector(int colorResId) {
        titleColors = ContextCompat.getColorStateList(getContext(), colorResId);
    }

    /**
     * Receives every pager callback after the tab strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Opens the given tab (and its page).
     */
    public void setDefalutTable(int position) {
        // Ignored before setViewPager or for a position with no tab; selectTab is called directly
        // so the tabs and indicator update without waiting for the pager's callbacks.
        if (viewPager != null && position >= 0 && position < tabStrip.getChildCount()) {
            viewPager.setCurrentItem(position);
            selectTab(position);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        // Removes tabs built for a previous pager; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageListener());
            populateTabStrip();
        }
    }

    /**
     * The pager must already have its adapter, since getCount is called on it without a check.
     */
    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                titleView = (TextView) tabView.findViewById(tabViewTextViewId);
            } else {
                // The default tab is centred 14sp text with 16dp side and 12dp top and bottom
                // padding.
                titleView = new TextView(getContext());
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                titleView.setPadding(dp(16), dp(12), dp(16), dp(12));
                tabView = titleView;
            }
            if (titleColors != null) {
                titleView.setTextColor(titleColors);
            }
            titleView.setText(adapter.getPageTitle(i));
            // Inflating with tabStrip as parent but not attached gives the tab LinearLayout params
            // from its layout, while the built-in TextView has none and gets wrap-content width
            // and full height.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // A width of 0 with weight 1 makes the LinearLayout split the width equally; for
            // example, 3 tabs in 360px get 120px each.
            if (distributeEvenly) {
                lp.width = 0;
                lp.weight = 1;
            }
            final int position = i;
            // A click only changes the page; the tab's selected state then follows through
            // onPageSelected.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tabView, lp);
        }
        // The starting selection follows the pager's current item rather than always the first
        // tab.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Marks only the tab at position as selected, which drives the selected state of titleColors,
     * then parks the indicator fully on that tab and scrolls to it.
     */
    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        tabStrip.onPageScrolled(position, 0);
        scrollToTab(position, 0);
    }

    /**
     * Scrolls so the tab's left edge, plus the drag offset in pixels, sits titleOffset from the
     * left. For example, a tab at 300px with offset 0 and a 72px titleOffset (24dp at density 3)
     * gives scrollTo(228). HorizontalScrollView clamps values past either end.
     */
    private void scrollToTab(int position, int positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            int target = tab.getLeft() + positionOffset;
            if (position > 0 || positionOffset > 0) {
                target -= titleOffset;
            }
            scrollTo(target, 0);
        }
    }

    /**
     * Remembers the pager's scroll state so onPageSelected can tell whether onPageScrolled is
     * already moving the indicator.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A position that has no tab is only passed on to the outside listener.
            if (position < tabStrip.getChildCount()) {
                tabStrip.onPageScrolled(position, positionOffset);
                View tab = tabStrip.getChildAt(position);
                // The fraction of the drag is turned into pixels of the current tab's width; for
                // example, 0.5 of a 200px tab gives 100px, so the row glides along with the
                // finger.
                scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is running, onPageScrolled keeps placing the indicator, and
            // jumping it here would make it snap ahead.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0);
                scrollToTab(position, 0);
            }
            // The selected state changes at once, whatever the scroll state, so the title colours
            // switch when the page is chosen.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * Truncates to whole pixels; for example, 24dp at density 2 gives 48px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The row of tabs; draws a thin bottom line and the indicator under the current tab, moved
     * part way to the next tab while the pager scrolls.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private final int borderHeight;
        /**
         * A one-entry list used for every tab until setSelectedIndicatorColors replaces it.
         */
        int[] indicatorColors = {0xFF2E7D32};
        /**
         * Written only by onPageScrolled and read in onDraw, together with selectionOffset.
         */
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and neither the line nor the indicator would
            // appear without this call.
            setWillNotDraw(false);
            float density = getResources().getDisplayMetrics().density;
            // For example, at density 1.5 the indicator is 3px, and the border would be 0px but is
            // raised to 1px.
            indicatorHeight = (int) (2 * density);
            borderHeight = Math.max(1, (int) (0.5f * density));
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            paint.setColor(0x1A000000);
            // The bottom line is drawn even with no tabs, and before the indicator so the
            // indicator covers it.
            canvas.drawRect(0, height - borderHeight, getWidth(), height, paint);
            // Guards against a position left over from before the tabs were rebuilt.
            if (getChildCount() == 0 || selectedPosition >= getChildCount()) {
                return;
            }
            View selected = getChildAt(selectedPosition);
            int left = selected.getLeft(), right = selected.getRight();
            // With two colours, for example, tab 3 uses colours[1].
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // Moves both edges linearly towards the next tab; for example, offset 0.25 from left 0
            // towards 200 gives left 50. The last tab has no next tab and keeps its own edges.
            if (selectionOffset > 0 && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1 - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1 - selectionOffset) * right);
            }
            paint.setColor(color);
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }
    }
}
