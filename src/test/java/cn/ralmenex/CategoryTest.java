/*
 * Drives MainActivity's Category tab through its three linked lists. A tap on a level-one row
 * fills the level-two list, a tap on a level-two row fills the level-three list, and a tap on a
 * level-three row starts ProductByConditionActivity. assertList follows that last step by building
 * the started activity from the captured intent and checking what it shows. calm() runs after
 * every tap so the next list has refreshed before it is counted or read.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductByConditionActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoryTest extends JobTestCase {
    @Test
    public void threeLevelsAndTheirAllItemsOpenTheProductList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        ((RadioButton) activity.findViewById(R.id.tab_category_rad)).performClick();
        calm();
        View page = shown(activity.findViewById(R.id.activity_body));
        ListView one = (ListView) page.findViewById(R.id.category_one_list);
        ListView two = (ListView) page.findViewById(R.id.category_two_list);
        ListView three = (ListView) page.findViewById(R.id.category_three_list);
        // Level one has four rows, and row 2 is the branch tapped below, so its name is checked
        // first to tie the later counts to 进口水果.
        assertEquals(4, one.getAdapter().getCount());
        assertEquals("进口水果", row(one, 2, R.id.type_name));

        tap(one, 2);
        calm();
        assertEquals(4, two.getAdapter().getCount());
        // Row 0 of each lower level is the 全部 entry, so real sub-categories start at position 1
        // and the tap on row 1 picks the first real level-two category.
        assertEquals("全部", row(two, 0, R.id.type_name));
        tap(two, 1);
        calm();
        assertEquals(3, three.getAdapter().getCount());
        assertEquals("蛇果", row(three, 2, R.id.type_name));
        // A real level-three row sends its own id with level 3 and lists 4 products. Row 0, the
        // all entry, sends its parent's id "31" with level 2, so the list widens to the whole
        // level-two category and shows 10 products.
        assertList(activity, three, 2, "312", 3, "蛇果", 4);
        assertList(activity, three, 0, "31", 2, "美洲水果", 10);

        // "all" of level two lists every level three under 进口水果; its own "all" is 进口水果 itself
        tap(two, 0);
        calm();
        // Six rows here against three before, because the all entry at row 0 is followed by the
        // level-three categories of every level-two branch.
        assertEquals(6, three.getAdapter().getCount());
        assertEquals("奇异果", row(three, 5, R.id.type_name));
        assertList(activity, three, 0, "3", 1, "进口水果", 20);
    }

    /**
     * Taps one level-three row and takes the intent it queued, then builds
     * ProductByConditionActivity from that intent. This checks category_id and category_level both
     * as sent and as read by the list screen. getNextStartedActivity removes the intent from the
     * queue, so each call must follow exactly one tap. The count is read from the refreshable
     * ListView inside the PullToRefreshListView, because the wrapper is not the adapter view.
     */
    private static void assertList(MainActivity activity, ListView three, int position, String id, int level, String name,
            int shown) throws Exception {
        tap(three, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra("category_id"));
        assertEquals(level, intent.getIntExtra("category_level", 0));
        ProductByConditionActivity list = Robolectric.buildActivity(ProductByConditionActivity.class, intent).setup().get();
        // Lets the list screen finish loading before the header and row count are read.
        calm();
        assertEquals(name, text(screen(list), R.id.goods_categ_header_txt));
        assertEquals(shown, ((PullToRefreshListView) list.findViewById(R.id.category_content_list)).getRefreshableView()
                .getAdapter().getCount());
    }
}
