/*
 * Runs CheckNum on a list of order lines against the server that ShopTestCase keeps, and returns
 * the Boolean it hands its callback. The task starts through GadgetUtil.executeTask, and the
 * result is read only after settle. The test also checks the toast left by each failed check: one
 * for a purchase limit, one for a server that cannot be reached.
 */
package cn.ralmenex.webserivice.processor;

import cn.ralmenex.ShopTestCase;
import static org.junit.Assert.assertEquals;

import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.listener.MSimpleCallback;
import cn.ralmenex.util.GadgetUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CheckNumTest extends ShopTestCase {
    /**
     * Takes products and counts in pairs, so check(7, 9, 1, 3) orders nine of product 7 and three
     * of product 1; an odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private Boolean check(int... productsAndNums) throws Exception {
        List<OrderProduct> lines = new ArrayList<OrderProduct>();
        for (int i = 0; i < productsAndNums.length; i += 2) {
            OrderProduct line = new OrderProduct();
            line.product_id = productsAndNums[i];
            line.product_num = productsAndNums[i + 1];
            line.product_name = "商品" + line.product_id;
            lines.add(line);
        }
        // A one-slot array, because the anonymous callback can only write through an effectively
        // final local; it stays null if the callback never runs.
        final Boolean[] ok = new Boolean[1];
        CheckNum check = new CheckNum("1", RuntimeEnvironment.getApplication(), lines);
        check.setCallback(new MSimpleCallback<Boolean>() {
            @Override
            public void setData(Boolean result) {
                ok[0] = result;
            }
        });
        GadgetUtil.executeTask(check);
        // ok[0] is read only after settle, so a null result means the callback had not run by
        // then.
        settle();
        return ok[0];
    }

    @Test
    public void overALimitStopsWithTheNumberStillAllowedAndAFailedCheckStopsToo() throws Exception {
        // product 1 has a limit of 2, and user 1 has bought one already
        assertEquals(true, check(7, 9, 1, 1));
        // Three of product 1 is over the one still allowed (limit 2, one already bought), and the
        // toast gives that remaining 1, not the limit of 2.
        assertEquals(false, check(7, 9, 1, 3));
        assertEquals("【超出限购数量】\n商品：商品1 限购1件", ShadowToast.getTextOfLatestToast());
        // With the server stopped, the check must fail rather than pass, and the toast says the
        // server cannot be reached.
        server.stop();
        assertEquals(false, check(7, 1));
        assertEquals("无法连接到服务器", ShadowToast.getTextOfLatestToast());
    }
}
