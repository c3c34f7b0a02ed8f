package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Weibo SDK's share entry point. There is no Weibo app here: the share API it
 * makes says so, offers no download (its listener hears a cancel at once), and sends nothing.
 */
public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
                return false;
            }

            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
                // Called at once here; the SDK only stores the listener and calls it when the user
                // turns down its download dialog.
                listener.onCancel();
            }

            @Override
            public boolean checkEnvironment(boolean showDownloadDialog) {
                throw new WeiboShareException("未安装微博客户端");
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return false;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                return false;
            }
        };
    }
}
