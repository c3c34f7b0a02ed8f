/*
 * Answers whether the device has a usable network; the request code checks it before going to the
 * server.
 */
package cn.ralmenex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <strong>检查网络工具，只有有网络才进入其他的功能</strong>
 */
public class NetworkUtil
{
    /**
     * 判断当前网络情况。
     * 
     * @param context
     *            当前应用的环境变量。
     * @return true：网络可用 false:网络不可用。
     */
    public static boolean isNetworkAvailable(Context context)
    {
        // Stays false both when no network is active and when the active one reports it is not
        // available.
        boolean bReturn = false;
        ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cManager.getActiveNetworkInfo();
        // 判断网络的连接状态。
        if ((info != null) && (info.isAvailable()))
        {
            bReturn = true;
        }
        return bReturn;
    }
}
