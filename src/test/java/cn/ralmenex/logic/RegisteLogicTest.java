/*
 * Checks RegisteLogic's answers. A second SMS code request for the same telephone is held back
 * until the countdown ends, and registering a telephone the server already knows reports a
 * duplicate. ask requests a code and returns the status once settled.
 */
package cn.ralmenex.logic;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.UserTestCase;
import cn.ralmenex.entity.model.MUser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisteLogicTest extends UserTestCase {

    private final RegisteLogic logic = new RegisteLogic(RuntimeEnvironment.getApplication());

    private int ask(String telephone) throws Exception {
        Answer answer = new Answer();
        logic.requestVerifyCodeFromServer(telephone, answer);
        settle();
        return answer.status;
    }

    @Test
    public void aTelephoneWaitsForTheCountDownBeforeAnotherSmsCode() throws Exception {
        assertEquals(0, ask("13912345678"));
        // The repeat comes straight after the first, inside the countdown, and it also shows a
        // waiting toast.
        assertEquals(RegisteLogic.VERIFY_CODE_WAIT, ask("13912345678"));
        assertEquals("请等待倒计时结束后重新请求", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerPassesOnTheServersRefusalOfATelephoneAlreadyRegistered() throws Exception {
        MUser user = new MUser();
        user.user_telephone = "13800000000";
        user.user_name = "新人";
        user.user_password = "pw";
        Answer answer = new Answer();
        logic.submitRegister(user, answer);
        settle();
        // 13800000000 belongs to seed user 1, so the server refuses it and the logic passes that
        // on as REGISTER_DUPLICATE.
        assertEquals(RegisteLogic.REGISTER_DUPLICATE, answer.status);
    }
}
