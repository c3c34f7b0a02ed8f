/*
 * Exercises MainActivity's Mine tab and the screens it opens: orders, the comment editor,
 * collections, addresses, feedback and system messages, and account settings. Each test logs in
 * and opens the tab through parent-class helpers. openPage shows a child page inside the tab's
 * container, next builds whichever activity a click queued, and back replays a return to the tab
 * with pause and resume so lists reload. State the screens read, such as orders and collections,
 * is prepared first through the logic managers. settle() follows every action whose result arrives
 * later, so replies are applied before assertions.
 */
package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.Comment;
import cn.ralmenex.entity.model.OrderDetail;
import cn.ralmenex.entity.model.OrderProduct;
import cn.ralmenex.listener.ListCallback;
import cn.ralmenex.logic.CollectionManager;
import cn.ralmenex.logic.CommentManager;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.logic.OrderManager;
import cn.ralmenex.ui.activity.AddressEditActivity;
import cn.ralmenex.ui.activity.ChangeUserNameActivity;
import cn.ralmenex.ui.activity.ChangeUserPhoneActivity;
import cn.ralmenex.ui.activity.ChangeUserPsdActivity;
import cn.ralmenex.ui.activity.CommentEditorActivity;
import cn.ralmenex.ui.activity.MainActivity;
import cn.ralmenex.ui.adapter.OrderListAdapter;
import cn.ralmenex.ui.fragment.MineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Mine tab's pages and the comment editor, run through the app's screens. */
public class MineJobsTest extends UserTestCase {

    private static View row(View page, int list, int position) {
        // Returns a child that is already laid out rather than a fresh adapter view, so clicks on
        // it reach the real row. Positions count from the first visible row.
        return ((ListView) page.findViewById(list)).getChildAt(position);
    }

    /** Places a new order of one product for 小陶 at address "1", as the order screen sends it. */
    private void placeOrder(int productId, double price) throws Exception {
        OrderDetail order = new OrderDetail();
        order.order.user_id = "1";
        order.order.user_name = "小陶";
        order.order.address_id = "1";
        // The total equals the line price because one unit is ordered.
        order.order.total_price = price;
        OrderProduct line = new OrderProduct();
        line.product_id = productId;
        line.product_num = 1;
        line.product_price = price;
        order.product_inorder_list.add(line);
        // The callback's result is not used; settle() lets the submit complete before the Mine tab
        // reads the orders.
        OrderManager.getInstant(RuntimeEnvironment.getApplication()).submitOrderToServer(order, NOTHING);
        settle();
    }

    /** Opens a page of the Mine tab by its row and gives the page shown over the tab. */
    private View openPage(MainActivity main, int row) throws Exception {
        main.findViewById(row).performClick();
        // settle() lets the page load its data before the container holding it is returned.
        settle();
        return main.findViewById(R.id.mine_fragment_container);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes one queued intent, so it must directly follow the click that started an
        // activity of the given type.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Taps the dialog's confirming word, "确定". */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // In these dialogs the confirming word sits on the negative button, so its label is
        // checked before the click to fail if the buttons are swapped.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Back on the Mine tab after another screen closed. */
    private void back(ActivityController<MainActivity> main) throws Exception {
        // Pause and resume run the activity's return callbacks, where the tab's lists reload, and
        // settle() lets that reload finish.
        main.pause().resume();
        settle();
    }

    @Test
    public void headerShowsTheUserAndMyOrdersCancelOnlyANewOrder() throws Exception {
        login();
        // The order placed here appears at row 0, above two that already exist, for three in all.
        placeOrder(3, 99);
        MainActivity main = openMine().get();
        assertEquals("小陶", text(screen(main), R.id.user_name));
        // Name and points sit in the tab's header outside the order page, so they are read from
        // the whole window.
        assertEquals("100", text(screen(main), R.id.user_score));

        View page = openPage(main, R.id.mine_order_div);
        assertEquals(3, ((ListView) page.findViewById(R.id.my_order_listview)).getCount());
        // Row 1 is an order in delivery, and its cancel button only shows a toast without changing
        // anything.
        assertEquals("配送中", text(row(page, R.id.my_order_listview, 1), R.id.handle_state));
        row(page, R.id.my_order_listview, 1).findViewById(R.id.order_cancle_btn).performClick();
        assertEquals("配送中，无法取消订单", ShadowToast.getTextOfLatestToast());

        View placed = row(page, R.id.my_order_listview, 0);
        assertEquals("已下单", text(placed, R.id.handle_state));
        placed.findViewById(R.id.order_cancle_btn).performClick();
        // The new order's button asks for confirmation with its order number in the message;
        // confirming it turns the row's state to 已取消.
        assertEquals("删除订单：" + text(placed, R.id.order_number) + " ?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", text(row(page, R.id.my_order_listview, 0), R.id.handle_state));

        // a received order (status 2) bound to that row keeps neither its state nor its button
        ListView orders = (ListView) page.findViewById(R.id.my_order_listview);
        OrderDetail received = new OrderDetail();
        received.order.order_status = 2;
        ((OrderListAdapter) orders.getAdapter()).setItems(Collections.singletonList(received));
        View rebound = orders.getAdapter().getView(0, row(page, R.id.my_order_listview, 0), orders);
        assertEquals("", text(rebound, R.id.handle_state));
        assertEquals(View.GONE, rebound.findViewById(R.id.order_cancle_btn).getVisibility());
    }

    @Test
    public void aDoneOrderGetsACommentPerProductAndThenShowsCommented() throws Exception {
        login();
        ActivityController<MainActivity> main = openMine();
        View page = openPage(main.get(), R.id.mine_order_div);
        View done = row(page, R.id.my_order_listview, 1);
        // Row 1 is a finished order whose button reads 评价 and opens the comment editor instead of
        // cancelling.
        assertEquals("评价", text(done, R.id.order_cancle_btn));
        done.findViewById(R.id.order_cancle_btn).performClick();

        CommentEditorActivity editor = next(main.get(), CommentEditorActivity.class);
        // The editor header repeats the order number from the list row. The product list has one
        // row per product in that order, two here.
        assertEquals("订单：" + text(done, R.id.order_number), text(screen(editor), R.id.comment_header));
        assertEquals("智利车厘子 JJ级 1kg", text(row(screen(editor), R.id.procomment_list, 0), R.id.comment_goods_name));
        assertEquals(2, ((ListView) editor.findViewById(R.id.procomment_list)).getChildCount());
        ((EditText) row(screen(editor), R.id.procomment_list, 0).findViewById(R.id.comment_input)).setText("很甜，下次还买");
        editor.findViewById(R.id.submit_comment).performClick();
        settle();
        assertEquals("提交成功，感谢您的支持", ShadowToast.getTextOfLatestToast());
        // A successful submit finishes the editor, so the tab is brought back with back().
        assertTrue(editor.isFinishing());

        back(main);
        // The row is looked up again after the reload, because the old view may have been rebound
        // to other data.
        done = row(page, R.id.my_order_listview, 1);
        assertEquals("已评价", text(done, R.id.handle_state));
        assertEquals(View.GONE, done.findViewById(R.id.order_cancle_btn).getVisibility());
        final List<Comment> comments = new ArrayList<Comment>();
        // The comment is fetched back through CommentManager to show it was stored under the
        // user's name. The callback fills a final list, since an anonymous class can capture only
        // final locals, and settle() must run before the list is read.
        CommentManager.getInstant(editor).getCommentFromServer(1, 1, new ListCallback<Comment>() {
            @Override
            public void setData(List<Comment> result) {
                comments.addAll(result);
            }
        });
        settle();
        assertEquals("小陶", comments.get(0).user_name);
        assertEquals("很甜，下次还买", comments.get(0).comment_content);
    }

    @Test
    public void myCollectionOpensAProductAndDeletesOneOnALongPress() throws Exception {
        login();
        // Products 3 and 7 are collected for user "1", each settled in turn, and the list then
        // shows them in that order, so row 1 opens product 7.
        CollectionManager.getInstant(RuntimeEnvironment.getApplication()).doCollection("1", 3, NOTHING);
        settle();
        CollectionManager.getInstant(RuntimeEnvironment.getApplication()).doCollection("1", 7, NOTHING);
        settle();
        MainActivity main = openMine().get();
        View page = openPage(main, R.id.mine_collect_div);
        ListView list = (ListView) page.findViewById(R.id.collect_content_list);
        assertEquals(2, list.getChildCount());

        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("product_id", 0));
        // A long press, not a tap, asks to delete. The message names row 0's product, and after
        // confirming only the other product remains.
        list.getChildAt(0).performLongClick();
        assertEquals("删除商品：美国西北车厘子 1kg？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        settle();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals("美国华盛顿蛇果 6个装", text(list.getChildAt(0), R.id.goods_name));
    }

    @Test
    public void myAddressesAddEditSetAndClearDefaultDeleteAndPickForAnOrder() throws Exception {
        login();
        ActivityController<MainActivity> main = openMine();
        View page = openPage(main.get(), R.id.mine_address_div);
        page.findViewById(R.id.address_add_btn).performClick();
        AddressEditActivity editor = next(main.get(), AddressEditActivity.class);
        type(editor, R.id.address_receiver_name, "老王");
        type(editor, R.id.address_receiver_phone, "13700000000");
        type(editor, R.id.address_telphone, "01066668888");
        editor.findViewById(R.id.address_receiver_range_content).performClick();
        // The area field opens a choice dialog, and item 1 supplies the 西城区 prefix seen later in
        // the shown address.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(editor, R.id.address_detail, "长安街 1 号");
        ((CheckBox) editor.findViewById(R.id.address_set_default_ch)).setChecked(true);
        editor.findViewById(R.id.address_save).performClick();
        settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());

        back(main);
        View added = row(page, R.id.address_list, 1);
        assertEquals("西城区 长安街 1 号", text(added, R.id.item_address_detail));
        // The new address is row 1 and carries the default label, which row 0 then lacks, so only
        // one address shows as default.
        assertEquals(View.VISIBLE, added.findViewById(R.id.set_default_label).getVisibility());
        assertEquals(View.GONE, row(page, R.id.address_list, 0).findViewById(R.id.set_default_label).getVisibility());

        ((ListView) page.findViewById(R.id.address_list)).performItemClick(added, 1, 1);
        editor = next(main.get(), AddressEditActivity.class);
        CheckBox isDefault = (CheckBox) editor.findViewById(R.id.address_set_default_ch);
        assertTrue(isDefault.isChecked());
        isDefault.setChecked(false);
        type(editor, R.id.address_detail, "长安街 2 号");
        // Clearing the optional landline leaves the phone line as the mobile number followed by a
        // comma and blanks.
        type(editor, R.id.address_telphone, "");
        editor.findViewById(R.id.address_save).performClick();
        settle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        back(main);
        assertEquals("西城区 长安街 2 号", text(row(page, R.id.address_list, 1), R.id.item_address_detail));
        assertEquals("13700000000,  ", text(row(page, R.id.address_list, 1), R.id.item_address_reciever_phone));
        // With the box unchecked on save, the label goes, and no address is shown as default.
        assertEquals(View.GONE, row(page, R.id.address_list, 1).findViewById(R.id.set_default_label).getVisibility());

        ((ListView) page.findViewById(R.id.address_list)).performItemClick(row(page, R.id.address_list, 0), 0, 0);
        editor = next(main.get(), AddressEditActivity.class);
        // Deleting from the editor removes the first address, and after the reload one remains.
        editor.findViewById(R.id.address_delete).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        back(main);
        assertEquals(1, ((ListView) page.findViewById(R.id.address_list)).getChildCount());

        // the order screen sends the user here to pick an address
        IntentConstant.ORDER_VIEW_ADDRESS = true;
        MainActivity pick = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ListView list = (ListView) pick.findViewById(R.id.address_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // The remaining address has id "100", which is what the order screen will use.
        assertEquals("100", OrderManager.getInstant(pick).getAddressId());
        assertTrue(pick.isFinishing());
    }

    @Test
    public void feedbackIsCheckedAndSentBesideTheHelpListAndSystemMessagesShow() throws Exception {
        login();
        MainActivity main = openMine().get();
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentById(R.id.activity_body);
        main.findViewById(R.id.mine_feedback_div).performClick(); // left for the messages before its help list comes
        // executePendingTransactions applies the queued child-fragment change at once, so
        // backToMainPage has a page to remove before the messages are opened.
        mine.getChildFragmentManager().executePendingTransactions();
        mine.backToMainPage();
        main.findViewById(R.id.mine_sys_msg_btn).performClick();
        mine.getChildFragmentManager().executePendingTransactions();
        // The messages page loads its list after the transaction, so settle() runs before its two
        // rows are counted.
        settle();
        View page = main.findViewById(R.id.mine_fragment_container);
        assertEquals(2, ((ListView) page.findViewById(R.id.sys_msg_list)).getChildCount());
        assertEquals("您的订单已发货，请留意收货。", text(row(page, R.id.sys_msg_list, 0), R.id.sys_msg_content));

        mine.backToMainPage();
        page = openPage(main, R.id.mine_feedback_div);
        LinearLayout help = (LinearLayout) page.findViewById(R.id.help_content_div);
        // Each help entry is a TextView child of help_content_div, six in all.
        assertEquals(6, help.getChildCount());
        assertEquals("如何下单？", ((TextView) help.getChildAt(0)).getText().toString());
        page.findViewById(R.id.send_feedback).performClick();
        // Sending with an empty box only shows a toast. After text is entered, a successful send
        // hides the feedback page.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.mine_feedback_content)).setText("希望多些热带水果");
        page.findViewById(R.id.send_feedback).performClick();
        settle();
        assertEquals("提交成功，感谢您的支持", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void settingsChangeAvatarNamePasswordAndTelephone() throws Exception {
        login();
        ActivityController<MainActivity> main = openMine();
        main.get().findViewById(R.id.tab_shopcart_rad).performClick(); // Mine is then shown, not added last
        settle();
        main.get().findViewById(R.id.tab_mine_rad).performClick();
        settle();
        final View page = openPage(main.get(), R.id.setting_btn);
        assertEquals("13800000000", text(page, R.id.user_phone));

        page.findViewById(R.id.user_avatar_div).performClick();
        // The avatar row starts a content picker for a result. That result is delivered between
        // pause and resume, the order in which a returning picker hands it over.
        Intent picker = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A 4x4 opaque-green PNG is written to the cache dir and returned as a file Uri. The check
        // goes to waitUntil as a Callable because the avatar only shows a bitmap with that green
        // at pixel (1,1) after later work finishes.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff00ff00);
        // Try-with-resources closes the stream, so the PNG is fully written before the screen
        // reads the file.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.pause();
        shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        main.resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable shown = ((ImageView) page.findViewById(R.id.user_avatar)).getDrawable();
                return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(1, 1) == 0xff00ff00;
            }
        });
        assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.user_name_div).performClick();
        ChangeUserNameActivity name = next(main.get(), ChangeUserNameActivity.class);
        name.findViewById(R.id.change_user_name_save_btn).performClick();
        // Saving the unchanged name only shows a toast; the new name, once saved, shows on the
        // settings page after back().
        assertEquals("昵称没有修改", ShadowToast.getTextOfLatestToast());
        type(name, R.id.new_user_name, "大陶");
        name.findViewById(R.id.change_user_name_save_btn).performClick();
        settle();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        back(main);
        assertEquals("大陶", text(page, R.id.user_name));

        page.findViewById(R.id.user_psd_div).performClick();
        ChangeUserPsdActivity password = next(main.get(), ChangeUserPsdActivity.class);
        // The first two fields take the new password and its repeat, the third the current one. A
        // wrong current password is reported only after settle(), once its check returns.
        type(password, R.id.order_send_time_label, "654321");
        type(password, R.id.order_ticket_name_label, "654321");
        type(password, R.id.order_send_address_label, "111111");
        password.findViewById(R.id.change_psd_save_btn).performClick();
        settle();
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        type(password, R.id.order_send_address_label, "123456");
        password.findViewById(R.id.change_psd_save_btn).performClick();
        type(password, R.id.order_send_time_label, "888888"); // before the check returns
        password.findViewById(R.id.change_psd_save_btn).performClick();
        // While the correct-password save awaits its check, editing the first field and saving
        // again fails at once on the mismatch. The earlier save still completes with 654321, the
        // password used at the final login.
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.user_phone_div).performClick();
        ChangeUserPhoneActivity phone = next(main.get(), ChangeUserPhoneActivity.class);
        type(phone, R.id.new_phone_label, "13611112222");
        down(true); // a request that fails starts no count-down, so the next tap asks again
        phone.findViewById(R.id.get_verify).performClick();
        settle();
        down(false);
        phone.findViewById(R.id.get_verify).performClick();
        settle();
        // The code typed is taken from server.lastSmsCode for the new number.
        type(phone, R.id.change_verify_code_label, server.lastSmsCode("13611112222"));
        phone.findViewById(R.id.change_phone).performClick();
        settle();
        assertEquals("手机号修改成功", ShadowToast.getTextOfLatestToast());

        MUserManager users = MUserManager.getInstant(phone);
        // Logging out and back in with the new phone and password shows the changes persisted: the
        // new name, and an avatar path ending in upload.png.
        users.logout();
        users.login("13611112222", "654321", false, NOTHING);
        settle();
        assertEquals("大陶", users.getUserName());
        assertTrue(users.getUserAvatar().endsWith("upload.png"));
    }
}
