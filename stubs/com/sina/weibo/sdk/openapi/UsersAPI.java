package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * Stand-in for the Weibo SDK's user profile request. There is no Weibo profile here, so show
 * answers an empty response.
 */
public class UsersAPI {

    public UsersAPI(Oauth2AccessToken accessToken) {
    }

    public void show(long uid, RequestListener listener) {
        // Answers before show returns, unlike the SDK, which answers from a network request.
        listener.onComplete("");
    }
}
