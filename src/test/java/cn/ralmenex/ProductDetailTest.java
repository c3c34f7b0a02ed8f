/*
 * Walks a product detail screen through one long run against the local shop server. Opened from
 * the home page's flash-sale grid, it shows sale prices and a countdown; opened by product id, it
 * shows a purchase limit instead. The same screen then refuses the cart while logged out, and once
 * logged in it adds, collects and uncollects. It also shows its image-and-text and comment pages,
 * pages comments past their end, tries two share targets and fails an add while the server is
 * down. Every action is followed by calm() before its effects are checked.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.ui.activity.LoginActivity;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.activity.ProductDetailActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductDetailTest extends JobTestCase {
    @Test
    public void detailShowsItsPagesAndAddsCollectsAndShares() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        GridView flash = (GridView) main.findViewById(R.id.time_limit_buy_gradview);
        // Taps the third item of the flash-sale grid; the next line takes the detail intent it
        // started from main's started activities.
        flash.performItemClick(flash.getChildAt(2), 2, 2);
        View sale = screen(Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get());
        calm();
        assertEquals("新西兰金奇异果 12个装", text(sale, R.id.goods_name));
        assertEquals("￥98.0", text(sale, R.id.taoyx_price));
        assertEquals("￥79.0", text(sale, R.id.flash_sale_price));
        // The seeded sale ends within the hour, so the countdown must read 0 hours, 50 to 59
        // minutes and any number of seconds.
        assertTrue(text(sale, R.id.left_time).matches("0小时5\\d分\\d+秒"));
        assertEquals("￥5.0", text(sale, R.id.send_fee));
        assertEquals("全场满￥99.0包邮", text(sale, R.id.baoyou_content));
        assertEquals("在线客服：每天 9:00-21:00", text(sale, R.id.after_sale_content));
        assertEquals(View.GONE, sale.findViewById(R.id.goods_limit).getVisibility());

        // Opened directly by id, product 1 hides the sale block and shows its per-person limit of
        // 2 instead.
        Intent intent = new Intent(main, ProductDetailActivity.class).putExtra("product_id", 1);
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class, intent)
                .setup();
        ProductDetailActivity activity = controller.get();
        calm();
        assertEquals("热门商品，每人限购 2 件", text(screen(activity), R.id.goods_limit));
        assertEquals(View.GONE, activity.findViewById(R.id.flash_sale_div).getVisibility());
        activity.findViewById(R.id.add_to_shopcart_btn).performClick();
        assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
        // Robolectric records started activities app-wide, so main's shadow sees the login screen
        // that the detail screen opened.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        login();
        // Pauses and resumes the open screen, as on coming back from the login screen, before
        // adding again.
        controller.pause().resume();
        calm();
        activity.findViewById(R.id.add_to_shopcart_btn).performClick();
        calm();
        assertEquals("成功加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(screen(activity), R.id.shopcart_all_prod_count));
        TextView collect = (TextView) activity.findViewById(R.id.goods_detail_collect_btn);
        // The mark is the top compound drawable: the first tap shows the collected icon, the
        // second returns it to the plain one.
        for (int mark : new int[] {R.drawable.ico_collected, R.drawable.ico_collect}) {
            collect.performClick();
            calm();
            assertEquals(mark, shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
        }

        activity.findViewById(R.id.goods_detail_bar_imgs).performClick();
        calm();
        // The image-and-text tab loads HTML into the WebView, and the page must carry the product
        // text and an image path under the server's /images/.
        String page = shadowOf((WebView) activity.findViewById(R.id.imgwords_container)).getLastLoadData().data;
        assertTrue(page, page.contains("智利空运车厘子") && page.contains("/images/purple.png"));
        activity.findViewById(R.id.goods_detail_bar_comment).performClick();
        calm();
        PullToRefreshListView pulled = (PullToRefreshListView) activity.findViewById(R.id.goods_comment_list);
        ListView comments = pulled.getRefreshableView();
        assertEquals(2, comments.getAdapter().getCount());
        assertEquals("阿May", row(comments, 0, R.id.comment_user_name));
        // With false the list pulls up for the next page; with only 2 comments there is none, so
        // the count stays 2.
        pull(pulled, false);
        calm();
        assertEquals("没有更多评论了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, comments.getAdapter().getCount());
        down(true); // a pull that fails ends too, so the next one loads
        pull(pulled, false);
        calm();
        down(false);
        // Clearing the toasts means the one checked next can only come from this last pull, which
        // shows the failed pull above did not leave the list stuck loading.
        ShadowToast.reset();
        pull(pulled, false);
        calm();
        assertEquals("没有更多评论了", ShadowToast.getTextOfLatestToast());

        String[] missing = {"取消下载", "未安装QQ，无法分享"};
        // Each pass reopens the share dialog and taps item 0, then item 1; each of the two targets
        // ends in its own toast.
        for (int which = 0; which < 2; which++) {
            activity.findViewById(R.id.good_detail_share_btn).performClick();
            ListView items = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
            items.performItemClick(items.getChildAt(which), which, which);
            String toast = missing[which];
            waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast())); // Qzone shares from a thread of its own
        }

        // The cart button leaves for MainActivity, this time seen through the detail activity's
        // own shadow.
        activity.findViewById(R.id.goto_shopcart_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        down(true); // the cart can't be read before adding
        activity.findViewById(R.id.add_to_shopcart_btn).performClick();
        calm();
        assertEquals("加入购物车失败", ShadowToast.getTextOfLatestToast());
    }
}
