/*
 * Gives every shop test the same footing. startShop clears the app's static state, routes the
 * app's AsyncTasks through a counting executor, starts the server and aims AppConfig at its port;
 * stopShop shuts the server after the test. waitUntil and settle pump the main looper until work
 * is done, and login and addToCart build on settle to reach a known state before a test acts. down
 * switches the app between the live server path and a dead one.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ShopCartLogic;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shopserver.ShopServer;

/**
 * Runs the app against a fresh shop-server replacement on loopback. The app's managers are
 * process-wide singletons that hold the Context they were first given, and Robolectric keeps
 * static state from one test to the next while it gives each test a new application: they are
 * dropped before each test, as a new process would have them. The app's requests (AsyncTasks)
 * are counted from the moment they are started, so a wait can't miss one that a pool thread has
 * not yet picked up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    /**
     * Class names under cn.ralmenex whose static self-typed fields hold the instance; a manager
     * left off this list would carry one test's Context and data into the next.
     */
    private static final String[] SINGLETONS = {"logic.MUserManager", "logic.OrderManager", "logic.NoticeManager",
            "logic.AddressManager", "logic.EventManager", "logic.CollectionManager", "logic.CommentManager",
            "logic.HotSearchManager", "logic.ShopCartLogic", "logic.ProductManager", "logic.GlobalSettingManager",
            "logic.GrouponManager", "logic.FeedBackManager", "logic.FlashTimeSaleManager",
            "logic.ThirdPlatformManager", "data.provider.DatabaseManager", "data.provider.DataBaseHelper"};

    /**
     * A callback that ignores the status, for calls whose effect is checked some other way.
     */
    protected static final StatusCallback NOTHING = new StatusCallback() {
        @Override
        public void getStatus(int status) {
        }
    };
    /**
     * Counts requests started and not yet finished. It is raised on the caller's thread before the
     * handoff and lowered in a finally, so a request that throws still counts as done.
     */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    protected ShopServer server;

    @Before
    public void startShop() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("cn.ralmenex." + name);
            for (Field field : type.getDeclaredFields()) {
                // Only static fields typed as the class itself are nulled; constants and other
                // statics keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Static navigation flags that one test may leave raised and the next would otherwise
        // read.
        IntentConstant.ORDER_VIEW_ADDRESS = false;
        IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = false;
        IntentConstant.ORDER_DONE_TO_MY_ORDER = false;
        IntentConstant.JPUSH_TO_MAIN = false;
        // Reset so that a count left over by the last test can't hold settle open.
        RUNNING.set(0);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable request) {
                RUNNING.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            request.run();
                        } finally {
                            RUNNING.decrementAndGet();
                        }
                    }
                });
            }
        });
        // Port 0 lets the system pick a free port, which is read back through getPort.
        server = ShopServer.start(0);
        AppConfig.APP_SERVER = "http://127.0.0.1:" + server.getPort();
        // down later changes only APP_SERVER, so this image base stays on the live path.
        AppConfig.APP_SERVER_IMAGE = AppConfig.APP_SERVER + "/images/";
    }

    @After
    public void stopShop() {
        server.stop();
    }

    /** While down, the app's requests reach a path the server doesn't serve and fail, as on a network error. */
    protected void down(boolean down) {
        AppConfig.APP_SERVER = "http://127.0.0.1:" + server.getPort() + (down ? "/down" : "");
    }

    /**
     * Runs the main thread's due work while the requests run on their threads, until the
     * condition holds (10 s at most).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Uses a wall-clock deadline rather than a count of rounds, so slow request threads get
        // the full 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling first lets callbacks posted by finished requests run before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // A short sleep leaves the request threads room to run between rounds.
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Waits until every request the app started is answered and the main thread has nothing due. */
    protected static void settle() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: a zero count alone can miss results still queued on the
                // main thread, and an idle looper alone can miss requests in flight.
                return RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Logs the seed's user 1 (小陶) in, as LoginActivity does, without remembering the login. */
    protected static void login() throws Exception {
        // The false argument leaves no remembered login behind; the assertion fails the test at
        // once if the server refused it.
        MUserManager.getInstant(RuntimeEnvironment.getApplication()).login("13800000000", "123456", false, NOTHING);
        settle();
        assertTrue(MUserManager.getInstant(RuntimeEnvironment.getApplication()).getLoginState());
    }

    /** Puts num more of a product in user 1's cart, as the product detail's add button does. */
    protected static void addToCart(Context context, int productId, int num) throws Exception {
        // The value stays -2 if the callback never runs, so the assertion below also catches a
        // missing answer.
        final int[] status = {-2};
        ShopCartLogic.getInstant(context).addShopcartOnServer(productId, num, "1", new StatusCallback() {
            @Override
            public void getStatus(int result) {
                status[0] = result;
            }
        });
        settle();
        assertEquals(ShopCartLogic.SHOPCART_SUCCEED, status[0]);
    }
}
