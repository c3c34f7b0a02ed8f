package cn.ralmenex.webservice.http;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.webserivice.response.UserDetailResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebServiceManagerTest {

    private ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        AppConfig.APP_SERVER = "http://127.0.0.1:" + server.getPort();
        AppConfig.APP_SERVER_IMAGE = AppConfig.APP_SERVER + "/images/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static SendEntity param(String name, String value) {
        SendEntity entity = new SendEntity();
        entity.setParaName(name);
        entity.setContenBody(value);
        return entity;
    }

    @Test
    public void loginParsesTheServersUser() throws Exception {
        List<SendEntity> params = new ArrayList<SendEntity>();
        params.add(param("user_telephone", "13800000000"));
        params.add(param("user_password", "123456"));

        UserDetailResponse response = WebServiceManager.getServerResponse(UrlConstant.LOGIN, null, params,
                UserDetailResponse.class);

        assertEquals(0, response.getStatus());
        assertEquals("1", response.user.user_id);
        assertEquals("小陶", response.user.user_name);
    }
}
