package cn.ralmenex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.activity.MainActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The account jobs chain requests (one answer starts the next), so they wait on a count of the
 * requests the app has started and not yet answered, which a request's thread can't hide.
 */
public abstract class UserTestCase extends ShopTestCase {
    protected static final StatusCallback NOTHING = new StatusCallback() {
        @Override
        public void getStatus(int status) {
        }
    };
    private final AtomicInteger running = new AtomicInteger();

    /** Keeps the status a manager answers with. */
    public static class Answer implements StatusCallback {
        public int status = -2;

        @Override
        public void getStatus(int result) {
            status = result;
        }
    }

    @Before
    public void countRequests() {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable request) {
                running.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            request.run();
                        } finally {
                            running.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Waits until every request the app started has been answered on the main thread. */
    protected void done() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Types into a field as a user does, the field holding the focus. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Logs the seed's user 小陶 in, as a saved login does at the start. */
    protected void login() throws Exception {
        MUserManager.getInstant(RuntimeEnvironment.getApplication()).login("13800000000", "123456", false, NOTHING);
        done();
        assertTrue(MUserManager.getInstant(RuntimeEnvironment.getApplication()).getLoginState());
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
        done();
    }

    /** Starts the app and opens the Mine tab. */
    protected ActivityController<MainActivity> openMine() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        done();
        main.get().findViewById(R.id.tab_mine_rad).performClick();
        done();
        return main;
    }

    /** Opens a page of the Mine tab by its row and gives the page shown over the tab. */
    protected View openPage(MainActivity main, int row) throws Exception {
        main.findViewById(row).performClick();
        done();
        return main.findViewById(R.id.mine_fragment_container);
    }
}
