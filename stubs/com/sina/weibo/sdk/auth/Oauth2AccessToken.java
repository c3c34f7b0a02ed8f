package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Weibo SDK's access token, read from the bundle a sign-in delivers.
 */
public class Oauth2AccessToken {

    private final String mToken;

    private Oauth2AccessToken(String token) {
        mToken = token;
    }

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        return new Oauth2AccessToken(values.getString("access_token"));
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }
}
