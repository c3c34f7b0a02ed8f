package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's profile request. There is no QQ profile here, so getUserInfo reports
 * an error.
 */
public class UserInfo {

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Reported before getUserInfo returns; the SDK answers later from a network request.
        listener.onError(new UiError(-1, "no QQ profile here", "没有QQ资料"));
    }
}
