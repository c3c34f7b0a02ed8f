package cn.ralmenex;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.RadioButton;

import cn.ralmenex.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ShopTestCase {
    @Test
    public void opensOnHomeFilledFromTheServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(true, ((RadioButton) activity.findViewById(R.id.tab_home_rad)).isChecked());
        GridView flash = (GridView) activity.findViewById(R.id.time_limit_buy_gradview);
        assertEquals(3, flash.getAdapter().getCount());
    }
}
