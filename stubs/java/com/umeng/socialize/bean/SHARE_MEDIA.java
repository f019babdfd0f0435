// Stand-in for Umeng Share (com.umeng.socialize, not served by Maven Central). The platforms the app
// shares to or signs in with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
