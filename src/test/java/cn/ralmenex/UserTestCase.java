package cn.ralmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does on the account screens, for the account jobs' tests. */
public abstract class UserTestCase extends JobTestCase {
    /** Keeps the status a manager answers with. */
    public static class Answer implements StatusCallback {
        public int status = -2;

        @Override
        public void getStatus(int result) {
            status = result;
        }
    }

    /** Types into a field as a user does, the field holding the focus. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Places a new order of one product for 小陶 at address "1", as the order screen sends it. */
    protected void placeOrder(int productId, double price) throws Exception {
        OrderDetail order = new OrderDetail();
        order.order.user_id = "1";
        order.order.user_name = "小陶";
        order.order.address_id = "1";
        order.order.total_price = price;
        OrderProduct line = new OrderProduct();
        line.product_id = productId;
        line.product_num = 1;
        line.product_price = price;
        order.product_inorder_list.add(line);
        OrderManager.getInstant(RuntimeEnvironment.getApplication()).submitOrderToServer(order, NOTHING);
        settle();
    }

    /** Starts the app and opens the Mine tab. */
    protected ActivityController<MainActivity> openMine() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        main.get().findViewById(R.id.tab_mine_rad).performClick();
        settle();
        return main;
    }

    /** Opens a page of the Mine tab by its row and gives the page shown over the tab. */
    protected View openPage(MainActivity main, int row) throws Exception {
        main.findViewById(row).performClick();
        settle();
        return main.findViewById(R.id.mine_fragment_container);
    }
}
