/*
 * Holds one Tencent SDK instance for the app behind a singleton whose Context is replaced on each
 * getInstant call. initTencent creates the instance once from the tencent_app_id string resource
 * with the application context. getTencentAuth makes sure that has happened before returning it,
 * and logoutThird logs out of Tencent only if an instance exists.
 */
package cn.ralmenex.logic;

import android.content.Context;

import cn.ralmenex.R;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

/**
 * 用于保存第三方实例变量
 */
public class ThirdPlatformManager {
    private static ThirdPlatformManager mThirdPlatformManager ;
    private Context mContext;

    private Tencent mTencent;

    private boolean mIsTencentInit = false;

    public static WeiboAuth mWeiboAuth;
    private boolean mIsWeiboInit = false;

    public static ThirdPlatformManager getInstant(Context context){
        if(mThirdPlatformManager == null)
            mThirdPlatformManager = new ThirdPlatformManager();
        mThirdPlatformManager.setContext(context);
        return mThirdPlatformManager;
    }

    private void setContext(Context context){
        mContext = context;
    }

    /**
     * 初始化腾讯
     */
    public void initTencent(){
        if(!mIsTencentInit){
            mTencent = Tencent.createInstance(mContext.getResources().getString(R.string.tencent_app_id), mContext.getApplicationContext());
            mIsTencentInit = true;
        }
    }

    public Tencent getTencentAuth(){
        initTencent();
        return mTencent;
    }

    /**
     * 调用第三方平台的注销方法
     */
    public void logoutThird(){
        if(mTencent!=null){
            //注销腾讯登录
            mTencent.logout(mContext);
        }
    }
}
