/*
 * Checks two MUserManager rules against the server. A later login without remember-me wipes what
 * an earlier one remembered. Changing user info to a telephone that another account holds is
 * refused, and the local user is left unchanged.
 */
package cn.ralmenex.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ralmenex.UserTestCase;
import cn.ralmenex.data.provider.DatabaseManager;
import cn.ralmenex.entity.model.MUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MUserManagerTest extends UserTestCase {

    /** Asked for after ShopTestCase has dropped the last test's managers. */
    private static MUserManager users() {
        return MUserManager.getInstant(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aLoginWithoutRememberMeForgetsTheRememberedOne() throws Exception {
        DatabaseManager saved = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        users().login("13800000000", "123456", true, NOTHING);
        settle();
        // Remembered: the local database keeps the password for this telephone.
        assertEquals("123456", saved.getSimpleUser("13800000000").mPsd);
        users().login("13800000000", "123456", false, NOTHING);
        settle();
        // Without remember-me the saved password goes null, and the account in the taoyx
        // preferences becomes an empty string rather than being removed, since a removal would
        // yield the null default.
        assertNull(saved.getSimpleUser("13800000000").mPsd);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("taoyx", 0).getString("user_account", null));
    }

    @Test
    public void aTelephoneAnotherUserHoldsCannotBeTakenOver() throws Exception {
        MUser other = new MUser();
        other.user_telephone = "13911110000";
        other.user_name = "别人";
        other.user_password = "pw";
        // Registers a second user holding 13911110000 before logging in as user 1.
        new RegisteLogic(RuntimeEnvironment.getApplication()).submitRegister(other, NOTHING);
        settle();
        login();
        MUser change = new MUser();
        change.user_name = "小陶";
        change.user_password = "";
        change.user_avatar = "avatar.png";
        change.user_telephone = "13911110000";
        Answer answer = new Answer();
        users().changeUserInfoToServer(change, answer);
        settle();
        // The server answers USER_FAILED, and the cached info keeps the old telephone because the
        // refused change was not applied locally.
        assertEquals(MUserManager.USER_FAILED, answer.status);
        assertEquals("13800000000", users().getUserInfo().user_telephone);
    }
}
