package com.umeng.socialize.bean;

/**
 * Stand-in for the umeng share SDK's list of share targets: the share SDK is not rebuilt here.
 */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, SINA, QZONE
}
