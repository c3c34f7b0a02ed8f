package shopserver;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.ShopTestCase;
import cn.ralmenex.constant.UrlConstant;
import cn.ralmenex.entity.model.Product;
import cn.ralmenex.webserivice.response.GoodsByConditionResponse;

import java.util.List;

import org.junit.Test;

/** The server's side of the product list: pages of page_size from page_num 1, sorted by order_name. */
public class ProductQueryTest extends ShopTestCase {
    private static GoodsByConditionResponse category(String level, String page, String order) throws Exception {
        return call(UrlConstant.GET_PRODUCT_BY_TYPE, GoodsByConditionResponse.class, "product_cataloge", "3",
                "type_level", level, "page_num", page, "page_size", "20", "order_name", order);
    }

    @Test
    public void pagesEndAfterTheLastAndBadQueriesFail() throws Exception {
        GoodsByConditionResponse second = category("1", "2", "product_name asc");
        assertEquals(0, second.getStatus());
        assertEquals(2, second.product_list.size());
        assertEquals(2, second.page_sum);
        assertEquals(0, category("1", "3", "product_name asc").product_list.size());
        assertEquals(1, category("1", "0", "product_name asc").getStatus());
        assertEquals(1, category("4", "1", "product_name asc").getStatus());
        assertEquals(1, category("1", "1", "price asc").getStatus());
    }

    @Test
    public void sortsByTheColumnEitherWay() throws Exception {
        String[][] orders = {{"taoyx_price desc", "2", "6"}, {"taoyx_price asc", "6", "2"}, {"product_count asc", "5", "1"}};
        for (String[] order : orders) {
            List<Product> products = call(UrlConstant.GET_PRODUCT_BY_KEYWORD, GoodsByConditionResponse.class,
                    "keyword", "车厘子", "page_num", "1", "page_size", "20", "order_name", order[0]).product_list;
            assertEquals(order[0], order[1] + "," + order[2], products.get(0).product_id + "," + products.get(5).product_id);
        }
    }
}
