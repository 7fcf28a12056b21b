/*
 * GridView that measures to the height of all its rows, so it can sit inside another scrolling
 * container without scrolling itself. Callers set the margins and the gap in dp, then call
 * setImages, or bindImages or setImageData, which do the same, on a grid. setImages computes a
 * square cell size from the screen width and gives that grid its spacing, its column width and a
 * SmallImageAdapter.
 */
package com.dorravex.OAConnect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.GridView;

import com.dorravex.OAConnect.adapter.image.SmallImageAdapter;

import java.util.List;

/**
 * 放在 ScrollView/ListView 中的 GridView：按全部内容的高度测量，自身不滚动。
 * 用作九宫格图片时，列宽由屏幕宽度减去左右边距和列间距后均分。
 */
public class ScrollGridView extends GridView {
    private static final int DEFAULT_COLUMNS = 3;

    private int leftMargin;
    private int rightMargin;
    private int colWidth;

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted right by two because a measure spec keeps its mode in the top two bits; AT_MOST
        // with this huge size lets the grid lay out every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Space (dp) between the screen's left edge and the grid.
     */
    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    public void setRightMargin(int rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * Gap (dp) between two columns and between two rows.
     */
    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    /**
     * Shows the images in square cells through SmallImageAdapter; the cell size follows from the
     * screen width, the margins and the gaps.
     */
    public void setImages(GridView gridView, List<String> bigImages, List<String> smallImages) {
        // A grid reporting zero or fewer columns gets three.
        int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : DEFAULT_COLUMNS;
        int gap = dp(colWidth);
        int width = getResources().getDisplayMetrics().widthPixels - dp(leftMargin) - dp(rightMargin);
        // Example: a 1080 px screen at density 3, margins of 12 dp (36 px each), a gap of 4 dp (12
        // px) and three columns give (1008 - 24) / 3 = 328 px per cell.
        int cell = (width - gap * (columns - 1)) / columns;
        gridView.setNumColumns(columns);
        gridView.setHorizontalSpacing(gap);
        gridView.setVerticalSpacing(gap);
        gridView.setColumnWidth(cell);
        // The cell size goes to the adapter; the grid configured is the argument, which need not
        // be this view.
        gridView.setAdapter(new SmallImageAdapter(getContext(), cell, bigImages, smallImages));
    }

    public void bindImages(GridView gridView, List<String> bigImages, List<String> smallImages) {
        setImages(gridView, bigImages, smallImages);
    }

    public void setImageData(GridView gridView, List<String> bigImages, List<String> smallImages) {
        setImages(gridView, bigImages, smallImages);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
