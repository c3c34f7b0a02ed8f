/*
 * Signs a user in by one of three routes: phone number and password, Weibo authorization or QQ
 * authorization. The password route validates input and calls MUserManager.login while a loading
 * animation plays. The Weibo route stores uid, token and nickname, fetches the avatar, then asks
 * the server whether the account is linked. The QQ route stores openid and token and fetches
 * nickname and avatar only when the account is unlinked. An unlinked account or the register
 * button opens RegisterActivity for a result. onActivityResult forwards results to both SDKs and
 * logs in with credentials that registration returns.
 */
package cn.ralmenex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ThirdPlatformManager;
import cn.ralmenex.util.GadgetUtil;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    // 返回按钮
    private ImageView      mBackBtn;
    // 注册按钮
    private TextView       mRegisterBtn;
    // 用户名
    private EditText       mUserNameInput;
    // 密码
    private EditText       mPsdInput;
    // 自动登陆
    private CheckBox       mAutoLoginCh;
    // 登陆按钮
    private ImageView      mLoginBtn;
    // 微博SSO
    private SsoHandler     mSsoHandler;
    // 微博登录回调
    private WeiboAuthListener mWeiboLoginCallback;
    // 微博登录
    private TextView       mWeiboLoginBtn;
    // 腾讯登录
    private TextView       mTencentLoginBtn;
    // 微博授权信息
    private Oauth2AccessToken mAccessToken;
    // loading image
    private ImageView      mLoadImg;
    // Animation
    private AnimationDrawable anim;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // initWeiboLogin runs first, so mSsoHandler and the Weibo callback exist before any button
        // can be pressed.
        initWeiboLogin();
        initView();
    }
    
    /**
     * 初始化微博登录授权
     */
    private void initWeiboLogin() {
        // 创建微博实例
        ThirdPlatformManager.mWeiboAuth = new WeiboAuth(this,
                getResources().getString(R.string.weibo_app_key),
                getResources().getString(R.string.weibo_redirect_url),
                getResources().getString(R.string.weibo_scope));
        // 快速授权
        mSsoHandler = new SsoHandler(this, ThirdPlatformManager.mWeiboAuth);
        // 微博登录回调
        mWeiboLoginCallback = new WeiboAuthListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                // SDK exceptions are only shown as a toast; nothing is stored and the flow stops.
                GadgetUtil.showShortToastCenter(LoginActivity.this,
                        "Auth exception : " + e.getMessage());
            }

            @Override
            public void onComplete(Bundle values) {
                // 从 values 中解析 Token 相关信息
                mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                // 判断是否可用，有效时间
                if (mAccessToken.isSessionValid()) {
                    // 获取用户微博id
                    MUserManager.getInstant(LoginActivity.this).setWeiboId(values.getString("uid"));
                    // The uid is stored before getWeiboUserInfo runs because that method reads it
                    // back from MUserManager, not from values.
                    MUserManager.getInstant(LoginActivity.this).setWeiboToken(values.getString("access_token"));
                    MUserManager.getInstant(LoginActivity.this).setUserName(values.getString("com.sina.weibo.intent.extra.NICK_NAME"));
                    // 获取微博用户信息
                    getWeiboUserInfo();
                    // This toast follows the call that starts the profile request; the
                    // linked-account check comes later, from that request's listener.
                    GadgetUtil.showShortToastCenter(LoginActivity.this, "微博认证成功");
                } else {
                    // With no valid session, the authorization code, if any, is appended to the
                    // failure message.
                    String code = values.getString("code");
                    String message = "微博认证失败";
                    if (!TextUtils.isEmpty(code)) {
                        message = message + "\nObtained the code: " + code;
                    }
                    GadgetUtil.showShortToastCenter(LoginActivity.this, message);
                }
            }

            @Override
            public void onCancel() {
                GadgetUtil.showShortToastCenter(LoginActivity.this, "取消微博认证");
            }
        };
    }
    
    /**
     * 获取用户信息
     */
    private void getWeiboUserInfo() {
        UsersAPI usersAPI = new UsersAPI(mAccessToken);
        String uidStr = MUserManager.getInstant(this).getWeiboId();
        // parseLong needs the stored uid to be a decimal number; a null or non-numeric value
        // throws NumberFormatException.
        long uid = Long.parseLong(uidStr);
        usersAPI.show(uid, new RequestListener() {
            
            @Override
            public void onWeiboException(WeiboException e) {
                // A failed profile request ends the Weibo flow here, with no server check and no
                // registration.
                GadgetUtil.showShortToastCenter(LoginActivity.this, e.getMessage());
            }
            
            @Override
            public void onComplete(String response) {
                // An empty response only skips saving the avatar; the server check below still
                // runs.
                if (!TextUtils.isEmpty(response)) {
                    User user = User.parse(response);
                    // 保存用户头像
                    MUserManager.getInstant(LoginActivity.this).setDefaultAvatarUrl(user.avatar_large);
                }
                
                // 向服务端验证weiboId是否存在
                checkWeiboFromServer(
                        MUserManager.getInstant(LoginActivity.this).getWeiboId(),
                        MUserManager.getInstant(LoginActivity.this).getWeiboToken());
            }
        });
    }

    /**
     * 初始化布局
     */
    private void initView() {
        mLoadImg = (ImageView) findViewById(R.id.login_load_anim);
        // The cast requires the loading image's drawable to be an AnimationDrawable, which
        // showWaitImg and hideWaitImg then drive.
        anim = (AnimationDrawable) mLoadImg.getDrawable();
        
        mBackBtn = (ImageView) findViewById(R.id.login_back_btn);
        mBackBtn.setOnClickListener(this);
        mRegisterBtn = (TextView) findViewById(R.id.login_register_btn);
        mRegisterBtn.setOnClickListener(this);
        mUserNameInput = (EditText) findViewById(R.id.user_name_edt);
        mPsdInput = (EditText) findViewById(R.id.password_edt);
        mAutoLoginCh = (CheckBox) findViewById(R.id.auto_login_ch);
        mLoginBtn = (ImageView) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mWeiboLoginBtn = (TextView) findViewById(R.id.weibo_login_btn);
        mWeiboLoginBtn.setOnClickListener(this);
        mTencentLoginBtn = (TextView) findViewById(R.id.tencent_login_btn);
        mTencentLoginBtn.setOnClickListener(this);
    }
    
    /**
     * 执行登陆操作
     * @param userName
     * @param psd
     * @param saveCurrentUser
     */
    private void login(String userName, String psd, boolean saveCurrentUser) {
        // The animation starts before the request, and hideWaitImg runs in the callback for either
        // outcome, so it stops whether login succeeds or fails.
        showWaitImg();
        MUserManager.getInstant(this).login(userName, psd, saveCurrentUser, new StatusCallback() {
            
            @Override
            public void getStatus(int status) {
                // Any status other than USER_SUCCEED is reported as a wrong account name or
                // password.
                if (status == MUserManager.USER_SUCCEED) {
                    onLoginSucceed();
                } else {
                    onLoginFailed();
                }
                
                hideWaitImg();
            }
        });
    }
    
    /**
     * 开始登陆
     */
    private void startLogin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        String userName = mUserNameInput.getText().toString();
        // The user name must pass GadgetUtil.isMobileNO before the password is even read; a
        // failing number stops here with a toast.
        if (!GadgetUtil.isMobileNO(userName)) {
            GadgetUtil.showShortToastCenter(LoginActivity.this, "请输入正确的手机号码");
        } else {
            String psd = mPsdInput.getText().toString();
            // Nothing is trimmed, so a password of spaces passes this check.
            if (psd == null || psd.equals("")) {
                GadgetUtil.showShortToastCenter(LoginActivity.this, "请输入密码");
            } else {
                // The auto-login box supplies the saveCurrentUser flag passed to
                // MUserManager.login.
                boolean isAutoLogin = mAutoLoginCh.isChecked();
                // 登陆
                login(userName, psd, isAutoLogin);
            }
        }
    }
    
    /**
     * 开始微博登录
     */
    private void startWeiboLogin() {
        // The result comes back through onActivityResult, which passes it to
        // mSsoHandler.authorizeCallBack.
        mSsoHandler.authorize(mWeiboLoginCallback);
    }
    
    /**
     * 开始腾讯登录
     */
    private void startTencentLogin() {
        Tencent tencent = ThirdPlatformManager.getInstant(this).getTencentAuth();
        // Logs out of any earlier QQ session first, so each press starts a fresh authorization
        // with the "all" scope.
        tencent.logout(getApplicationContext());
        tencent.login(this, "all", new IUiListener() {

            @Override
            public void onError(UiError error) {
                String errorMsg = "code:" + error.errorCode + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail;
                GadgetUtil.showShortToastCenter(LoginActivity.this, errorMsg);
            }

            @Override
            public void onComplete(Object response) {
                // The response is cast to JSONObject; onQQVerifySucceed looks for openid and
                // access_token in it.
                JSONObject jsonObj = (JSONObject) response;
                GadgetUtil.showShortToastCenter(LoginActivity.this, "腾讯qq认证成功");
                // 启动其他操作
                onQQVerifySucceed(jsonObj);
            }

            @Override
            public void onCancel() {
                GadgetUtil.showShortToastCenter(LoginActivity.this, "取消腾讯qq认证");
            }
        });
    }
    
    /**
     * 登录成功
     */
    private void onLoginSucceed() {
        GadgetUtil.showShortToastCenter(LoginActivity.this, "登录成功！");
        // Password, Weibo and QQ logins all end here, closing the screen the same way.
        finish();
    }
    
    /**
     * 登录失败
     */
    private void onLoginFailed() {
        // The screen stays open with both inputs kept for another try.
        GadgetUtil.showShortToastCenter(LoginActivity.this, "账户名或密码错误！");
    }
    
    /**
     * 在qq授权验证后的后续处理
     */
    private void onQQVerifySucceed(JSONObject json) {
        // If either key is missing or null, nothing more happens and no message is shown. A
        // JSONException while saving is only logged, and the server check still runs with whatever
        // MUserManager then holds.
        if (!json.isNull("openid") && !json.isNull("access_token")) {
            try {
                // 保存qqId
                MUserManager.getInstant(this).setQQId(json.getString("openid"));
                // 保存qqToken
                MUserManager.getInstant(this).setQQToken(json.getString("access_token"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            // 检查qq是否关联本平台用户
            checkQQIdFromServer(MUserManager.getInstant(this).getQQId(),
                    MUserManager.getInstant(this).getQQToken());
        }
    }
    
    /**
     * 验证weiboId是否在平台存在，若存在则直接登录到平台
     * @param weiboId
     */
    private void checkWeiboFromServer(String weiboId, String weiboToken) {
        MUserManager.getInstant(this).checkWeiboIdFromServer(weiboId, weiboToken, new StatusCallback() {
            
            @Override
            public void getStatus(int status) {
                // An unlinked Weibo account goes to registration with nickname and avatar already
                // stored in MUserManager.
                if (status == MUserManager.USER_SUCCEED) {
                    // 存在，登录成功
                    onLoginSucceed();
                } else {
                    // 不存在，导向注册页面
                    intentToRegister();
                }
            }
        });
    }
    
    private void checkQQIdFromServer(String qqId, String qqToken) {
        MUserManager.getInstant(this).checkQQIdFromServer(qqId, qqToken, new StatusCallback() {
            
            @Override
            public void getStatus(int status) {
                // Unlike the Weibo route, the QQ nickname and avatar are fetched only after the
                // account proves unlinked.
                if (status == MUserManager.USER_SUCCEED) {
                    // 已关联，登录成功
                    onLoginSucceed();
                } else {
                    // 获取用户信息
                    getQQUserInfo();
                }
            }
        });
    }
    
    /**
     * 获取qq用户信息
     */
    private void getQQUserInfo() {
        UserInfo info = new UserInfo(
                this,
                ThirdPlatformManager.getInstant(this).getTencentAuth().getQQToken());
        info.getUserInfo(new IUiListener() {
            
            @Override
            public void onError(UiError error) {
                // Registration opens even when the profile cannot be fetched; only a cancel leaves
                // the flow stopped.
                intentToRegister();
            }
            
            @Override
            public void onComplete(Object response) {
                onGetQQUserInfo((JSONObject) response);
            }
            
            @Override
            public void onCancel() {
                
            }
        });
        
    }
    
    /**
     * 在获取到用户信息后继续执行后续操作
     * @param json
     */
    private void onGetQQUserInfo(JSONObject json) {
        // Each field is saved only when present and non-null; either may be missing and
        // registration still opens.
        if (!json.isNull("nickname")) {
            try {
                MUserManager.getInstant(this).setUserName(json.getString("nickname"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        if (!json.isNull("figureurl_qq_2")) {
            try {
                MUserManager.getInstant(this).setDefaultAvatarUrl(json.getString("figureurl_qq_2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // 导向注册页面
        intentToRegister();
    }

    @Override
    public void onClick(View v) {
        // The register button also goes through intentToRegister, so a manual registration
        // likewise returns here for an automatic login.
        switch (v.getId()) {
            case R.id.login_back_btn:
                closeWin();
                break;
            case R.id.login_register_btn:
                intentToRegister();
                break;
            case R.id.login_btn:
                startLogin();
                break;
            case R.id.weibo_login_btn:
                startWeiboLogin();
                break;
            case R.id.tencent_login_btn:
                startTencentLogin();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back does not simply finish this activity; it routes through closeWin to MainActivity.
        closeWin();
    }
    
    /**
     * 关闭窗口
     */
    private void closeWin() {
        // 返回主窗口
        Intent intentToMain = new Intent(this, MainActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already in the task is brought forward and
        // the activities above it, this one included, are finished; no explicit finish is called.
        intentToMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentToMain);
    }
    
    /**
     * 转向注册界面
     */
    private void intentToRegister() {
        Intent intentRegister = new Intent(this, RegisterActivity.class);
        // LOGIN_REQ_CODE is the one onActivityResult checks before logging in with the returned
        // credentials.
        startActivityForResult(intentRegister, IntentConstant.LOGIN_REQ_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // qq登录授权回调
        ThirdPlatformManager.getInstant(this).getTencentAuth().onActivityResult(requestCode, resultCode, data);
        // weibo登录回调
        if (mSsoHandler != null) {
            // Every result goes to both the QQ and Weibo handlers before the registration check
            // below, whatever its request code.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
        // 若为注册页面传来的消息，则进行用户名密码登陆
        if (requestCode == IntentConstant.LOGIN_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // Registration returns "user_name" and "password" extras, which are used to log in
            // without saving the user for auto login.
            String userName = data.getStringExtra("user_name");
            String psd = data.getStringExtra("password");
            login(userName, psd, false);
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * 显示登入等待动画
     */
    private void showWaitImg() {
        mLoadImg.setVisibility(ImageView.VISIBLE);
        // Stopping before starting means a call while the animation runs restarts it instead of
        // doing nothing.
        anim.stop();
        anim.start();
    }
    
    /**
     * 关闭登入等待动画
     */
    private void hideWaitImg() {
        anim.stop();
        mLoadImg.setVisibility(ImageView.GONE);
    }
}
