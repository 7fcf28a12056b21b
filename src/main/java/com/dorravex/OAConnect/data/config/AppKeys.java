/*
 * Collects the string keys, broadcast action names, storage paths and process-wide mutable state
 * that other classes share as static fields, and inherits pageTag from PageConstants. The final
 * String keys only name entries, so a writer and a reader must use the same constant to meet.
 * Directory paths are built once, when the class first loads, from
 * Environment.getExternalStorageDirectory. The non-final strings and TreeMaps act as shared state:
 * a value one class writes is what every other reader sees until it is replaced.
 */
package com.dorravex.OAConnect.data.config;

import android.os.Environment;

import com.dorravex.OAConnect.util.StringUtil;

import java.io.File;
import java.util.TreeMap;

/**
 * 应用常量类。
 */
public class AppKeys extends PageConstants {
    /** 是否是第一次启动应用 */
    public static final String keyIsFirstStart = "isFirstStart";
    /** sessionId标识 */
    public static final String keySessionId = "sessionid";
    /** 数据库标识 */
    public static final String keyDatabaseName = "databasename";
    /** 档案ID标识 */
    public static final String keyArchiveId = "ARCHIVEID";
    /** 是否退出登录 */
    public static final String keyLogout = "logout";
    public static final String keyPerfectInfo = "perfect_info";
    /** web登录标识 */
    public static final String keyWebUsername = "web_username";
    /** web登录名标识 */
    public static final String keyWebLoginName = "Web_LoginName";
    /** web登录用户OCR标识 */
    public static final String keyWebLoginUserOcr = "Web_LoginUserOCR";
    /** web登录手机标识 */
    public static final String keyWebInvMobile = "Web_InvMbl";
    /** web登录类型标识 */
    public static final String keyWebLoginType = "Web_LoginType";
    /** 00状态码 */
    public static final String statusCode00 = "00";
    /** 02状态码 */
    public static final String statusCode02 = "02";
    /** 1000状态码 */
    public static final String statusCode1000 = "1000";
    /** 是否线上标识 */
    public static final String keyIsOnline = "is_online";
    /**
     * Keys are matched exactly, so keyName "name" and keyNickname "nickname" name separate
     * entries, and case counts: "Sex" is not "sex".
     */
    public static final String keyUserInfo = "userInfo";
    public static final String keyCircleInfo = "circleInfo";
    /**
     * The text is "notJoinedcircles" with a lowercase c, so a lookup spelled any other way misses
     * the entry.
     */
    public static final String keyNotJoinedCircles = "notJoinedcircles";
    public static final String keyName = "name";
    public static final String keyHeadIcon = "headIcon";
    public static final String keyMainUrl = "mainUrl";
    /** 手机号 标识 */
    public static final String keyMobilePhone = "mobilePhone";
    public static final String keyEmail = "email";
    public static final String keyUserLevelImage = "userLevelImage";
    public static final String keyUserLevelUrl = "userLevelUrl";
    /** 用户Jid标识 */
    public static final String keyLoginJid = "loginJID";
    //接收新消息广播
    public static final String actionChatReceived = "com.nxin.yu.CHAT_RECEIVED";
    //接收消息动作广播
    public static final String actionChatAction = "com.nxin.yu.CHAT_ACTION";
    /**
     * The four shift keys each name one part of an item: content, type, file path and message id.
     * The text of keyShiftType is "keyShifType", which differs from the field name, so matching
     * has to go through the constant.
     */
    public static final String keyShiftContent = "keyShiftContent";
    public static final String keyShiftType = "keyShifType";
    public static final String keyShiftFilePath = "keyShiftFilePath";
    public static final String keyShiftMsgId = "keyShiftMsgId";
    /**
     * Four platform labels: a DBN pair and a ZN pair, each with an Android and an iOS variant.
     */
    public static final String platformDbnAndroid = "DBN_Android";
    public static final String platformDbnIos = "DBN_IOS";
    public static final String platformZnAndroid = "ZN_Android";
    public static final String platformZnIos = "ZN_IOS";
    public static final String keyChatRoomCreateJid = "chatRoomCreateJID";
    public static final String keyToJid = "toJid";
    public static final String keyChatRoomId = "chatRoomID";
    public static final String keyChatRoomToJidList = "ChatRoom_toJIDList";
    public static final String keyInviteShowName = "inviteShwowName";
    /**
     * actionChatRoom and actionChatRoomUpdateName are plain names with no package prefix, unlike
     * actionChatReceived, and a receiver registered for one action never receives the other.
     */
    public static final String actionChatRoom = "ChatRoom_Action";
    public static final String chatCreateGroupActivityName = "ChatCreateGroupActivity";
    public static final String actionChatRoomUpdateName = "ChatRoom_Action_Update_Name";
    public static final String keyChatRoomName = "ChatRoom_Name";
    public static final String keyChatGroupMsg = "ChatGroupMsg";
    public static final String keyEnterpriseName = "enterpriseName";
    /** 真实姓名 */
    public static final String keyRealName = "realName";
    public static final String keyPostionName = "postionName";
    public static final String keyDepartmentName = "departmentName";
    /**
     * The text is all lower case, "userid", while keyLoginJid is "loginJID"; because lookups are
     * exact, the case of each constant is part of the key.
     */
    public static final String keyUserId = "userid";
    public static final String keyAreaName = "areaName";
    public static final String keyAreaFullName = "areaFullName";
    public static final String keyCustomerName = "customerName";
    public static final String keyAreaId = "areaID";
    public static final String keyAxis = "axis";
    /** 纬度标识 */
    public static final String keyLat = "lat";
    /** 经度标识 */
    public static final String keyLng = "lng";
    /** 缩放标识 */
    public static final String keyZoom = "zoom";
    public static final String keySex = "Sex";
    public static final String keyIsPublic = "isPublic";
    public static final String keyUserType = "userType";
    public static final String keyNickname = "nickname";
    public static final String keyIsSync = "isSync";
    public static final String keyLabelBusiness = "labelBusiness";
    public static final String keyIsAuthorized = "isAuthorized";
    public static final String keyPraiseNumber = "praiseNumber";
    public static final String keyScoreNumber = "scoreNumber";
    public static final String keyBackgroundImage = "backgroundImage";
    public static final String keyNetSwitch = "netSwitch";
    public static final String keyAuthentication = "authentication";
    public static final String keyUserLevel = "userLevel";
    public static final int value48 = 48;
    /** 用户cookie标识 */
    public static final String keyUserCookie = "User_Cookie";
    /** 新好友标识 */
    public static final String keyIsVerifyNewAddFriend = "isVerifyNewAddFriend";
    /** 通讯录版本标识 */
    public static final String keyPhoneContractsVersion = "PhoneContractsVersion";
    /** 档案ID标识 */
    public static final String keyUserInfoArchiveId = "UserInfo_ArchiveId";
    /** 消息铃声标识 */
    public static final String keyBellName  = "bell_name";
    //通知actionKey
    public static final String actionNewChat = "NewChat";
    /**
     * The five notification action names are all distinct, so a handler can switch on them:
     * NewChat, NewPublicChat, NewGroupChat, NewNotifyChat and RemindNotifyChat never collide.
     */
    public static final String actionNewPublicChat = "NewPublicChat";
    public static final String actionNewGroupChat = "NewGroupChat";
    public static final String actionNewNotifyChat = "NewNotifyChat";
    public static final String actionRemindNotifyChat = "RemindNotifyChat";
    /** 同步数据状态标识 */
    public static final String keySynchronousDataState = "SynchronousDataState";
    /** 通讯录动作广播 */
    public static final String actionContacts = "com.oatong.v2.contacts";
    /** 更新聊天列表动作广播 */
    public static final String actionUpdateChatList = "UPDATE_CHATLIST";
    /** 聊天消息列表位置标识 */
    public static final String keyChatMsgListPosition = "ChatMsgListPosition";
    /** 活动来源标识 */
    public static final String keyActivitySource = "ACTIVITY_SOURCE";
    /** 是否线上WebZNT标识 */
    public static final String keyIsOnlineWebZnt = "IsOnlineWebZNT";
    /** 版本登录初始数据标识 */
    public static final String keyVersionLoginInitData = "VersionLoginInitData";
    /** 房间版本标识 */
    public static final String keyRoomVersion = "roomVersion";
    /** 用户版本标识 */
    public static final String keyUserVersion = "userVersion";
    /** 公众号列表标识 */
    public static final String keyPublicAccountList = "PublicAccountList";
    /** 位置标识 */
    public static final String keyPosition = "position";
    // service
    public static final String serviceImChat = "com.nxin.yu.ChatService.IMchatService";
    /**
     * Both service names share the com.nxin.yu.ChatService prefix. They are plain strings, so
     * renaming a class does not update them.
     */
    public static final String serviceCore = "com.nxin.yu.ChatService.CoreService";
    /** 群组文件上传列表参考 */
    public static final String refChatRoomFileList = "com.nxin.yu.GroupFileUpActivity.ChatRoomFileListRef";
    /** 删除好友动作广播 */
    public static final String actionDelFriend = "com.nxin.yu.delfriend";
    /** 公众帐号ID标识 */
    public static final String keyAccountId = "accountId";
    /** 版本类型标识 */
    public static final String keyVersionType = "versionType";
    /** 级别标识 */
    public static final String keyLevel = "level";
    /** 类型标识 */
    public static final String keyType = "type";
    /** 网址标识 */
    public static final String keyUrl = "url";
    /** 公众账号标识 */
    public static final String keyAccountJid = "accountJid";
    public static final int value10000 = 10000;
    /** 命令值标识 */
    public static final String keyCommandValue = "commandValue";
    /** 来源标识 */
    public static final String keyFrom = "from";
    /** 来源信息标识 */
    public static final String keyFromInfo = "from_info";
    /** 公众帐号位置标识 */
    public static final String keyAccountPosition = "account_position";
    /** 通讯录广播 */
    public static final String actionContactsBroadcast = "com.nxin.yu.Contacts_Broadcast";
    /** 创建聊天群组动作广播 */
    public static final String actionChatCreateGroup = "com.nxin.yu.ChatCreateGroupAction";
    /** 同步数据广播 */
    public static final String actionSynchronousData = "com.nxin.yu.SynchronousDataBroadcast";
    /** 是否通过手机通讯录动作广播 */
    public static final String actionPhoneContactsIsPass = "com.nxin.yu.PhoneContactsIsPassAction";
    /** 我-新消息通知滑动按钮标识 */
    public static final String keyMeNewMessageNoticeSlid = "me_new_message_notice_slidButton";
    /** 我-新消息声音滑动按钮标识 */
    public static final String keyMeNewMessageSoundSlid = "me_new_message_sound_slidButton";
    /** 我-新消息震动滑动按钮标识 */
    public static final String keyMeNewMessageShockSlid = "me_new_message_shock_slidButton";
    /** 我-新消息接收者滑动按钮标识 */
    public static final String keyMeNewMessageReceiverSlid = "me_new_message_receiver_slidButton";
    /** 通讯录群组广播 */
    public static final String actionContactsRoomBroadcast = "Contacts_Room_Broadcast";
    public static final int value63 = 63;
    /** 服务应用标题标识 */
    public static final String keyServiceAppTitle = "SERVICE_APP_TITLE2_7_4";
    /** 服务应用图标选中标识 */
    public static final String keyServiceAppIconSelect = "SERVICE_APP_ICON_SELECT2_7_4";
    /** 服务应用图标正常标识 */
    public static final String keyServiceAppIconNormal = "SERVICE_APP_ICON_NORMAL2_7_4";
    /** 服务应用桌面标识 */
    public static final String keyServiceAppDesktop = "SERVICE_APP_DESKTOP2_7_4";
    /** 手机通讯录添加姓名标识 */
    public static final String keyPhoneContractsAddName = "PhoneContractsAddName";
    /** 是否引导页标识 */
    public static final String keyIsGuidePage = "IsGuidePage";
    /** 退出登录姓名标识 */
    public static final String keyLogOutName = "LogOutName";
    /** 退出登录ICO标识 */
    public static final String keyLogOutIco = "LogOutICO";
    /** 登录类型标识 */
    public static final String keyLoginType = "LoginType";
    /** 查询聊天消息ID标识 */
    public static final String keySearchChatMsgId = "SearchChatMsgID";
    /**
     * code0 to code10 hold the integers 0 to 10 in order, and code10Alt, code7Alt and code8Alt
     * repeat 10, 7 and 8, so comparing against either name gives the same result.
     */
    public static final int code0 = 0;
    public static final int code1 = 1;
    public static final int code2 = 2;
    public static final int code3 = 3;
    public static final int code4 = 4;
    public static final int code5 = 5;
    public static final int code6 = 6;
    public static final int code7 = 7;
    public static final int code8 = 8;
    public static final int code9 = 9;
    public static final int code10 = 10;
    public static final int code10Alt = 10;
    public static final int code7Alt = 7;
    public static final int code8Alt = 8;
    //圈子动作广播
    public static final String actionCircleDetails = "com.nxin.yu.UI.Circle.CircleDetailsSupport";
    //切换圈子详情Fragment
    public static final String keyCircleCurrentFragment = "circleCurrentFragment";
    //获取服务器端Project版本
    public static final String keyGetServerProjectVersion = "GetServerProjectVersion";
    //收藏标识
    public static final String keyCollect = "CollectKey";

    public static final int value100 = 100;
    /** 缩略后缀 */
    public static final String thumbSuffix360 = "?imageView2/0/w/360";
    public static final String thumbSuffix700 = "?imageView2/0/w/700";
    /** file前缀 */
    public static final String prefixFile = "file://";
    /** 客户标识 */
    public static final String keyCustomer = "customer";
    /** 用户名标识 */
    public static final String keyUsername = "username";
    /** 登录密码标识 */
    public static final String keyPassword = "password";
    /** 用户头像标识 */
    public static final String keyUserLogoPath = "USER_LOGO_PATH";
    /** 退出登录用户头像标识 */
    public static final String keyUserLogoOutPath = "USER_LOGOOut_PATH";
    /** 是否自动登录标识 */
    public static final String keyIsAutoLogin = "isAutoLogin";
    /** 是否记住密码标识 */
    public static final String keyIsRemember = "isRemember";
    /** 是否记住账号标识 */
    public static final String keyIsRememberAccount = "isRememberAccount";

    /**
     * StringUtil computes this once when the class loads, and every later read returns the stored
     * value.
     */
    public static final String appVersionNumber = StringUtil.getAppVersionNumber();
    /**
     * Not final, but reassigning it later does not move mediaDir or the other directories, because
     * they captured its path at class load. Joining a File to a String uses the File's path, so a
     * root of /storage/emulated/0 gives a mediaDir of /storage/emulated/0/nxin/yu/media/.
     */
    public static File externalStorageDir = Environment.getExternalStorageDirectory();
    //媒体目录
    public static final String mediaDir = externalStorageDir + "/nxin/yu/media/";
    public static final String imageDir = externalStorageDir + "/nxin/yu/image/";
    public static final String videoDir = externalStorageDir + "/nxin/yu/video/";
    public static final String voiceDir = externalStorageDir + "/nxin/yu/voice/";
    public static final String fileDir = externalStorageDir + "/nxin/yu/file/";
    public static final String logDir = externalStorageDir + "/nxin/yu/log/";
    /**
     * nxinDir is the parent of the media, image, video, voice, file, log, temp, download and
     * exception directories, and each of those adds one more segment ending in a slash.
     */
    public static final String nxinDir = externalStorageDir + "/nxin/yu/";
    //临时目录
    public static final String tempDir = externalStorageDir + "/nxin/yu/temp/";
    /**
     * The camera's shot (DeviceUtil.openCamera...). The screens read it as cacheCr,
     * tempImagePath or cameraTempPath: one file.
     */
    public static final String cacheCr = tempDir + "camera_temp.jpg";
    /**
     * Holds the same string as cacheCr, so a capture saved under any of these names replaces the
     * previous one at that path.
     */
    public static final String tempImagePath = cacheCr;
    public static final String cameraTempPath = cacheCr;
    public static final String cameraImagePath = cacheCr;
    public static final String cameraImageTempPath = cacheCr;
    public static final String cameraPhotoPath = cacheCr;
    //下载目录
    public static final String downloadDir = externalStorageDir + "/nxin/yu/download/";
    /**
     * Holds the same string as downloadDir, ending in a slash, so a file name is appended
     * directly.
     */
    public static final String DOWNLOAD_DIR = downloadDir;
    /** 崩溃日志路径 */
    public static final String exceptionDir = externalStorageDir + "/nxin/yu/exception/";

    /**
     * These shared strings start empty and are not final, so whatever one caller writes stays
     * visible to every later reader until another write replaces it.
     */
    public static String sharedValue = "";
    public static String sharedText = "";
    public static String sharedLabel = "";
    /**
     * positionChecks through positionMarks are five separate maps keyed by position. A TreeMap
     * keeps its keys in ascending order, and get on a position that was never put returns null,
     * which throws NullPointerException if unboxed straight into a boolean.
     */
    public static TreeMap<Integer, Boolean> positionChecks = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> positionSelections = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> positionStates = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> positionFlags = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> positionMarks = new TreeMap<Integer, Boolean>();
    /** 50MB */
    public static long sizeLimit50Mb = 52428800L;
    public static String sharedTitle = "";
    public static String sharedState = "";
    /**
     * Unlike the keys above, keyIsLogin and keyChatMsgListNoticeState are not final, so
     * reassigning either changes the key that every later read and write uses.
     */
    public static String keyIsLogin = "isLogin";
    public static String keyChatMsgListNoticeState = "ChatMsgListNoticeState";
    public static String sharedExtra = "";
    public static String sharedTag = "";
    /**
     * The array reference is final but its single element is not, so tagList[0] can still be
     * overwritten.
     */
    public static final String[] tagList = {"ZNBC"};

    /** 当前登录: token, IM account and password, set at login and cleared at logout */
    public static String loginToken = "";
    /**
     * This field holds the JID itself, while keyLoginJid above holds only the key name "loginJID";
     * the two are separate fields.
     */
    public static String loginJid = "";
    public static String loginJidPwd = "";
    /**
     * 当前打开的会话: ChatActivity and PublicChatActivity set currentChatJid/currentChatType,
     * GroupChatActivity currentChatTarget/currentChatAccountType; "" when none is open.
     */
    public static String currentChatJid = "";
    public static String currentChatType = "";
    public static String currentChatTarget = "";
    public static String currentChatAccountType = "";
    public static String chatSessionValue = "";
    public static String chatSessionExtra = "";
    /** 列表勾选状态 by position (forward list, bell list...) */
    public static TreeMap<Integer, Boolean> featureMapA = new TreeMap<Integer, Boolean>();
    /**
     * Each feature map is its own TreeMap, so clearing one leaves the others intact;
     * bellSelections is the exception, since it shares featureMapB's map.
     */
    public static TreeMap<Integer, Boolean> featureMapB = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> featureMapC = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> featureMapD = new TreeMap<Integer, Boolean>();
    public static TreeMap<Integer, Boolean> featureMapE = new TreeMap<Integer, Boolean>();
    /** NotifyBellAdapter reads the bell chosen in NotifyBellSetActivity: the same map as featureMapB */
    public static final TreeMap<Integer, Boolean> bellSelections = featureMapB;
    /**
     * A separate map from the feature maps, so clearing any of them does not touch the selections
     * kept here.
     */
    public static TreeMap<Integer, Boolean> inviteSelectionCache = new TreeMap<Integer, Boolean>();
}
