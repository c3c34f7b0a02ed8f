package shopserver;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.ShopTestCase;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.model.ShopCartItem;
import cn.ralmenex.webserivice.response.BaseServerResponse;
import cn.ralmenex.webserivice.response.MyOrderResponse;
import cn.ralmenex.webserivice.response.ShopcartResponse;
import cn.ralmenex.webserivice.response.UserOutLimitationResponse;
import cn.ralmenex.webserivice.response.UserRegisterResponse;


import org.junit.Test;

/** The cart, limit and order rules of the shop-server replacement, called as the app calls them. */
public class ShopServerTest extends ShopTestCase {
    private static int status(UrlConstant url, String... pairs) throws Exception {
        return call(url, BaseServerResponse.class, pairs).getStatus();
    }

    private static String cart() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (ShopCartItem item : call(UrlConstant.GET_SHOPCART, ShopcartResponse.class, "user_id", "1", "page_num", "1",
                "page_size", "10").cart_list) {
            lines.append(item.product_id).append('x').append(item.product_num).append(' ');
        }
        return lines.toString().trim();
    }

    private static int left(String productId, int num) throws Exception {
        return call(UrlConstant.GET_USER_PRODUCT_LIMITATION, UserOutLimitationResponse.class, "user_id", "1",
                "product_id", productId, "num", "" + num).limitation;
    }

    private static int order(String userId, String productId, int num) throws Exception {
        return status(UrlConstant.SEND_MY_ORDER, "user_id", userId, "user_name", "小陶", "address_id", "1",
                "ship_price", "10.0", "total_price", "99.0", "deliver_type", "0", "deliver_time", "0",
                "order_remark", "无", "invoice_title", "无",
                "product_list", "[{\"product_id\":" + productId + ",\"product_num\":" + num + ",\"product_price\":89.0}]");
    }

    @Test
    public void cartLinesTakeTheNumberSentAndOnlyListedLinesAreDeleted() throws Exception {
        String item = "{\"user_id\":\"1\",\"product_id\":\"%s\",\"product_num\":\"%s\"}";
        assertEquals(0, status(UrlConstant.CART_ADD_UPDATE_MULTI, "cart_list", "[" + String.format(item, 7, 2) + "]"));
        assertEquals(0, status(UrlConstant.CART_ADD_UPDATE_MULTI, "cart_list",
                "[" + String.format(item, 7, 3) + "," + String.format(item, 27, 1) + "]"));
        assertEquals("7x3 27x1", cart());
        assertEquals(1, status(UrlConstant.CART_ADD_UPDATE_MULTI, "cart_list", "[" + String.format(item, 7, -1) + "]"));
        assertEquals(0, status(UrlConstant.CART_DELETE_MULTI, "cart_list", "[{\"user_id\":\"1\",\"product_id\":\"7\"}]"));
        assertEquals("27x1", cart());
    }

    @Test
    public void limitsCountTheUsersOrdersButNotCancelledOnes() throws Exception {
        // product 1: limit 2, one bought in order 1
        assertEquals(0, left("1", 1));
        assertEquals(-1, left("1", 2));
        assertEquals(0, left("7", 99));
        assertEquals(0, order("1", "1", 1));
        assertEquals(-1, left("1", 1));
        String placed = call(UrlConstant.GET_MY_ORDER, MyOrderResponse.class, "user_id", "1").order_list.get(0).order.order_id;
        assertEquals(0, status(UrlConstant.CANCEL_MY_ORDER, "order_id", placed));
        assertEquals(0, left("1", 1));
    }

    @Test
    public void anOrderNeedsItsUsersAddressAndAPositiveNumber() throws Exception {
        String other = call(UrlConstant.USER_REGISTER, UserRegisterResponse.class, "user_telephone", "13900000001",
                "user_name", "小李", "user_password", "654321").user_id;
        assertEquals(1, order(other, "7", 1));
        assertEquals(1, order("1", "7", 0));
        assertEquals(2, call(UrlConstant.GET_MY_ORDER, MyOrderResponse.class, "user_id", "1").order_list.size());
    }
}
