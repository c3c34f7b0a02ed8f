package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.ralmenex.entity.model.MUser;
import cn.ralmenex.logic.MUserManager;
import cn.ralmenex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends JobTestCase {
    @Test
    public void opensOnHomeFilledFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        assertEquals(5, ((RadioGroup) activity.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.tab_home_rad)).isChecked());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        GridView flash = (GridView) activity.findViewById(R.id.time_limit_buy_gradview);
        assertEquals(3, flash.getAdapter().getCount());
        assertEquals(2, ((ListView) activity.findViewById(R.id.tuan_listview)).getAdapter().getCount());
        assertFalse(MUserManager.getInstant(activity).getLoginState());
    }

    @Test
    public void savedLoginLogsInByItself() throws Exception {
        // what a login with "remember me" leaves behind: the account in "taoyx", the password in the database
        Context app = RuntimeEnvironment.getApplication();
        MUser saved = new MUser();
        saved.user_id = "1";
        saved.user_telephone = "13800000000";
        MUserManager.getInstant(app).saveLoginState(saved, "123456");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        calm();
        assertTrue(MUserManager.getInstant(activity).getLoginState());
        assertEquals("小陶", MUserManager.getInstant(activity).getUserName());
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.tab_home_rad)).isChecked());
    }
}
