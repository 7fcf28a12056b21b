/*
 * Persists the user's chosen label path as one JSON string: up to three level ids plus snapshots
 * of the matching LabelModels. saveUserLabelLevels checks the ids against the tree held by
 * NetLabelCache before writing. getUserLabel parses the stored string and fills in missing
 * snapshots from that tree. updateSelectedLabelInfo edits the deepest selected snapshot and writes
 * the whole selection back. userLabelToJson and parseUserLabel are the serialization pair that
 * every read and write passes through, and all writes hold this class's own LOCK.
 */
package com.dorravex.OAConnect.manager.bll.label;

import android.text.TextUtils;

import com.dorravex.OAConnect.manager.json.industry.LabelJsonConverter;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.industry.UserLabelModel;
import com.dorravex.OAConnect.util.ShareUtilMain;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class UserLabelCache {

    /**
     * Changing this key would leave selections saved under the old key unread.
     */
    private static final String USER_LABEL_KEY = "user_label_tag2.7.5";

    /**
     * Separate from NetLabelCache.LOCK; Java monitors are reentrant, so updateSelectedLabelInfo
     * can call getUserLabel and saveUserLabel while already holding it.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Property names for the model snapshots, written by userLabelToJson and read back by
     * parseUserLabel.
     */
    public static final String LEVEL1_MODEL_KEY = "level1_model";
    public static final String LEVEL2_MODEL_KEY = "level2_model";
    public static final String LEVEL3_MODEL_KEY = "level3_model";

    public static String getUserLabelJson() {
        return ShareUtilMain.getString(USER_LABEL_KEY, "");
    }

    /**
     * 保存用户标签
     * @param model 用户标签
     */
    public static void saveUserLabel(UserLabelModel model) {
        // A null model makes userLabelToJson catch the exception and return "", so the stored
        // selection becomes empty and later reads yield a blank UserLabelModel.
        synchronized (LOCK) {
            ShareUtilMain.setString(USER_LABEL_KEY, userLabelToJson(model));
        }
    }

    /**
     * 保存用户标签
     * @param level1 level1标签
     * @param level2 level2标签
     * @param level3 level3标签
     */
    public static void saveUserLabelLevels(int level1, int level2, int level3) {
        synchronized (LOCK) {
            // A non-positive or unknown level1 returns without writing, leaving the previous
            // selection untouched.
            if(level1 <= 0) {
                return;
            }
            LabelModel level1Model = NetLabelCache.getLevel1Model(level1);
            if(level1Model == null) {
                return;
            }
            // Starts true, and each rule below can turn it false; only a selection that passes
            // every rule is written.
            boolean save = true;
            UserLabelModel userLabelModel = new UserLabelModel();
            userLabelModel.setLevel1(level1);
            userLabelModel.setLevel2(level2);
            userLabelModel.setLevel3(level3);
            userLabelModel.setLevel1_model(level1Model);
            LabelModel level2Model = null;
            // Level2 may be 0 only when the level1 label has no children; for example, a level1
            // label with three children and level2 0 is rejected.
            if(level2 == 0) {
                // 不要求有二级对象
                save = level1Model.getChildren().size() > 0 ? false : true;
            } else {
                // 必须有二级对象
                level2Model = NetLabelCache.findChildModel(level1Model, level2);
                // A non-zero level2 must be a direct child of the resolved level1 label.
                if(level2Model == null) {
                    save = false;
                } else {
                    userLabelModel.setLevel2_model(level2Model);
                }
            }
            if(level2Model != null) {
                // The same rule one level down; for example, level1 5, level2 7 (a leaf) and
                // level3 0 are saved with two snapshots.
                if(level3 == 0) {
                    // 不需要有三级对象
                    save = level2Model.getChildren().size() > 0 ? false : true;
                } else {
                    // 必须有三级对象
                    LabelModel level3Model = NetLabelCache.findChildModel(level2Model, level3);
                    if(level3Model == null) {
                        save = false;
                    } else {
                        userLabelModel.setLevel3_model(level3Model);
                    }
                }
            } else {
                // Without a resolved level2 label, any positive level3 rejects the save.
                if(level3 > 0) {
                    save = false;
                }
            }
            if(save) {
                ShareUtilMain.setString(USER_LABEL_KEY, userLabelToJson(userLabelModel));
            }
        }
    }

    /**
     * 更新标签内容
     * @param title 标签名称
     * @param iconSelect 选中图标
     * @param iconNormal 正常图标
     */
    public static void updateSelectedLabelInfo(String title, String iconSelect, String iconNormal) {
        synchronized (LOCK) {
            // Reading through getUserLabel fills missing snapshots first; then only the deepest
            // selected level is changed: level3 if its id is positive and it has a snapshot,
            // otherwise level2 on the same test, otherwise level1.
            UserLabelModel userLabelModel = getUserLabel();
            if(userLabelModel.getLevel3() > 0 && userLabelModel.getLevel3_model() != null) {
                LabelModel model = userLabelModel.getLevel3_model();
                if(model != null) {
                    model.setIconSelect(iconSelect);
                    model.setIconUnselect(iconNormal);
                    model.setProduct(title);
                    userLabelModel.setLevel3_model(model);
                }
            } else if(userLabelModel.getLevel2() > 0 && userLabelModel.getLevel2_model() != null) {
                LabelModel model = userLabelModel.getLevel2_model();
                if(model != null) {
                    model.setIconSelect(iconSelect);
                    model.setIconUnselect(iconNormal);
                    model.setProduct(title);
                    userLabelModel.setLevel2_model(model);
                }
            } else {
                // If there is no level1 snapshot either, nothing is edited, but the selection is
                // still written back below.
                LabelModel model = userLabelModel.getLevel1_model();
                if(model != null) {
                    model.setIconSelect(iconSelect);
                    model.setIconUnselect(iconNormal);
                    model.setProduct(title);
                    userLabelModel.setLevel1_model(model);
                }
            }
            // Rewrites every stored snapshot, not just the edited one.
            saveUserLabel(userLabelModel);
        }
    }

    /**
     * 获取用户标签
     */
    public static UserLabelModel getUserLabel() {
        synchronized (LOCK) {
            // parseUserLabel returns null for an empty string or when the JSON cannot be parsed.
            UserLabelModel userLabelModel = parseUserLabel(getUserLabelJson());
            if(userLabelModel != null) {
                LabelModel l1Model = null;
                LabelModel l2Model = null;
                if(userLabelModel.getLevel1() > 0) {
                    l1Model = NetLabelCache.getLevel1Model(userLabelModel.getLevel1());
                    // Snapshots already in storage take precedence and are only filled in when
                    // absent, so edits made by updateSelectedLabelInfo survive.
                    if(l1Model != null && userLabelModel.getLevel1_model() == null) {
                        userLabelModel.setLevel1_model(l1Model);
                    }
                }
                if(userLabelModel.getLevel2() > 0) {
                    // l1Model comes from the cache, even when the level1 model came from storage.
                    // Level3 is looked up under the cached level2 model in the same way.
                    l2Model = NetLabelCache.findChildModel(l1Model, userLabelModel.getLevel2());
                    if(l2Model != null && userLabelModel.getLevel2_model() == null) {
                        userLabelModel.setLevel2_model(l2Model);
                    }
                }
                if(userLabelModel.getLevel3() > 0 && userLabelModel.getLevel3_model() == null) {
                    // When the level2 lookup failed, l2Model is null, findChildModel returns null,
                    // and the level3 snapshot stays unset.
                    LabelModel l3Model = NetLabelCache.findChildModel(l2Model, userLabelModel.getLevel3());
                    if(l3Model != null) {
                        userLabelModel.setLevel3_model(l3Model);
                    }
                }
            }
            // Callers never receive null; an empty model stands for no stored selection.
            if(userLabelModel == null) {
                userLabelModel = new UserLabelModel();
            }
            return userLabelModel;
        }
    }

    /**
     * The three ids are always written; each snapshot is added only when its id is positive and
     * the snapshot is non-null. Any exception yields "".
     */
    public static String userLabelToJson(UserLabelModel model) {
        String jsonStr = "";
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("level1", model.getLevel1());
            obj.addProperty("level2", model.getLevel2());
            obj.addProperty("level3", model.getLevel3());
            if(model.getLevel1() > 0) {
                LabelModel lModel = model.getLevel1_model();
                if(lModel != null) {
                    obj.add(LEVEL1_MODEL_KEY, LabelJsonConverter.toJson(lModel));
                }
            }
            if(model.getLevel2() > 0) {
                LabelModel lModel = model.getLevel2_model();
                if(lModel != null) {
                    obj.add(LEVEL2_MODEL_KEY, LabelJsonConverter.toJson(lModel));
                }
            }
            if(model.getLevel3() > 0) {
                LabelModel lModel = model.getLevel3_model();
                if(lModel != null) {
                    obj.add(LEVEL3_MODEL_KEY, LabelJsonConverter.toJson(lModel));
                }
            }
            jsonStr = obj.toString();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Returns null for empty input, or when parsing fails before the model is created. A later
     * failure returns a partly filled model: for example, a non-numeric level2 leaves level1 set
     * and everything after it unset.
     */
    public static UserLabelModel parseUserLabel(String jsonStr) {
        UserLabelModel model = null;
        if(!TextUtils.isEmpty(jsonStr)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject domain = parser.parse(jsonStr).getAsJsonObject();
                model = new UserLabelModel();
                if(domain.has("level1")) {
                    int level1 = domain.get("level1").getAsInt();
                    model.setLevel1(level1);
                }
                if(domain.has("level2")) {
                    int level2 = domain.get("level2").getAsInt();
                    model.setLevel2(level2);
                }
                if(domain.has("level3")) {
                    int level3 = domain.get("level3").getAsInt();
                    model.setLevel3(level3);
                }
                if(domain.has(LEVEL1_MODEL_KEY)) {
                    LabelModel level1Model = LabelJsonConverter.fromJson(domain.get(LEVEL1_MODEL_KEY).getAsJsonObject());
                    model.setLevel1_model(level1Model);
                }
                if(domain.has(LEVEL2_MODEL_KEY)) {
                    LabelModel level2Model = LabelJsonConverter.fromJson(domain.get(LEVEL2_MODEL_KEY).getAsJsonObject());
                    model.setLevel2_model(level2Model);
                }
                if(domain.has(LEVEL3_MODEL_KEY)) {
                    LabelModel level3Model = LabelJsonConverter.fromJson(domain.get(LEVEL3_MODEL_KEY).getAsJsonObject());
                    model.setLevel3_model(level3Model);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        return model;
    }
}
