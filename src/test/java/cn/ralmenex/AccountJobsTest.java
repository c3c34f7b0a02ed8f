/*
 * Drives the login, registration and push flows end to end under Robolectric, against the test
 * server and the QQ and Weibo identities each test sets. Each test builds activities from the
 * intents the previous screen started, calls settle to let server replies land, and reads results
 * from toasts, views and MUserManager's login state. startAgain clears MUserManager's singleton to
 * check what survives a restart. The After hook clears the QQ and Weibo identities so that one
 * test's sign-in doesn't carry into the next.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.ralmenex.config.AppConfig;
import cn.ralmenex.data.provider.DatabaseManager;
import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.RegisteLogic;
import cn.ralmenex.ui.activity.LoginActivity;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.RegisterActivity;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, register and push, run through the app's screens. */
public class AccountJobsTest extends UserTestCase {

    /**
     * Runs after each test; the tests expect a first QQ or Weibo tap with no identity set to end
     * as cancelled.
     */
    @After
    public void signOutOfQqAndWeibo() {
        Tencent.clearTestIdentity();
        SsoHandler.clearTestIdentity();
    }

    private static boolean loggedIn() {
        return MUserManager.getInstant(RuntimeEnvironment.getApplication()).getLoginState();
    }

    /** The app starts again in a new process, its login state gone. */
    private MainActivity startAgain() throws Exception {
        // Nulls the static mUserManager field through reflection, so the next getInstant builds a
        // fresh manager that has to restore the login from what was saved.
        Field user = MUserManager.class.getDeclaredField("mUserManager");
        user.setAccessible(true);
        user.set(null, null);
        // setup runs create, start and resume, as a launch would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static void tap(LoginActivity login) {
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void phoneLoginChecksTheFormIsRememberedAndLogoutForgetsIt() throws Exception {
        MainActivity main = openMine().get();
        // Opening Mine while logged out shows this toast and starts LoginActivity, whose intent
        // the next line builds.
        assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Seven digits fail the phone check before the password is looked at.
        type(login, R.id.user_name_edt, "1380000");
        tap(login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_edt, "13800000000");
        tap(login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // This passes the local checks, but the server rejects the password, so the state stays
        // logged out.
        type(login, R.id.password_edt, "654321");
        tap(login);
        settle();
        assertEquals("账户名或密码错误！", ShadowToast.getTextOfLatestToast());
        assertFalse(loggedIn());

        // With the right password and auto-login checked, the login is saved and LoginActivity
        // finishes.
        type(login, R.id.password_edt, "123456");
        ((CheckBox) login.findViewById(R.id.auto_login_ch)).setChecked(true);
        tap(login);
        settle();
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());

        // After the restart the user is still logged in, which rests on the saved auto-login.
        main = startAgain();
        assertTrue(loggedIn());
        main.findViewById(R.id.tab_mine_rad).performClick();
        settle();
        main.findViewById(R.id.logout_btn).performClick();
        // Logout clears the state at once, and the second restart shows that it isn't restored
        // either.
        assertFalse(loggedIn());
        startAgain();
        assertFalse(loggedIn());
    }

    @Test
    public void weiboSignInIsCancelledUnboundGoesToRegisterAndOnceBoundLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No test identity is set yet, so the Weibo sign-in ends as cancelled.
        login.findViewById(R.id.weibo_login_btn).performClick();
        assertEquals("取消微博认证", ShadowToast.getTextOfLatestToast());
        SsoHandler.setTestIdentity("5550001", "wb-token");
        login.findViewById(R.id.weibo_login_btn).performClick();
        settle();
        // The id isn't bound to any user yet, so the login sends the user to RegisterActivity for
        // a result.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // registered as RegisterActivity does, with the Weibo id and token the sign-in left
        MUserManager users = MUserManager.getInstant(login);
        MUser user = new MUser();
        user.user_telephone = "13911110000";
        user.user_name = "微友";
        user.user_password = "pw";
        // The Weibo id goes into WB_token and the token into mWeiboToken, matching the fields read
        // back below.
        user.WB_token = users.getWeiboId();
        user.mWeiboToken = users.getWeiboToken();
        Answer registered = new Answer();
        new RegisteLogic(login).submitRegister(user, registered);
        settle();
        assertEquals(RegisteLogic.REGISTER_SUCCEED, registered.status);
        // This is read from the local database, so the registration must also have saved the user
        // row there.
        MUser kept = DatabaseManager.getInstance(login).getUserInfo(users.getUserInfo().user_id);
        assertEquals("5550001", kept.WB_token);
        assertEquals("wb-token", kept.mWeiboToken);

        // The same Weibo identity is now bound, so this tap logs straight in as 微友.
        login.findViewById(R.id.weibo_login_btn).performClick();
        settle();
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(loggedIn());
        assertEquals("微友", users.getUserName());
    }

    @Test
    public void anUnboundQqUserRegistersWithAnSmsCodeThenQqLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tencent_login_btn).performClick();
        assertEquals("取消腾讯qq认证", ShadowToast.getTextOfLatestToast());
        // The same pattern as Weibo: cancelled with no identity, then an unbound id opens
        // registration.
        Tencent.setTestIdentity("qq-openid", "qq-token");
        login.findViewById(R.id.tencent_login_btn).performClick();
        settle();
        Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
        // The QQ token is kept in MUserManager before registration starts.
        assertEquals("qq-token", MUserManager.getInstant(login).getQQToken());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();

        type(register, R.id.phone_edt, "13912345678");
        down(true); // a request that fails starts no count-down, so a resend asks again
        register.findViewById(R.id.get_verify_btn).performClick();
        settle();
        down(false);
        // The resend now succeeds and starts a three-minute count-down shown on the button itself.
        register.findViewById(R.id.time_to_resend).performClick();
        settle();
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("3分0秒", ((TextView) register.findViewById(R.id.time_to_resend)).getText().toString());
        // A tap during the count-down only toasts the time left; no settle ran between the taps,
        // so it still reads 3分0秒.
        register.findViewById(R.id.time_to_resend).performClick();
        assertEquals("还有3分0秒", ShadowToast.getTextOfLatestToast());
        type(register, R.id.verify_code_edt, "abc");
        register.findViewById(R.id.submit_verify_btn).performClick();
        settle();
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // The test server hands back the code it last sent to this number.
        type(register, R.id.verify_code_edt, server.lastSmsCode("13912345678"));
        register.findViewById(R.id.submit_verify_btn).performClick();
        settle();
        type(register, R.id.ni_name_edt, "小新");
        type(register, R.id.new_password_edt, "pw1");
        register.findViewById(R.id.submit_user_msg).performClick();
        settle();
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // Hands RegisterActivity's result to LoginActivity as the system would, and LoginActivity
        // then completes the QQ login.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        settle();
        assertTrue(login.isFinishing());
        assertTrue(loggedIn());
        assertEquals("小新", MUserManager.getInstant(login).getUserName());

        // After logout, a fresh LoginActivity with the same QQ identity logs in as the phone
        // number registered above.
        MUserManager.getInstant(login).logout();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tencent_login_btn).performClick();
        settle();
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("13912345678", MUserManager.getInstant(again).getUserInfo().user_telephone);
    }

    @Test
    public void loginSendsTheRegistrationIdAndAnOpenedPushShowsMine() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.user_name_edt, "13800000000");
        type(login, R.id.password_edt, "123456");
        tap(login);
        settle();
        // Reads user 1 straight from the test server over HTTP to see what the login sent.
        String user = new String(new URL(AppConfig.APP_SERVER + "/user/query_by_id?user_id=1").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(user, user.contains("\"register_id\":\"\""));

        // PushReceiver reacts to this action by starting MainActivity, which is recorded as the
        // application's next started activity.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("cn.ralmenex"));
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        settle();
        // JPUSH_TO_MAIN makes the new MainActivity open on Mine, showing the logged-in user's
        // name.
        assertTrue(((RadioButton) main.findViewById(R.id.tab_mine_rad)).isChecked());
        assertEquals("小陶", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }
}
