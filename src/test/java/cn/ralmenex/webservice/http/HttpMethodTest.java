package cn.ralmenex.webservice.http;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.entity.http.SendEntity;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpMethodTest {
    /** Request parameters from name, value pairs, as the app builds them. */
    private static List<SendEntity> params(String... pairs) {
        List<SendEntity> params = new ArrayList<SendEntity>();
        for (int i = 0; i < pairs.length; i += 2) {
            SendEntity param = new SendEntity();
            param.setParaName(pairs[i]);
            param.setContenBody(pairs[i + 1]);
            params.add(param);
        }
        return params;
    }

    @Test
    public void getPutsEncodedParametersInTheQuery() {
        HttpRequestBase request = HttpMethod.GET.getHttpRequestBase(URI.create("http://127.0.0.1/product/query_by_keyword"),
                null, params("keyword", "苹果 a", "page_num", "2"));
        assertEquals("http://127.0.0.1/product/query_by_keyword?keyword=%E8%8B%B9%E6%9E%9C+a&page_num=2",
                request.getURI().toString());
    }

    @Test
    public void postWithoutBodySendsUtf8Form() throws Exception {
        HttpPost request = (HttpPost) HttpMethod.POST.getHttpRequestBase(URI.create("http://127.0.0.1/user/login"),
                null, params("user_telephone", "13800000000", "user_password", "密码"));
        assertEquals("user_telephone=13800000000&user_password=%E5%AF%86%E7%A0%81",
                EntityUtils.toString(request.getEntity()));
    }
}
