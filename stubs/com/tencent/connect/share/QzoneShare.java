package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's Qzone share. There is no QQ here, so shareToQzone reports an error,
 * on the main thread, whatever thread it is called from.
 */
public class QzoneShare {

    public QzoneShare(Context context, QQToken token) {
    }

    public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(-1, "QQ is not installed", "未安装QQ，无法分享"));
            }
        });
    }
}
