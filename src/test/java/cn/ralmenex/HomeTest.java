/*
 * Walks through MainActivity's home tab in one run. It covers the banner pager, the flash-sale
 * grid with its per-second countdown, pull-to-refresh, the search box with its blank-keyword guard
 * and saved history, the two category shortcut buttons, and a group-buy row opening a web page.
 * Clicks mostly queue intents that are read back with getNextStartedActivity rather than launched.
 * Time is moved on with ShadowLooper so countdown ticks can be counted. The controller is kept so
 * the activity can be destroyed at the end, to show the countdown stops with it.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.ralmenex.data.provider.DatabaseManager;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.ui.activity.EventActivity;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductByConditionActivity;
import cn.ralmenex.ui.activity.ProductDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends JobTestCase {
    @Test
    public void homeOpensEventsProductsSearchAndCategories() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        calm();
        View body = activity.findViewById(R.id.activity_body);

        ((ViewGroup) body.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        // The banner click only queues an intent, so the event name is read from its parcelable
        // extra without building EventActivity.
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("车厘子节", ((Event) event.getParcelableExtra("event_obj")).event_name);

        // the flash sales count down each second; the one of product 19 ends within the hour
        GridView flash = (GridView) body.findViewById(R.id.time_limit_buy_gradview);
        // Grid child 2 is the card of product 19. seconds() turns its 分/秒 text into a total, for
        // example 59分30秒 gives 3570, and that total must lie inside the last hour.
        int left = seconds(text(flash.getChildAt(2), R.id.goods_time_countdown));
        assertTrue(left > 3500 && left < 3600);
        // Idling the main looper for 60 seconds runs the countdown's scheduled ticks, so the shown
        // value should drop by about 60.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // a tick due at the very end of the minute may or may not have run yet
        assertEquals(left - 60, seconds(text(flash.getChildAt(2), R.id.goods_time_countdown)), 1);
        flash.performItemClick(flash.getChildAt(2), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(19, detail.getIntExtra("product_id", 0));

        View refreshing = body.findViewById(R.id.home_load_anim);
        // A downward drag starts a reload. The loading view is visible at once and gone only after
        // calm() lets the reload finish, with the group-buy list filled to two rows.
        pull(body.findViewById(R.id.main_scroll), true);
        assertEquals(View.VISIBLE, refreshing.getVisibility());
        calm();
        assertEquals(View.GONE, refreshing.getVisibility());
        assertEquals(2, ((ListView) body.findViewById(R.id.tuan_listview)).getAdapter().getCount());

        EditText search = (EditText) body.findViewById(R.id.home_search_input);
        // A keyword made only of a space counts as empty: a toast shows and no activity is queued,
        // so the next started intent is null.
        search.setText(" ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        search.setText("山竹");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductByConditionActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("山竹", result.getStringExtra("keyword"));
        // A successful search also stores the word first in the local search history, read back
        // through DatabaseManager.
        assertEquals("山竹", DatabaseManager.getInstance(activity).getSearchWords().get(0).popular_search_word);

        // 进口水果 and 奢华礼品 open the Category tab on their level two
        String[] firstOfLevelTwo = {"美洲水果", "水果礼盒"};
        int[] buttons = {R.id.category_import_fruit_btn, R.id.category_luxury_gift_btn};
        // Each round first returns to the home tab, since a shortcut switches to the Category tab.
        // shown() then finds whichever tab view is on top in the shared body.
        for (int i = 0; i < 2; i++) {
            ((RadioButton) activity.findViewById(R.id.tab_home_rad)).performClick();
            calm();
            shown(body).findViewById(buttons[i]).performClick();
            calm();
            assertTrue(((RadioButton) activity.findViewById(R.id.tab_category_rad)).isChecked());
            ListView two = (ListView) shown(body).findViewById(R.id.category_two_list);
            assertEquals("全部", row(two, 0, R.id.type_name));
            // Row 0 of level two is the all entry, so row 1 is the first real child of the
            // level-one category the button chose.
            assertEquals(firstOfLevelTwo[i], row(two, 1, R.id.type_name));
        }

        // with no stock browser, a group buy opens in the browser there is
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        // Registers a non-stock browser for http VIEW intents and turns on checkActivities, so
        // starting an intent that nothing resolves throws. The group-buy click must therefore send
        // an implicit intent this browser can take.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity.getApplication()).checkActivities(true);
        ((RadioButton) activity.findViewById(R.id.tab_home_rad)).performClick();
        calm();
        ListView groupons = (ListView) shown(body).findViewById(R.id.tuan_listview);
        groupons.performItemClick(groupons.getChildAt(0), 0, 0);
        Intent groupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, groupon.getAction());
        // A null component shows the intent names no particular activity and is left to the
        // package manager to resolve.
        assertEquals(null, groupon.getComponent());

        // the flash sales' count-down ends with the home screen
        String shown = text(flash.getChildAt(2), R.id.goods_time_countdown);
        // After destroy, three more seconds of looper time must leave the countdown text as it
        // was.
        controller.destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(shown, text(flash.getChildAt(2), R.id.goods_time_countdown));
    }

    /**
     * Splits text such as 59分30秒 on either character into {"59", "30"} and returns 59*60+30 =
     * 3570. Text after 秒 is dropped, and text without 分 leaves one part, so parts[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int seconds(String time) {
        String[] parts = time.split("[分秒]");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
