package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's sign-in, with only the calls the app makes. There is no Weibo
 * here, so authorize reports a cancel, unless a test has set an identity with setTestIdentity:
 * then authorize completes with a bundle holding its "uid" and "access_token".
 */
public class SsoHandler {

    private static String sTestUid;
    private static String sTestAccessToken;

    /** For tests only: the Weibo user that authorize signs in as. */
    public static void setTestIdentity(String uid, String accessToken) {
        sTestUid = uid;
        sTestAccessToken = accessToken;
    }

    public static void clearTestIdentity() {
        setTestIdentity(null, null);
    }

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    /**
     * The listener is called before authorize returns, unlike the SDK, whose result arrives later
     * through authorizeCallBack.
     */
    public void authorize(WeiboAuthListener listener) {
        if (sTestUid == null) {
            listener.onCancel();
            return;
        }
        Bundle values = new Bundle();
        values.putString("uid", sTestUid);
        values.putString("access_token", sTestAccessToken);
        listener.onComplete(values);
    }

    /** authorize starts no screen here, so no result comes back for it. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
