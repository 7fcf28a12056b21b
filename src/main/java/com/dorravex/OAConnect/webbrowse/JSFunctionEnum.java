/*
 * Enumerates function names as bare constants with no fields or methods, so each one is identified
 * only by name() and its ordinal. Ordinals follow declaration order, so inserting a constant
 * shifts the ordinal of every later one while names stay the same. valueOf matches names exactly,
 * including case.
 */
package com.dorravex.OAConnect.webbrowse;

public enum JSFunctionEnum {
    getLocation,
    chooseImage,
    jsUserinfo,
    jsPublicAccountinfo,
    jsToPublicAccountChat,
    jsWebId,
    jsWebToInfoChatPublic,
    jsWebToRecordChatPublic,
    jsRescan,
    jsLogin,
    jsLogout,
    jsReload,
    jsDownload,
    jsBack,
    jsToPersonChat,
    jsShareNet,
    jsMakeCall,
    sweepQrcode,
    sendToContact,
    commentArticles,
    //回复评论
    replayComment,
    //面积测量
    measureArea,
    uploadVideo2Qiniu,
    openZjsWin,
    closeZjsWin,
    showPublicEntrance,
    resultAreaChoice,
    openCirclePostInfo,
    zntLogOut,
    zntShareToCircle,
    openH5Win,
    getNetworkType,
    //提示toast框
    showToast,
    //多图选择
    batchChooseImage,
    poiNavi,
    //进入登录或注册界面
    toLogin,
    //查看图片
    browseImage,
    publishSuccess,
    //关闭当前网页窗口
    closeWin,
    getWXNativeInfo,
    /**
     * This constant has the same name as the enum type; Java allows it, and
     * JSFunctionEnum.valueOf("JSFunctionEnum") returns it.
     */
    JSFunctionEnum,
    payWX4JRCashier,
    //通过circleID 打开圈子详情
    openCircleById,
    //打开新闻动态列表
    openNewsList,
    uploadImage2Qiniu,
    closeWinConfirm,
    uploadVideo,
    notify,
    qlwNotifyRefresh,
    dlwPrintTraceCode,
    // 可随时随地记笔记
    openNoteAnyTime,
    // 活体检测
    livenessDetect

}
