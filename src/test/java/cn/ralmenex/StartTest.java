/*
 * Checks that MainActivity opens on the home tab, filled from the seeded server and logged out. It
 * then checks that flipping between two tabs keeps one view per tab in the body.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends JobTestCase {
    @Test
    public void opensOnHomeFilledFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        // Five tab buttons with home checked; the pager has 2 pages, the flash-sale grid 3 items
        // and tuan_listview 2 rows, all from the seeded server.
        assertEquals(5, ((RadioGroup) activity.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.tab_home_rad)).isChecked());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        GridView flash = (GridView) activity.findViewById(R.id.time_limit_buy_gradview);
        assertEquals(3, flash.getAdapter().getCount());
        assertEquals(2, ((ListView) activity.findViewById(R.id.tuan_listview)).getAdapter().getCount());
        assertFalse(MUserManager.getInstant(activity).getLoginState());

        // switching tabs while logged out keeps one instance of each tab, the current one shown
        for (int tab : new int[] {R.id.tab_category_rad, R.id.tab_home_rad, R.id.tab_category_rad, R.id.tab_home_rad}) {
            activity.findViewById(tab).performClick();
            calm();
        }
        ViewGroup body = (ViewGroup) activity.findViewById(R.id.activity_body);
        // Two tabs were visited, so the body has two children however many times each was opened,
        // and the first child is hidden.
        assertEquals(2, body.getChildCount());
        assertEquals(View.GONE, body.getChildAt(0).getVisibility());
    }
}
