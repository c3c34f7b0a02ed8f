package cn.ralmenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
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
        assertEquals(5, ((RadioGroup) activity.findViewById(R.id.tab_bar)).getChildCount());
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.tab_home_rad)).isChecked());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        GridView flash = (GridView) activity.findViewById(R.id.time_limit_buy_gradview);
        assertEquals(3, flash.getAdapter().getCount());
        assertEquals(2, ((ListView) activity.findViewById(R.id.tuan_listview)).getAdapter().getCount());
        assertFalse(MUserManager.getInstant(activity).getLoginState());
    }
}
