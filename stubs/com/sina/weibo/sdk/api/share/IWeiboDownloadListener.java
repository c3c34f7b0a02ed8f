package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Weibo SDK's listener for the offer to download the Weibo app.
 */
public interface IWeiboDownloadListener {
    void onCancel();
}
