/*
 * Keys, page sizes and fixed identifiers shared across screens, added to the constants inherited
 * from PageConstants. Every field except defaultValue is a compile-time constant that is inlined
 * where it is used.
 */
package com.dorravex.OAConnect.data.config;

public class IntentKeys extends PageConstants {


    // -- Add note page --
    public static final String ADD_NOTE_TEXT_KEY = "add_note_page_text_value";
    public static final String ADD_NOTE_IMAGE_KEY = "add_note_page_image_value";
    public static final String ADD_NOTE_VIDEO_KEY = "add_note_page_video_value";
    /**
     * The INTENT_ADD_NOTE_ keys have literals different from the ADD_NOTE_ keys above, so a value
     * stored under one set is not found under the other.
     */
    public static final String INTENT_ADD_NOTE_IMAGES_KEY = "intent_add_note_images_ksy";
    public static final String INTENT_ADD_NOTE_VIDEO_KEY = "intent_add_note_video_ksy";

    public static final String INTENT_CREDIT_MODEL_KEY = "intent_credit_model_key";
    public static final String INTENT_NOTE_TYPE_KEY = "intent_note_type_key";
    public static final String INTENT_NOTE_TAG_KEY = "intent_note_tag_key";
    public static final String INTENT_UPLOAD_LIST = "intent_upload_list";
    public static final String INTENT_ORGANIZE_INDUSTRY_ID = "intent_organize_industry_id";
    public static final String INTENT_ORGANIZE_INDUSTRY_NAME = "intent_organize_industry_name";
    public static final String INTENT_SELECTED_JIDS_KEY = "intent_selected_jids_key";
    public static final String INTENT_JOINED_JIDS_KEY ="intent_joined_jids_key";
    public static final String INTENT_SELECT_MODEL_KEY = "intent_select_model_key";
    public static final String INTENT_OID_KEY = "intent_oid_key";
    public static final String INTENT_JOIN_MEMBER_KEY = "intent_join_member_key";
    public static final String INTENT_ORGANIZE_MODEL_KEY="intent_organize_model_key";
    public static final String INTENT_ORGANIZE_NAME="intent_organize_name";

    public static final int MAX_PAGE_SIZE = 200;
    public static final int DEFAULT_PAGE_SIZE = 40;


    /**
     * Fixed identifiers kept as strings and compared with equals rather than ==; the two 18-digit
     * ones are beyond int range and would need a long if parsed.
     */
    public static final String FIXED_ID_1 = "1166854";
    public static final String FIXED_ID_2 = "635133906782039312";
    public static final String FIXED_ID_3 = "635134516632032843";

    /**
     * 搜索值
     */
    public static final String SEARCH_SCOPE_MESSAGE = "SEARCH_ALL_FROM_MESSAGE";
    public static final String SEARCH_SCOPE_CIRCLE = "SEARCH_ALL_FROM_CIRCLE";
    public static final String SEARCH_SCOPE_HOME = "SEARCH_ALL_FROM_HOME";


    /**
     * Not final, so any code can reassign it and every reader sees the latest value at run time,
     * unlike the inlined constants above.
     */
    public static String defaultValue = "";
}
