/*
 * Checks how HttpMethod turns SendEntity name and value pairs into Apache HttpClient requests. GET
 * puts them form-encoded as UTF-8 in the query, and POST with no body sends them as a form entity.
 * The last test points AppConfig.APP_SERVER at a one-shot server on a loopback socket. It checks
 * that WebServiceManager.getServerResponse reports a 404 as an HttpException and closes its
 * connection once answered.
 */
package cn.ralmenex.webservice.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.http.SendEntity;
import cn.ralmenex.exception.http.HttpException;
import cn.ralmenex.webserivice.response.BaseServerResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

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
        // An odd number of arguments throws ArrayIndexOutOfBoundsException; params() with none
        // gives an empty list.
        for (int i = 0; i < pairs.length; i += 2) {
            SendEntity param = new SendEntity();
            param.setParaName(pairs[i]);
            param.setContentBody(pairs[i + 1]);
            params.add(param);
        }
        return params;
    }

    @Test
    public void getPutsEncodedParametersInTheQuery() {
        // The space becomes + and each Chinese character becomes three %-escaped UTF-8 bytes, with
        // the parameters kept in the order given.
        HttpRequestBase request = HttpMethod.GET.getHttpRequestBase(URI.create("http://127.0.0.1/product/query_by_keyword"),
                null, params("keyword", "苹果 a", "page_num", "2"));
        assertEquals("http://127.0.0.1/product/query_by_keyword?keyword=%E8%8B%B9%E6%9E%9C+a&page_num=2",
                request.getURI().toString());
    }

    @Test
    public void postWithoutBodySendsUtf8Form() throws Exception {
        HttpPost request = (HttpPost) HttpMethod.POST.getHttpRequestBase(URI.create("http://127.0.0.1/user/login"),
                null, params("user_telephone", "13800000000", "user_password", "密码"));
        // 密码 comes back as six %-escaped UTF-8 bytes, the same encoding the GET test expects in
        // its query.
        assertEquals("user_telephone=13800000000&user_password=%E5%AF%86%E7%A0%81",
                EntityUtils.toString(request.getEntity()));
    }

    @Test
    public void aCallClosesItsConnectionOnceAnswered() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
        // call; the try closes the socket even when an assertion fails.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // APP_SERVER is static, so it still points at this closed port after the test.
            AppConfig.APP_SERVER = "http://127.0.0.1:" + listener.getLocalPort();
            // The server answers on another thread, because getServerResponse holds the test
            // thread until it returns or throws.
            CompletableFuture<Integer> afterReply = CompletableFuture.supplyAsync(() -> {
                try (Socket connection = listener.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                            StandardCharsets.ISO_8859_1));
                    // Reads header lines up to the blank line that ends them; if the client closes
                    // early, readLine gives null, the call throws, and the future gives -2.
                    while (!request.readLine().isEmpty()) {
                    }
                    // An empty 404, so once the headers are read the client has nothing more to
                    // wait for.
                    connection.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                    // Waits at most five seconds for the client to hang up; a timeout throws and
                    // makes the future give -2.
                    connection.setSoTimeout(5000);
                    // -1 means the client closed its end; any byte means it sent more on the same
                    // connection.
                    return request.read();
                } catch (Exception e) {
                    // -2 marks any failure on the server side, so it can never pass for the -1 the
                    // test expects.
                    return -2;
                }
            });
            try {
                WebServiceManager.getServerResponse(UrlConstant.GET_TYPE, null, params(), BaseServerResponse.class);
            } catch (HttpException e) {
                // get blocks until the server thread ends, so the close is checked after the
                // exception has come back.
                assertEquals(-1, (int) afterReply.get()); // the app hung up
                return;
            }
            // Reached only when getServerResponse returns normally for the 404.
            fail("a 404 is not an answer");
        }
    }
}
