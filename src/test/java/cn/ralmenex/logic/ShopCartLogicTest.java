/*
 * Checks ShopCartLogic's local cart against the server's. A refresh keeps which lines are
 * selected, a rollback restores the server's count, and totals add the shipping-fee tier of the
 * selected subtotal. refresh re-reads user 1's cart and settles, while addToCart puts the lines on
 * the server first.
 */
package cn.ralmenex.logic;

import cn.ralmenex.ShopTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.entity.model.ServerGlobalSetting;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShopCartLogicTest extends ShopTestCase {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShopCartLogic cart = ShopCartLogic.getInstant(app);

    private void refresh() throws Exception {
        cart.updateShopcart("1", new StatusCallback() {
            @Override
            public void getStatus(int result) {
            }
        });
        settle();
    }

    @Test
    public void refreshKeepsTheSelectionAndRollbackReturnsToTheServersCount() throws Exception {
        // logged out, so the cart is first read by the refresh below, as on a fresh start
        addToCart(app, 7, 2);
        refresh();
        cart.selectProduct(7, true);
        cart.changeNumber(7, 5);
        // The local count goes from 2 to 5, then back to the server's 2.
        cart.backToServerProductNumber();
        assertEquals(2, cart.getProductNum(7));
        refresh();
        // The refresh rebuilds the lines, but the selection survives it.
        assertTrue(cart.itemAt(0).isSelected);
    }

    @Test
    public void totalsCountSelectedLinesWithTheFeeOfTheirSubtotal() throws Exception {
        // The fee tiers come with the global settings, so they are loaded before any total is
        // read.
        GlobalSettingManager.getInstant(app).getGlobalSettingFromServer(new ListCallback<ServerGlobalSetting>() {
            @Override
            public void setData(List<ServerGlobalSetting> result) {
            }
        });
        addToCart(app, 11, 1);
        addToCart(app, 27, 1);
        refresh();
        cart.selectProduct(11, true);
        // the 49 tier starts at 49 itself
        assertEquals(49.0, cart.getToAccountMoney(), 0);
        assertEquals(54.0, cart.getToAccountAllMoney(), 0);
        cart.addOneItem(11);
        cart.selectProduct(27, true);
        // Two of product 11 and one of product 27 give 98 + 9.9 = 107.9, above the 99
        // free-shipping line, so no fee is added.
        assertEquals(107.9, cart.getToAccountAllMoney(), 0);
        assertEquals(3, cart.getAllSelectedProductNumber());
        cart.selectProduct(11, false);
        // With only product 27 selected, 9.9 plus a fee of 10 gives 19.9, and only its line is
        // handed on for the order.
        assertEquals(19.9, cart.getToAccountAllMoney(), 0);
        List<OrderProduct> lines = cart.getToAccountProduct();
        assertEquals(1, lines.size());
        assertEquals(9.9, lines.get(0).product_price, 0);
    }
}
