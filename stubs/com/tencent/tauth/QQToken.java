package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's session token that Tencent.getQQToken hands out and UserInfo and
 * QzoneShare take. They read nothing from it here.
 */
public class QQToken {
}
