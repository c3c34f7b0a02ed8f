package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Weibo SDK's user profile, with only the field the app reads.
 */
public class User {

    public String avatar_large;

    public static User parse(String json) {
        User user = new User();
        try {
            user.avatar_large = new JSONObject(json).optString("avatar_large", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns a User even when parsing fails, so avatar_large is null; the SDK returns null
        // instead.
        return user;
    }
}
