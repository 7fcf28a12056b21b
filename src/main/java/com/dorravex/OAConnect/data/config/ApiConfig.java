/*
 * Holds the server addresses, request timeouts and six-digit response codes that other classes
 * read as static fields. Most hosts are built from loginEnvironment, which is read from
 * ShareUtilUser under login_environment when the class first loads. Every derived URL is therefore
 * fixed for the life of the process, and a new process is needed to see a changed stored value.
 * Fields are initialised in textual order, so chatServerUrl and imServerHost must stay above the
 * fields built from them. isReservedCode is the only method, and it checks a code against a fixed
 * set.
 */
package com.dorravex.OAConnect.data.config;

import com.dorravex.OAConnect.util.ShareUtilUser;

/**
 * 接口信息类。
 */
public class ApiConfig {
    /** 接口基地址 */
    public static final String baseUrl = " http://znt.platform.example/";

    /**
     * A bare host with no scheme, unlike the URLs below, and not built from loginEnvironment, so
     * it stays the same whatever environment is stored.
     */
    public static final String testHost = "www.staging.example";
    //请求超时
    public static final int timeout5000 = 5 * 1000;
    /**
     * Each timeout is written as a factor times 1000, so this one is 60000, timeout160000 is
     * 160000 and timeout20000 is 20000.
     */
    public static final int timeout60000 = 60 * 1000;
    public static final int timeout160000 = 160 * 1000;
    /**
     * Holds the same value as timeout5000, 5000, so using one in place of the other changes
     * nothing at runtime.
     */
    public static final int timeout5000Alt = 5 * 1000;
    public static final int timeout20000 = 20 * 1000;
    //环境地址
    public static final String loginEnvironment = ShareUtilUser.getString("login_environment", "");
    public static final String chatServerUrl = "https://chat" + loginEnvironment + ".platform.example";
    /**
     * A host only, with no scheme or path, and it is also the suffix of componentPackage further
     * down.
     */
    public static final String imServerHost = "im" + loginEnvironment + ".platform.example";
    /** 旧 IM 域名: JIDs on it are moved to imServerHost (NxinMessageBase), contacts' JIDs drop it (Contacts_Model) */
    public static final String imDbnHost = "imdbn" + loginEnvironment + ".platform.example";
    /**
     * uploadUrl and batchUploadUrl share one upload host and differ only in the final path
     * segment.
     */
    public static final String uploadUrl = "http://upload" + loginEnvironment + ".platform.example/phoneUploadV2";
    public static final String batchUploadUrl = "http://upload" + loginEnvironment + ".platform.example/batchImageUpload";
    /** 七牛上传域名 (host of the Qiniu SDK uploads, see manager.bll.QiniuManager) */
    public static final String qiniuUploadHost = "upload" + loginEnvironment + ".platform.example";
    /**
     * Base of personalHtmlUrl, which appends /personal.html to it, so this value carries no
     * trailing slash.
     */
    public static final String zntWebUrl = "http://zntwy" + loginEnvironment + ".platform.example";
    /**
     * Uses the same im prefix as imServerHost but on portal.example, so the two are different
     * hosts and code must pick one by name.
     */
    public static final String imPortalHost = "im" + loginEnvironment + ".portal.example";
    /**
     * Both points pages sit on one jf host, but pointsMallUrl uses https while myPointsUrl uses
     * http.
     */
    public static final String pointsMallUrl = "https://jf" + loginEnvironment + ".platform.example/mall/pointsMall";
    public static final String myPointsUrl = "http://jf" + loginEnvironment + ".platform.example/personalPoints/myPoint";
    //推荐用户地址
    public static final String referralUrl = "http://media" + loginEnvironment + ".platform.example/tuijian/index.php?hy=";
    /**
     * Uses the same https chat host as chatServerUrl but spells it out instead of building on it,
     * so the two must be kept in step if the host pattern changes.
     */
    public static final String checkinUrl = "https://chat" + loginEnvironment + ".platform.example/zhinong/phone/user/checkinView.action";
    public static final String znPathUrl = "https://zjs" + loginEnvironment + ".platform.example/znt/path";
    public static final String promotionUrl = "http://m" + loginEnvironment.replace(".","") + ".portal.example/AM/Promotion/index.aspx";
    public static final String supplyGoodsUrl = "https://sc" + loginEnvironment + ".platform.example/mob/purchase/apply/supplyGoods.do";
    public static final String veterinaryUrl = "http://120" + loginEnvironment + ".platform.example/app/veterinary/toVeterinaryList.shtml";
    public static final String priceRankUrl = "http://hqb" + loginEnvironment + ".platform.example/app/priceRank/index.shtml";
    public static final String walletUrl = "https://jr" + loginEnvironment + ".platform.example/app/wallet/index.shtml";
    public static final String addShopUrl = "https://sc" + loginEnvironment + ".platform.example/mob/shop/addshop";
    /**
     * The path and query are fixed, so this opens the same goods detail page every time, and only
     * the host follows the environment.
     */
    public static final String goodsDetailUrl = "https://sc" + loginEnvironment + ".platform.example/mob/goods/detail/126407?fromShopId=1299128";
    public static final String appIndexUrl = "https://bao" + loginEnvironment + ".platform.example/app/index";
    public static final String publicAccountUrl ="https://jr" + loginEnvironment + ".platform.example/publicaccount/index.action";
    public static final String nxdHomeUrl ="https://jr" + loginEnvironment + ".platform.example/nfd/app/nxdHome.shtml";
    public static final String creditUrl ="https://fm" + loginEnvironment + ".platform.example/app/credit/index.action";
    public static final String myBankUrl ="https://mjr" + loginEnvironment + ".platform.example/myBank.html";
    public static final String orderLogUrl ="https://hl" + loginEnvironment + ".platform.example/nos/order/addLog.do";
    public static final String authenticationUrl = "https://chat" + loginEnvironment + ".platform.example/a/authentication.x";
    public static final String changePhoneUrl = "https://m" + loginEnvironment + ".platform.example/user/changePhone";
    /**
     * Ends with a slash, so whatever is appended goes directly after it.
     */
    public static final String authorizationUrl = "https://m" + loginEnvironment + ".platform.example/org/authentication/";
    //添加企业页面
    public static final String ADD_COMPANY_URL = "https://m" + loginEnvironment + ".platform.example/org/addCompany";

    /**
     * Not final, so it can be reassigned at runtime. It starts as nxincomponent. followed by
     * imServerHost, computed once at class load, and reassigning it leaves imServerHost unchanged.
     */
    public static String componentPackage = "nxincomponent." + imServerHost;
    public static String componentName = "nxincomponent";
    public static final String servicesUrl = chatServerUrl + "/zntServices.action";
    public static final String forumUrl = chatServerUrl + "/forum/getForumByRoomId.action";
    public static final String agreementUrl = chatServerUrl + "/agreement/getAppAgreement.action";
    public static final String adviseUrl = chatServerUrl + "/advise/adviseAction.action";
    public static final String userHelpUrl = chatServerUrl + "/userHelp/getUserHelpList.action";
    public static final String teamDescUrl = chatServerUrl + "/team/phoneUpdateDesc.action";
    public static final String honorUrl = chatServerUrl + "/activity/honor.action";
    public static final String personalHtmlUrl = zntWebUrl + "/personal.html";
    /**
     * Ends in roomId=, so the caller appends the room id directly: roomAuthUrl + "42" ends in
     * .../roomAuth/view.action?roomId=42.
     */
    public static final String roomAuthUrl = chatServerUrl + "/roomAuth/view.action?roomId=";
    /** 企业注册地址 */
    public static final String registerLiteUrl = "https://mqlw" + loginEnvironment + ".platform.example/home/Company/RegisterLite.html";
    /** 快捷添加客户 */
    public static final String addCustomerUrl = "https://mqlw" + loginEnvironment + ".platform.example/JXC/Customer/AddCustomer";

    /**
     * Returns true only for the six listed codes. Each check calls equals on the literal, so a
     * null rcode gives false instead of throwing; for example, "001005" returns true and "001006"
     * returns false.
     */
    public static boolean isReservedCode(String rcode){
        // The short-circuit || stops at the first match, so the order of the checks affects only
        // how many comparisons run, never the result.
        return "001002".equals(rcode)
                || "001020".equals(rcode)
                || "001018".equals(rcode)
                || "001017".equals(rcode)
                || "001005".equals(rcode)
                || "001008".equals(rcode);
    }

    //身份证号校验地址
    public static final String idVerifyUrl = "https://v2-auth-api.visioncloudapi.com/identity/idnumber_verification/stateless";
    public static final String imageCdnUrl = "https://static-a.example/";
    /**
     * Fixed and not built from loginEnvironment, so it is the same in every environment.
     */
    public static final String imageCdnUrlAlt = "https://static-b.example/";

    /**
     * Each code constant is a string of the six digits in its name, and as a string it keeps its
     * leading zeros, so "002013" and "2013" are different when compared with equals.
     */
    public static final String code002013 = "002013";
    public static final String code002011 = "002011";
    public static final String code007006 = "007006";
    public static final String code002009 = "002009";
    public static final String code002023 = "002023";
    public static final String code020010 = "020010";
    public static final String code001012 = "001012";
    public static final String code002017 = "002017";
    public static final String code001013 = "001013";
    public static final String code002008 = "002008";
    public static final String code007002 = "007002";
    public static final String code007008 = "007008";
    public static final String code007009 = "007009";
    public static final String code002016 = "002016";
    public static final String code010001 = "010001";
    public static final String code002007 = "002007";
    public static final String code008001 = "008001";
    public static final String code009002 = "009002";
    public static final String code009003 = "009003";
    public static final String code009001 = "009001";
    public static final String code001009 = "001009";
    public static final String code001005 = "001005";
    public static final String code001014 = "001014";
    public static final String code004001 = "004001";
    public static final String code011001 = "011001";
    public static final String code011002 = "011002";

    /**
     * Same values as timeout60000 and timeout20000 above: 60000 and 20000.
     */
    public static final int timeout60000Alt = 60 * 1000;
    public static final int timeout20000Alt = 20 * 1000;
    /**
     * All six codes that isReservedCode accepts are declared as constants in this class:
     * code001002, code001005, code001008, code001017, code001018 and code001020.
     */
    public static final String code001001 = "001001";
    public static final String code001002 = "001002";
    public static final String code001003 = "001003";
    public static final String code001015 = "001015";
    public static final String code001017 = "001017";
    public static final String code001018 = "001018";
    public static final String code001020 = "001020";
    public static final String code003002 = "003002";
    public static final String code003003 = "003003";
    public static final String code006004 = "006004";
    public static final String code007003 = "007003";
    public static final String code007010 = "007010";
    public static final String code007004 = "007004";
    public static final String code006001 = "006001";
    public static final String code006002 = "006002";

    public static final String code006003 = "006003";
    public static final String code006005 = "006005";
    public static final String code006007 = "006007";
    public static final String code001007 = "001007";
    public static final String code001008 = "001008";
    public static final String code001006 = "001006";
    public static final String code002010 = "002010";
    public static final String code002014 = "002014";

    public static final String code002012 = "002012";
    /**
     * A compile-time constant false, so any branch guarded only by it never runs.
     */
    public static final boolean flagDisabled= false;

    public static final String code015002= "015002";
    public static final String code015003= "015003";
    public static final String code015004= "015004";
    public static final String code015005= "015005";
    public static final String code015006= "015006";
    public static final String code016001= "016001";
    public static final String code017001= "017001";
    public static final String code016002= "016002";
    public static final String code016003= "016003";
    public static final String code002025= "002025";
    public static final String code020001= "020001";
    public static final String code020002= "020002";
    public static final String code020003= "020003";
    public static final String code024002= "024002";
    public static final String code020004= "020004";
    public static final String code020008= "020008";
    public static final String code024006= "024006";
    public static final String code024005= "024005";
    public static final String code024003= "024003";
    public static final String code024004= "024004";
    public static final String code023001= "023001";
    public static final String code021001= "021001";
    public static final String code022001= "022001";
    public static final String code021002= "021002";
    public static final String code020006= "020006";

    public static final String code020005= "020005";
    public static final String code003007= "003007";
    public static final String code003008= "003008";
    public static final String code003006= "003006";
    public static final String code002015= "002015";
    public static final String code002001= "002001";
    public static final String code002005= "002005";
    public static final String code002006= "002006";
    public static final String code040001= "040001";
    public static final String code040002= "040002";

    public static final String code040004= "040004";
    public static final String code040005= "040005";
    public static final String code040006= "040006";
    public static final String code040007= "040007";
    public static final String code002018= "002018";
    public static final String code040003= "040003";
    public static final String code002002= "002002";
    public static final String code002004= "002004";
    public static final String code013001= "013001";
    public static final String code014001= "014001";
    public static final String code014002= "014002";

    public static final String code103017= "103017";
    public static final String code103018= "103018";
    public static final String code002020= "002020";
    public static final String code002022= "002022";
    public static final String code002021= "002021";
    public static final String code111111= "111111";
    public static final String code060002= "060002";
    public static final String code060003= "060003";
    public static final String code080001= "080001";
    public static final String code080002= "080002";
    public static final String code080004= "080004";

    public static final String code080003= "080003";
    public static final String code080005= "080005";
    public static final String code101001= "101001";
    public static final String code003009= "003009";
    public static final String code003010= "003010";
    public static final String code003011= "003011";
    public static final String code101002= "101002";
    public static final String code102001= "102001";
    /**
     * code025008, code025008Alt and code025008Alt2 all hold "025008", so a value equal to one of
     * them equals all three.
     */
    public static final String code025008= "025008";
    public static final String code025008Alt= "025008";
    public static final String code027004= "027004";

    public static final String code027001= "027001";
    public static final String code027002= "027002";
    public static final String code027003= "027003";
    public static final String code006006= "006006";
    public static final String code002024= "002024";
    public static final String code110001= "110001";
    public static final String code001004= "001004";
    public static final String code007014= "007014";
    public static final String code007015= "007015";
    public static final String code103003= "103003";

    public static final String code020007= "020007";
    public static final String code028001= "028001";
    public static final String code007011= "007011";
    public static final String code010002= "010002";
    public static final String code025008Alt2= "025008";
    public static final String code020009= "020009";
    public static final String code026001= "026001";
    public static final String code026002= "026002";
    public static final String code026003= "026003";
    public static final String code007012= "007012";

    public static final String code030001= "030001";
    public static final String code030002= "030002";
    public static final String code030003= "030003";
    public static final String code030004= "030004";
    public static final String code030005= "030005";
    public static final String code030006= "030006";
    public static final String code007013= "007013";
    public static final String code090001= "090001";
    public static final String code090002= "090002";
    public static final String code050001= "050001";

    public static final String code050002= "050002";
    public static final String code050003= "050003";
    public static final String code050004= "050004";
    public static final String code050005= "050005";
    public static final String code050006= "050006";
    public static final String code060001= "060001";
    public static final String code103001= "103001";
    public static final String code103002= "103002";
    public static final String code103006= "103006";
    public static final String code103005= "103005";

    public static final String code103004= "103004";
    public static final String code103008= "103008";
    public static final String code103009= "103009";
    public static final String code103010= "103010";
    public static final String code103011= "103011";
    public static final String code103012= "103012";
    public static final String code103013= "103013";
    public static final String code103014= "103014";
    public static final String code103015= "103015";
    public static final String code103016= "103016";


    /**
     * Declared out of numeric order, like several groups above; each constant stands alone, so the
     * order of declaration has no effect.
     */
    public static final String code103020= "103020";
    public static final String code103019= "103019";
}
