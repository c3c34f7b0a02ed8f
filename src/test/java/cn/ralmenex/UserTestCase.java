/*
 * Base for account tests. Answer captures a manager's status callback, type fills a field the way
 * a user does, and openMine starts MainActivity and switches to the Mine tab, settling after each
 * step.
 */
package cn.ralmenex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.ralmenex.listener.StatusCallback;
import cn.ralmenex.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What a user does on the account screens, for the account jobs' tests. */
public abstract class UserTestCase extends JobTestCase {
    /** Keeps the status a manager answers with. */
    public static class Answer implements StatusCallback {
        /**
         * Stays -2 until the callback runs, so a test can tell that no answer came.
         */
        public int status = -2;

        @Override
        public void getStatus(int result) {
            status = result;
        }
    }

    /** Types into a field as a user does, the field holding the focus. */
    protected static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        // Focus moves first, so code that acts on the focused view sees this field while the text
        // changes.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(text);
    }

    /** Starts the app and opens the Mine tab. */
    protected ActivityController<MainActivity> openMine() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        main.get().findViewById(R.id.tab_mine_rad).performClick();
        // Settles after the tab click too, so the Mine page can finish loading before the caller
        // checks it; the controller is returned so a test can pause and resume it.
        settle();
        return main;
    }
}
