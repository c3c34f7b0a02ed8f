/*
 * Runs the app once under Robolectric with no device. The server's port is taken from
 * AppConfig.APP_SERVER, and the launcher activity is resolved through the package manager rather
 * than named. After about three seconds of pumping the main looper, the decor view tree is printed
 * as indented text, and the server is stopped once printing is done.
 */
package cn.ralmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralmenex.config.AppConfig;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/**
 * The app's start here, where Robolectric is its host: starts the shop-server replacement where
 * the app's resources point, lets Robolectric create CustomerApplication and then the manifest's
 * launcher activity as the system would, and prints what the first screen shows. Run it with the
 * README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(URI.create(AppConfig.APP_SERVER).getPort());
        Context context = RuntimeEnvironment.getApplication();
        // Because the package manager is asked, a change of launcher in the manifest needs no
        // change here.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // the first screen asks the server for its data; show it once the answers are in
        for (int i = 0; i < 300; i++) {
            // Each pass runs the tasks posted to the main thread, and the sleep gives background
            // requests time to answer; 300 passes of 10 ms wait about 3 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("==== " + activity.getClass().getSimpleName() + " ====");
        print(activity.getWindow().getDecorView(), "");
        server.stop();
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE both stop here, hiding the view's whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons count as TextViews; a view with empty text prints no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println(indent + "[picture]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
