/*
 * Walks the cart and order screens under Robolectric after logging in. The first test selects,
 * edits, deletes and checks out cart lines while checking the totals line. The second places an
 * order to a newly added address at a booked time and reads it back from the server. Both build
 * each next screen from the intent the last one started, and call settle to let server replies
 * land before checking.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.ralmenex.entity.model.Address;
import cn.ralmenex.entity.model.Order;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.AddressManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.logic.ShopCartLogic;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.SendOrderActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CartOrderJobsTest extends JobTestCase {
    /** Logs in on a started app, fills the cart and opens the Cart tab. */
    private static MainActivity openCart(int... productsAndNums) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        login();
        // Arguments come in pairs of product id and count, so 7, 1, 27, 2 adds one of product 7
        // and two of product 27.
        for (int i = 0; i < productsAndNums.length; i += 2) {
            addToCart(main, productsAndNums[i], productsAndNums[i + 1]);
        }
        main.findViewById(R.id.tab_shopcart_rad).performClick();
        settle();
        return main;
    }

    /**
     * The price, ship-fee and checkout-button texts joined together, for example ￥49.9 then
     * （运费10.0） then 结算(1).
     */
    private static String totals(MainActivity main) {
        return text(screen(main), R.id.shopcart_all_money) + text(screen(main), R.id.ship_fee_tip)
                + text(screen(main), R.id.shopcart_account_btn);
    }

    @Test
    public void cartSelectsEditsSavesDeletesAndChecksLimitsBeforeTheOrder() throws Exception {
        MainActivity main = openCart(7, 1, 1, 1, 27, 2);
        ListView list = (ListView) main.findViewById(R.id.shopcart_goods_list);
        assertEquals(3, list.getChildCount());
        assertEquals("智利车厘子 JJ级 1kg", text(list.getChildAt(0), R.id.goods_name));
        // Nothing is selected at first, so the total, the fee and the count are all zero.
        assertEquals("￥0.0（运费0.0）结算(0)", totals(main));

        list.getChildAt(1).findViewById(R.id.shopcart_checkbox).performClick();
        // Selecting the 49.9 line alone carries a 10.0 fee. Selecting all reaches 148.7 with no
        // fee, and the count is in pieces: 1 + 1 + 2 = 4.
        assertEquals("￥49.9（运费10.0）结算(1)", totals(main));
        main.findViewById(R.id.shopcart_select_all).performClick();
        assertEquals("￥148.7（运费0.0）结算(4)", totals(main));

        main.findViewById(R.id.shopcart_edit).performClick();
        // Row 0 is limited to one piece, so the plus tap is refused with a toast and the count
        // stays 1件.
        list.getChildAt(0).findViewById(R.id.num_picker_more).performClick();
        settle();
        assertEquals("【超出限购数量】\n商品：智利车厘子 JJ级 1kg 限购1件", ShadowToast.getTextOfLatestToast());
        assertEquals("1件", text(list.getChildAt(0), R.id.goods_count));
        // Row 2 drops from two pieces to one: 148.7 − 138.8 = 9.9 per piece, and the count falls
        // to 3.
        list.getChildAt(2).findViewById(R.id.num_picker_less).performClick();
        assertEquals("￥138.8（运费0.0）结算(3)", totals(main));
        // A second tap on edit saves the changes to the server.
        main.findViewById(R.id.shopcart_edit).performClick();
        settle();
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
        // the list is read back from the server after saving
        assertEquals("1件", text(list.getChildAt(2), R.id.goods_count));

        // A long press asks to delete the line; the dialog's negative button is the one that
        // confirms.
        assertTrue(list.getChildAt(2).performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除商品：有机菠菜 500g？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getChildCount());
        // Removing row 2's last 9.9 piece leaves 138.8 − 9.9 = 128.9 over two pieces.
        assertEquals("￥128.9（运费0.0）结算(2)", totals(main));

        main.findViewById(R.id.shopcart_account_btn).performClick();
        settle();
        assertEquals(SendOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Checkout hands the selected total to OrderManager for SendOrderActivity.
        assertEquals(128.9, OrderManager.getInstant(main).getTotalPrice(), 0);
    }

    /** Books the order for the day at hour:00 in the send-time picker. */
    private static void book(SendOrderActivity order, Calendar day, int hour) throws Exception {
        // Opens the send-time dialog, whose view holds a DatePicker and then a TimePicker in its
        // first child.
        order.findViewById(R.id.order_send_time_value).performClick();
        settle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setCurrentHour(hour);
        ((TimePicker) pickers.getChildAt(1)).setCurrentMinute(0);
        // The positive button applies the choice, which the activity checks against the present
        // time.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void orderGoesToAPickedAddressAtABookedTimeAndShowsInMyOrders() throws Exception {
        // A second address is added straight on the server, with a callback that ignores the
        // result.
        MainActivity main = openCart(7, 1, 27, 1);
        Address other = new Address();
        other.user_id = "1";
        other.receiver_name = "老王";
        other.receiver_telephone = "13900000000";
        other.receiver_fixed_phone = "";
        other.receiver_area = "海淀区";
        other.receiver_address = "中关村 1 号";
        AddressManager.getInstant(main).addAddressToServer(other, new StatusCallback() {
            @Override
            public void getStatus(int result) {
            }
        });
        ListView cart = (ListView) main.findViewById(R.id.shopcart_goods_list);
        cart.getChildAt(0).findViewById(R.id.shopcart_checkbox).performClick();
        main.findViewById(R.id.shopcart_account_btn).performClick();
        settle();

        ActivityController<SendOrderActivity> controller = Robolectric.buildActivity(SendOrderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        SendOrderActivity order = controller.get();
        settle();
        // The order screen opens on 小陶's address.
        assertEquals("小陶", text(screen(order), R.id.order_address_user_name));

        order.findViewById(R.id.address_div).performClick();
        // Pausing and stopping the order screen while the picker runs, then restarting it
        // afterwards, mirrors a real return; the screen then shows the chosen address, as the
        // check below confirms.
        controller.pause().stop();
        MainActivity pick = Robolectric.buildActivity(MainActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        settle();
        ListView addresses = (ListView) pick.findViewById(R.id.address_list);
        // Row 1 is the address added above, and choosing it finishes the picker.
        addresses.performItemClick(addresses.getChildAt(1), 1, 1);
        assertTrue(pick.isFinishing());
        controller.restart().resume();
        settle();
        assertEquals("老王", text(screen(order), R.id.order_address_user_name));

        order.findViewById(R.id.order_type_value).performClick();
        // Item 1 of the type list is booked delivery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("预约配送", text(screen(order), R.id.order_type_value));
        Calendar tomorrow = Calendar.getInstance(Locale.CHINA);
        // Midnight today is already past, so the booking is refused.
        book(order, tomorrow, 0);
        assertEquals("预约时间必须晚于当前时间", ShadowToast.getTextOfLatestToast());
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A day later at 10:00 is accepted and shown as the date plus 10时00分.
        book(order, tomorrow, 10);
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(tomorrow.getTime()) + "10时00分",
                text(screen(order), R.id.order_send_time_value));
        ((EditText) order.findViewById(R.id.order_invoice_title)).setText("公司");

        order.findViewById(R.id.submit_order_btn).performClick();
        settle();
        assertEquals("订单提交成功", ShadowToast.getTextOfLatestToast());
        Intent done = shadowOf(order).getNextStartedActivity();
        MainActivity mine = Robolectric.buildActivity(MainActivity.class, done).setup().get();
        settle();
        ListView orders = (ListView) mine.findViewById(R.id.my_order_listview);
        // Row 0 carries a 10.0 fee on a 49.9 total, the same fee a lone 49.9 selection got in the
        // cart test.
        assertEquals(3, orders.getAdapter().getCount());
        assertEquals("￥10.0", text(orders.getChildAt(0), R.id.send_fee_content));
        assertEquals("￥49.9", text(orders.getChildAt(0), R.id.all_money_content));
        // the ordered line left the cart, the other stays
        assertEquals(1, ShopCartLogic.getInstant(mine).getCount());
        assertEquals(27, ShopCartLogic.getInstant(mine).itemAt(0).product_id);

        // A one-slot array lets the anonymous callback hand its list out; settle must run before
        // the list is read.
        final List<OrderDetail>[] placed = new List[1];
        OrderManager.getInstant(mine).getMyOrderDetailsFromServer("1", new ListCallback<OrderDetail>() {
            @Override
            public void setData(List<OrderDetail> result) {
                placed[0] = result;
            }
        });
        settle();
        Order sent = placed[0].get(0).order;
        // The server stored the picked address id, delivery type 1 from the second type item, the
        // invoice title, 无 as the remark since none was typed, and product 7 as the ordered line.
        assertEquals("100", sent.address_id);
        assertEquals(1, sent.deliver_type);
        assertEquals("公司", sent.invoice_title);
        assertEquals("无", sent.order_remark);
        assertEquals(7, placed[0].get(0).product_list.get(0).product_id);
    }
}
