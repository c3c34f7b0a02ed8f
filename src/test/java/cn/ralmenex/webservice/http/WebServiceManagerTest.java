package cn.ralmenex.webservice.http;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.ShopTestCase;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.webserivice.response.UserDetailResponse;

import org.junit.Test;

public class WebServiceManagerTest extends ShopTestCase {
    @Test
    public void loginParsesTheServersUser() throws Exception {
        UserDetailResponse response = call(UrlConstant.LOGIN, UserDetailResponse.class,
                "user_telephone", "13800000000", "user_password", "123456");

        assertEquals(0, response.getStatus());
        assertEquals("1", response.user.user_id);
        assertEquals("小陶", response.user.user_name);
    }
}
