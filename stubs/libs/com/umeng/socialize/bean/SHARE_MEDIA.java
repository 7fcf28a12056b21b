// Stand-in for the UMeng social SDK enum com.umeng.socialize.bean.SHARE_MEDIA: the sign-in and
// share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, QQ, QZONE, SINA, SMS, EMAIL
}
