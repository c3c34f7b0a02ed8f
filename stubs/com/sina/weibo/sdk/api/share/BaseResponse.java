package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's share result.
 */
public class BaseResponse {
    public int errCode;
}
