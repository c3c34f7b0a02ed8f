/*
 * Submits orders through SendOrderActivity and checks the tip that the server's refusal produces.
 * The order is built in the OrderManager singleton from the cart's selected lines. One value at a
 * time is then put out of step with the server, so successive submits meet a wrong fee, a wrong
 * price and a line gone from the cart.
 */
package cn.ralmenex.ui.activity;

import cn.ralmenex.ShopTestCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import cn.ralmenex.R;
import cn.ralmenex.entity.model.ServerGlobalSetting;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.logic.GlobalSettingManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.logic.ShopCartLogic;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SendOrderActivityTest extends ShopTestCase {
    /** Submits the order as it stands and gives the tip shown. */
    private String submit() throws Exception {
        SendOrderActivity activity = Robolectric.buildActivity(SendOrderActivity.class).setup().get();
        settle();
        activity.findViewById(R.id.submit_order_btn).performClick();
        settle();
        // The screen finishes after a submit whether it succeeded or failed.
        assertTrue(activity.isFinishing());
        // The tip comes in a custom toast view and is read from its toast_text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void aChangedShipFeeOrPriceFailsTheOrderWithItsTip() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        login();
        GlobalSettingManager.getInstant(app).getGlobalSettingFromServer(new ListCallback<ServerGlobalSetting>() {
            @Override
            public void setData(List<ServerGlobalSetting> result) {
            }
        });
        addToCart(app, 7, 1);
        ShopCartLogic.getInstant(app).selectProduct(7, true);
        OrderManager order = OrderManager.getInstant(app);
        order.setProductList(ShopCartLogic.getInstant(app).getToAccountProduct());
        // the cart showed 5 where the fee for 39.9 is 10
        order.setShipPrice(5);
        order.setTotalPrice(44.9);
        // The fee mismatch is reported on its own line before the failure line.
        assertEquals("【邮费发生变动，请重新确认邮费】\n订单提交失败", submit());

        order.setShipPrice(10);
        order.setTotalPrice(40);
        // Fee and total now agree at 30 + 10, but the line says 30 against the server's 39.9, so
        // the price tip names the product with both prices.
        order.getOrderDetail().product_inorder_list.get(0).product_price = 30.0;
        assertEquals("【价格变动提醒，请确认新价格】\n<美国华盛顿蛇果 6个装>原价：30.0; 现价：39.9\n订单提交失败", submit());
        // The failed order leaves the cart line in place.
        assertEquals(1, ShopCartLogic.getInstant(app).getCount());

        // the line left the cart meanwhile, as from another phone
        ShopCartLogic.getInstant(app).handleRemove(NOTHING);
        settle();
        // With the cart emptied on the server, only the bare failure line comes back.
        assertEquals("订单提交失败", submit());
    }
}
