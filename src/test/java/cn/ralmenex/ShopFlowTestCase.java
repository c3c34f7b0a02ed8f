package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.ShopCartLogic;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * ShopTestCase that counts the app's requests itself: settle() reads the pool's active threads,
 * which miss a request a callback has just handed to a pool thread that is still waking, so a
 * chain of requests (the cart's refresh, update and reload) can outrun it on a busy machine.
 */
public abstract class ShopFlowTestCase extends ShopTestCase {
    private static final AtomicInteger RUNNING = new AtomicInteger();

    @Before
    public void countRequests() {
        RUNNING.set(0);
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(final Runnable task) {
                RUNNING.incrementAndGet();
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            RUNNING.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Waits until no request runs and the main thread has nothing due. */
    protected static void idle() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RUNNING.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Logs in the seed's user 1 as LoginActivity does, without remembering the login. */
    protected static void login(Context context) throws Exception {
        final int[] status = {-2};
        MUserManager.getInstant(context).login("13800000000", "123456", false, new StatusCallback() {
            @Override
            public void getStatus(int result) {
                status[0] = result;
            }
        });
        idle();
        assertEquals(MUserManager.USER_SUCCEED, status[0]);
    }

    /** Puts num more of a product in user 1's cart, as the product detail's add button does. */
    protected static void addToCart(Context context, int productId, int num) throws Exception {
        final int[] status = {-2};
        ShopCartLogic.getInstant(context).addShopcartOnServer(productId, num, "1", new StatusCallback() {
            @Override
            public void getStatus(int result) {
                status[0] = result;
            }
        });
        idle();
        assertEquals(ShopCartLogic.SHOPCART_SUCCEED, status[0]);
    }
}
