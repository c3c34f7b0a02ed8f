package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's handler of share results.
 */
public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
