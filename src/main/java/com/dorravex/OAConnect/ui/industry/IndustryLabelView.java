/*
 * Custom vertical view that renders the label tree as titled rows of three items and tracks one
 * chosen label per level. setLabels stores the tree and preselects a saved path by id; refresh
 * then rebuilds every child view from level1Models and the selected array. Each item's click
 * writes selected, clears the deeper levels, rebuilds the view and notifies the listener, which
 * reads isComplete, getLevel and getSelectedModel. Icons show a default drawable until
 * onStoragePermissionGranted switches to loading them by URL.
 */
package com.dorravex.OAConnect.ui.industry;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.util.image.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 行业标签选择：一级标签在上，选中后依次展开它的二级、三级标签。A path is complete when the deepest
 * chosen label has no children.
 */
public class IndustryLabelView extends LinearLayout {
    /**
     * Items per row; addLevel pads a short last row with invisible items up to this count.
     */
    private static final int COLUMNS = 3;

    private LayoutInflater inflater;
    private List<LabelModel> level1Models = new ArrayList<>();
    /**
     * The chosen label of each level, null where nothing is chosen.
     */
    private LabelModel[] selected = new LabelModel[3];
    /**
     * False until onStoragePermissionGranted; while it is false, every item shows the default
     * drawable instead of loading its icon URL.
     */
    private boolean showIcons;
    private OnLabelChangeListener listener;

    public interface OnLabelChangeListener {
        void onLabelChanged(IndustryLabelView view);
    }

    public IndustryLabelView(Context context) {
        this(context, null);
    }

    public IndustryLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
    }

    public void setOnLabelChangeListener(OnLabelChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the labels, preselecting the path of the user's current label when it is given.
     */
    public void setLabels(List<LabelModel> models, UserLabelModel userLabel) {
        // A null list is treated as empty, so refresh then shows only the level-1 title.
        level1Models = models == null ? new ArrayList<LabelModel>() : models;
        // Any previous choice is dropped. Each deeper level is looked up only among the children
        // of the label found above it, so a saved path stops at the first id that no longer
        // matches.
        selected = new LabelModel[3];
        if (userLabel != null) {
            selected[0] = find(level1Models, userLabel.getLevel1());
            selected[1] = selected[0] == null ? null : find(selected[0].getChildren(), userLabel.getLevel2());
            selected[2] = selected[1] == null ? null : find(selected[1].getChildren(), userLabel.getLevel3());
        }
        refresh();
    }

    /**
     * 获得存储权限后加载标签图标
     */
    public void onStoragePermissionGranted() {
        showIcons = true;
        refresh();
    }

    /**
     * level is 1-based (1 to 3); an unchosen level gives 0, otherwise the chosen label's id parsed
     * as an int.
     */
    public int getLevel(int level) {
        LabelModel model = selected[level - 1];
        return model == null ? 0 : Integer.parseInt(model.getId());
    }

    /**
     * The deepest chosen label, or null when nothing is chosen.
     */
    public LabelModel getSelectedModel() {
        for (int i = 2; i >= 0; i--) {
            if (selected[i] != null) {
                return selected[i];
            }
        }
        return null;
    }

    /**
     * Complete only when something is chosen and the deepest chosen label is a leaf; for example,
     * a level-1 label with children and nothing chosen below it is incomplete.
     */
    public boolean isComplete() {
        LabelModel model = getSelectedModel();
        return model != null && !model.hasChildren();
    }

    /**
     * Ids are compared as strings, so id 12 matches a model id "12"; non-positive ids and null
     * lists find nothing.
     */
    private LabelModel find(List<LabelModel> models, int id) {
        if (models != null && id > 0) {
            for (LabelModel model : models) {
                if (String.valueOf(id).equals(model.getId())) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Rows are rebuilt from scratch on each change; a level is shown only when the level above it
     * has a chosen label with children.
     */
    private void refresh() {
        removeAllViews();
        addLevel(0, level1Models);
        for (int i = 0; i < 2; i++) {
            if (selected[i] != null && selected[i].hasChildren()) {
                addLevel(i + 1, selected[i].getChildren());
            }
        }
    }

    private void addLevel(final int level, List<LabelModel> models) {
        TextView title = (TextView) inflater.inflate(R.layout.industry_label_title, this, false);
        // The title text comes from the string array at the 0-based level index.
        title.setText(getResources().getStringArray(R.array.industry_level_titles)[level]);
        addView(title);
        LinearLayout row = null;
        for (int i = 0; i < models.size(); i++) {
            // Starts a new row every COLUMNS items; the first iteration always creates one, so row
            // is non-null when the item is added to it.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row);
            }
            final LabelModel model = models.get(i);
            View item = inflater.inflate(R.layout.industry_label_item, row, false);
            TextView name = (TextView) item.findViewById(R.id.tv_industry_label_name);
            ImageView icon = (ImageView) item.findViewById(R.id.iv_industry_label_icon);
            name.setText(model.getLabel());
            // Identity check: preselected models come from the same lists through find, so they
            // compare equal here.
            boolean isSelected = model == selected[level];
            item.setSelected(isSelected);
            if (showIcons) {
                GlideUtils.loadImage(isSelected ? model.getIconSelect() : model.getIconUnselect(),
                        R.drawable.industry_label_default, icon);
            } else {
                icon.setImageResource(R.drawable.industry_label_default);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a label clears the levels below it.
                    selected[level] = model;
                    for (int j = level + 1; j < 3; j++) {
                        selected[j] = null;
                    }
                    // The view is rebuilt before the listener runs, so the listener already sees
                    // the new selection.
                    refresh();
                    if (listener != null) {
                        listener.onLabelChanged(IndustryLabelView.this);
                    }
                }
            });
            row.addView(item);
        }
        // 最后一行补齐，保持每列等宽
        for (int i = models.size() % COLUMNS; i > 0 && i < COLUMNS; i++) {
            // Runs COLUMNS minus (size % COLUMNS) times when the last row is short: 4 labels give
            // 2 spacers, 5 give 1, and 6 give none.
            View space = inflater.inflate(R.layout.industry_label_item, row, false);
            space.setVisibility(INVISIBLE);
            row.addView(space);
        }
    }
}
