/*
 * Records the user's chosen industry label path as three level ids plus the label object for each
 * level. It answers display questions from the deepest level that is both chosen and loaded. Each
 * of the five derived getters calls deepestModel and falls back to "" (or false) when that returns
 * null, so they only return null when the chosen LabelModel itself holds null.
 */
package com.dorravex.OAConnect.model.industry;

/**
 * 用户选择的行业标签：三级标签 id（0 为未选）及各级的标签对象。The product, icons, site and isLogin are
 * those of the deepest level whose model is known.
 */
public class UserLabelModel {
    /**
     * 0 means no label is chosen at this level; deepestModel only counts levels 2 and 3 when their
     * id is above 0.
     */
    private int level1 = 0;
    private int level2 = 0;
    private int level3 = 0;
    private LabelModel level1_model;
    private LabelModel level2_model;
    private LabelModel level3_model;

    /**
     * The level 3 model when set, else level 2, else level 1; null when none is known.
     */
    private LabelModel deepestModel() {
        // Example: level3 5 with level3_model null falls through to level 2; level3 0 and level2 7
        // with its model set returns level2_model.
        if (level3 > 0 && level3_model != null) {
            return level3_model;
        }
        if (level2 > 0 && level2_model != null) {
            return level2_model;
        }
        // Level 1 is returned without checking level1, so a set level1_model is used even when
        // level1 is 0; a null here makes every getter use its default.
        return level1_model;
    }

    public String getProduct() {
        LabelModel model = deepestModel();
        return model != null ? model.getProduct() : "";
    }

    public String getIconSelect() {
        LabelModel model = deepestModel();
        return model != null ? model.getIconSelect() : "";
    }

    public String getIconUnselect() {
        LabelModel model = deepestModel();
        return model != null ? model.getIconUnselect() : "";
    }

    public boolean isLogin() {
        LabelModel model = deepestModel();
        // Short-circuits to false rather than throwing when no model is known.
        return model != null && model.isLogin();
    }

    public String getSite() {
        LabelModel model = deepestModel();
        return model != null ? model.getSite() : "";
    }

    public int getLevel1() {
        return level1;
    }

    public void setLevel1(int level1) {
        this.level1 = level1;
    }

    public int getLevel2() {
        return level2;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    public int getLevel3() {
        return level3;
    }

    public void setLevel3(int level3) {
        this.level3 = level3;
    }

    public LabelModel getLevel1_model() {
        return level1_model;
    }

    public void setLevel1_model(LabelModel level1_model) {
        this.level1_model = level1_model;
    }

    public LabelModel getLevel2_model() {
        return level2_model;
    }

    public void setLevel2_model(LabelModel level2_model) {
        this.level2_model = level2_model;
    }

    public LabelModel getLevel3_model() {
        return level3_model;
    }

    public void setLevel3_model(LabelModel level3_model) {
        this.level3_model = level3_model;
    }
}
