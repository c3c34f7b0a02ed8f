package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ SDK's Tencent class (QQ sign-in), with only the calls the app makes. There
 * is no QQ here, so login reports a cancel, unless a test has set an identity with
 * setTestIdentity: then login completes with a JSONObject holding its "openid" and
 * "access_token".
 */
public class Tencent {

    private static String sTestOpenId;
    private static String sTestAccessToken;

    private final QQToken mQQToken = new QQToken();

    /** For tests only: the QQ user that login signs in as. */
    public static void setTestIdentity(String openId, String accessToken) {
        sTestOpenId = openId;
        sTestAccessToken = accessToken;
    }

    public static void clearTestIdentity() {
        setTestIdentity(null, null);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * The listener is called before login returns, unlike the SDK, whose result comes back later
     * through onActivityResult.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        if (sTestOpenId == null) {
            listener.onCancel();
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("openid", sTestOpenId);
        values.put("access_token", sTestAccessToken);
        listener.onComplete(new JSONObject(values));
    }

    /** No session is kept here, so there is nothing to end. */
    public void logout(Context context) {
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    /** login starts no screen here, so no result comes back for it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
