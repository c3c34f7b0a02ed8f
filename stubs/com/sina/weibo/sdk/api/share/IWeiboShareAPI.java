package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * Stand-in for the Weibo SDK's share API, with only the calls the app makes.
 */
public interface IWeiboShareAPI {
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response);

    boolean registerApp();

    boolean isWeiboAppInstalled();

    void registerWeiboDownloadListener(IWeiboDownloadListener listener);

    boolean checkEnvironment(boolean showDownloadDialog);

    boolean isWeiboAppSupportAPI();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
