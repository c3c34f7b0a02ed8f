package cn.ralmenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import cn.ralmenex.config.AppConfig;
import cn.ralmenex.constant.IntentConstant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Runs the app against a fresh shop-server replacement on loopback. The app's managers are
 * process-wide singletons that hold the Context they were first given, and Robolectric keeps
 * static state from one test to the next while it gives each test a new application: they are
 * dropped before each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {
    private static final String[] SINGLETONS = {"logic.MUserManager", "logic.OrderManager", "logic.NoticeManager",
            "logic.AddressManager", "logic.EventManager", "logic.CollectionManager", "logic.CommentManager",
            "logic.HotSearchManager", "logic.ShopCartLogic", "logic.ProductManager", "logic.GlobalSettingManager",
            "logic.GrouponManager", "logic.FeedBackManager", "logic.FlashTimeSaleManager",
            "logic.ThirdPlatformManager", "data.provider.DatabaseManager", "data.provider.DataBaseHelper"};

    protected ShopServer server;

    @Before
    public void startShop() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("cn.ralmenex." + name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        IntentConstant.ORDER_VIEW_ADDRESS = false;
        IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = false;
        IntentConstant.ORDER_DONE_TO_MY_ORDER = false;
        IntentConstant.JPUSH_TO_MAIN = false;
        server = ShopServer.start(0);
        AppConfig.APP_SERVER = "http://127.0.0.1:" + server.getPort();
        AppConfig.APP_SERVER_IMAGE = AppConfig.APP_SERVER + "/images/";
    }

    @After
    public void stopShop() {
        server.stop();
    }

    /**
     * Runs the main thread's due work while the requests run on their threads, until the
     * condition holds (10 s at most).
     */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting");
    }

    /** Waits until no request is running or queued and the main thread has nothing due. */
    protected static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }
}
