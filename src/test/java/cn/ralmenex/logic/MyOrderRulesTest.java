package cn.ralmenex.logic;

import static org.junit.Assert.assertEquals;

import cn.ralmenex.UserTestCase;
import cn.ralmenex.entity.model.CommentToSubmit;
import cn.ralmenex.entity.model.Order;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.listener.ListCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The server's rules for cancelling and commenting the orders listed in My orders. */
public class MyOrderRulesTest extends UserTestCase {

    /** Asked for after ShopTestCase has dropped the last test's managers. */
    private static OrderManager orders() {
        return OrderManager.getInstant(RuntimeEnvironment.getApplication());
    }

    private List<OrderDetail> myOrders() throws Exception {
        final List<OrderDetail> mine = new ArrayList<OrderDetail>();
        orders().getMyOrderDetailsFromServer("1", new ListCallback<OrderDetail>() {
            @Override
            public void setData(List<OrderDetail> result) {
                mine.addAll(result);
            }
        });
        settle();
        return mine;
    }

    private int cancel(String orderId) throws Exception {
        Answer answer = new Answer();
        orders().cancelOrderFromServer(orderId, answer);
        settle();
        return answer.status;
    }

    private int comment(Order order) throws Exception {
        CommentToSubmit comment = new CommentToSubmit();
        comment.product_id = 1;
        comment.comment_content = "好";
        Answer answer = new Answer();
        CommentManager.getInstant(RuntimeEnvironment.getApplication()).submintComment(order, Collections.singletonList(comment), answer);
        settle();
        return answer.status;
    }

    @Test
    public void onlyANewOrderIsCancelled() throws Exception {
        login();
        placeOrder(3, 99);
        String placed = myOrders().get(0).order.order_id;
        assertEquals(OrderManager.ORDER_SUCCEED, cancel(placed));
        assertEquals(Order.STATE_CANCLE, myOrders().get(0).order.order_status);
        assertEquals(OrderManager.ORDER_FAILED, cancel(placed));
        assertEquals(OrderManager.ORDER_FAILED, cancel("2"));
    }

    @Test
    public void onlyADoneOrderTakesCommentsAndOnlyOnce() throws Exception {
        List<OrderDetail> mine = myOrders();
        assertEquals(CommentManager.COMMNET_FAILED, comment(mine.get(0).order));
        assertEquals(CommentManager.COMMENT_SUCCEED, comment(mine.get(1).order));
        assertEquals(Order.COMMENTED, myOrders().get(1).order.has_commented);
        assertEquals(CommentManager.COMMNET_FAILED, comment(mine.get(1).order));
    }
}
