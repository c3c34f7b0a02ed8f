/*
 * Saves and reads the time of the last verification-code request, in epoch milliseconds, in the
 * private "taoyx" preferences.
 */
package cn.ralmenex.logic;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储定时器时间
 */
public class VerifyCodeManager {
    public static void saveRequestVerifyTime(Context context) {
        SharedPreferences pre = context.getSharedPreferences("taoyx", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        long time = System.currentTimeMillis();
        editor.putLong("request_verify_code_time", time);
        editor.commit();
    }

    public static long getRequestVerifyTime(Context context) {
        SharedPreferences pre = context.getSharedPreferences("taoyx", Context.MODE_PRIVATE);
        long time = System.currentTimeMillis();
        // With nothing saved it returns the current time, so the time elapsed since it comes out
        // as about zero.
        return pre.getLong("request_verify_code_time", time);
    }
}
