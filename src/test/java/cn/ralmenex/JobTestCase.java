/*
 * Static helpers for tests that act as a user on the app's screens. They cover waiting for work
 * and a frame, dragging a view, finding views and reading their text, tapping list rows, and
 * picking the tab view on top. They work on views built by Robolectric, and reading helpers like
 * row() and text() pair with tapping helpers like tap() and pull().
 */
package cn.ralmenex;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** What a user does on the app's screens, for the job tests. */
public abstract class JobTestCase extends ShopTestCase {
    /** Settles, then lets a frame lay out. */
    protected static void calm() throws Exception {
        settle();
        // 20 ms is a little over one 60 Hz frame, about 16.7 ms, so callbacks posted for the next
        // frame run before views are read.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** A finger drag on a pull-to-refresh view: down from its top, or up from its bottom. */
    protected static void pull(View view, boolean down) {
        // A down pull goes from y 10 to 500 and an up pull the reverse, at a fixed x of 50.
        float from = down ? 10 : 500;
        float to = down ? 500 : 10;
        // The three events share one down time and step 50 ms apart, so the view sees a single
        // gesture of down, one move and up.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** The whole window of an activity, to look its views up in. */
    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static String text(View root, int id) {
        // The found view is cast to TextView, so id must name a TextView or a subclass such as
        // Button under root. An id that is not found gives a NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text that the row at position shows in its view id. */
    protected static String row(ListView list, int position, int id) {
        // Asks the adapter for a fresh row with no convert view, so text can be read even for rows
        // not laid out on screen, unlike tap().
        return text(list.getAdapter().getView(position, null, list), id);
    }

    /** Taps the row at position, which must be on screen. */
    protected static void tap(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the position is shifted by the first visible
        // one; position 5 with first visible 3 uses child 2. The position is also passed as the
        // row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** The tab fragment's view that shows on top in MainActivity's body. */
    protected static View shown(View body) {
        ViewGroup group = (ViewGroup) body;
        // Scans from the last child, which draws on top, back to the first VISIBLE one. If none is
        // visible, the index drops below zero, getChildAt returns null, and the loop throws
        // NullPointerException.
        int i = group.getChildCount() - 1;
        while (group.getChildAt(i).getVisibility() != View.VISIBLE) {
            i--;
        }
        return group.getChildAt(i);
    }
}
