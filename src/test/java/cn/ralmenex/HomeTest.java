package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends JobTestCase {
    @Test
    public void homeOpensEventsProductsSearchAndCategories() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        View body = activity.findViewById(R.id.activity_body);

        ((ViewGroup) body.findViewById(R.id.view_pager)).getChildAt(0).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("车厘子节", ((Event) event.getParcelableExtra("event_obj")).event_name);

        // the flash sales count down each second; the one of product 19 ends within the hour
        GridView flash = (GridView) body.findViewById(R.id.time_limit_buy_gradview);
        int left = seconds(text(flash.getChildAt(2), R.id.goods_time_countdown));
        assertTrue(left > 3500 && left < 3600);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // a tick due at the very end of the minute may or may not have run yet
        assertEquals(left - 60, seconds(text(flash.getChildAt(2), R.id.goods_time_countdown)), 1);
        flash.performItemClick(flash.getChildAt(2), 2, 2);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(19, detail.getIntExtra("product_id", 0));

        View refreshing = body.findViewById(R.id.home_load_anim);
        pull(body.findViewById(R.id.main_scroll), true);
        assertEquals(View.VISIBLE, refreshing.getVisibility());
        calm();
        assertEquals(View.GONE, refreshing.getVisibility());
        assertEquals(2, ((ListView) body.findViewById(R.id.tuan_listview)).getAdapter().getCount());

        EditText search = (EditText) body.findViewById(R.id.home_search_input);
        search.setText(" ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        search.setText("山竹");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductByConditionActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("山竹", result.getStringExtra("keyword"));
        assertEquals("山竹", DatabaseManager.getInstance(activity).getSearchWords().get(0).popular_search_word);

        // 进口水果 and 奢华礼品 open the Category tab on their level two
        String[] firstOfLevelTwo = {"美洲水果", "水果礼盒"};
        int[] buttons = {R.id.category_import_fruit_btn, R.id.category_luxury_gift_btn};
        for (int i = 0; i < 2; i++) {
            ((RadioButton) activity.findViewById(R.id.tab_home_rad)).performClick();
            calm();
            shown(body).findViewById(buttons[i]).performClick();
            calm();
            assertTrue(((RadioButton) activity.findViewById(R.id.tab_category_rad)).isChecked());
            ListView two = (ListView) shown(body).findViewById(R.id.category_two_list);
            assertEquals("全部", row(two, 0, R.id.type_name));
            assertEquals(firstOfLevelTwo[i], row(two, 1, R.id.type_name));
        }
    }

    private static int seconds(String time) {
        String[] parts = time.split("[分秒]");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
