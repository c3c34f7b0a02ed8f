/*
 * Follows an event from the home banner into EventActivity, then from one of its products into
 * ProductDetailActivity, adds that product to the cart, and goes on to the cart tab. Each screen
 * is built from the intent the previous screen queued, read with getNextStartedActivity.
 * EventActivity is kept through its controller so that pause and resume can be driven after the
 * detail screen acts, which is when its cart counter is expected to change.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.ralmenex.ui.activity.EventActivity;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EventTest extends JobTestCase {
    @Test
    public void eventListsItsProductsAndAddsToTheCartThroughDetail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        login();
        ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(1).performClick();
        ActivityController<EventActivity> controller = Robolectric.buildActivity(EventActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        EventActivity event = controller.get();
        calm();
        View page = screen(event);
        assertEquals("热带水果周", text(page, R.id.event_header));
        // Rows are read from the refreshable ListView inside the PullToRefreshListView, not from
        // the wrapper.
        ListView products = ((PullToRefreshListView) event.findViewById(R.id.event_goods_list)).getRefreshableView();
        assertEquals(3, products.getAdapter().getCount());
        assertEquals("泰国金枕榴莲 单果3-4斤", row(products, 1, R.id.goods_name));
        // The counter starts at "0", so the later "1" shows that exactly one add reached the cart.
        assertEquals("0", text(page, R.id.event_shopcart_num));

        tap(products, 1);
        Intent intent = shadowOf(event).getNextStartedActivity();
        // Row 1 carries product 15, and the detail screen is built from this same intent.
        assertEquals(15, intent.getIntExtra("product_id", 0));
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        calm();
        detail.findViewById(R.id.add_to_shopcart_btn).performClick();
        calm();
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        // Pause then resume replays the event screen coming back into view after the detail
        // screen; the counter is read only after that and calm().
        controller.pause().resume();
        calm();
        assertEquals("1", text(page, R.id.event_shopcart_num));

        event.findViewById(R.id.event_goto_shopcart).performClick();
        // The cart button starts MainActivity, and the intent it sends must check the cart tab
        // during setup.
        MainActivity cart = Robolectric.buildActivity(MainActivity.class, shadowOf(event).getNextStartedActivity()).setup()
                .get();
        calm();
        assertTrue(((RadioButton) cart.findViewById(R.id.tab_shopcart_rad)).isChecked());
    }
}
