/*
 * Collects string constants that name background tasks; most values are the calling screen or
 * manager, an underscore, then the action, as in "MainActivity_SyncDataThread". The constants are
 * grouped by caller under banner comments. Any code that reads these constants gets the string
 * value, not the constant's name, so a value should stay the same when its constant is renamed.
 * The values here are kept distinct, which keeps tasks from different callers apart. A few values
 * have no underscore and name only the caller, such as "HeartTimeManager" and "DownloadManager".
 */
package com.dorravex.OAConnect.manager.threadpool.constant;

/**
 * 线程池对应的任务TASK名列表
 */
public class TaskNames {

    //////////////////////////////////////////////////////////////////
    ///////////////////// ac - 发消息 动态 /////////////////////
    //////////////////////////////////////////////////////////////////
    //////// BaseChatActivity
    /**定位发送**/
    public static final String BASE_CHAT_SEND_LOCATION = "BaseChatActivity_SendLoaction";
    /**发送卡片 联系人 静态**/
    public static final String BASE_CHAT_SEND_CARD_MSG = "BaseChatActivity_SendCardMsg";
    /**发送视频消息**/
    public static final String BASE_CHAT_SEND_VIDEO = "BaseChatActivity_SendVideo";
    //MainActivity
    /**获取用户位置信息**/
    public static final String MAIN_GET_CLIENT_LOCATION = "MainActivity_getClientLocation";
    /**
     * Unlike its neighbours it has no doc comment, and its value spells the action differently
     * from the constant's name. The value string is what matters, so keep it as it is when editing
     * the name.
     */
    public static final String MAIN_ADD_FRIENDS_LOCAL_CODE = "MainActivity_addFriedsLocalCode";
    /**根据远程文件同步**/
    public static final String MAIN_SYNC_DATA_THREAD = "MainActivity_SyncDataThread";
    /**主页面关闭**/
    public static final String MAIN_CLOSE_SERVER = "MainActivity_CloseServer";
    /**评价上传图片**/
    public static final String APPRAISE_UPLOAD_IMAGE_LIST = "AppraiseActivity_uploadImageList";
    /**商品编辑 详情上传图片**/
    public static final String SHOP_IMAGE_EDIT_UPLOAD_IMAGE_LIST = "ShopImageEditActivity_uploadImageList";
    /**发布朋友圈**/
    public static final String POST_CIRCLE_UPLOAD_IMAGE_LIST = "PostCircleActivity_uploadImageList";
    /**添加好友**/
    public static final String ADD_NEW_FRIENDS = "AddNewFriedns";
    /**手机联系人**/
    public static final String PHONE_CONTACTS = "Phone_Contacts";
    /**搜索联系人列表**/
    public static final String CONTACTS_LIST_ACTIVITY = "ContactsListActivity";
    /**选择联系人**/
    public static final String CONTACTS_LIST_REQUEST_CODE_2 = "ContactsListActivity_REQUEST_CODE_2";
    /**详情长按删除消息列表**/
    public static final String FRAGMENT_MSG_LONG_PRESS_DELETE_LIST = "FragmentMsg_LongPressDeleteMessageList";
    /**聊天详情获取群组**/
    public static final String CHAT_ROOM_INFO_GET_MEMBER = "ChatRoomInfo_getchatRoomMember";
    /**修改群成员名片**/
    public static final String CHAT_ROOM_MEMBER_RUN_DOWN_TIMER = "ChatRoomMemberActivity_RunDownTimer";
    /**修改群名称**/
    public static final String CHAT_UPDATE_GROUP_NAME_RUN_DOWN_TIMER = "ChatUpdateGroupNameActivity_RunDownTimer";
    /**音乐播放**/
    public static final String CHAT_MEDIA_PLAY = "ChatActivity_mediaPlay";
    /**发送群组消息**/
    public static final String CHAT_GROUP_MSG_SEND_REQUEST = "ChatGroupMsgSendActivity_request";
    /**发送群组消息**/
    public static final String CHAT_GROUP_MSG_SEND_MSG = "ChatGroupMsgSendActivity_sendmsg";
    /**获取位置信息**/
    public static final String MAP_POSITION_MARK_GET_LOCATION = "MapPositionMarkActivity_getLocation";
    /**获取逆编码**/
    public static final String MAP_POSITION_MARK_RUN_GEO_ADDRESS = "MapPositionMarkActivity_runGeoAddress";
    /**
     * The REQUEST_CODE_1 suffix is part of the value, just as REQUEST_CODE_2 is in
     * CONTACTS_LIST_REQUEST_CODE_2; only the text after the underscore separates it from the other
     * BaseMapFragment entry below.
     */
    public static final String BASE_MAP_FRAGMENT_REQUEST_CODE_1 = "BaseMapFragment_REQUEST_CODE_1";
    /**获取详细地址**/
    public static final String BASE_MAP_FRAGMENT_MARK_STATE = "BaseMapFragment_MarckState";


    /////Me
    public static final String ME_IM_INFO_CLEAR_IM_MESSAGE = "Me_IM_Info_clearImMessage";

    /////重连管理类初始化连接
    public static final String XMPP_RECONNECT_CONNECTED = "XmppReconnectManager_Connected";

    /////IM连接管理类
    public static final String XMPP_CONNECT_STATE_MANAGER= "XmppConnectStateManager";

    /////ImChatService(即时通讯服务)
    public static final String IM_CHAT_SERVICE_OFFICE_CHAT_MANAGER = "IMChatService_OffinceChatManager";
    /**
     * Shares the IMChatService prefix with the entry above; only the text after the underscore
     * tells the two tasks apart.
     */
    public static final String IM_CHAT_SERVICE_CHAT_ADD_LISTENER = "IMChatService_ChatAddListener";

    /////MessageSender 消息发送线程
    public static final String MESSAGE_SENDER_SEND_MESSAGE_RUN = "MessageSender_sendMessageRun";
    /**
     * Its value is a prefix of MESSAGE_SENDER_SEND_MESSAGE_RUN's value, and MESSAGE_SENDER's
     * "MessageSender" is a prefix of both, so only a whole-string comparison keeps the three
     * apart.
     */
    public static final String MESSAGE_SENDER_SEND_MESSAGE = "MessageSender_sendMessage";

    //////ChatServiceManager(服务管理类)
    public static final String CHAT_SERVICE_MANAGER_START_SERVICE = "ChatServiceManager_StartService";

    //////Application
    //初始化聊天音频tts拼音数据
    public static final String APP_DATA_INIT_PY_DATA = "AppDataInit_InitPyData";
    //初始化通讯录好友数据
    public static final String APP_DATA_INIT_CONTACTS_DATA = "AppDataInit_InitContactsData";
    //系统加载本地消息数据，单起线程
    public static final String APP_DATA_INIT_SYSTEM_DATA = "AppDataInit_InitSystemData";
    /**初始化本地缓存中群成员数据**/
    public static final String APP_DATA_INIT_CHAT_ROOM_MEMBER = "AppDataInit_InitChatRoomMember";
    /**初始化本地登录者的所有群组信息**/
    public static final String APP_DATA_INIT_CHAT_ROOM_DATA = "AppDataInit_InitChatRoomData";
    /**获取本地所有公众号信息**/
    public static final String APP_DATA_INIT_PUBLIC_ACCOUNT_DATA = "AppDataInit_InitPublicAccountData";
    /**获取本地所有帖子分类数据**/
    public static final String APP_DATA_INIT_CIRCLE_POST_TYPE_DATA = "AppDataInit_InitCirclePostTypeData";
    /**初始化将本地数据库中错误地发送消息状态修改为发送为状态**/
    public static final String APP_DATA_INIT_ERROR_MESSAGE_STATE = "AppDataInit_InitErrorMessageState";

    /**初始化将本地数据库中区域信息**/
    public static final String APP_DATA_INIT_AREA_DATA = "AppDataInit_InitAreaData";

    
    /////NxinChatMessagePacketReceiveNormal (消息接受)
    //IM删除好友
    public static final String NXIN_CHAT_MESSAGE_RECEIVE_DEL_FRIEND = "NxinChatMessagePacketReceiveNormal_Delfriend";

    /////LoginInitDataManager
    public static final String LOGIN_INIT_DATA_INIT_ROOM_PY = "LoginInitDataManager_InitRoomPY";

    ////AdvertisementDataBLLManager  广告同步数据
    public static final String ADVERTISEMENT_DATA_SYNC = "AdvertisementDataBLLManager_SyncData";

    ////HeartTimeManager  心跳
    public static final String HEART_TIME_MANAGER = "HeartTimeManager";

    ////ChatOfflineMessageCacheManager 离线缓存保存
    public static final String CHAT_OFFLINE_MESSAGE_CACHE_SAVE= "ChatOfflineMessageCacheManager_Save";

    ////DownloadManager 下载工具类
    public static final String DOWNLOAD_MANAGER = "DownloadManager";


    /////基类聊天 base chat activity
    //发送文本消息
    public static final String BASE_CHAT_SEND_TEXT_MSG="BaseChatActivity_SendTextMsg";
    //保存图片
    public static final String BASE_CHAT_SAVE_IMG="BaseChatActivity_SaveImg";
    //发送图片消息
    public static final String BASE_CHAT_SEND_IMG="BaseChatActivity_SendImg";
    //发送录音消息
    public static final String BASE_CHAT_SEND_VOICE="BaseChatActivity_SendVoice";
    //////////////////////////////////////////////////////////////////
    /////////////////////ac - 发消息 动态 end/////////////////////////
    //////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////
    //////////ac - Browser_UI 浏览器  商品规则列表////////////////////////
    //////////////////////////////////////////////////////////////////
    //////ShopGoodsEditorActivity  商品编辑
    //商品编辑，相册上传图片结果
    public static final String SHOP_GOODS_EDITOR_RESPONSE_UPLOAD_IMAGE = "ShopGoodsEditorActivity_ResponseUploadImage";


    //////ChatUtil (聊天工具类)
    //发送更新聊天记录的广播
    public static final String CHAT_UTIL_SEND_UPDATE_CHAT_LIST_BROADCAST = "ChatUtil_sendUpdateChatListBroadCast";

    //////TencentWebViewJSManager  h5测试web交互
    //h5页面JS调用返回
    public static final String TENCENT_WEBVIEW_JS_TIMER_OUT = "TencentWebViewJSManager_timerOut";
    /**
     * Ends in the same uploadImageList action as the Appraise, ShopImageEdit, PostCircle and
     * BaseService entries; the caller prefix is what makes each of these values unique.
     */
    public static final String TENCENT_WEBVIEW_JS_UPLOAD_IMAGE_LIST = "TencentWebViewJSManager_uploadImageList";
    /**
     * Its action starts with a capital U, while the line above uses a lower-case u; string
     * comparison is case-sensitive, so keep the exact casing.
     */
    public static final String TENCENT_WEBVIEW_JS_UPLOAD_NET_IMAGE = "TencentWebViewJSManager_UploadNetImage";


    //////BaseServiceActivity
    public static final String BASE_SERVICE_UPLOAD_IMAGE_LIST = "BaseServiceActivity_uploadImageList";

    //////////////////////////////////////////////////////////////////
    //////////ac - Browser_UI 浏览器  商品规则列表 end////////////////////
    //////////////////////////////////////////////////////////////////

    /**启动发送消息**/
    public static final String MESSAGE_SENDER = "MessageSender";

    /**停止服务**/
    public static final String STOP_ALL_SERVER = "stopAllServer";
    /**写入日志到文件**/
    public static final String WRITE_LOG_TO_FILE = "writeLogToFile";
}
