/*
 * Drives the category product list for category 3 while logged in. It covers the first page of 20,
 * the sales and price sort buttons with their arrow markers, paging past the end, and refreshing
 * back to one page. It also checks the default order and buying from a row while the cart badge
 * counts up. The sort helper taps a button and checks both the arrow drawable and the first
 * product name. The test ends by following the cart button into MainActivity on its cart tab.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductByConditionActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProductListTest extends JobTestCase {
    @Test
    public void sortsPagesAndCountsTheCart() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductByConditionActivity.class);
        intent.putExtra("category_id", "3");
        intent.putExtra("category_name", "进口水果");
        intent.putExtra("category_level", 1);
        ProductByConditionActivity activity = Robolectric.buildActivity(ProductByConditionActivity.class, intent).setup().get();
        calm();
        PullToRefreshListView pulled = (PullToRefreshListView) activity.findViewById(R.id.category_content_list);
        ListView list = pulled.getRefreshableView();
        assertEquals(20, list.getAdapter().getCount());

        // sales start high to low, price low to high; a second tap turns either round
        sort(activity, R.id.sort_sale_btn, R.id.sort_sale_marker, R.drawable.ico_arrow_down, "新西兰金奇异果 12个装");
        sort(activity, R.id.sort_sale_btn, R.id.sort_sale_marker, R.drawable.ico_arrow_up, "泰国山竹礼盒 3kg");
        sort(activity, R.id.sort_price_btn, R.id.sort_price_marker, R.drawable.ico_arrow_up, "美国华盛顿蛇果 6个装");
        sort(activity, R.id.sort_price_btn, R.id.sort_price_marker, R.drawable.ico_arrow_down, "马来西亚猫山王榴莲 单果");
        // Jumps to the last of the 20 rows, as a scroll to the end would, before pulling up for
        // the next page.
        list.setSelection(19);
        calm();
        pull(pulled, false);
        calm();
        assertEquals(22, list.getAdapter().getCount());
        // Still sorted by price high to low, the second page ends with the cheapest product, the
        // one that led the low-to-high sort.
        assertEquals("美国华盛顿蛇果 6个装", row(list, 21, R.id.goods_name));
        list.setSelection(21);
        calm();
        pull(pulled, false);
        calm();
        assertEquals("没有更多商品了", ShadowToast.getTextOfLatestToast());
        assertEquals(22, list.getAdapter().getCount());
        list.setSelection(0);
        calm();
        down(true); // a refresh that fails ends too, so the next pull refreshes
        pull(pulled, true);
        calm();
        down(false);
        pull(pulled, true);
        calm();
        // A successful refresh drops the loaded second page and leaves only the first 20 rows.
        assertEquals(20, list.getAdapter().getCount());
        activity.findViewById(R.id.sort_default_btn).performClick();
        calm();
        assertEquals(20, list.getAdapter().getCount());
        // In default order the first two names come in ascending String order.
        assertTrue(row(list, 0, R.id.goods_name).compareTo(row(list, 1, R.id.goods_name)) < 0);

        assertEquals("0", text(screen(activity), R.id.shopcart_total_num));
        // The row view is built straight from the adapter, so its buy button is tapped without the
        // list having laid it out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.buy_btn).performClick();
        calm();
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(screen(activity), R.id.shopcart_total_num));

        activity.findViewById(R.id.to_shopcart_btn).performClick();
        Intent cart = shadowOf(activity).getNextStartedActivity();
        // The cart button raises this static flag, which ShopTestCase lowers before each test;
        // MainActivity built from that intent must then open on its cart tab.
        assertTrue(IntentConstant.PRODUCT_DETAIL_TO_SHOPCART);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, cart).setup().get();
        calm();
        assertTrue(((RadioButton) main.findViewById(R.id.tab_shopcart_rad)).isChecked());
    }

    /**
     * Taps a sort button, then checks that its marker shows arrow and that the list now starts
     * with first. Calls on the same button must come in order, because each tap flips the
     * direction.
     */
    private static void sort(ProductByConditionActivity activity, int button, int marker, int arrow, String first)
            throws Exception {
        activity.findViewById(button).performClick();
        calm();
        assertEquals(arrow, shadowOf(((ImageView) activity.findViewById(marker)).getDrawable()).getCreatedFromResId());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.category_content_list)).getRefreshableView();
        assertEquals(first, row(list, 0, R.id.goods_name));
    }
}
